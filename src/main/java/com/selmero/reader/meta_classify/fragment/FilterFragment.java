/*
 * Shows a filter screen: a list whose adapter reports filter choices and book taps, with an empty
 * view for errors and no-data states. A filter choice stores the selection in FilterPresenter and
 * reloads; scrolling to the end asks it for more. The presenter then calls back into showContent,
 * showEmpty, showError, setLoadingMore and setNoMoreData to drive what is shown. showContent reads
 * the presenter's current items each time it runs.
 */
package com.selmero.reader.meta_classify.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import classify1.FilterListAdapter;

import classify4.FilterPresenter;

import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.meta_classify.model.FilterSelectedInfo;
import com.selmero.reader.model.bean.BookDetailsTwo;
import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.ui.titlebar.TitleBar;
import com.selmero.reader.ui.widget.EmptyViewGroup;
import com.selmero.reader.ui.widget.LinearLayoutManager;
import com.selmero.reader.ui.widget.SuperRecycleView;
import com.selmero.reader.util.Util;
import com.raldario.reader.R;

public class FilterFragment extends BaseFragment<FilterPresenter> {

    private TitleBar titleBar;
    private SuperRecycleView recyclerView;
    private EmptyViewGroup emptyView;

    private FilterListAdapter adapter;

    public FilterFragment() {
        setPresenter(new FilterPresenter(this));
    }

    /**
     * Must run before any presenter callback, since every public view method here uses these
     * fields.
     */
    private void initViews(View rootView) {
        titleBar = rootView.findViewById(R.id.title_bar);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        emptyView = rootView.findViewById(R.id.empty_view);

        titleBar.setImmersive(true);
        titleBar.setTitleCenter("筛选");
        titleBar.setNavigationIconDefault();
        titleBar.setNavigationOnClickListener(this::onBackClicked);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new FilterListAdapter();
        adapter.setOnFilterSelectedListener(this::onFilterSelected);
        // Book taps need no fragment state, so a static handler is used.
        adapter.setOnBookClickListener(FilterFragment::onBookClicked);

        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // The first item gets a 16dp left inset and no right inset; every later item gets
                // 16dp on both sides.
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = getResources().getDimensionPixelSize(R.dimen.dp_16);
                    outRect.right = 0;
                } else {
                    outRect.left = getResources().getDimensionPixelSize(R.dimen.dp_16);
                    outRect.right = getResources().getDimensionPixelSize(R.dimen.dp_16);
                }
            }
        });

        emptyView.setOnReloadListener(this::onReload);
        recyclerView.setLoadMoreListener(this::onLoadMore);
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void onFilterSelected(View view, int position, FilterSelectedInfo data) {
        // A new filter stores the selection and starts a fresh load rather than appending with
        // loadMore.
        mPresenter.setSelected(data);
        mPresenter.loadData();
    }

    private static void onBookClicked(View view, int position, BookDetailsTwo data) {
        // The book's id, version, name and type from the tapped item are passed to the detail
        // screen.
        PluginRely.openBookDetail(data.getBookId(), data.getBookVersion(), data.getBookName(), data.getBookType());
    }

    private void onReload() {
        // Called from the empty view's reload action after an error or empty result.
        getPresenter().loadData();
    }

    private void onLoadMore() {
        // Triggered by the list reaching its end; the presenter decides when to call
        // setNoMoreData.
        getPresenter().loadMore();
    }

    public void setLoadingMore(boolean enable) {
        recyclerView.setLoadingMore(enable);
    }

    public void setNoMoreData(boolean noMoreData) {
        recyclerView.setIsNoMoreData(noMoreData);
    }

    /**
     * The list is hidden so only the empty view's error state with the message is visible.
     */
    public void showError(String message) {
        Util.hideViews(recyclerView);
        emptyView.handleEmptyView(-1, message);
    }


    /**
     * Same hiding as showError, but with code -2 and a fixed no-data message.
     */
    public void showEmpty() {
        Util.hideViews(recyclerView);
        emptyView.handleEmptyView(-2, "暂无数据");
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_filter_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Views are bound before super.onViewCreated so the fields are set before the base class's
        // own handling runs.
        initViews(view);

        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Restores the list, clears the empty view with code 0, then replaces the adapter data with
     * the presenter's full item list and redraws.
     */
    public void showContent() {
        Util.showViews(recyclerView);
        emptyView.handleEmptyView(0, null);

        adapter.setData(mPresenter.getItems());
        recyclerView.notifyDataSetChanged();
    }

}
