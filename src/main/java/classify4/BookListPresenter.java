/*
 * Drives a paged list of books inside a CommonListFragment: it posts page requests, merges the
 * results into an in-memory list and serves that list to the fragment's recycler as BookViewHolder
 * rows. Each request serialises pageParams (current page, page size and the optional model) to
 * JSON and posts it to the base path plus url, so setUrl and setModel2 must be called before the
 * first load. The fetch listener updates the list and the view's loading, no-more-data, error and
 * empty states. onStart refreshes once until markNotLoaded re-arms it, and a tap opens that book's
 * detail page.
 */
package classify4;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import classify3.BookViewHolder;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.selmero.reader.callback.OnItemClickListener;
import com.selmero.reader.data.action.BuryingPointAPI;
import com.selmero.reader.data.action.JsonObject;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.path.UrlManager;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.model.bean.BookDetailsTwo;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.model.bean.NetPagerInfo;
import com.selmero.reader.model.bean.PageParams;
import com.selmero.reader.ui.fragment.common.CommonListFragment;
import com.selmero.reader.ui.fragment.common.presenter.CommonListPresenter;
import com.raldario.reader.R;

import java.util.ArrayList;
import java.util.List;

public class BookListPresenter extends CommonListPresenter {

    private String url;
    private Object model;//参数模型
    /**
     * Holds the page last reported by the server, not the page last requested; onLoadMore asks for
     * this value plus one.
     */
    private int page=1;
    private final int pageSize = 20;
    private final List<BookDetailsTwo> items;
    private final OnItemClickListener<Object> itemClickListener;
    private final PageParams<Object> pageParams;
    private Fetcher<NetInfo<NetPagerInfo<BookDetailsTwo>>> fetcher;

    private boolean loaded;

    public BookListPresenter(CommonListFragment commonListFragment) {
        super(commonListFragment);
        items = new ArrayList<>();
        itemClickListener = this::onItemClick;
        pageParams = new PageParams<>();
        pageParams.setCurrent(page);
        pageParams.setSize(pageSize);
        // 请求网络监听
        fetcher = new Fetcher.Build()
                .setDefHeadContent()
                .setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<NetPagerInfo<BookDetailsTwo>>>() {
                    @Override
                    public void showView(NetInfo<NetPagerInfo<BookDetailsTwo>> bean, boolean localFirst_firstBack) {
                        if (bean != null && bean.getData() != null) {
                            final NetPagerInfo<BookDetailsTwo> data = bean.getData();
                            // Following the server's current page keeps paging in step with what
                            // was delivered; page 1 means a fresh result, so old items are dropped
                            // and the no-more-data flag is reset before appending.
                            page = data.getCurrent();
                            if(page == 1){
                                getView().getSuperRecycleView().setIsNoMoreData(false);
                                items.clear();
                            }
                            final List<BookDetailsTwo> records = data.getRecords();

                            if (records == null || records.isEmpty()) {
                                showNone();
                                return;
                            }
                            // A short page marks the end: with pageSize 20, a page of 13 records
                            // appends them and stops further load-more requests, while exactly 20
                            // records leaves loading open.
                            if(records.size()<pageSize){
                                getView().getSuperRecycleView().setIsNoMoreData(true);
                            }
                            items.addAll(records);
                            getView().showSuccess();
                            getView().getSuperRecycleView().notifyDataSetChanged();
                            getView().getSuperRecycleView().setLoadingMore(false);
                        } else {
                            //无数据
                            showNone();
                        }
                    }

                    public void showError(int code, String st) {
                        getView().getSuperRecycleView().setIsNoMoreData(true);
                        getView().getSuperRecycleView().setLoadingMore(false);
                        // Checks the page that was requested, not the one returned: only a failed
                        // first page replaces the list with an error, while a failed later page
                        // just ends loading and keeps the items already shown.
                        if(pageParams.getCurrent()==1){
                            getView().showError(st);
                        }
                    }

                    public void showNone() {
                        getView().getSuperRecycleView().setIsNoMoreData(true);
                        getView().getSuperRecycleView().setLoadingMore(false);
                        // As with errors, the no-data screen appears only for a first-page
                        // request; an empty later page simply ends paging.
                        if(pageParams.getCurrent()==1){
                            getView().showNoData("暂无数据");
                        }
                    }
                }).build(this::parseResponse);

    }
    public Object getModel() {
        return model;
    }

    public void onLoadMore() {
        requestPage(page+1);
    }

    public void onRefresh() {
        // Only a full refresh shows the loading screen; load-more goes straight to the request.
        getView().showLoading();
        requestPage(1);
    }

    private void openBook(BookDetailsTwo info) {
        PluginRely.openBookDetail(info.getBookId(), info.getBookVersion(), info.getBookName(),info.getBookType());
        BuryingPointAPI.trackClick(new JsonObject()
                .put("page", getView().getPageTag())
                .put("element", "bookCover")
                .put("bid", info.getBookId())
                .put("book_type", info.getBookType()));
    }
    public int getItemCount() {
        return items.size();
    }
    //创建视图
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = View.inflate(parent.getContext(), R.layout.book_view_layout, null);
         return new BookViewHolder(inflate);
    }
    //绑定数据
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final BookDetailsTwo info = items.get(position);
        final BookViewHolder holder = (BookViewHolder) viewHolder;
        holder.bindDetails(info,position,itemClickListener);
    }
    // item 点击事件
    private void onItemClick(View view, int position, Object info) {
        // Looks the book up by position in items, so the position must still be valid for the
        // current list; the info argument from the holder is not used.
        openBook(items.get(position));
    }

    public RecyclerView.ItemDecoration getItemDecoration() {
        return new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds a 16dp inset on both sides of every item; top and bottom keep the offsets
                // set by super.
                outRect.right = view.getResources().getDimensionPixelSize(R.dimen.dp_16);
                outRect.left = view.getResources().getDimensionPixelSize(R.dimen.dp_16);
            }

            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDrawOver(c, parent, state);
            }
        };
    }

    public void markNotLoaded() {
        loaded=false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // loaded stops a reload on every start of the fragment; markNotLoaded clears it so the
        // next onStart refreshes again.
        if (!loaded) {
            loaded=true;
            onRefresh();
        }
    }
    public void setUrl(String mUrl) {
        url=mUrl;
    }
    public void setModel2(Object mModelinfo) {
        model=mModelinfo;
        if(mModelinfo!=null){
            // Only a non-null model is copied into pageParams, so passing null keeps the previous
            // request model.
            pageParams.setModel(mModelinfo);
        }
    }

    private void requestPage(int page_int){
        pageParams.setCurrent(page_int);
        String json = JSONObject.toJSONString(pageParams);
        // The serialised body is set on the fetcher's builder before each post, so it reflects the
        // page just set.
        fetcher.build.setJsonParams(json);

        fetcher.fetch_Post(UrlManager.getBasePath() + url);
    }

    private NetInfo parseResponse(String response) {
         // Parses the whole response into the nested page type that showView receives.
         return JSONObject.parseObject(response, new TypeReference<NetInfo<NetPagerInfo<BookDetailsTwo>>>() {});
    }
}
