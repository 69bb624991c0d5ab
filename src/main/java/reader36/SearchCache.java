/*
 * Keeps the reader's full-text search state and steps through its results. fetchPage POSTs the
 * shared PageParams, whose model is paramsJson and whose page size is 100. The fetcher's listener
 * merges each returned page into results, updates currentPage and noMoreData, and reports to
 * resultView. requestResultAt opens the result after a given index through locateResult. When that
 * result is not loaded yet, it parks its callback in loadCallback and fetches the next page. The
 * listener then hands the first new record to locateResult and clears loadCallback. All state is
 * static and shared by every caller.
 */
package reader36;

import com.alibaba.fastjson.JSONObject;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.path.UrlManager;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.model.bean.Chapter;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.model.bean.NetPagerInfo;
import com.selmero.reader.model.bean.PageParams;
import com.selmero.reader.model.bean.TextPosition;
import com.selmero.reader.util.FixedLengthFIFOUsingDeque;
import com.raldario.reader.model.bean.SearchItemInfo;
import com.raldario.reader.model.bean.WaitReaderCursor;
import com.raldario.reader.view.ReaderMenuHelper;

import java.util.ArrayList;
import java.util.List;

import reader11.SearchCallback;
import reader11.SearchPanel;

import reader12.ToggleCallback;

import reader14.PermissionChecker;

import reader16.BookCache;

import reader18.ChapterCatalogue;

import reader39.ReaderPresenter2;

import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;

public final class SearchCache
{
    public static final SearchCache instance = new SearchCache();

    /**
     * Set when a page comes back empty or with fewer than 100 records; only fetchPage(1) clears it
     * again.
     */
    public static boolean noMoreData;
    /**
     * Listener waiting for a page fetch to finish; the fetch listener calls it once and then sets
     * it back to null.
     */
    public static ToggleCallback loadCallback;

    /**
     * Request body sent by fetchPage, holding the page number, a size of 100 and paramsJson as the
     * model, all set in the static block.
     */
    public static final PageParams<Object> params = new PageParams<>();
    /**
     * Query model serialized with params; locateResult also reads its "keyword" entry to build the
     * highlight position and to tag each opened item.
     */
    public static final JSONObject paramsJson = new JSONObject();

    /**
     * Raw list of SearchItemInfo from every page fetched for the current query; a response that
     * reports page 1 clears it before adding.
     */
    public static final ArrayList results = new ArrayList();

    /**
     * Holds the last page the server reported, not the page being requested, and is reset to 1
     * when a new query starts. fetchPage is called with currentPage + 1.
     */
    public static long currentPage = 1;

    /**
     * View that receives every page's results or error, when one is set.
     */
    public static SearchCallback resultView;

    public static SearchPanel _searchPanel;

    public static final FixedLengthFIFOUsingDeque<String> recentKeywords = new FixedLengthFIFOUsingDeque<>(20);

    public static final Fetcher<NetInfo<NetPagerInfo<SearchItemInfo>>> fetcher;

    /**
     * Opens the result at index + 1. If the reader's progress dialog is showing, the listener gets
     * false and nothing else happens. Example with 5 loaded results: index 3 opens results[4] at
     * once. Index 4 has no loaded successor, so the next page is fetched and the listener is kept
     * for the response.
     */
    public static void requestResultAt(int index, ToggleCallback listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");

        // Creates the shared menu helper on first use with double-checked locking.
        if (ReaderMenuHelper.instance == null) {
            synchronized (ReaderMenuHelper.class) {
                if (ReaderMenuHelper.instance == null) {
                    ReaderMenuHelper.instance = new ReaderMenuHelper();
                }
            }
        }
        ReaderMenuHelper menuHelper = ReaderMenuHelper.instance;
        if (menuHelper != null && menuHelper.isProgressDialogShowing()) {
            listener.onResult(false);
        } else if (index + 1 <= results.size() - 1) {
            locateResult(index, listener);
        } else {
            loadCallback = listener;
            PluginRely.showLoading("请求下一批数据中...");
            fetchPage(currentPage + 1);
        }
    }

