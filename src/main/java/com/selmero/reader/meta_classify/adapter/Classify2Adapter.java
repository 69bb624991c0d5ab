/*
 * Shows one page per channel in a ViewPager, where each page is a BaseFragment that the adapter
 * creates and drives through its lifecycle by hand instead of through a FragmentManager. Each
 * built fragment is cached in its ChannelPage's mFragmentClient. instantiateItem builds or reuses
 * that fragment and attaches its root view, and setPrimaryItem pauses the old current fragment and
 * starts the new one. destroyItem either detaches the view and keeps the fragment, or removes it
 * and tears the fragment down. setViewPager must be called before pages with saved state are
 * shown, because restoring measures against that pager.
 */
package com.selmero.reader.meta_classify.adapter;

import android.app.Activity;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selmero.reader.meta_classify.R;
import com.selmero.reader.model.bean.ChannelPage;
import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.mvp.CustomFragmentManager;
import com.selmero.reader.mvp.FragmentWrapper;
import com.selmero.reader.router.Router;
import com.selmero.reader.ui.widget.InterceptScrollViewPager;
import com.selmero.reader.util.Util;

import java.util.List;

public class Classify2Adapter extends PagerAdapter{
    /**
     * Fragment last made primary by setPrimaryItem; it is compared there to decide which lifecycle
     * calls to make, and it is null when the primary page has no built fragment.
     */
    private BaseFragment mCurrentFragment;
    /**
     * Passed to preAttach and setParentCallbak of every fragment built in instantiateItem.
     */
    private BaseFragment mParentFragment;
    /**
     * 配置fragment
     */
    private CustomFragmentManager mCoverFragmentManager;
    /**
     * 拥有的频道列表
     */
    private List<ChannelPage> mChannelList;
    /**
     * Set through setViewPager; restoreFragment measures against it and setChannelList clears its
     * child views.
     */
    private ViewPager mViewPager;
    /**
     * Invoked at the end of every instantiateItem, even when no fragment was produced for the
     * position.
     */
    private OnInstantiateItemCallBack mOnInstantiateItemCallBack;

    /**
     * True below API 19. Then views are always added and removed with addView/removeView, never
     * attached or detached cheaply, and the forceLayout and configuration forwarding loops are
     * skipped.
     */
    private boolean mNeedRemoveView = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;

    public interface OnInstantiateItemCallBack{
        void onInstantiateItem(int position);
    }

    /**
     * Tag handed to every fragment that instantiateItem builds.
     */
    private final String pageTag;

    /**
     * The list is kept as passed, not copied, and clearChannelData runs on it at once, so any
     * fragments already cached in its entries are destroyed and their wrappers nulled.
     */
    public Classify2Adapter(BaseFragment parentFragment, List<ChannelPage> channelList, String pageTag) {
        super();
        this.mParentFragment = parentFragment;
        mCoverFragmentManager = parentFragment.getCustomFragmentManager();
        this.mChannelList = channelList;
        clearChannelData();
        this.pageTag = pageTag;
    }

    /**
     * The old list is torn down before it is replaced, and the pager's child views are dropped so
     * that no stale fragment view stays attached.
     */
    public void setChannelList(List<ChannelPage> channelList) {
        clearChannelData();
        this.mChannelList = channelList;
        if (mViewPager != null) {
            mViewPager.removeAllViews();
        }
    }

