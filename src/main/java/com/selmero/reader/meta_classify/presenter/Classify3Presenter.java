/*
 * Drives a category screen with two selectable category levels and a paged book list for the
 * chosen category. request() fetches the whole tree for the type, selects the first parent and its
 * first child, and starts page 1 of that category's books. The two selection methods move the
 * select flags, refresh the lists and restart paging. init() builds one Fetcher that every
 * book-page POST reuses. Its listener stores the returned page in current_pager, which
 * requestMoreData advances by one.
 */
package com.selmero.reader.meta_classify.presenter;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.selmero.reader.data.action.BuryingPointAPI;
import com.selmero.reader.data.action.JsonObject;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.path.UrlManager;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.meta_classify.fetcher.ClassifyFetcher;
import com.selmero.reader.meta_classify.fragment.ClassIfy3Fragment;
import com.selmero.reader.meta_classify.model.ClassifyItemInfo;
import com.selmero.reader.meta_classify.model.ListBookBean;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.model.bean.NetPagerInfo;
import com.selmero.reader.model.bean.PageParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Classify3Presenter extends Classify3BasePresenter {
    /**
     * Page size, current page and, in model, the category id, serialized into every book request.
     */
    protected PageParams<Object> pagerParams;
    protected Map<String, String> headParams;
    protected Map<String, String> params;
    protected int pager_size = 10;
    /**
     * Updated only when a page succeeds, so a failed load-more asks for the same page again.
     */
    protected int current_pager = 1;
    private Fetcher<NetInfo<NetPagerInfo<ListBookBean>>> fetch;
    private String bookUrl;
    private Fetcher.Build<NetInfo<NetPagerInfo<ListBookBean>>> build;
    private List<ClassifyItemInfo> oneInfo;
    private List<ClassifyItemInfo> twoInfo;
    private int oneIndex;
    private int twoIndex;
    private String type;

    public Classify3Presenter(ClassIfy3Fragment view) {
        super(view);
        init();
    }

    private void init() {
        if (getView().getArguments() != null) {
            // With arguments lacking "type", the default "BOOK_TYPE_TEXT" is used. With no
            // arguments at all, type stays null.
            type = getView().getArguments().getString("type", "BOOK_TYPE_TEXT");
        }
        if (headParams == null) {
            headParams = new HashMap<>();
            headParams.put("Content-Type", "application/json");
        }
        if (params == null) {
            params = new HashMap<>();
        }
        if (pagerParams == null) {
            pagerParams = new PageParams<>();
            pagerParams.setSize(pager_size);
        }
        // Every book-page request posts to this URL.
        bookUrl = UrlManager.getBasePath() + "/api/front/book/category/books";
        build = new Fetcher
                .Build<NetInfo<NetPagerInfo<ListBookBean>>>()
                .setHeadParams(headParams)
                .setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<NetPagerInfo<ListBookBean>>>() {
                    @Override
                    public void showView(NetInfo<NetPagerInfo<ListBookBean>> response, boolean isCache) {
                        NetPagerInfo<ListBookBean> data = response.getData();
                        // Taken from the server's reply rather than from the requested number.
                        current_pager = data.getCurrent();
                        getView().updateThreeSuccessState(current_pager, data.getPages());
                        getView().updateThreeRc(data.getRecords());
                    }

                    public void showError(int code, String msg) {
                        // Errors report the page that was requested, letting the view tell a
                        // first-page failure from a load-more failure.
                        getView().updateThreeError((int) pagerParams.getCurrent(), msg);
                    }
                })
                .setPostParamsType(0);
        // The response body is parsed with fastjson into the nested NetInfo, NetPagerInfo and
        // ListBookBean type.
        fetch = build.build(result -> JSONObject.parseObject(result, new TypeReference<NetInfo<NetPagerInfo<ListBookBean>>>() {
        }));
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("分类", "onStart-type=" + type);
    }

    @Override
    public void onResume() {
        // The base call reruns request() here if resetData(true) came first.
        super.onResume();
        Log.e("分类", "onResume-type=" + type);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        request();
    }

    @Override
    public void request() {
        ClassifyFetcher.requestAll(type, new Fetcher.OnFetchFinishListener<NetInfo<List<ClassifyItemInfo>>>() {
            @Override
            public void showView(NetInfo<List<ClassifyItemInfo>> response, boolean isCache) {
                if (response.getData() == null || response.getData().size() == 0) {
                    getView().showNone();
                } else {
                    // A new tree always starts at the first parent and that parent's first child.
                    oneIndex = 0;
                    twoIndex = 0;
                    oneInfo = response.getData();
                    twoInfo = oneInfo.get(oneIndex).getChildren();
                    // Passing -1 only marks the new index, because the fresh lists have no
                    // previous selection to clear.
                    select(oneInfo, -1, oneIndex);
                    select(twoInfo, -1, twoIndex);
                    getView().updateOneRc(oneInfo);
                    getView().updateTwoRc(twoInfo);
                    long id;
                    // A leaf child's id is used when children exist, otherwise the parent's id.
                    // For example, a parent with id 5 and no children sends model 5.
                    if (twoInfo != null && twoInfo.size() > 0) {
                        id = twoInfo.get(twoIndex).getId();
                    } else {
                        id = oneInfo.get(oneIndex).getId();
                    }
                    pagerParams.setModel(id);
                    current_pager = 1;
                    requestBookList(current_pager);
                }
            }

            public void showError(int code, String msg) {
                getView().showError();
            }
        });
    }

    public static void select(List<ClassifyItemInfo> info, int before, int cur) {
        // Null or empty lists are skipped, which lets a parent without children pass through
        // safely.
        if (info == null || info.size() == 0)
            return;
        if (before != -1)
            info.get(before).setSelect(false);
        info.get(cur).setSelect(true);
    }

    @Override
    public void selectOneIndex(int anInt) {
        // Re-tapping the current parent does nothing and does not reload.
        if (oneIndex == anInt)
            return;
        select(oneInfo, oneIndex, anInt);
        oneIndex = anInt;
        getView().updateOneRc(oneInfo);
        // Resets the outgoing child list to its first item. If this parent is chosen again, index
        // 0 is the one marked, matching twoIndex = 0.
        select(twoInfo, twoIndex, 0);
        twoIndex = 0;
        twoInfo = oneInfo.get(oneIndex).getChildren();
        select(twoInfo, -1, twoIndex);
        getView().updateTwoRc(twoInfo);
        long id;
        if (twoInfo != null && twoInfo.size() > 0) {
            id = twoInfo.get(twoIndex).getId();
        } else {
            id = oneInfo.get(oneIndex).getId();
        }
        pagerParams.setModel(id);
        current_pager = 1;
        requestBookList(current_pager);
    }

    @Override
    public void selectTwoIndex(int anInt) {
        if (twoIndex == anInt)
            return;
        select(twoInfo, twoIndex, anInt);
        twoIndex = anInt;
        getView().updateTwoRc(twoInfo);
        // A child choice always filters by that child's id.
        pagerParams.setModel(twoInfo.get(twoIndex).getId());
        current_pager = 1;
        requestBookList(current_pager);
    }

    public void requestBookList(int currentPager) {
        // Page 1 first resets the book panel to its default state before the new results arrive.
        if (currentPager == 1) {
            getView().updateThreeDefault();
        }
        pagerParams.setCurrent(currentPager);
        // The whole page state goes in as one JSON string under "params", overwriting the previous
        // value in the same map.
        params.put("params", JSONObject.toJSONString(pagerParams));
        build.setParams(params);
        fetch.fetch_Post(bookUrl);
    }

    @Override
    public void requestMoreData() {
        // Asks for the page after the last one that loaded successfully.
        requestBookList(current_pager + 1);
    }

    @Override
    public void gotoBookDetails(ListBookBean bean) {
        PluginRely.openBookDetail(
                bean.getBookId(),
                bean.getBookVersion(),
                bean.getBookName(),
                bean.getBookType()
        );
        // Records a click on the book cover, with the page tag, book id and type, after opening
        // the detail screen.
        BuryingPointAPI.trackClick(new JsonObject()
                .put("page", getView().getPageTag())
                .put("element", "bookCover")
                .put("bid", bean.getBookId())
                .put("book_type", bean.getBookType()));
    }
}
