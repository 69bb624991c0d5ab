/*
 * Base class for view-pager category fragments that use a ClassifyVpPresenter. Every method here
 * is a no-op or returns null. Subclasses override the methods they need, and callers of the others
 * must handle a null result.
 */
package com.selmero.reader.meta_classify.fragment;

import android.net.Uri;

import com.selmero.reader.meta_classify.presenter.ClassifyVpPresenter;
import com.selmero.reader.model.bean.ChannelPage;
import com.selmero.reader.mvp.BaseFragment;

import java.util.List;

public class BaseVpFragment extends BaseFragment<ClassifyVpPresenter> {
    public ClassifyFragment getCurrentPage() {
        return null;
    }

    public void updateTheme() {
    }

    public void updatePages() {

    }

    public void showInnerDialog(Uri uri) {

    }

    public List<ChannelPage> getTenantPage() {
        return null;
    }

    public List<ChannelPage> getPages() {
        return null;
    }

    public ClassifyFragment getCurrentFragment2() {
        return null;
    }

    public void refreshChannels() {
    }

    public void onViewsReady() {
    }
}
