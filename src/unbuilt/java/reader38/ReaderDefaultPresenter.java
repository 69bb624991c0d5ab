/*
 * A final presenter that adds nothing to ReaderPresenter3; its constructor only passes the
 * fragment up.
 */
package reader38;

import com.raldario.reader.ReaderFragment;

/**
 * 默认展示类
 */
public final class ReaderDefaultPresenter extends ReaderPresenter3 {
    public ReaderDefaultPresenter(ReaderFragment fragment) {
        super(fragment);
    }
}