    public void setViewPager(ViewPager viewpager) {
        mViewPager = viewpager;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return mChannelList == null ? 0 : mChannelList.size();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        BaseFragment fragment = null;
        // The fragment stays null when the list is empty or when the entry has no built fragment
        // yet.
        if (mChannelList != null && !mChannelList.isEmpty() && mChannelList.get(position) != null && mChannelList.get(position).mFragmentClient != null) {
            fragment = mChannelList.get(position).mFragmentClient.getFragment();
        }
        // Acts only when the primary page changes. For example, scrolling from page 0 to page 1
        // pauses and stops page 0's fragment once, then starts and resumes page 1's fragment.
        if ( fragment != mCurrentFragment){
            // Pause and stop, and likewise resume below, happen only while the container is on
            // screen; onStart of the new fragment happens either way.
            if (mCurrentFragment != null && container.isShown()) {
                mCurrentFragment.onPause();
                mCurrentFragment.onStop();
            }
            if (fragment != null) {
                fragment.onStart();
                if (container.isShown()) {
                    fragment.onResume();
                }
            }
            mCurrentFragment = fragment;
            // Drops views that are still animating out of the container, so they are not drawn
            // over the new primary page.
            container.clearDisappearingChildren();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The page key returned by instantiateItem is the fragment's root view itself, so identity
        // is enough.
        return view == o;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        // Lets page content draw outside the container's bounds.
        container.setClipChildren(false);
        BaseFragment fragment = null;
        Bundle savedInstanceState = null;
        View view = null;
        // With a null list or a null entry nothing is built and null is returned as the page key.
        if (mChannelList != null && mChannelList.get(position) != null) {
            FragmentWrapper fragmentClient = mChannelList.get(position).mFragmentClient;
            if (fragmentClient != null) {
                fragment = fragmentClient.getFragment();
                savedInstanceState = fragmentClient.getSaveState();
            }
            // Build path: the arguments select the category book list for this channel, the
            // fragment comes from the meta_bookstore plugin's ListPagerFragment route, and its
            // lifecycle is replayed step by step, ending with a new FragmentWrapper cached in the
            // entry.
            if (fragment == null) {
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                bundle.putBoolean("isShowBar", false);
                bundle.putString("href", "/api/front/book/category/books");
                // channelId must parse as a long, or this throws NumberFormatException.
                bundle.putLong("id", Long.parseLong(mChannelList.get(position).channelId));
                String url = Router.makePluginUrl("meta_bookstore");
                url += "/ListPagerFragment";
                fragment = Router.getFragment(url,bundle);
                fragment.setPageTag(pageTag);
                fragment.setArguments(bundle);
                fragment.preAttach(mCoverFragmentManager, mCoverFragmentManager.getContext(), mParentFragment);
                // The manager's context is cast to Activity, so it has to be one.
                fragment.onAttach((Activity) mCoverFragmentManager.getContext());
                fragment.onCreate(savedInstanceState);
                View fragmentView = fragment.onCreateView(LayoutInflater.from(mCoverFragmentManager.getContext()), null, null);
                fragmentView.setBackgroundDrawable(null);
                // The created view is detached from any parent first, because a view that still
                // has a parent cannot be added to the pager.
                if (fragmentView.getParent() != null) {
                    ((ViewGroup) fragmentView.getParent()).removeView(fragmentView);
                }
                // The view is written into the fragment's mView field by name before onViewCreated
                // runs, because getView() is read from here on.
                Util.setField(fragment, "mView",fragmentView);
                fragment.onViewCreated(fragmentView,savedInstanceState);
                fragment.onActivityCreated(savedInstanceState);
                fragment.setParentCallbak(mParentFragment);
                mChannelList.get(position).mFragmentClient = new FragmentWrapper(fragment);
            }
            //处理显示逻辑
            if (fragment.getView().getParent() != null) {
                ((ViewGroup) fragment.getView().getParent()).removeView(fragment.getView());
            }
            // A reused view that still holds its layout is re-attached at the end without
            // requesting layout, and invalidations are posted so it redraws. A view with a pending
            // layout, or any view below API 19, goes through addView. The container must be an
            // InterceptScrollViewPager.
            if(!mNeedRemoveView && !fragment.getView().isLayoutRequested()){
                ((InterceptScrollViewPager)container).attachViewToParent(fragment.getView(),-1,fragment.getView().getLayoutParams());
                ViewCompat.postInvalidateOnAnimation(container);
                ViewCompat.postInvalidateOnAnimation(fragment.getView());
            }else {
                // addView triggers a layout pass.
                container.addView(fragment.getView());
            }
            // Links the view back to its ChannelPage, so destroyItem can find the fragment from
            // the view alone.
            fragment.getView().setTag(R.id.item_viewpager_adapter,mChannelList.get(position));
            // Restoring happens only when a saved-state bundle exists.
            restoreFragment(fragment,savedInstanceState);
        }
        if (mOnInstantiateItemCallBack!= null) {
            mOnInstantiateItemCallBack.onInstantiateItem(position);
        }
        // The fragment's root view serves as the page object; it is null when nothing was built.
        return fragment != null ? fragment.getView() : view;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are cut to their first six characters, so "Romance Novels" becomes "Romanc". An
        // empty or null title, or a position past the end, gives "".
        if (mChannelList != null && position < mChannelList.size()) {
            String title = mChannelList.get(position).name;
            if (TextUtils.isEmpty(title)) {
                return "";
            }
            if (title.length() > 6) {
                return title.substring(0, 6);
            }
            return title;
        }
        return "";
    }

    /**
     * Returns null for a position past the end of the list or when there is no list.
     */
    public ChannelPage getSubChannel(int position) {
        if (mChannelList != null && position < mChannelList.size()) {
            return mChannelList.get(position);
        }
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Views that are no longer children of the container, such as after setChannelList removed
        // them all, are ignored and keep their tag.
        if(container.indexOfChild(((View)object)) == -1) return;
        if(((View)object).getParent() != null) {
            Object tag = ((View) object).getTag(R.id.item_viewpager_adapter);
            ChannelPage channel = (ChannelPage) tag;
            if (channel != null && channel.mFragmentClient != null && channel.mFragmentClient.getFragment() != null) {
                // From API 19 up, a fragment that cannot be recycled only has its view detached,
                // so the fragment stays cached and instantiateItem can re-attach it cheaply.
                if(!mNeedRemoveView && !channel.mFragmentClient.getFragment().canRecyle()){
                    container.clearChildFocus((View) object);
                    ((InterceptScrollViewPager) container).detachViewFromParent((View) object);
                    ViewCompat.postInvalidateOnAnimation(container);
                    ViewCompat.postInvalidateOnAnimation((View) object);
                }else {
                    // Below API 17, or for recyclable fragments, state is saved into the wrapper
                    // and the fragment is torn down. On API 17–18 a non-recyclable fragment is
                    // only removed and dropped, without lifecycle calls.
                    container.removeView((View) object);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || channel.mFragmentClient.getFragment().canRecyle()) {
                        BaseFragment fragment = channel.mFragmentClient.getFragment();
                        channel.mFragmentClient.setInitialSavedState(fragment);
                        fragment.onDetach();
                        fragment.onPause();
                        fragment.onStop();
                        fragment.onDestroyView();
                        fragment.onDestroy();
                    }
                    // Clearing the cached fragment makes the next instantiateItem rebuild it,
                    // using any state saved into the wrapper.
                    channel.mFragmentClient.setfragment(null);
                }
            }
        }else {
            // A child whose parent is null is only detached.
            container.clearChildFocus((View) object);
            ((InterceptScrollViewPager) container).detachViewFromParent((View) object);
            ViewCompat.postInvalidateOnAnimation(container);
            ViewCompat.postInvalidateOnAnimation((View) object);
        }
        ((View)object).setTag(R.id.item_viewpager_adapter,null);
    }

