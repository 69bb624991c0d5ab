/*
 * Binds a MenuFragment to the shared FragmentPresenter base and adds no behaviour of its own.
 */
package reader38;

import com.selmero.reader.mvp.FragmentPresenter;
import com.raldario.reader.fuction.menu.MenuFragment;

public final class MenuPresenter extends FragmentPresenter<MenuFragment> {

    public MenuPresenter(MenuFragment view) {
        super(view);
    }
}
