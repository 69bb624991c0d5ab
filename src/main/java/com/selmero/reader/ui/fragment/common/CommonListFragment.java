/*
 * Builds its views in code: an optional title bar above a frame that stacks the list under the
 * state overlay. The list's adapter holds no data and forwards every call to the presenter, which
 * also supplies the row decoration and handles load-more and reload. The show methods switch the
 * overlay and may only be called after onCreateView has created it.
 */
package com.selmero.reader.ui.fragment.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.ui.fragment.common.presenter.CommonListPresenter;
import com.selmero.reader.ui.titlebar.TitleBar;
import com.selmero.reader.ui.widget.EmptyViewGroup;
import com.selmero.reader.ui.widget.LinearLayoutManager;
import com.selmero.reader.ui.widget.SuperRecycleView;
import com.selmero.reader.util.Util;

/**
 * A page holding one paged list whose rows its {@link CommonListPresenter} makes, under a title bar
 * (argument "isShowTitle", true unless given; title "title"), with the empty view's loading, error
 * and no-data states over it. Scrolling to the end asks the presenter for more; reload refreshes.
 */
public class CommonListFragment extends BaseFragment<CommonListPresenter> {
    private SuperRecycleView superRecycleView;
    private EmptyViewGroup emptyView;

    public SuperRecycleView getSuperRecycleView() {
        return superRecycleView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        Bundle args = getArguments();
        // Without arguments the bar is shown with no title text; with arguments it is shown unless
        // isShowTitle is false.
        if (args == null || args.getBoolean("isShowTitle", true)) {
            TitleBar titleBar = new TitleBar(getContext(), null);
            titleBar.setNavigationIconDefault();
            titleBar.setNavigationOnClickListener(v -> finish());
            titleBar.setTitleCenter(args == null ? null : args.getString("title"));
            root.addView(titleBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.dipToPixel2(48)));
        }
        FrameLayout content = new FrameLayout(getContext());
        superRecycleView = new SuperRecycleView(getContext(), null);
        superRecycleView.setLayoutManager(new LinearLayoutManager(getContext()));
        superRecycleView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return mPresenter.onCreateViewHolder(parent, viewType);
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                mPresenter.onBindViewHolder(holder, position);
            }

            @Override
            public int getItemCount() {
                // A missing presenter reads as an empty list, so no row is created or bound before
                // one exists.
                return mPresenter == null ? 0 : mPresenter.getItemCount();
            }
        });
        // The decoration is read once, here; a decoration the presenter returns later is never
        // added.
        if (mPresenter != null && mPresenter.getItemDecoration() != null) {
            superRecycleView.addItemDecoration(mPresenter.getItemDecoration());
        }
        // These lambdas read mPresenter when they fire, not when they are set; the reload listener
        // below does the same.
        superRecycleView.setLoadMoreListener(() -> mPresenter.onLoadMore());
        content.addView(superRecycleView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        emptyView = new EmptyViewGroup(getContext(), null);
        emptyView.setOnReloadListener(() -> mPresenter.onRefresh());
        // Added after the list, so it is drawn over it and hides it while visible.
        content.addView(emptyView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Zero height with weight 1 gives the content frame all the height left under the title
        // bar.
        root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    /**
     * Each show method passes the overlay a state code: 0 hides it, -1 is error, -2 no data, -3
     * loading. A null message keeps the state's default text.
     */
    public void showSuccess() {
        emptyView.handleEmptyView(0, null);
    }

    public void showError(String msg) {
        emptyView.handleEmptyView(-1, msg);
    }

    public void showNoData(String msg) {
        emptyView.handleEmptyView(-2, msg);
    }

    public void showLoading() {
        emptyView.handleEmptyView(-3, null);
    }
}
