/*
 * Hosts a two-tab classification pager with a back button, showing a fixed pair of channels built
 * lazily by getChannels. onCreate picks the starting tab from the launch arguments, onViewCreated
 * binds the views and then builds the pager from that choice. refreshChannels either refreshes the
 * page fragments already in place or hands a new channel list to the adapter. A hidden page is
 * only flagged so it can refresh later instead of reloading off screen.
 */
package com.selmero.reader.meta_classify.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import classify1.ChannelPageAdapter;

import classify4.ClassifyPagePresenter;
import com.selmero.reader.meta_classify.presenter.ClassifyPresenter;
import com.selmero.reader.meta_classify.presenter.ClassifyVpPresenter;

import com.selmero.reader.model.bean.ChannelPage;
import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.mvp.FragmentWrapper;
import com.selmero.reader.ui.drawable.SizeDrawable;
import com.selmero.reader.ui.tb_pager.TbViewPager;
import com.selmero.reader.ui.widget.EmptyViewGroup;
import com.selmero.reader.util.Util;
import com.raldario.reader.R;

import java.util.ArrayList;
import java.util.List;

public class ClassIfy5VpFragment extends BaseVpFragment {

    private EmptyViewGroup emptyView;

    private View rootView;
    private TbViewPager viewPager;

    /**
     * Cached list returned by getChannels; built on first use and reused after that.
     */
    private List<ChannelPage> defaultChannels;

    private ChannelPageAdapter pageAdapter;
    /**
     * List currently held by the adapter, compared against getChannels in refreshChannels to
     * choose between refreshing pages and replacing them.
     */
    private List<ChannelPage> channels;

    /**
     * Tab index chosen in onCreate, 0 unless the launch link names subjects; setupViewPager
     * depends on it being set first.
     */
    private int initialPage;

    public ClassIfy5VpFragment() {
        setPresenter(new ClassifyVpPresenter(this));
    }

    private void setupViewPager() {
        channels = getChannels();

        // The back icon is shown and closes the screen.
        viewPager.getIcBack().setVisibility(View.VISIBLE);
        viewPager.getIcBack().setOnClickListener(this::onBackClicked);

        // The adapter gets this same list instance, so refreshChannels can compare against it
        // later.
        pageAdapter = new ChannelPageAdapter(this, channels, pageTag, 4);

        viewPager.getTabLayout().setTabGravity(1);
        viewPager.getTabLayout().setTabMode(0);
        ((SizeDrawable)viewPager.getTabLayout().getTabSelectedIndicator())
                .setColor(getResources().getColor(R.color.text_one_level_color));

        viewPager.setAdapter(pageAdapter);
        // Runs after setAdapter so the page at initialPage exists when it is selected.
        viewPager.getViewPager().setCurrentItem(initialPage);
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void showEmptyView() {
        emptyView.handleEmptyView(-2, "暂无数据");
    }

    @Override
    public ClassifyFragment getCurrentFragment2() {
        BaseFragment fragment = pageAdapter.getCurrentFragment();
        // A null from the adapter passes through; any other page must be a ClassifyFragment or the
        // cast throws.
        return fragment != null ? (ClassifyFragment)fragment : null;
    }


    @Override
    public void refreshChannels() {
        List<ChannelPage> channelList = getChannels();
        if (channelList == null) {
            showEmptyView();
            return;
        }

        // Code 0 with no message is what this file passes whenever there is data to show.
        emptyView.handleEmptyView(0, null);

        //非第一次请求 且 是同一个频道 做刷新就行
        if (channelList.size() > 0 && channelList.equals(channels)) {
            int size = channelList.size();
            for (int i = 0; i < size; i++) {
                FragmentWrapper fragmentClient = getChannel(i).mFragmentClient;
                if (fragmentClient != null) {
                    BaseFragment baseFragment = fragmentClient.getFragment();
                    if (baseFragment != null) {
                        ClassifyPresenter presenter = (ClassifyPresenter) baseFragment.getPresenter();
                        // Only the visible page reloads now; others are flagged through
                        // ClassifyPagePresenter, which every page presenter must be for this cast.
                        if (baseFragment.isShowing()) {
                            presenter.refresh();
                        } else {
                            ((ClassifyPagePresenter) presenter).setNeedRefresh(true);
                        }
                    }
                }
            }
        } else {
            // A different list replaces the adapter's data before notifying, and channels is
            // updated last so the next call compares against it.
            pageAdapter.setChannelList(channelList);
            pageAdapter.notifyDataSetChanged();
            channels = channelList;

        }
    }

    public ChannelPage getChannel(int index) {
        return channels.get(index);
    }


    /**
     * The list has two entries with ids "0" and "1", so tab index 1 is the second one.
     */
    public List<ChannelPage> getChannels() {
        if (defaultChannels == null) {
            defaultChannels = new ArrayList<>();
            defaultChannels.add(new ChannelPage("中图分类", "0"));
            defaultChannels.add(new ChannelPage("学科分类", "1"));
        }
        return defaultChannels;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            String href = arguments.getString("href");
            // "href" wins; "url" is read only when "href" is absent.
            if (href==null){
                href=arguments.getString("url");
            }
            if (href!=null) {
                // For example, a link containing "subjects" opens tab 1; any other link, or no
                // arguments at all, leaves tab 0.
                initialPage=href.contains("subjects")?1:0;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept and reused, so returning to this fragment does not inflate
        // again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_classify_vp2_layout, null, false);
            rootView.setBackgroundColor(getResources().getColor(R.color.app_theme2_color));
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View statusBarView= view.findViewById(R.id.app_bar_view);
        // The spacer view is sized to the status bar height so content starts below it.
        statusBarView.getLayoutParams().height= Util.getStatusBarHeight();

        viewPager = view.findViewById(R.id.tb_vp);
        emptyView = view.findViewById(R.id.empty_view);
        // onViewsReady runs before setupViewPager, after viewPager and emptyView are assigned.
        onViewsReady();
        setupViewPager();
    }
}
