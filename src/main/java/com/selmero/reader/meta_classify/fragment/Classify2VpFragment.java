/*
 * Tabbed pager of category channels taken from the current tenant held by UserDataManager, with a
 * back icon and a theme-coloured tab indicator. onCreateView inflates the root once and reuses it.
 * onViewCreated sizes the top bar to the status bar and builds the tabs through initChannel, and
 * updatePages later reconciles the tabs with the tenant's current category list. channelPages and
 * vpAdapter are the shared state: getChannel, getChannelSize and getPages read them, so these
 * assume initChannel found channels. When there is no tenant or no list, the empty view shows the
 * no-data state instead of tabs.
 */
package com.selmero.reader.meta_classify.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.selmero.reader.dao.UserDataManager;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.meta_classify.R;
import classify1.ChannelPageAdapter;
import com.selmero.reader.meta_classify.presenter.Classify3Presenter;
import com.selmero.reader.meta_classify.presenter.ClassifyVpPresenter;
import com.selmero.reader.model.bean.ChannelPage;
import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.ui.drawable.SizeDrawable;
import com.selmero.reader.ui.tb_pager.TbViewPager;
import com.selmero.reader.ui.widget.EmptyViewGroup;
import com.selmero.reader.ui.widget.ThemeRelativeLayout;
import com.selmero.reader.util.Util;

import java.util.List;

public class Classify2VpFragment extends BaseVpFragment {
    private View rootView;
    private TbViewPager tb_vp;
    private EmptyViewGroup emptyView;

    private List<ChannelPage> channelPages;
    private ChannelPageAdapter vpAdapter;

    public Classify2VpFragment() {
        setPresenter(new ClassifyVpPresenter(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Because rootView is kept, a recreated view hierarchy reuses the same inflated tree and
        // background colour.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_classify_vp_layout, null, false);
            rootView.setBackgroundColor(getResources().getColor(R.color.app_theme2_color));
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The app bar view's height is set to the status bar height at runtime, overriding the
        // layout value.
        view.findViewById(R.id.app_bar_view).getLayoutParams().height = Util.getStatusBarHeight();
        tb_vp = view.findViewById(R.id.tb_vp);
        emptyView = view.findViewById(R.id.empty_view);
        updateTheme();
        initChannel();
    }

    private void initChannel() {
        channelPages = getTenantPage();

        tb_vp.getIcBack().setVisibility(View.VISIBLE);
        tb_vp.getIcBack().setOnClickListener(v -> finish());
        // A null channel list leaves vpAdapter null, which updatePages later treats as a reason to
        // run initChannel again.
        if (channelPages != null) {
            vpAdapter = new ChannelPageAdapter(this, channelPages, pageTag, 2);
            tb_vp.getTabLayout().setTabGravity(1);
            tb_vp.getTabLayout().setTabMode(0);
            tb_vp.setAdapter(vpAdapter);
        } else {
            showNoraml();
        }
    }

    private void showNoraml() {
        emptyView.handleEmptyView(-2, "暂无数据");
    }

    public int getChannelSize() {
        return channelPages.size();
    }

    public ChannelPage getChannel(int position) {
        return channelPages.get(position);
    }

    @Override
    public void updateTheme() {
        // rootView must be a ThemeRelativeLayout for this cast. Both rootView and tb_vp must
        // already be set, so this cannot run before onCreateView and onViewCreated.
        ThemeRelativeLayout root = (ThemeRelativeLayout) rootView;
        root.updateStyle();

        // The indicator receives two colours from PluginRely: the highlight colour followed by its
        // gradient colour.
        int[] highLight = new int[]{PluginRely.getHighlightColor(), PluginRely.getHighlightGradientColor()};
        SizeDrawable indicator = (SizeDrawable) tb_vp.getTabLayout().getTabSelectedIndicator();
        indicator.setColors(highLight);
    }

    @Override
    public ClassifyFragment getCurrentPage() {
        // Returns null while the adapter has no current fragment. Any non-null current fragment is
        // cast to ClassifyFragment, so pages must be of that type.
        BaseFragment<?> currentFragment = vpAdapter.getCurrentFragment();
        if (currentFragment != null) {
            ClassifyFragment fragment = (ClassifyFragment) currentFragment;
            return fragment;
        }
        return null;
    }

    @Override
    public void updatePages() {
        // Reconciles the tabs with the tenant's list. With no list, the no-data state is shown.
        // With an equal non-empty list, the existing pages are refreshed. Otherwise the adapter is
        // built if it is missing, or is given the new list.
        List<ChannelPage> tenantPage = getTenantPage();
        if (tenantPage == null) {
            showNoraml();
            return;
        }
        emptyView.handleEmptyView(0, null);
        // List equals compares element by element with ChannelPage.equals, so the same channels in
        // the same order count as unchanged, and an empty list always takes the rebuild path.
        if (tenantPage.size() > 0 && tenantPage.equals(channelPages)) {
            // Same channels: refresh the visible page, reset the others
            for (int i = 0; i < tenantPage.size(); i++) {
                ChannelPage channel = getChannel(i);
                if (channel.mFragmentClient != null) {
                    BaseFragment fragment = channel.mFragmentClient.getFragment();
                    if (fragment != null) {
                        Classify3Presenter presenter = (Classify3Presenter) fragment.getPresenter();
                        // The page on screen reloads now through request, while hidden pages only
                        // call resetData(true). Each page's presenter must be a
                        // Classify3Presenter, or the cast throws.
                        if (fragment.isShowing()) {
                            presenter.request();
                        } else {
                            presenter.resetData(true);
                        }
                    }
                }
            }
        } else if (vpAdapter == null) {
            initChannel();
        } else {
            // The adapter is given the new list before channelPages is replaced, so later
            // getChannel calls and the next equality check use the new list.
            vpAdapter.setChannelList(tenantPage);
            vpAdapter.notifyDataSetChanged();
            channelPages = tenantPage;
        }
    }

    @Override
    public List<ChannelPage> getTenantPage() {
        if (UserDataManager.getInstance().getCurrentTenant() != null) {
            return UserDataManager.getInstance().getCurrentTenant().getCategory();
        }
        return null;
    }

    @Override
    public List<ChannelPage> getPages() {
        // Needs initChannel to have created vpAdapter; if the first build found no channels,
        // vpAdapter is still null at this point.
        return vpAdapter.getPages();
    }
}
