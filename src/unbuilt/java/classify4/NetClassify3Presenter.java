/*
 * Feeds the category book-list screen from the server. loadData fetches the whole category tree,
 * marks the first parent and its first child, and requests page 1 of that category's books. The
 * selection handlers change the indices on the calling thread and restart paging at page 1, and
 * one Fetcher built in the constructor serves every page request. Its listener records the page
 * the server returned, so loadNextPage asks for the page after the last one received.
 */
package classify4;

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

public class NetClassify3Presenter extends BookListPresenter2{
    private String type;
    /**
     * Page size sent with every request; it is copied into pageParams once in initFetcher.
     */
    protected int pageSize = 10;
    /**
     * Last page the server confirmed, counted from 1; loadNextPage requests currentPage + 1.
     */
    protected int currentPage = 1;
    private Fetcher.Build<NetInfo<NetPagerInfo<ListBookBean>>> pageBuilder;
    private String pageUrl;
    private Fetcher<NetInfo<NetPagerInfo<ListBookBean>>> fetcher;
    private List<ClassifyItemInfo> parentList;
    private List<ClassifyItemInfo> childList;
    private int parentIndex;
    private int childIndex;
    /**
     * Request body map; it holds only the "params" key, rewritten with the page parameters as JSON
     * on each fetch.
     */
    protected Map<String, String> params;
    protected Map<String, String> headers;
    protected PageParams<Object> pageParams;

    /**
     * The fetcher must exist before any load, and the pending refresh makes the first onResume run
     * loadData.
     */
    public NetClassify3Presenter(ClassIfy3Fragment fragment) {
        super(fragment);
        initFetcher();
        setPendingRefresh(true);
    }

