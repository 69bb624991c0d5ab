package com.selmero.reader.mvp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selmero.reader.router.Router;
import com.selmero.reader.util.Logger;

/**
 * Host presenter of a {@link BaseFragment}: receives the fragment's lifecycle and opens other
 * fragments through the fragment's {@link CustomFragmentManager}.
 */
public class FragmentPresenter<V extends BaseFragment> {
    protected final V mView;

    public FragmentPresenter(V view) {
        mView = view;
    }

    public V getView() {
        return mView;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** The URL of a host page, for {@link #startUrl}. */
    public static String makePageUrl(String pageName) {
        return Router.makePluginUrl("main") + "/" + pageName;
    }

    /**
     * Opens the page the router maps the URL to. A host page that is not part of this program
     * (e.g. CommentDetailFragment) is only logged, as PluginRely.jump does for host pages.
     */
    public void startUrl(String url, Bundle bundle, int requestCode) {
        BaseFragment fragment;
        try {
            fragment = Router.getFragment(url, bundle);
        } catch (IllegalArgumentException e) {
            Logger.I("startUrl", "no page for " + url + " (request " + requestCode + ")");
            return;
        }
        fragment.mRequestCode = requestCode;
        startFragment(fragment);
    }

    public void startFragment(BaseFragment fragment) {
        mView.getCustomFragmentManager().startFragment(fragment);
    }
}
