/*
 * A single activity that picks its first fragment from the launching intent. An OpenReadInfo extra
 * opens ReaderFragment and passes the info on as its argument; otherwise a url extra goes through
 * Router; otherwise the category pager shows. PluginRely.init runs before any of this, so the app
 * context and current activity are set before a fragment starts. openBook builds the intent that
 * other code uses to reach the reader.
 */
package com.selmero.reader.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.raldario.reader.ReaderFragment;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.meta_classify.fragment.ClassifyVpFragment;
import com.selmero.reader.model.bean.OpenReadInfo;
import com.selmero.reader.mvp.BaseActivity;
import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.router.Router;

/**
 * The app's start: plainly it shows the category tab; given a plugin URL ("url") it shows the
 * page that the router maps the URL to; given a book ("OPEN_INFO") it shows the reader.
 */
public class LauncherActivity extends BaseActivity<Object> {
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_OPEN_INFO = "OPEN_INFO";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come after super.onCreate and before any fragment starts, since fragments and
        // PluginRely helpers read the context and activity it stores.
        PluginRely.init(this);
        String url = getIntent().getStringExtra(EXTRA_URL);
        // A book info wins over a URL: when both extras are present, the reader opens and the URL
        // is not routed.
        OpenReadInfo info = (OpenReadInfo) getIntent().getSerializableExtra(EXTRA_OPEN_INFO);
        BaseFragment fragment;
        if (info != null) {
            fragment = new ReaderFragment();
            Bundle args = new Bundle();
            args.putSerializable(EXTRA_OPEN_INFO, info);
            fragment.setArguments(args);
        } else {
            fragment = url != null ? Router.getFragment(url) : new ClassifyVpFragment();
        }
        // The tag is the URL whenever one was given, even when the reader opens. Otherwise it is
        // "reader" for a book, or "meta_classify" for the plain start.
        fragment.setPageTag(url != null ? url : info != null ? "reader" : "meta_classify");
        getCustomFragmentManager().startFragment(fragment);
    }

    /** Opens a book in the reader, on top of the current screen. */
    public static void openBook(Activity from, OpenReadInfo info) {
        // The info travels as a Serializable extra under EXTRA_OPEN_INFO, the same key onCreate
        // reads back.
        Intent intent = new Intent(from, LauncherActivity.class);
        intent.putExtra(EXTRA_OPEN_INFO, info);
        from.startActivity(intent);
    }
}
