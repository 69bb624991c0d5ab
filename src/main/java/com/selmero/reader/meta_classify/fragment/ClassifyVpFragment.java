/*
 * Builds a tabbed pager whose channels are the category pages of the current tenant held by
 * UserDataManager, and shows an empty state when there is no tenant or no pages. initChannel
 * creates the ChannelPageAdapter from getTenantPage on first view creation. updatePages re-reads
 * the pages later and either flags each existing child presenter when the list is unchanged,
 * builds the adapter if none exists, or swaps the adapter's list. The tab pager itself is hidden
 * while the empty state shows and made visible again when pages return.
 */
package com.selmero.reader.meta_classify.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selmero.reader.dao.UserDataManager;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.meta_classify.R;
import classify1.ChannelPageAdapter;
import com.selmero.reader.meta_classify.presenter.ClassifyPresenter;
import com.selmero.reader.meta_classify.presenter.ClassifyVpPresenter;
import com.selmero.reader.model.bean.ChannelPage;
import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.ui.drawable.SizeDrawable;
import com.selmero.reader.ui.tb_pager.TbViewPager;
import com.selmero.reader.ui.widget.EmptyViewGroup;
import com.selmero.reader.ui.widget.ThemeRelativeLayout;
import com.selmero.reader.util.Util;

import java.util.List;

public class ClassifyVpFragment extends BaseVpFragment {
    private ChannelPageAdapter vpAdapter;
    private TbViewPager tb_vp;
    private EmptyViewGroup emptyView;
    private List<ChannelPage> channelPages;
    private View rootView;

    public ClassifyVpFragment() {
        setPresenter(new ClassifyVpPresenter(this));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and kept, so a rebuilt view reuses the same tree.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_classify_vp_layout, null, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.app_bar_view).getLayoutParams().height = Util.getStatusBarHeight();
        tb_vp = view.findViewById(R.id.tb_vp);
        emptyView = (EmptyViewGroup) view.findViewById(R.id.empty_view);
        // The lookups come first because updateTheme and initChannel both use tb_vp, and
        // initChannel may use emptyView through showNoraml.
        updateTheme();
        initChannel();
    }

    private void initChannel() {
        channelPages = getTenantPage();
        // Only null leads to the empty state here; an empty tenant list still gets an adapter with
        // no tabs, which updatePages treats as empty on its next run.
        if (channelPages != null) {
            vpAdapter = new ChannelPageAdapter(this, channelPages, pageTag, 1);
            tb_vp.getTabLayout().setTabGravity(2);
            tb_vp.getTabLayout().setTabMode(0);
            tb_vp.setAdapter(vpAdapter);
        } else {
            showNoraml();
        }
    }

    private void showNoraml() {
        // The pager is hidden as well as the empty view being shown; updatePages makes the pager
        // visible again once pages exist.
        tb_vp.setVisibility(View.GONE);
        emptyView.handleEmptyView(-2, null);
    }

    public int getChannelSize() {
        return channelPages.size();
    }

    /**
     * Indexes the current channelPages, which updatePages walks when the page list is unchanged.
     */
    public ChannelPage getChannel(int index) {
        return channelPages.get(index);
    }


    /**
     * Restyles the root layout and colors the selected-tab indicator with the host's two highlight
     * colors. The casts expect a ThemeRelativeLayout root and a SizeDrawable indicator.
     */
    @Override
    public void updateTheme() {
        ((ThemeRelativeLayout) rootView).updateStyle();
        int[] color = new int[2];
        color[0] = PluginRely.getHighlightColor();
        color[1] = PluginRely.getHighlightGradientColor();
        ((SizeDrawable) tb_vp.getTabLayout().getTabSelectedIndicator()).setColors(color);
    }

    @Override
    public ClassifyFragment getCurrentPage() {
        // Returns the adapter's current fragment cast to ClassifyFragment, or null when there is
        // none.
        BaseFragment fragment = vpAdapter.getCurrentFragment();
        if (fragment != null) {
            return (ClassifyFragment) fragment;
        }
        return null;
    }

    @Override
    public void updatePages() {
        List<ChannelPage> new_channelPages = getTenantPage();
        // Both no tenant (null) and a tenant with no categories (empty list) show the empty state
        // and return without changing channelPages or the adapter.
        if (new_channelPages == null || new_channelPages.size() == 0) {
            showNoraml();
            return;
        } else {
            tb_vp.setVisibility(View.VISIBLE);
            emptyView.handleEmptyView(0, null);
        }
        // List.equals compares the pages element by element in order. When nothing changed, each
        // page that already has a fragment gets setIs(true) on its ClassifyPresenter instead of
        // being rebuilt. getChannel reads the old list, which has the same size because the lists
        // are equal.
        if (new_channelPages.equals(channelPages)) {
            for (int i = 0; i < new_channelPages.size(); i++) {
                ChannelPage channelPage = getChannel(i);
                if (channelPage.mFragmentClient != null) {
                    BaseFragment fragment = channelPage.mFragmentClient.getFragment();
                    if (fragment != null) {
                        ClassifyPresenter classifyAdapter = ((ClassifyPresenter) fragment.getPresenter());
                        classifyAdapter.setIs(true);
                    }
                }
            }
        } else if (vpAdapter == null) {
            // channelPages is not assigned in this branch because initChannel sets it from its own
            // getTenantPage call.
            initChannel();
        } else {
            vpAdapter.setChannelList(new_channelPages);
            vpAdapter.notifyDataSetChanged();
            // Stored so that the next updatePages compares against the list the adapter now shows.
            channelPages = new_channelPages;
        }
    }

    @Override
    public List<ChannelPage> getTenantPage() {
        // Returns whatever the tenant's getCategory gives, which may itself be null or empty, and
        // returns null when no tenant is set.
        if (UserDataManager.getInstance().getCurrentTenant() != null) {
            return UserDataManager.getInstance().getCurrentTenant().getCategory();
        }
        return null;
    }

    @Override
    public List<ChannelPage> getPages() {
        return vpAdapter.getPages();
    }
}