    /**
     * Opens results[index + 1] in the reader with the search keyword highlighted. The callback
     * gets false on every path that does not open a chapter. When a chapter is opened, the
     * callback goes to the reader cursor instead, so the opening code reports the outcome.
     */
    public static void locateResult(final int index, final ToggleCallback callback) {
        SearchItemInfo item = (SearchItemInfo) results.get(index + 1);
        int state = item.getState();
        Unit res = null;
        // A result with state 1 is not opened: the permission checker's refusal runs and the
        // callback gets false.
        if (state == 1) {
            if (PermissionChecker.instance == null) {
                synchronized (PermissionChecker.class) {
                    if (PermissionChecker.instance == null) {
                        PermissionChecker.instance = new PermissionChecker();
                    }
                }
            }
            PermissionChecker pChecker = PermissionChecker.instance;
            if (pChecker != null) {
                PermissionChecker.refuseAction(null);
            }
            callback.onResult(false);
        } else {
            ReaderMenuHelper helper = ReaderMenuHelper.getInstance();

            if (helper != null) {
                ReaderPresenter2 presenter = helper.readerPresenter;
                if (presenter == null) {
                    presenter = null;
                }

                if (presenter != null) {
                    BookCache cache = BookCache.getInstance();
                    ChapterCatalogue layoutCacheItem;
                    Chapter hChapter = null;

                    // The chapter is looked up by the result's chapter id in layout cache 0 for
                    // the current book; a missing cache or chapter leaves hChapter null.
                    if (cache != null && (layoutCacheItem = cache.getLayoutCache(0, presenter.getReaderInfo().getBookId())) != null) {
                        hChapter = layoutCacheItem.findChapter(item.chapterId);
                    }
                    if (hChapter != null) {
                        WaitReaderCursor readerCursor = new WaitReaderCursor();
                        readerCursor.setChapterId(hChapter.getId());
                        String content = item.content;

                        // The cursor's text position comes from the result's content and the query
                        // keyword. The item carries the keyword and its position in results, so
                        // the reader can highlight the match and know which hit it is.
                        JSONObject jsonObject = SearchCache.paramsJson;
                        //noinspection DataFlowIssue
                        readerCursor.setTextPosition(TextPosition.toTextPosition(content, (String) jsonObject.get("keyword")));
                        item.setKeyword((String) jsonObject.get("keyword"));
                        item.setIndex(index + 1);
                        readerCursor.setExt(item);
                        readerCursor.setHighlighting(true);
                        readerCursor.setListener(callback);

                        presenter.openChapter(hChapter, readerCursor);
                        res = Unit.INSTANCE;
                    }

                    // A chapter not found in the catalogue shows an error toast and reports false.
                    if (res == null) {
                        PluginRely.showToast("数据异常，目录中找不到章节");
                        callback.onResult(false);
                    }
                    // Marked done here so the outer check does not report false a second time
                    // after the toast.
                    res = Unit.INSTANCE;
                }
            }
            // Res is still null here only when there is no menu helper or no reader presenter.
            if (res == null) {
                callback.onResult(false);
            }
        }
    }

