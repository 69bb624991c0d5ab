/*
 * Adds two hooks to FragmentPresenter for main-screen tabs. Both do nothing here, so a tab must
 * override them to return a tag or to react to a refresh.
 */
package com.selmero.reader.main.base;

import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.mvp.FragmentPresenter;

/** Presenter of a main-screen tab: the host refreshes the tab through {@link #update}. */
public class BaseMainPresenter<V extends BaseFragment> extends FragmentPresenter<V> {
    public BaseMainPresenter(V view) {
        super(view);
    }

    /** The tab's tag on the main screen. */
    public String getMainTabTag() {
        // Null unless a subclass overrides it.
        return null;
    }

    /** Called by the host after the theme or the signed-in tenant changed. */
    public void update(Object tag) {
    }
}
