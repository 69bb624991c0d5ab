/*
 * Drives a three-pane classification screen. It fetches the tree once from the root (id 0), shows
 * the top entries in the first pane and the chosen entry's children in the second, and lists pages
 * of books for the chosen leaf in the third. Choosing an entry resets the second pane to its first
 * child and reloads books from page 1, while choosing a child reloads only the books. The lists,
 * both selection indices and the book page number are shared by every callback, and one Fetcher
 * built in the constructor is reused for every book page, with its params replaced before each
 * post.
 */
package classify4;

import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.path.UrlManager;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.meta_classify.fragment.ClassIfy3Fragment;
import com.selmero.reader.meta_classify.model.Classify5Info;
import com.selmero.reader.meta_classify.model.ClassifyItemInfo;
import com.selmero.reader.meta_classify.model.ListBookBean;
import com.selmero.reader.meta_classify.presenter.Classify3BasePresenter;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.model.bean.NetPagerInfo;
import com.selmero.reader.model.bean.PageParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.selmero.reader.meta_classify.presenter.Classify3Presenter.select;

/**
 * The three panes of a classification: from 2 is 中图分类 (cnclass), 3 is 学科分类 (majors). The
 * column holds the classification's entries, the grid the chosen entry's sub-entries, and the
 * list the books of the chosen one, 10 a page.
 */
public class Classify3Presenter extends Classify3BasePresenter {
    private final String treeUrl;
    private final String bookUrl;
    private final PageParams<Object> pagerParams = new PageParams<>();
    private final Fetcher.Build<NetInfo<NetPagerInfo<ListBookBean>>> build;
    private final Fetcher<NetInfo<NetPagerInfo<ListBookBean>>> fetch;
    private List<ClassifyItemInfo> oneInfo;
    private List<ClassifyItemInfo> twoInfo;
    private int oneIndex;
    private int twoIndex;
    /**
     * This is the last page the server reported, and it moves only on success: after page 3 fails,
     * the next requestMoreData asks for page 3 again.
     */
    private int current_pager = 1;

    public Classify3Presenter(ClassIfy3Fragment view, int from) {
        super(view);
        // Both URLs depend only on from: 2 picks the cnclass endpoints, and any other value picks
        // the majors ones.
        treeUrl = UrlManager.getBasePath() + (from == 2 ? "/api/front/book/cnclass" : "/api/front/book/majors");
        bookUrl = UrlManager.getBasePath() + (from == 2 ? "/api/front/book/cnclass/books" : "/api/front/book/major/books");
        pagerParams.setSize(10);
        build = new Fetcher.Build<NetInfo<NetPagerInfo<ListBookBean>>>()
                .setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<NetPagerInfo<ListBookBean>>>() {
                    @Override
                    public void showView(NetInfo<NetPagerInfo<ListBookBean>> response, boolean isCache) {
                        NetPagerInfo<ListBookBean> data = response.getData();
                        // The page number is taken from the response, not from the request.
                        current_pager = data.getCurrent();
                        getView().updateThreeSuccessState(current_pager, data.getPages());
                        getView().updateThreeRc(data.getRecords());
                    }

                    @Override
                    public void showError(int code, String msg) {
                        // The error reports the requested page from pagerParams, since
                        // current_pager still holds the last page that loaded.
                        getView().updateThreeError((int) pagerParams.getCurrent(), msg);
                    }
                })
                .setPostParamsType(0);
        fetch = build.build(result -> JSONObject.parseObject(result, new TypeReference<NetInfo<NetPagerInfo<ListBookBean>>>() {
        }));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        request();
    }

    @Override
    public void request() {
        getView().showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("id", "0");
        new Fetcher.Build<NetInfo<Classify5Info>>()
                .setParams(params)
                .setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<Classify5Info>>() {
                    @Override
                    public void showView(NetInfo<Classify5Info> response, boolean isCache) {
                        List<ClassifyItemInfo> list = response.getData() == null ? null : response.getData().getList();
                        // A missing data object and an empty list both end in the empty view, and
                        // no pane is filled.
                        if (list == null || list.isEmpty()) {
                            getView().showNone();
                            return;
                        }
                        getView().hideOneLoading();
                        oneInfo = list;
                        oneIndex = 0;
                        // -1 as the old index marks that nothing was chosen before.
                        select(oneInfo, -1, oneIndex);
                        getView().updateOneRc(oneInfo);
                        showTwo(0);
                    }

                    @Override
                    public void showError(int code, String msg) {
                        getView().showError();
                    }
                })
                .build(s -> JSONObject.parseObject(s, new TypeReference<NetInfo<Classify5Info>>() {
                }))
                .fetch_Get(treeUrl);
    }

    private void showTwo(int index) {
        // The second pane always follows the entry at oneIndex, so oneIndex must be set before
        // this runs.
        twoInfo = oneInfo.get(oneIndex).getChildren();
        twoIndex = index;
        select(twoInfo, -1, twoIndex);
        getView().updateTwoRc(twoInfo);
        boolean hasTwo = twoInfo != null && !twoInfo.isEmpty();
        // An entry with children lists the books of the child at twoIndex, and an entry without
        // children lists its own books. For example, children [a, b] with index 0 request a's
        // books.
        requestBooks(hasTwo ? twoInfo.get(twoIndex).getId() : oneInfo.get(oneIndex).getId());
    }

    private void requestBooks(long id) {
        Map<String, Object> model = new HashMap<>();
        model.put("id", id);
        // The new model replaces the previous id, and requestBookList(1) restarts paging.
        pagerParams.setModel(model);
        requestBookList(1);
    }

    @Override
    public void selectOneIndex(int anInt) {
        // Nothing happens before the tree has loaded, or when the same entry is tapped again.
        if (oneInfo == null || oneIndex == anInt) return;
        select(oneInfo, oneIndex, anInt);
        oneIndex = anInt;
        getView().updateOneRc(oneInfo);
        // The previously chosen child is unmarked by hand, since the second pane is about to
        // switch to another entry's children.
        if (twoInfo != null && !twoInfo.isEmpty()) twoInfo.get(twoIndex).setSelect(false);
        showTwo(0);
    }

    @Override
    public void selectTwoIndex(int anInt) {
        // Tapping the same child again does not refetch.
        if (twoIndex == anInt) return;
        select(twoInfo, twoIndex, anInt);
        twoIndex = anInt;
        getView().updateTwoRc(twoInfo);
        requestBooks(twoInfo.get(twoIndex).getId());
    }

    private void requestBookList(int page) {
        // Only a request for page 1 resets the third pane to its default state before fetching.
        if (page == 1) getView().updateThreeDefault();
        pagerParams.setCurrent(page);
        Map<String, String> params = new HashMap<>();
        // The paging object is sent as JSON in a single form field named params; it carries size
        // 10, the page and the model's id.
        params.put("params", JSONObject.toJSONString(pagerParams));
        build.setParams(params);
        fetch.fetch_Post(bookUrl);
    }

    @Override
    public void requestMoreData() {
        // For example, after page 2 has loaded this asks for page 3.
        requestBookList(current_pager + 1);
    }

    @Override
    public void gotoBookDetails(ListBookBean bean) {
        PluginRely.openBookDetail(bean.getBookId(), bean.getBookVersion(), bean.getBookName(), bean.getBookType());
    }
}
