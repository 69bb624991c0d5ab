/*
 * Keeps an ordered stack of BaseFragment pages for one container and runs each page's lifecycle
 * calls itself. startFragment builds a page, lays its view over the others and stops the old top.
 * finishFragment tears a page down and, if that page was on top, brings the page below back.
 * mStack is the shared state: its last element is the only page left started and resumed.
 */
package com.selmero.reader.mvp;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's stack of {@link BaseFragment} pages inside one Activity container: the page on top
 * is shown and resumed; finishing the last page finishes the Activity.
 */
public class CustomFragmentManager {
    private final Activity mActivity;
    private final ViewGroup mContainer;
    /**
     * Pages in opening order: index 0 is the oldest page and the last element is the top.
     */
    private final List<BaseFragment> mStack = new ArrayList<>();

    public CustomFragmentManager(Activity activity, ViewGroup container) {
        mActivity = activity;
        mContainer = container;
    }

    public Context getContext() {
        return mActivity;
    }

    /** The page at this position of the stack (0 is the first one opened), or null. */
    public BaseFragment getFragmentByIndex(int index) {
        return index >= 0 && index < mStack.size() ? mStack.get(index) : null;
    }

    public BaseFragment getTopFragment() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
    }

    /**
     * The new page gets the current top as its previous page in preAttach, and it is attached,
     * created and given its view before the old top is paused. A full-screen page also hides the
     * old view with GONE, which finishFragment undoes.
     */
    public void startFragment(BaseFragment fragment) {
        BaseFragment top = getTopFragment();
        fragment.preAttach(this, mActivity, top);
        fragment.onAttach(mActivity);
        fragment.onCreate(null);
        View view = fragment.onCreateView(LayoutInflater.from(mActivity), mContainer, null);
        fragment.mView = view;
        mStack.add(fragment);
        mContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        fragment.onViewCreated(view, null);
        fragment.onActivityCreated(null);
        // Only the previous top is paused and stopped here; the pages below it already were when
        // it was covered.
        if (top != null) {
            top.onPause();
            top.onStop();
            if (fragment.isFullScreen()) top.getView().setVisibility(View.GONE);
        }
        fragment.onStart();
        fragment.onResume();
    }

    public void finishFragment(BaseFragment fragment) {
        // This is read before the removal, because afterwards getTopFragment returns the page
        // below. A page that is not in the stack makes remove return false and the call does
        // nothing, so finishing a page twice runs its teardown once.
        boolean wasTop = fragment == getTopFragment();
        if (!mStack.remove(fragment)) return;
        fragment.onPause();
        fragment.onStop();
        fragment.onDestroyView();
        fragment.onDestroy();
        fragment.onDetach();
        mContainer.removeView(fragment.getView());
        BaseFragment top = getTopFragment();
        // Closing the last page finishes the Activity, and closing a page under the top leaves the
        // top untouched. For example, with A, B and C open, finishing B keeps C resumed, while
        // finishing C shows B again and resumes it.
        if (top == null) {
            mActivity.finish();
        } else if (wasTop) {
            top.getView().setVisibility(View.VISIBLE);
            top.onStart();
            top.onResume();
        }
    }

    /** Back key: the top page handles it, or is closed. */
    public boolean onBackPressed() {
        // This returns false only when no page is open, so the caller can fall back to its own
        // back handling. Otherwise the key counts as handled, whether the page consumed it or was
        // closed.
        BaseFragment top = getTopFragment();
        if (top == null) return false;
        if (!top.onBackPress()) finishFragment(top);
        return true;
    }
}
