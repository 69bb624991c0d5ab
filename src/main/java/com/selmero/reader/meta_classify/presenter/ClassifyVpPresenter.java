/*
 * Presenter for the paged category container. It owns a main-looper Handler that both posts
 * runnables and shows the import progress dialog. It also passes a delayed resume on to the
 * current page: update refreshes the theme and pages and sets isResume, so the next onResume calls
 * onResume on the current ClassifyFragment once.
 */
package com.selmero.reader.meta_classify.presenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.selmero.reader.data.external.ExternalImportManager;
import com.selmero.reader.main.base.BaseMainPresenter;
import com.selmero.reader.meta_classify.fragment.BaseVpFragment;
import com.selmero.reader.meta_classify.fragment.ClassifyFragment;

public class ClassifyVpPresenter extends BaseMainPresenter<BaseVpFragment> {

    /**
     * Created in init from the constructor, so main can be used as soon as the presenter exists.
     */
    private Handler handler;

    private boolean isResume = false;

    public ClassifyVpPresenter(BaseVpFragment view) {
        super(view);
        init();
    }

    @Override
    public void onCreate(Bundle saved) {
        super.onCreate(saved);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void init() {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Import progress message: show the progress dialog
                if (msg.what == 9898989) {
                    ExternalImportManager.getInstance().showProgressDialog(getView().getActivity(), msg.obj);
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only true after update; it is cleared afterwards so later resumes skip the forwarding.
        if (isResume) {
            ClassifyFragment fragment = getView().getCurrentPage();
            // No current page means nothing is forwarded, yet the flag is still cleared.
            if (fragment != null) {
                fragment.onResume();
            }
            isResume = false;
        }
    }

    public void update(Object tag) {
        getView().updateTheme();
        getView().updatePages();
        isResume = true;
    }

    public String getMainTabTag() {
        return "meta_classify";
    }

    /**
     * Queues the runnable on the main looper, so it runs later even when called from the main
     * thread.
     */
    public void main(Runnable runnable) {
        handler.post(runnable);
    }

}
