/*
 * Concrete ReaderPresenter2 bound to a ReaderFragment that adds nothing beyond its constructor.
 */
package reader39;

import com.raldario.reader.ReaderFragment;

public final class ReaderPresenter extends ReaderPresenter2 {
    public ReaderPresenter(ReaderFragment baseView) {
        super(baseView);
    }
}
