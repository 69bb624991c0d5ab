/*
 * onCreate builds the view. A container with the id android.R.id.custom becomes the content view
 * and is handed to a new CustomFragmentManager, and the help overlay is added afterwards. Key,
 * touch, back and new-intent events go first to the manager's top page and fall back to the
 * platform only when the page does not take them. A single progress dialog is made on first use
 * and reused for every later message.
 */
package com.selmero.reader.mvp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The host's Activity: a full-window container in which a {@link CustomFragmentManager} stacks
 * pages; keys and new intents go to the page on top. frameHelp is the help overlay, hidden until
 * a page shows it.
 */
public class BaseActivity<P> extends Activity {
    public FrameHelp frameHelp;
    private CustomFragmentManager mFragmentManager;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(android.R.id.custom);
        setContentView(container);
        // The manager has to exist before any key, back press or intent arrives, because
        // onKeyDown, onBackPressed and onNewIntent use it without a null check.
        mFragmentManager = new CustomFragmentManager(this, container);
        frameHelp = new FrameHelp(this);
        frameHelp.setVisibility(View.GONE);
        // Added after the container, so when the overlay is shown it draws over the pages.
        addContentView(frameHelp, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public CustomFragmentManager getCustomFragmentManager() {
        return mFragmentManager;
    }

    public void enterFullScreen() {
        // In sticky immersive mode, bars brought back by a swipe hide again on their own.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** Leaves full screen: the status and navigation bars show again. */
    public void quitFullScreen() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    public void showProgressDialog(String msg) {
        // Created once and reused; a later call only changes the message of the same dialog.
        if (mProgressDialog == null) mProgressDialog = new ProgressDialog(this);
        // A null message shows a fixed default text.
        mProgressDialog.setMessage(msg == null ? "加载中" : msg);
        mProgressDialog.show();
    }

    public boolean isShowProgressDialog() {
        return mProgressDialog != null && mProgressDialog.isShowing();
    }

    public void cancelProgressDialog() {
        if (mProgressDialog != null) mProgressDialog.dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        BaseFragment top = mFragmentManager.getTopFragment();
        return (top != null && top.onKeyDown(keyCode, event)) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        BaseFragment top = mFragmentManager == null ? null : mFragmentManager.getTopFragment();
        // This tolerates a manager not yet made. The page's dispatch runs before the default one,
        // so a page that returns true keeps the event from reaching the views.
        return (top != null && top.dispatchKeyEvent(event)) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        BaseFragment top = mFragmentManager == null ? null : mFragmentManager.getTopFragment();
        return (top != null && top.dispatchTouchEvent(ev)) || super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        BaseFragment top = mFragmentManager.getTopFragment();
        if (top != null) top.onNewIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // The manager decides first and may close a page. The activity's default back action runs
        // only when the manager reports that nothing was handled.
        if (!mFragmentManager.onBackPressed()) super.onBackPressed();
    }
}