    @Override
    public void notifyDataSetChanged() {
        // forceLayout marks every cached fragment view as layout-requested, so the next
        // instantiateItem takes the addView path instead of the cheap re-attach.
        if(!mNeedRemoveView) {
            if (mChannelList != null) {
                int count = mChannelList.size();
                for (int i = 0; i < count; i++) {
                    ChannelPage channel = mChannelList.get(i);
                    if (channel.mFragmentClient != null && channel.mFragmentClient.getFragment() != null && channel.mFragmentClient.getFragment().getView() != null) {
                        mChannelList.get(i).mFragmentClient.getFragment().getView().forceLayout();
                    }
                }
            }
        }
        super.notifyDataSetChanged();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Applies the same marking when an observer registers, which ViewPager does when the
        // adapter is set.
        if(!mNeedRemoveView) {
            if (mChannelList != null) {
                int count = mChannelList.size();
                for (int i = 0; i < count; i++) {
                    ChannelPage channel = mChannelList.get(i);
                    if (channel.mFragmentClient != null && channel.mFragmentClient.getFragment() != null && channel.mFragmentClient.getFragment().getView() != null) {
                        mChannelList.get(i).mFragmentClient.getFragment().getView().forceLayout();
                    }
                }
            }
        }
        super.registerDataSetObserver(observer);
    }

