/*
 * Three-level category browser: a first-level list, a four-column grid of second-level items, and
 * a paged book list below them. All three are driven by a presenter chosen from the "from"
 * argument. Clicks go back to the presenter: an Integer-tagged view selects a first-level index, a
 * ClassifyItemInfo item selects a second-level index, and a book item opens its details. The
 * presenter pushes results back through the update methods, which append to or replace the book
 * list and set paging and empty-view states. The empty views take codes -3 with a loading message,
 * -1 for errors, -2 for no data and 0 on success.
 */
package com.selmero.reader.meta_classify.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.selmero.reader.callback.OnItemClickListener;
import com.selmero.reader.dao.bean.InnerBook;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.meta_classify.R;
import com.selmero.reader.meta_classify.adapter.Classify3Adapter;
import com.selmero.reader.meta_classify.adapter.Classify4Adapter;
import com.selmero.reader.meta_classify.adapter.ClassifyAdapter;
import com.selmero.reader.meta_classify.model.ClassifyItemInfo;
import com.selmero.reader.meta_classify.model.ListBookBean;
import com.selmero.reader.meta_classify.presenter.Classify3BasePresenter;
import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.ui.widget.CustomGridLayout;
import com.selmero.reader.ui.widget.EmptyViewGroup;
import com.selmero.reader.ui.widget.LinearLayoutManager;
import com.selmero.reader.ui.widget.SuperRecycleView;
import com.selmero.reader.util.Util;

import java.util.List;

public class ClassIfy3Fragment extends BaseFragment<Classify3BasePresenter> implements EmptyViewGroup.OnReloadListener, View.OnClickListener, OnItemClickListener<Object>, SuperRecycleView.LoadMoreListener {
    private RecyclerView mRcOne;
    private CustomGridLayout<ClassifyItemInfo> mRcTwo;
    private SuperRecycleView mRcThree;
    private EmptyViewGroup mEmpty_viewe;
    private EmptyViewGroup mEmpty_view_three;
    private ClassifyAdapter oneAdapter;
    private Classify3Adapter twoAdapter;
    private Classify4Adapter threeAdapter;

