/*
 * Presenter for MenuFragment with no behaviour beyond passing its view to the FragmentPresenter
 * base class.
 */
package reader39;

import com.selmero.reader.mvp.BaseView;
import com.selmero.reader.mvp.FragmentPresenter;
import com.raldario.reader.fuction.menu.MenuFragment;

public final class MenuPresenter extends FragmentPresenter<MenuFragment> {
    public MenuPresenter(BaseView baseView) {
        super(baseView);
    }
}