    static {
        // Page size 100 is also the threshold showView uses to decide that a short page is the
        // last one.
        params.setCurrent(SearchCache.currentPage);
        params.setSize(100);
        params.setModel(paramsJson);
        Fetcher.Build fetch = new Fetcher.Build<NetInfo<NetPagerInfo<SearchItemInfo>>>().setDefHeadContent()
               .setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<NetPagerInfo<SearchItemInfo>>>() {
                    @Override
                    public void showError(int code, String msg) {
                        // Errors go to the view with the last page the server reported, not the
                        // page that failed.
                        if (SearchCache.resultView != null) {
                            int curPage = (int) SearchCache.currentPage;
                            SearchCache.resultView.onSearchError(curPage, msg);
                        }
                        if (SearchCache.loadCallback != null) {
                            PluginRely.hideLoading();
                            PluginRely.showToast(msg);
                            // The pending callback is cleared before it is called, so a callback
                            // that starts another request can install a new one without it being
                            // wiped.
                            ToggleCallback failedCallback = SearchCache.loadCallback;
                            SearchCache.loadCallback = null;
                            failedCallback.onResult(false);
                        }
                    }

                    @Override
                    public void showView(NetInfo<NetPagerInfo<SearchItemInfo>> o, boolean z) {
                        NetInfo info = o;
                        // Size before this page is merged; after a successful merge, results[size]
                        // is the first new record.
                        int size = SearchCache.results.size();
                        boolean isMoreDataFound;

                        Intrinsics.checkNotNull(info);
                        // A null body, a null record list or an empty list all count as the end of
                        // the results.
                        if (info.getData() == null || ((NetPagerInfo) info.getData()).getRecords() == null || ((NetPagerInfo) info.getData()).getRecords().size() == 0) {
                            SearchCache.noMoreData = true;
                            isMoreDataFound = false;
                            // An empty first page also empties results, so a new query with no
                            // hits does not keep the previous query's list.
                            if (SearchCache.currentPage == 1) {
                                SearchCache.results.clear();
                            }
                        } else {
                            if (((NetPagerInfo) info.getData()).getRecords().size() < 100) {
                                SearchCache.noMoreData = true;
                            }
                            // The server's page number replaces currentPage before the page-1
                            // check, so a page-1 response replaces the list instead of appending
                            // to it.
                            currentPage = ((NetPagerInfo) info.getData()).getCurrent();
                            if (SearchCache.currentPage == 1) {
                                SearchCache.results.clear();
                            }
                            ArrayList resultList = SearchCache.results;
                            List records = ((NetPagerInfo) info.getData()).getRecords();
                            Intrinsics.checkNotNullExpressionValue(records, "getRecords(...)");
                            resultList.addAll(records);

                            isMoreDataFound = true;
                        }

                        // The view always receives the whole accumulated list, not just this page.
                        if (SearchCache.resultView != null) {
                            int curPage = (int) SearchCache.currentPage;

                            SearchCache.resultView.onSearchResult(curPage, SearchCache.results, SearchCache.noMoreData);
                        }

                        if (SearchCache.loadCallback != null) {
                            PluginRely.hideLoading();

                            if (isMoreDataFound) {
                                SearchCache.instance.getClass();
                                // LocateResult reads index + 1, so passing size - 1 opens
                                // results[size]. For example, with 100 results loaded before, this
                                // opens the 101st, the first record of the new page.
                                locateResult(size - 1, SearchCache.loadCallback);
                            } else {
                                // No records came back, so the waiting listener gets false after a
                                // toast.
                                PluginRely.showToast("没有更多数据了");
                                SearchCache.loadCallback.onResult(false);
                            }
                            loadCallback = null;
                        }
                    }

                });
        Fetcher<NetInfo<NetPagerInfo<SearchItemInfo>>> builtFetcher = fetch.build(new com.raldario.reader.fetcher.ResponseParser<NetInfo<NetPagerInfo<SearchItemInfo>>>(1));
        Intrinsics.checkNotNullExpressionValue(builtFetcher, "build(...)");
        fetcher = builtFetcher;
    }

    public static void fetchPage(long current) {
        // Page 1 marks a new query, so the end-of-data flag and the page are reset before fetching.
        if (current == 1) {
            noMoreData = false;
            currentPage = 1;
        }
        params.setCurrent(current);
        Fetcher fet = fetcher;

        // The whole PageParams, with paramsJson as its model, is serialized at send time, so the
        // keyword and page set before this call go into the request body.
        fet.build.setJsonParams(JSONObject.toJSONString(params));
        fet.fetch_Post(UrlManager.getBasePath() + "/api/front/book/search/text");
    }
}
