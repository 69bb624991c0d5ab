/*
 * Presenter for one classification page; it passes the page's refresh flag through to the
 * inherited setIs and adds no state of its own.
 */
package classify4;

import com.selmero.reader.meta_classify.fragment.ClassifyFragment;
import com.selmero.reader.meta_classify.presenter.ClassifyPresenter;

/** Presenter of one classification page: a page that is not on screen is marked to reload when it shows. */
public class ClassifyPagePresenter extends ClassifyPresenter {
    public ClassifyPagePresenter(ClassifyFragment view) {
        super(view);
    }

    public void setNeedRefresh(boolean needRefresh) {
        setIs(needRefresh);
    }
}
