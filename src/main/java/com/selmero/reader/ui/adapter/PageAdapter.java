/*
 * Feeds a ViewPager with one page view per ChannelPage and runs the page fragments' lifecycle
 * itself. A fragment is created the first time its position is instantiated and is stored in the
 * ChannelPage's FragmentWrapper. Leaving the pager therefore only removes the page's view, and
 * coming back reuses the same fragment. setPrimaryItem keeps one fragment started and resumed and
 * stops the one before it. getItemPosition lets the pager drop views whose fragment no longer
 * belongs to any channel.
 */
package com.selmero.reader.ui.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.selmero.reader.model.bean.ChannelPage;
import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.mvp.CustomFragmentManager;
import com.selmero.reader.mvp.FragmentWrapper;

import java.util.List;

/**
 * A pager of channel pages, each the view of a {@link BaseFragment} that this adapter drives by
 * hand: built once by {@link #initFragment}, kept in its channel, resumed while it is the
 * primary page.
 */
public abstract class PageAdapter extends PagerAdapter {
    protected final BaseFragment mParentFragment;
    protected List<ChannelPage> mChannelList;
    /**
     * The page last made primary; it is null before the first setPrimaryItem and after
     * setChannelList.
     */
    private BaseFragment mCurrentFragment;

    public PageAdapter(BaseFragment parentFragment, List<ChannelPage> channelList) {
        mParentFragment = parentFragment;
        mChannelList = channelList;
    }

    public abstract BaseFragment<?> initFragment(int position, Bundle bundle);

    public List<ChannelPage> getChannelList() {
        return mChannelList;
    }

    public void setChannelList(List<ChannelPage> channelList) {
        mChannelList = channelList;
        // This is cleared so that the next setPrimaryItem treats the primary page as new and
        // starts and resumes it.
        mCurrentFragment = null;
    }

    public List<ChannelPage> getPages() {
        return mChannelList;
    }

    public BaseFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    @Override
    public int getCount() {
        return mChannelList == null ? 0 : mChannelList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mChannelList.get(position).name;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ChannelPage page = mChannelList.get(position);
        BaseFragment fragment = page.mFragmentClient == null ? null : page.mFragmentClient.getFragment();
        // On the first visit to this channel, the fragment is built with the parent fragment as
        // its previous page and with the parent's stack manager, but it is not pushed on that
        // stack. Its start and resume come later, from setPrimaryItem.
        if (fragment == null) {
            CustomFragmentManager manager = mParentFragment.getCustomFragmentManager();
            fragment = initFragment(position, null);
            fragment.preAttach(manager, mParentFragment.getContext(), mParentFragment);
            fragment.onAttach(mParentFragment.getActivity());
            fragment.onCreate(null);
            View view = fragment.onCreateView(LayoutInflater.from(mParentFragment.getContext()), container, null);
            // The view is written to the fragment's mView field by name through Util.setField,
            // matching what CustomFragmentManager sets directly.
            com.selmero.reader.util.Util.setField(fragment, "mView", view);
            fragment.onViewCreated(view, null);
            fragment.onActivityCreated(null);
            page.mFragmentClient = new FragmentWrapper(fragment);
        }
        View view = fragment.getView();
        // A view can have only one parent, so a view still held by an earlier container is
        // detached first; addView would throw otherwise.
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the view leaves; the fragment stays in its ChannelPage for the next
        // instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // After setChannelList and notifyDataSetChanged, a view whose fragment is in none of the
        // new channels gets POSITION_NONE, and the pager destroys it. Views still owned by a
        // channel stay where they are.
        for (ChannelPage page : mChannelList) {
            if (page.mFragmentClient != null && page.mFragmentClient.getFragment() != null
                    && page.mFragmentClient.getFragment().getView() == object) {
                return POSITION_UNCHANGED;
            }
        }
        return POSITION_NONE;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        ChannelPage page = mChannelList.get(position);
        BaseFragment fragment = page.mFragmentClient == null ? null : page.mFragmentClient.getFragment();
        // The pager calls this on every layout, so an unchanged page returns at once. A channel
        // whose fragment is not built yet yields null, which stops the old page and leaves no page
        // current.
        if (fragment == mCurrentFragment) return;
        if (mCurrentFragment != null) {
            mCurrentFragment.onPause();
            mCurrentFragment.onStop();
        }
        mCurrentFragment = fragment;
        if (fragment != null) {
            fragment.onStart();
            fragment.onResume();
        }
    }
}
