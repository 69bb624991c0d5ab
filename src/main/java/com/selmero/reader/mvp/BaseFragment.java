package com.selmero.reader.mvp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * The host's fragment: not a platform Fragment but a page that a {@link CustomFragmentManager}
 * (or a pager adapter) drives by hand through the usual lifecycle calls. Every lifecycle call is
 * handed on to the presenter.
 */
public class BaseFragment<P extends FragmentPresenter> implements BaseView {
    protected P mPresenter;
    protected String pageTag;
    /** The root view; set by whoever drives the lifecycle (also by reflection, see Util.setField). */
    protected View mView;
    private Context mContext;
    private CustomFragmentManager mFragmentManager;
    private BaseFragment mParent;
    private Bundle mArguments;
    private boolean mDetached = true;
    private boolean mResumed;
    private boolean mHasResult;
    /** The request code the page was opened with (FragmentPresenter.startUrl), given back with its result. */
    int mRequestCode;
    private int mResultCode;
    private Intent mResultData;

    public void setPresenter(P presenter) {
        mPresenter = presenter;
    }

    public P getPresenter() {
        return mPresenter;
    }

    public void setPageTag(String tag) {
        pageTag = tag;
    }

    public String getPageTag() {
        return pageTag;
    }

    public void setArguments(Bundle args) {
        mArguments = args;
    }

    public Bundle getArguments() {
        return mArguments;
    }

    public void preAttach(CustomFragmentManager manager, Context context, BaseFragment parent) {
        mFragmentManager = manager;
        mContext = context;
        mParent = parent;
    }

    public void setParentCallbak(BaseFragment parent) {
        mParent = parent;
    }

    public BaseFragment getParentFragment() {
        return mParent;
    }

    public CustomFragmentManager getCustomFragmentManager() {
        return mFragmentManager;
    }

    public Activity getActivity() {
        return mContext instanceof Activity ? (Activity) mContext : null;
    }

    public Context getContext() {
        return mContext;
    }

    public Resources getResources() {
        return mContext.getResources();
    }

    public View getView() {
        return mView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return mView == null ? null : (T) mView.findViewById(id);
    }

    public boolean isExtDetached() {
        return mDetached;
    }

    public boolean isShowing() {
        return mResumed;
    }

    /** Whether a pager may tear this page down when it leaves the screen. */
    public boolean canRecyle() {
        return false;
    }

    /** A page that covers the whole window; one that does not (a popup page) leaves the page below visible. */
    public boolean isFullScreen() {
        return true;
    }

    /** The enter/exit animation of the page; -1 for none (this host plays none). */
    public int onCreateAnimation(boolean isOpen) {
        return -1;
    }

    /** The activity's key events reach the top page first; true when the page consumed one. */
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    /** The activity's touch events reach the top page first; true when the page consumed one. */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }

    public void finish() {
        if (mFragmentManager != null) {
            mFragmentManager.finishFragment(this);
        }
        // A result set with setResult goes to the parent page once this page is gone.
        if (mHasResult && mParent != null) {
            mHasResult = false;
            mParent.onActivityResult(mRequestCode, mResultCode, mResultData);
        }
    }

    /** The result the parent page (setParentCallbak) receives in onActivityResult when this page finishes. */
    public void setResult(int resultCode) {
        setResult(resultCode, null);
    }

    public void setResult(int resultCode, Intent data) {
        mHasResult = true;
        mResultCode = resultCode;
        mResultData = data;
    }

    public void startFragment(BaseFragment fragment) {
        mFragmentManager.startFragment(fragment);
    }

    public void onAttach(Activity activity) {
        mContext = activity;
        mDetached = false;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (mPresenter != null) mPresenter.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (mPresenter != null) mPresenter.onViewCreated(view, savedInstanceState);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onViewStateRestored(Bundle savedInstanceState) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onStart() {
        if (mPresenter != null) mPresenter.onStart();
    }

    public void onResume() {
        mResumed = true;
        if (mPresenter != null) mPresenter.onResume();
    }

    public void onPause() {
        mResumed = false;
        if (mPresenter != null) mPresenter.onPause();
    }

    public void onStop() {
        if (mPresenter != null) mPresenter.onStop();
    }

    public void onDestroyView() {
        if (mPresenter != null) mPresenter.onDestroyView();
    }

    public void onDestroy() {
        if (mPresenter != null) mPresenter.onDestroy();
    }

    public void onDetach() {
        mDetached = true;
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPresenter != null) mPresenter.onActivityResult(requestCode, resultCode, data);
    }

    /** Back key: true when the page handled it itself. */
    public boolean onBackPress() {
        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public void onNewIntent(Intent intent) {
    }

    public void showProgressDialog(String msg) {
        if (getActivity() instanceof BaseActivity) ((BaseActivity<?>) getActivity()).showProgressDialog(msg);
    }

    public void hideProgressDialog() {
        if (getActivity() instanceof BaseActivity) ((BaseActivity<?>) getActivity()).cancelProgressDialog();
    }

    public boolean isShowProgressDialog() {
        return getActivity() instanceof BaseActivity && ((BaseActivity<?>) getActivity()).isShowProgressDialog();
    }
}
