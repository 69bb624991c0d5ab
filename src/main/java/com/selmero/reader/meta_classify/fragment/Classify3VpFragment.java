/*
 * Builds a tabbed pager with at most two channels: one for text books and one for audio books.
 * Each channel appears only when InnerDataManager returns categories for that type, queried with
 * parent 0. initChannel binds the page list to a ChannelPageAdapter on first view creation.
 * updatePages re-reads the list later and either refreshes the existing child pages' presenters
 * (list unchanged) or swaps the adapter's list. channelPages and vpAdapter are shared by both
 * paths, and an activity or fragment result with request code 110 and RESULT_OK triggers
 * updatePages.
 */
package com.selmero.reader.meta_classify.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selmero.reader.dao.InnerDataManager;
import com.selmero.reader.dao.bean.InnerCategory;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.meta_classify.R;
import classify1.ChannelPageAdapter;
import com.selmero.reader.meta_classify.presenter.Classify4Presenter;
import com.selmero.reader.meta_classify.presenter.ClassifyVpPresenter;
import com.selmero.reader.model.bean.ChannelPage;
import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.ui.drawable.SizeDrawable;
import com.selmero.reader.ui.tb_pager.TbViewPager;
import com.selmero.reader.ui.widget.EmptyViewGroup;
import com.selmero.reader.ui.widget.ThemeRelativeLayout;
import com.selmero.reader.util.Util;

import java.util.ArrayList;
import java.util.List;

public class Classify3VpFragment extends BaseVpFragment {
    private ChannelPageAdapter vpAdapter;
    private TbViewPager tb_vp;
    private EmptyViewGroup emptyView;
    private List<ChannelPage> channelPages;
    private View rootView;

    public Classify3VpFragment() {
        setPresenter(new ClassifyVpPresenter(this));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept in a field, so when the view is rebuilt the same tree, with
        // its background color already set, is returned instead of being inflated again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_classify_vp_layout, null, false);
            rootView.setBackgroundColor(getResources().getColor(R.color.app_theme2_color));
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.app_bar_view).getLayoutParams().height = Util.getStatusBarHeight();
        // These lookups must come before updateTheme and initChannel, which both use tb_vp;
        // initChannel also reaches emptyView through showNoraml.
        tb_vp = view.findViewById(R.id.tb_vp);
        emptyView = view.findViewById(R.id.empty_view);
        updateTheme();
        initChannel();
    }

    private void initChannel() {
        channelPages = getTenantPage();
        tb_vp.getIcBack().setVisibility(View.VISIBLE);
        // The back icon is made visible on every initChannel call and closes this screen through
        // finish().
        tb_vp.getIcBack().setOnClickListener(v -> finish());
        // getTenantPage returns null, never an empty list, when neither type has categories, so
        // null is the only empty case here. The adapter is then not created here, and vpAdapter
        // stays null until updatePages finds pages.
        if (channelPages != null) {
            // The adapter is created only here; later list changes reach it through setChannelList
            // in updatePages rather than through a new adapter.
            vpAdapter = new ChannelPageAdapter(this, channelPages, pageTag, 3);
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

    /**
     * Both read the current channelPages, which updatePages indexes while walking an unchanged
     * page list; they expect a list to have been loaded.
     */
    public int getChannelSize() {
        return channelPages.size();
    }

    public ChannelPage getChannel(int index) {
        return channelPages.get(index);
    }


    /**
     * Restyles the root layout and gives the selected-tab indicator a two-entry color array built
     * from the host's highlight colors. The casts expect the root to be a ThemeRelativeLayout and
     * the indicator to be a SizeDrawable.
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
        // Returns whatever fragment the adapter reports as current, cast to ClassifyFragment, or
        // null when it reports none.
        BaseFragment fragment = vpAdapter.getCurrentFragment();
        if (fragment != null) {
            return (ClassifyFragment) fragment;
        }
        return null;
    }

    @Override
    public void updatePages() {
        List<ChannelPage> new_channelPages = getTenantPage();
        // A null result shows the empty state and returns, leaving the adapter and channelPages as
        // they were.
        if (new_channelPages == null) {
            showNoraml();
            return;
        } else {
            emptyView.handleEmptyView(0, null);
        }
        // List.equals compares the pages element by element in order, so a previous [text, audio]
        // against a new [text, audio] takes this branch, while a new [audio] goes to the else
        // branch. Each page that already has a fragment is refreshed in place: a showing one calls
        // request() at once, a hidden one gets resetData(true) instead.
        if (new_channelPages.size() > 0 && new_channelPages.equals(channelPages)) {
            for (int i = 0; i < new_channelPages.size(); i++) {
                // This reads the old list, whose entries are the ones given to the adapter and so
                // may carry a fragment client; the index stays in range because equal lists have
                // equal sizes.
                ChannelPage channelPage = getChannel(i);
                if (channelPage.mFragmentClient != null) {
                    BaseFragment fragment = channelPage.mFragmentClient.getFragment();
                    if (fragment != null) {
                        // The cast expects every child page of this pager to use a
                        // Classify4Presenter.
                        Classify4Presenter classifyAdapter = ((Classify4Presenter) fragment.getPresenter());
                        if (fragment.isShowing()) {
                            classifyAdapter.request();
                        } else {
                            classifyAdapter.resetData(true);
                        }
                    }
                }
            }
        } else {
            // With no adapter yet, because the first load found nothing, initChannel builds one
            // from its own fresh query. Otherwise the adapter's list is swapped and all pages are
            // redrawn.
            if (vpAdapter == null) {
                initChannel();
            } else {
                vpAdapter.setChannelList(new_channelPages);
                vpAdapter.notifyDataSetChanged();
            }
            // Stored so that the next updatePages compares against the list now shown.
            channelPages = new_channelPages;
        }
    }

    @Override
    public List<ChannelPage> getTenantPage() {
        // pages stays null unless at least one type has categories, so callers test for null
        // rather than for an empty list. Example: text has categories and audio has none, which
        // gives a one-element list holding the text page.
        List<ChannelPage> pages = null;
        List<InnerCategory> categories = InnerDataManager.getInstance().queryCategory_parent("BOOK_TYPE_TEXT", 0L);
        if (categories != null && categories.size() > 0) {
            pages = new ArrayList<>();
            pages.add(new ChannelPage("电子书", "BOOK_TYPE_TEXT"));
        }
        categories = InnerDataManager.getInstance().queryCategory_parent("BOOK_TYPE_AUDIO", 0L);
        if (categories != null && categories.size() > 0) {
            if (pages == null) {
                pages = new ArrayList<>();
            }
            pages.add(new ChannelPage("听书", "BOOK_TYPE_AUDIO"));
        }
        return pages;
    }

    @Override
    public List<ChannelPage> getPages() {
        return vpAdapter.getPages();
    }

    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only request code 110 combined with RESULT_OK refreshes the pages; any other code or a
        // cancelled result is ignored.
        if (requestCode == 110 && resultCode == Activity.RESULT_OK) {
            updatePages();
        }
    }

    public void onFragmentResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == 110 && resultCode == Activity.RESULT_OK) {
            updatePages();
        }
    }

}
