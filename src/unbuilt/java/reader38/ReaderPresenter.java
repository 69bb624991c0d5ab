/*
 * Ties a ReaderFragment to ReaderPresenter3, passing the view straight through.
 */
package reader38;

import com.raldario.reader.ReaderFragment;

public final class ReaderPresenter extends ReaderPresenter3 {

    public ReaderPresenter(ReaderFragment view) {
        super(view);
    }
}
