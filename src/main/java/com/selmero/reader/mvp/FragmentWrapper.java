/*
 * Pairs a page's fragment with a Bundle of its saved state; the state stays null until
 * setInitialSavedState fills it.
 */
package com.selmero.reader.mvp;

import android.os.Bundle;

/**
 * Holds a page's fragment and the state it saved when it was torn down, so a pager can rebuild it.
 */
public class FragmentWrapper {
    private BaseFragment fragment;
    private Bundle saveState;

    public FragmentWrapper(BaseFragment fragment) {
        this.fragment = fragment;
    }

    public BaseFragment getFragment() {
        return fragment;
    }

    public void setfragment(BaseFragment fragment) {
        this.fragment = fragment;
    }

    public Bundle getSaveState() {
        return saveState;
    }

    public void setInitialSavedState(BaseFragment fragment) {
        // Every call starts from a fresh Bundle, which replaces any earlier state. It saves from
        // the fragment passed in, which need not be the one held here.
        saveState = new Bundle();
        fragment.onSaveInstanceState(saveState);
    }
}
