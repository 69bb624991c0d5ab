/*
 * Shows a grid of category items inside a pager page and switches between that grid and an
 * empty-state view for loading, error and no-data cases. bindData, showError and showNone are the
 * entry points for results, while reload taps and item clicks call back into the presenter. The
 * grid has 3 columns when the platform string is "10" and 4 otherwise, and an item decoration
 * spaces the cells by column.
 */
package com.selmero.reader.meta_classify.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.meta_classify.R;
import com.selmero.reader.meta_classify.adapter.ClassifyAdapter;
import com.selmero.reader.meta_classify.model.ClassifyItemInfo;
import com.selmero.reader.meta_classify.presenter.ClassifyPresenter;
import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.ui.titlebar.TitleBar;
import com.selmero.reader.ui.widget.EmptyViewGroup;
import com.selmero.reader.util.Util;

import java.util.List;

public class ClassifyFragment extends BaseFragment<ClassifyPresenter> implements EmptyViewGroup.OnReloadListener, View.OnClickListener {

    private EmptyViewGroup emptyView;
    private ClassifyAdapter adapter;
    private RecyclerView recyclerView;
    private TitleBar titlebar;
    /**
     * Pixel sizes for 15dp and 7dp, computed once in initRecyclerView and read by the item
     * decoration on every layout pass.
     */
    private int dp_15;
    private int dp_7;

    public ClassifyFragment() {
        setPresenter(new ClassifyPresenter(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_classify_layout, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The views are looked up and the reload listener is set before super.onViewCreated runs.
        titlebar = (TitleBar) findViewById(R.id.titlebar);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        emptyView = (EmptyViewGroup) findViewById(R.id.empty_view);
        initBar();
        initRecyclerView();
        emptyView.setOnReloadListener(this);
        super.onViewCreated(view, savedInstanceState);
    }

    public void showLoading() {
        // Guarded so that a call made before onViewCreated has found the empty view does nothing.
        if (emptyView != null) {
            emptyView.handleEmptyView(-3, null);
        }
    }

    private void initRecyclerView() {
        dp_15 = Util.dipToPixel2(15);
        dp_7 = Util.dipToPixel2(7);
        // The item decoration below captures this value, so its spacing logic always matches the
        // grid's column count.
        int columns = PluginRely.getPlatform().equals("10") ? 3: 4;
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), columns));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every cell gets 15dp above it, and its horizontal insets depend on its column.
                // Column 0 gets 7dp on the right only and the last column 7dp on the left only, so
                // the outer edges have no inset and neighbouring cells sit 14dp apart. Example
                // with 4 columns: position 6 gives 6 % 4 = 2, so 7dp on each side; position 7
                // gives 3, so left only. With 3 columns, column 2 is the last one and case 3 is
                // never reached.
                outRect.top = dp_15;
                // A view not bound to an adapter position gives NO_POSITION (-1); in Java -1 %
                // columns is -1, which matches no case, so such a view gets only the top offset.
                int position = parent.getChildAdapterPosition(view);
                switch (position % columns) {
                    case 0:
                        outRect.right = dp_7;
                        break;
                    case 1:
                        outRect.left = dp_7;
                        outRect.right = dp_7;
                        break;
                    case 2:
                        outRect.left = dp_7;
                        if (columns == 4) {
                            outRect.right = dp_7;
                        }
                        break;
                    case 3:
                        outRect.left = dp_7;
                        break;
                }
            }
        });
        adapter = new ClassifyAdapter(getActivity(), this);
        recyclerView.setAdapter(adapter);
    }

    private void initBar() {

    }

    public void bindData(List<ClassifyItemInfo> classifyItemInfos) {
        // Results that arrive after the fragment is detached are dropped before any view is
        // touched.
        if (isExtDetached()) {
            return;
        }
        emptyView.handleEmptyView(0, null);
        Util.showViews(recyclerView);
        adapter.setData(classifyItemInfos);
        // notifyDataSetChanged redraws the whole grid for each new list.
        adapter.notifyDataSetChanged();
    }

    public void showError() {
        Util.hideViews(recyclerView);
        emptyView.handleEmptyView(-1, "网络错误");
    }

    public void showNone() {
        Util.hideViews(recyclerView);
        emptyView.handleEmptyView(-2, "暂无数据");
    }

    @Override
    public void onReload() {
        mPresenter.request();
    }

    @Override
    public void onClick(View v) {
        // Clicks on views without an Integer tag are ignored; the tag is passed on as the item
        // position together with this page's pageTag.
        if (v.getTag() instanceof Integer) {
            int position = (int) v.getTag();
            mPresenter.jumpClassify2(position, pageTag);
        }
    }

}
