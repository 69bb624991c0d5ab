/*
 * Presents the filter screen as one mixed list. The filter header is loaded once for the book type
 * from /api/front/book/filter, and book rows follow, fetched 20 a page with the chosen filters.
 * The type comes from the fragment's arguments in onCreate, before onViewCreated starts loading.
 * Choices arrive through setSelected and are read again on every page request. The page number
 * moves only when a response comes back, so a failed page can be requested again.
 */
package classify4;

import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.path.UrlManager;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.meta_classify.fragment.FilterFragment;
import com.selmero.reader.meta_classify.model.ClassifyItemInfo;
import com.selmero.reader.meta_classify.model.FilterInfo;
import com.selmero.reader.meta_classify.model.FilterSelectedInfo;
import com.selmero.reader.meta_classify.model.ItemEmptyInfo;
import com.selmero.reader.model.bean.BookDetailsTwo;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.model.bean.NetPagerInfo;
import com.selmero.reader.model.bean.PageParams;
import com.selmero.reader.mvp.FragmentPresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The filter screen's list: first the filter header (the book type's categories, years, publishers
 * and sorts), then the books that match the chosen filters, 20 a page, or a row saying there are
 * none or that loading failed.
 */
public class FilterPresenter extends FragmentPresenter<FilterFragment> {
    /**
     * These are the rows handed to the fragment's list: filterInfo first, then either
     * BookDetailsTwo rows or one ItemEmptyInfo.
     */
    private final List<Object> items = new ArrayList<>();
    private final PageParams<Object> pageParams = new PageParams<>();
    private FilterInfo filterInfo;
    private FilterSelectedInfo selected = new FilterSelectedInfo();
    private String type = "BOOK_TYPE_TEXT";
    /**
     * Holds the last page the server returned; loadMore asks for the one after it.
     */
    private int page = 1;

    public FilterPresenter(FilterFragment view) {
        super(view);
        pageParams.setSize(20);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getView().getArguments() != null) {
            // A missing type argument keeps the default text type.
            type = getView().getArguments().getString("type", type);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        loadData();
    }

    /** A reload reports no choice (null), which keeps the choices made. */
    public void setSelected(FilterSelectedInfo info) {
        if (info != null) selected = info;
    }

    public List<Object> getItems() {
        return items;
    }

    public void loadData() {
        // Once the header has loaded, a reload only refetches page 1 with the current choices.
        if (filterInfo != null) {
            requestPage(1);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        new Fetcher.Build<NetInfo<FilterInfo>>()
                .setParams(params)
                .setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<FilterInfo>>() {
                    @Override
                    public void showView(NetInfo<FilterInfo> response, boolean isCache) {
                        filterInfo = response.getData();
                        requestPage(1);
                    }

                    @Override
                    public void showError(int code, String msg) {
                        // If the header fails, no book page is requested.
                        getView().showError(msg);
                    }
                })
                .build(s -> JSONObject.parseObject(s, new TypeReference<NetInfo<FilterInfo>>() {
                }))
                .fetch_Get(UrlManager.getBasePath() + "/api/front/book/filter");
    }

    public void loadMore() {
        requestPage(page + 1);
    }

    private void requestPage(int current) {
        Map<String, Object> model = new HashMap<>();
        model.put("type", type);
        // The chosen child wins, then the chosen parent, and otherwise catId is 0; a title entry
        // counts as not chosen. For example, a title child under parent id 7 sends catId 7.
        ClassifyItemInfo category = chosen(selected.getSelectClassifyChild()) != null
                ? selected.getSelectClassifyChild() : chosen(selected.getSelectClassify());
        model.put("catId", category == null ? 0 : category.getId());
        // Year, publisher and sort are sent only when they are set to a real entry, never for
        // their title entries.
        if (selected.getSelectYear() != null && !selected.getSelectYear().isTitle()) {
            model.put("year", selected.getSelectYear().getYear());
        }
        if (selected.getSelectPublisher() != null && !selected.getSelectPublisher().isTitle()) {
            model.put("publisherId", selected.getSelectPublisher().getId());
        }
        if (selected.getSelectSorts() != null && !selected.getSelectSorts().isTitle()) {
            model.put("sort", selected.getSelectSorts().getValue());
        }
        pageParams.setCurrent(current);
        pageParams.setModel(model);
        new Fetcher.Build<NetInfo<NetPagerInfo<BookDetailsTwo>>>()
                .setJsonParams(JSONObject.toJSONString(pageParams))
                .setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<NetPagerInfo<BookDetailsTwo>>>() {
                    @Override
                    public void showView(NetInfo<NetPagerInfo<BookDetailsTwo>> response, boolean isCache) {
                        NetPagerInfo<BookDetailsTwo> data = response.getData();
                        page = data.getCurrent();
                        // A first page rebuilds the list from scratch, with the header as row 0.
                        if (page == 1) {
                            items.clear();
                            items.add(filterInfo);
                        }
                        // An empty later page adds nothing and leaves the earlier rows as they
                        // were.
                        if (data.getRecords() == null || data.getRecords().isEmpty()) {
                            if (page == 1) items.add(new ItemEmptyInfo(0, "暂无数据"));
                        } else {
                            items.addAll(data.getRecords());
                        }
                        // For example, page 3 of 3 turns load-more off, while page 2 of 3 keeps it
                        // on.
                        getView().setNoMoreData(page >= data.getPages());
                        getView().setLoadingMore(false);
                        getView().showContent();
                    }

                    @Override
                    public void showError(int code, String msg) {
                        getView().setLoadingMore(false);
                        // current is the requested page, since a failed response carries none.
                        if (current == 1) {
                            items.clear();
                            items.add(filterInfo);
                            // A failed first page keeps the header on screen, with an error row
                            // (ItemEmptyInfo type 1) under it.
                            items.add(new ItemEmptyInfo(1, msg));
                            getView().showContent();
                        } else {
                            // A failed later page leaves the rows and the page number unchanged,
                            // so the next loadMore asks for the same page.
                            PluginRely.showToast(msg);
                        }
                    }
                })
                .build(s -> JSONObject.parseObject(s, new TypeReference<NetInfo<NetPagerInfo<BookDetailsTwo>>>() {
                }))
                .fetch_Post(UrlManager.getBasePath() + "/api/front/book/filter/books");
    }

    /**
     * Null and title entries both count as no choice.
     */
    private static ClassifyItemInfo chosen(ClassifyItemInfo info) {
        return info == null || info.isTitle() ? null : info;
    }
}