    private void initFetcher() {
        if (getView().getArguments() != null) {
            type = getView().getArguments().getString("type", "BOOK_TYPE_TEXT");
        }

        if (headers == null) {
            headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
        }
        if (params == null) {
            params = new HashMap<>();
        }
        if (pageParams == null) {
            // The page size is set once here; later requests change only the current page and the
            // category model.
            pageParams = new PageParams<>();
            pageParams.setSize(pageSize);
        }

        pageUrl = UrlManager.getBasePath() + "/api/front/book/category/books";
        pageBuilder = new Fetcher.Build<NetInfo<NetPagerInfo<ListBookBean>>>()
                .setHeadParams(headers)
                .setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<NetPagerInfo<ListBookBean>>>() {

                    @Override
                    public void showView(NetInfo<NetPagerInfo<ListBookBean>> listNetInfo, boolean frohCache) {
                        // The current page comes from the response, not the request, so after page
                        // 3 arrives currentPage is 3 and the next loadNextPage fetches page 4.
                        NetPagerInfo<ListBookBean> data = listNetInfo.getData();
                        currentPage = data.getCurrent();
                        getView().finishLoadMore(currentPage, data.getPages());
                        // Records are appended; fetchPage clears the list before page 1, so a new
                        // category starts empty.
                        getView().appendThirdItems(data.getRecords());
                    }

                    // A failure leaves currentPage unchanged, so calling loadNextPage again
                    // requests the same page.
                    public void showError(int retcode, String msg) {
                        getView().showThirdError(currentPage, msg);
                    }
                })
                .setPostParamsType(0);
        fetcher = pageBuilder.build(s -> parseBookPage(s));
    }

    private NetInfo parseBookPage(String json) {
        return JSONObject.parseObject(json, new TypeReference<NetInfo<NetPagerInfo<ListBookBean>>>() {
        });
    }

    /**
     * 取消旧下标的选中状态，并选中新下标
     *
     * @param oldIndex 旧下标，-1 表示没有
     * @param newIndex 新下标
     */
    public static void selectItem(List<ClassifyItemInfo> list, int oldIndex, int newIndex) {
        if (list == null || list.size() == 0) {
            return;
        }
        if (oldIndex != -1) {
            list.get(oldIndex).setSelect(false);
        }
        list.get(newIndex).setSelect(true);
    }

    @Override
    public void onListBookClick(ListBookBean book) {
        PluginRely.openBookDetail(book.getBookId(), book.getBookVersion(), book.getBookName(), book.getBookType());
        // 埋点
        BuryingPointAPI.trackClick(new JsonObject().put("page", getView().getPageTag())
                .put("element", "bookCover")
                .put("bid", book.getBookId())
                .put("book_type", book.getBookType()));
    }

    @Override
    public void loadData() {
        getView().showLeftLoading();
        // 加载分类数据
        ClassifyFetcher.requestAll(type, new Fetcher.OnFetchFinishListener<NetInfo<List<ClassifyItemInfo>>>() {
            @Override
            public void showView(NetInfo<List<ClassifyItemInfo>> listNetInfo, boolean time) {
                // A null or empty tree shows the left-side empty view and leaves the previous
                // lists as they were.
                if (listNetInfo.getData() == null || listNetInfo.getData().size() == 0) {
                    getView().showLeftEmpty();
                    return;
                }
                parentIndex = 0;
                childIndex = 0;

                parentList = listNetInfo.getData();
                // Children arrive nested in each parent item, so no second request is made;
                // childList may be null.
                childList = parentList.get(parentIndex).getChildren();
                selectItem(parentList, -1, parentIndex);
                selectItem(childList, -1, childIndex);

                getView().updateLeftItems(parentList);
                getView().showGridData(childList);

                // Books load from the first child, or from the parent itself when it has no
                // children.
                long categoryId;
                if(childList != null && childList.size() > 0){
                    categoryId = childList.get(childIndex).getId();
                }else{
                    categoryId = parentList.get(parentIndex).getId();
                }

                // pageParams.model carries the category id into every later page request.
                pageParams.setModel(categoryId);
                currentPage = 1;
                fetchPage(currentPage);
            }

            public void showError(int retcode, String msg) {
                getView().showLeftError(msg);
            }
        });


    }

    @Override
    public void loadNextPage() {
        fetchPage(currentPage + 1);
    }

    public void fetchPage(int page) {
        // Only page 1 clears the third list; later pages append to what is shown.
        if (page == 1) {
            getView().resetThirdList();
        }

        pageParams.setCurrent(page);
        // The whole pageParams object, with its current page, size and model, is serialized and
        // sent under the single "params" key.
        String jsonString = JSONObject.toJSONString(pageParams);
        params.put("params", jsonString);
        pageBuilder.setParams(params);
        fetcher.fetch_Post(pageUrl);
    }

    /**
     * 选中某项
     */
    @Override
    public void onParentSelected(int position) {
        if (parentIndex == position) {
            // 不必再切换
            return;
        }
        selectItem(parentList, parentIndex, position);
        parentIndex = position;
        getView().updateLeftItems(parentList);

        // The old child must be unflagged before childList switches to the new parent's children.
        selectItem(childList, childIndex, 0);
        childIndex = 0;
        // Unlike the database presenter, this makes no query for a parent without children; the
        // parent's own id is used for books.
        childList = parentList.get(parentIndex).getChildren();
        selectItem(childList, -1, childIndex);
        getView().showGridData(childList);

        long categoryId;
        if(childList != null && childList.size() > 0){
            categoryId = childList.get(childIndex).getId();
        }else{
            categoryId = parentList.get(parentIndex).getId();
        }

        pageParams.setModel(categoryId);
        currentPage = 1;
        fetchPage(currentPage);
    }

    /**
     * 选中某项
     */
    @Override
    public void onChildSelected(int position) {
        if (childIndex == position) {
            // 不必再切换
            return;
        }
        selectItem(childList, childIndex, position);
        childIndex = position;
        getView().showGridData(childList);

        // Unlike parent selection, the category id here is always the tapped child's.
        long categoryId = childList.get(childIndex).getId();
        pageParams.setModel(categoryId);
        currentPage = 1;
        fetchPage(currentPage);
    }

    /**
     * Loading is driven by onResume through the pending refresh, not by view creation.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("分类", "onStart-type=" + type);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("分类", "onResume-type=" + type);
    }

}
