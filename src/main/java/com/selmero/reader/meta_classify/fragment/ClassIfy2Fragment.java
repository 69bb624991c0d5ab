/*
 * Shows a title bar above a tabbed pager whose pages come from a Classify2Presenter, and switches
 * to an error view when loading fails. The constructor attaches the presenter. onViewCreated looks
 * up the views, takes the centred title from the presenter and tints the tab indicator. The
 * presenter then calls bindData with channel pages, or showError on failure. The empty view's
 * reload action goes back through the presenter's request.
 */
package com.selmero.reader.meta_classify.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.selmero.reader.meta_classify.R;
import com.selmero.reader.meta_classify.adapter.Classify2Adapter;
import com.selmero.reader.model.bean.ChannelPage;
import com.selmero.reader.meta_classify.presenter.Classify2Presenter;
import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.ui.drawable.SizeDrawable;
import com.selmero.reader.ui.tb_pager.TbViewPager;
import com.selmero.reader.ui.titlebar.TitleBar;
import com.selmero.reader.ui.widget.EmptyViewGroup;
import com.selmero.reader.util.Util;

import java.util.List;

public class ClassIfy2Fragment extends BaseFragment<Classify2Presenter> implements EmptyViewGroup.OnReloadListener {
    private TitleBar mTitleBar;
    private TbViewPager tb_vp;
    private EmptyViewGroup emptyView;

    public ClassIfy2Fragment() {
        setPresenter(new Classify2Presenter(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so layout parameters on the root of the
        // layout file are not resolved against a container.
        View rootView = inflater.inflate(R.layout.fragment_classify2_layout, null);
        return rootView;
    }

    @Override
    public void onViewCreated(View mRootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(mRootView, savedInstanceState);
        mTitleBar = mRootView.findViewById(R.id.public_title);
        tb_vp = mRootView.findViewById(R.id.tb_vp);
        emptyView = findViewById(R.id.empty_view);
        initTitleBar();
        initView();
        emptyView.setOnReloadListener(this);
    }

    private void initTitleBar() {
        mTitleBar.setNavigationIconDefault();
        mTitleBar.setTitleCenter(mPresenter.getTitleName());
        mTitleBar.setImmersive(true);
        mTitleBar.setNavigationOnClickListener(v -> finish());
    }

    private void initView() {
        // The cast assumes the tab layout's selected indicator is a SizeDrawable; any other
        // drawable type would throw ClassCastException here.
        SizeDrawable drawable = (SizeDrawable) tb_vp.getTabLayout().getTabSelectedIndicator();
        drawable.setColor(getResources().getColor(R.color.text_one_level_color));
    }

    public void bindData(List<ChannelPage> data) {
        Util.hideViews(emptyView);
        Util.showViews(tb_vp);

        // Each bind creates a new adapter, replacing any pages shown before. pageTag is not
        // declared here and comes from the base fragment.
        Classify2Adapter vpAdapter = new Classify2Adapter(this, data, pageTag);
        tb_vp.setAdapter(vpAdapter);
    }

    public void showError() {
        Util.hideViews(tb_vp);
        Util.showViews(emptyView);
        // Code -1 with a network-error message puts the empty view into its error state while the
        // pager is hidden.
        emptyView.handleEmptyView(-1, "网络错误");
    }

    @Override
    public void onReload() {
        mPresenter.request();
    }
}
