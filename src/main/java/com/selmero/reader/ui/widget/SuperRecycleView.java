/*
 * Drives paging from scrolling. onScrolled calls the listener once the list cannot scroll any
 * further down. The loadingMore flag then blocks further calls until a notifyMoreFinish method or
 * setLoadingMore(false) clears it. setIsNoMoreData(true) stops paging until it is set back to
 * false.
 */
package com.selmero.reader.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that asks its {@link LoadMoreListener} for the next page when the list is
 * scrolled to its last item, unless a page is loading or there is no more data.
 */
public class SuperRecycleView extends RecyclerView {
    private LoadMoreListener loadMoreListener;
    private boolean loadingMore;
    private boolean noMoreData;

    public interface LoadMoreListener {
        void onLoadMore();
    }

    public SuperRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setLoadingMore(boolean loading) {
        loadingMore = loading;
    }

    /** The colour painted behind the rows. */
    public void setBgPaintColor(int color) {
        setBackgroundColor(color);
    }

    public void setIsNoMoreData(boolean noMore) {
        noMoreData = noMore;
    }

    /** A page has arrived: the list shows it and may load the next one. */
    public void notifyMoreFinishAll(boolean finished) {
        loadingMore = false;
        notifyDataSetChanged();
    }

    /** The list's data changed (always true from callers): it shows them and may load more. */
    public void notifyMoreFinish(boolean changed) {
        loadingMore = false;
        if (changed) notifyDataSetChanged();
    }

    /**
     * Reaches the adapter only when one is set; without an adapter nothing is redrawn.
     */
    public void notifyDataSetChanged() {
        if (getAdapter() != null) getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Any of these conditions ends the check, so paging also needs an adapter that holds at
        // least one item.
        if (loadMoreListener == null || loadingMore || noMoreData || getAdapter() == null) return;
        int count = getAdapter().getItemCount();
        if (count > 0 && !canScrollVertically(1)) {
            // Set before the callback, so the scroll events that keep arriving while the page
            // loads do not ask for the same page again.
            loadingMore = true;
            loadMoreListener.onLoadMore();
        }
    }
}