    private int from = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // If there are no arguments or no "from" key, from stays 0, and that value goes
            // unchanged to the presenter factory.
            from = bundle.getInt("from", 0);
        }
        setPresenter(Classify3BasePresenter.factory(this, from));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_classify3_layout, null);
        return rootView;
    }

    @Override
    public void onViewCreated(View mRootView, @Nullable Bundle savedInstanceState) {
        mRcOne = findViewById(R.id.rcOne);
        mRcTwo = findViewById(R.id.rcTwo);
        mRcThree = findViewById(R.id.rcThree);
        mEmpty_view_three = findViewById(R.id.empty_view_three);
        mEmpty_viewe = findViewById(R.id.empty_view);
        mEmpty_viewe.setOnReloadListener(this);
        initView();
        // The base call runs last, so views and adapters already exist if the base onViewCreated
        // leads to any update call.
        super.onViewCreated(mRootView, savedInstanceState);
    }

    private void initView() {
        mRcOne.setLayoutManager(new LinearLayoutManager(getContext()));
        oneAdapter = new ClassifyAdapter(getActivity(), this, 1);
        mRcOne.setAdapter(oneAdapter);

        twoAdapter = new Classify3Adapter(getContext(), this);
        // The second level is a CustomGridLayout rather than a RecyclerView; it receives its
        // adapter and, later, its data list directly through setData.
        mRcTwo.setColumnNumber(4);
        mRcTwo.setVerticalSpacing(getResources().getDimensionPixelOffset(R.dimen.dp_12));
        mRcTwo.setAdapter(twoAdapter);

        mRcThree.setLayoutManager(new LinearLayoutManager(getContext()));
        threeAdapter = new Classify4Adapter(getContext(), this);
        mRcThree.setAdapter(threeAdapter);
        mRcThree.setLoadMoreListener(this);
    }

    public void updateOneRc(List<ClassifyItemInfo> oneTwoInfo) {
        Util.showViews(mRcOne, mRcThree);
        oneAdapter.setData(oneTwoInfo);
        oneAdapter.notifyDataSetChanged();
    }

    public void updateTwoRc(List<ClassifyItemInfo> twoInfo) {
        mRcTwo.setData(twoInfo);
        // A null or empty list hides the grid completely. In both cases handleEmptyView(0, null)
        // then resets the top-level empty view, using the same code as hideOneLoading.
        mRcTwo.setVisibility(twoInfo == null || twoInfo.size() == 0 ? View.GONE : View.VISIBLE);
        mEmpty_viewe.handleEmptyView(0, null);
    }

    public void showError() {
        // Both error and no-data states hide all three lists and the book-list empty view, leaving
        // only the top-level empty view. The two differ only in the code passed: -1 here and -2 in
        // showNone.
        Util.hideViews(mRcOne, mRcTwo, mRcThree, mEmpty_view_three);
        Util.showViews(mEmpty_viewe);
        mEmpty_viewe.handleEmptyView(-1, null);
    }

    @Override
    public void onReload() {
        mPresenter.request();
    }

    public void showNone() {
        Util.hideViews(mRcOne, mRcTwo, mRcThree, mEmpty_view_three);
        Util.showViews(mEmpty_viewe);
        mEmpty_viewe.handleEmptyView(-2, null);
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Only views whose tag is an Integer are acted on, and that tag is read as the first-level
        // position.
        if (tag instanceof Integer) {
            int position = (int) tag;
            mPresenter.selectOneIndex(position);
        }
    }

    @Override
    public void onItemClick(View view, int position, Object data) {
        // The item type decides the action. A ClassifyItemInfo selects its second-level position,
        // and a ListBookBean or InnerBook opens that book's details. Other types are ignored.
        if (data instanceof ClassifyItemInfo) {
            mPresenter.selectTwoIndex(position);
        }
        if (data instanceof ListBookBean) {
            mPresenter.gotoBookDetails((ListBookBean) data);
        }
        if (data instanceof InnerBook) {
            mPresenter.gotoBookDetails((InnerBook) data);
        }
    }

    public void updateThreeRc(List<?> data) {
        if (mRcThree != null) {
            // data must be non-null, because its size is logged before the adapter sees it.
            Log.e("刷新三级书", "data=" + data.size());
            // addData appends another page of books, while updateThreeRc2 replaces the whole list
            // with setData; both then call notifyMoreFinishAll(true).
            threeAdapter.addData(data);
            mRcThree.notifyMoreFinishAll(true);
        }
    }

    public void updateThreeRc2(List<?> data) {
        if (mRcThree != null) {
            Log.e("刷新三级书", "data=" + data.size());
            threeAdapter.setData(data);
            mRcThree.notifyMoreFinishAll(true);
        }
    }

    public void updateThreeDefault() {
        if (mRcThree != null) {
            // Returns the book list to its starting state: the loading and no-more flags are off,
            // there are no rows, and the book-list empty view shows the loading message.
            mRcThree.setLoadingMore(false);
            mRcThree.setIsNoMoreData(false);
            threeAdapter.setData(null);
            mRcThree.getAdapter().notifyDataSetChanged();
            mEmpty_view_three.handleEmptyView(-3, "加载中");
        }
    }

    @Override
    public void onLoadMore() {
        mPresenter.requestMoreData();
    }

    ///三级书列表
    public void updateThreeSuccessState(int nextPage, int total) {
        if (nextPage == total) {
            mRcThree.setIsNoMoreData(true);
        }
        mRcThree.setLoadingMore(false);
        if (nextPage == 1) {
            mEmpty_view_three.handleEmptyView(0, null);
        }

    }

    public void updateThreeError(int nextPage, String msg) {
        // A failed first page shows the message in the book-list empty view, while a failed later
        // page keeps the loaded rows and only shows a toast. Both cases end the loading-more
        // state.
        if (nextPage == 1) {
            mEmpty_view_three.handleEmptyView(-1, msg);
        } else {
            PluginRely.showToast(msg);
        }
        mRcThree.setLoadingMore(false);
    }

    public void showLoading() {
        // showLoading puts the top-level empty view into its loading state, and showLoadingTree
        // does the same for the book-list one, both with -3.
        mEmpty_viewe.handleEmptyView(-3, "加载中");
    }

    public void showLoadingTree() {
        mEmpty_view_three.handleEmptyView(-3, "加载中");
    }

    public void hideOneLoading() {
        mEmpty_viewe.handleEmptyView(0, null);
    }
}
