/*
 * Supplies the row count, row views and bindings that the fragment's list adapter forwards. The
 * hooks for decoration, load-more and refresh do nothing unless overridden.
 */
package com.selmero.reader.ui.fragment.common.presenter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.selmero.reader.mvp.FragmentPresenter;
import com.selmero.reader.ui.fragment.common.CommonListFragment;

/**
 * The presenter of a {@link CommonListFragment}: it owns the list's items and makes their rows;
 * the fragment asks it for more on scroll to the end and for a refresh on reload.
 */
public abstract class CommonListPresenter extends FragmentPresenter<CommonListFragment> {
    public CommonListPresenter(CommonListFragment view) {
        super(view);
    }

    /**
     * The adapter reads this on every layout pass; every position given to onBindViewHolder is
     * below this count.
     */
    public abstract int getItemCount();

    public abstract RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(RecyclerView.ViewHolder holder, int position);

    /** The rows' decoration; null for none. */
    public RecyclerView.ItemDecoration getItemDecoration() {
        return null;
    }

    /**
     * Called from the list's load-more listener; empty by default, as is onRefresh, which the
     * overlay's reload button calls.
     */
    public void onLoadMore() {
    }

    public void onRefresh() {
    }
}