    @Override
    public int getItemPosition(Object object) {
        // Views that belong to a cached fragment keep the default position. Any other view gets
        // POSITION_NONE, so the ViewPager destroys it and instantiates the page again.
        for (int i = 0; i < mChannelList.size(); i++) {
            if (mChannelList.get(i).mFragmentClient != null && mChannelList.get(i).mFragmentClient.getFragment() != null && mChannelList.get(i).mFragmentClient.getFragment().getView() == object) {
                return super.getItemPosition(object);
            }
        }
        return POSITION_NONE;
    }

    public List<ChannelPage> getChannelList() {
        return mChannelList;
    }

    /**
     * 得到当前页面正在显示的频道的fragment
     * @return 当前频道的fragment
     */
    public BaseFragment getCurrentFragment() {
        // Null until setPrimaryItem first sees a page with a built fragment.
        return mCurrentFragment;
    }

    public BaseFragment getFragment(int position) {
        // Bounds-checked: returns null for a position outside the list or for a page whose
        // fragment is not built yet.
        if (mChannelList != null && !mChannelList.isEmpty() && position >= 0 && position < mChannelList.size()
                && mChannelList.get(position) != null && mChannelList.get(position).mFragmentClient != null) {
            return mChannelList.get(position).mFragmentClient.getFragment();
        }
        return null;
    }

    /**
     * 更具状态，重新构建Fragment
     * @param fragment 被还原实例状态的fragment
     * @param savedInstance 状态实例
     */
    private void restoreFragment(final BaseFragment fragment, final Bundle savedInstance) {
        // Without a saved bundle the page is shown as freshly created.
        if (savedInstance == null) {
            return;
        }
        try {
            // 为fragment的view设置大小
            int width = mViewPager.getMeasuredWidth();
            int height = mViewPager.getMeasuredHeight();
            // The view gets an exact size and is laid out at the origin before
            // onViewStateRestored, so restored views have real dimensions. With a 1080×1920 pager
            // the view is laid out at (0, 0, 1080, 1920).
            int widthMeasure = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            int heightMeasure = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
            ViewPager.LayoutParams lp = new ViewPager.LayoutParams();
            fragment.getView().setLayoutParams(lp);
            fragment.getView().measure(widthMeasure, heightMeasure);
            fragment.getView().layout(0, 0, fragment.getView().getMeasuredWidth(), fragment.getView().getMeasuredHeight());
            fragment.onViewStateRestored(savedInstance);
        } catch (Throwable t) {

        }
    }

    /**
     * Public teardown using the same lifecycle order as destroyItem. Every built fragment is
     * destroyed and its wrapper nulled; a null list does nothing. The constructor and
     * setChannelList both call it.
     */
    public void clearChannelData() {
        int count = mChannelList != null ? mChannelList.size() : 0;
        for (int i = 0; i < count; i++) {
            ChannelPage channelPage = mChannelList.get(i);
            FragmentWrapper fragmentClient = channelPage.mFragmentClient;
            if (fragmentClient != null && fragmentClient.getFragment() != null) {
                fragmentClient.getFragment().onDetach();
                fragmentClient.getFragment().onPause();
                fragmentClient.getFragment().onStop();
                fragmentClient.getFragment().onDestroyView();
                fragmentClient.getFragment().onDestroy();
                channelPage.mFragmentClient = null;
            }
        }
    }

    /**
     * Replaces any earlier callback; null disables it.
     */
    public void setOnInstantiateItemCallBack(OnInstantiateItemCallBack onInstantiateItemCallBack) {
        mOnInstantiateItemCallBack = onInstantiateItemCallBack;
    }

    /**
     * Returns the same live list as getChannelList.
     */
    public List<ChannelPage> getPages() {
        return mChannelList;
    }

    /**
     * Passes the configuration to every built fragment, but only from API 19 up.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if(!mNeedRemoveView) {
            if (mChannelList != null) {
                int count = mChannelList.size();
                for (int i = 0; i < count; i++) {
                    ChannelPage channel = mChannelList.get(i);
                    if (channel.mFragmentClient != null && channel.mFragmentClient.getFragment() != null) {
                            mChannelList.get(i).mFragmentClient.getFragment().onConfigurationChanged(newConfig);
                    }
                }
            }
        }
    }
}
