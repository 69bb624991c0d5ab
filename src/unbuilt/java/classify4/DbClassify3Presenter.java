/*
 * Feeds the category book-list screen from the local database: a parent list on the left, the
 * selected parent's children in a grid, and the selected category's books in the third list. Each
 * query runs as a task on the presenter's own single-thread executor. Every view update is posted
 * through the global handler and dropped if the fragment has detached by then. The parent and
 * child lists and their selected indices are the shared state, and loadData must run first because
 * the selection handlers index into those lists.
 */
package classify4;

import com.selmero.reader.dao.InnerDataManager;
import com.selmero.reader.dao.bean.InnerBook;
import com.selmero.reader.dao.bean.InnerCategory;
import com.selmero.reader.data.action.BuryingPointAPI;
import com.selmero.reader.data.action.JsonObject;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.meta_classify.fragment.ClassIfy3Fragment;
import com.selmero.reader.meta_classify.model.ClassifyItemInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Book list fed from the local database; queries run on a single background thread and results
 * are posted to the main handler.
 */
public class DbClassify3Presenter extends BookListPresenter2 {

    /**
     * Book type for the category query, taken from the "type" argument with BOOK_TYPE_TEXT as the
     * default.
     */
    private String type;
    private List<ClassifyItemInfo> parentList;
    private List<ClassifyItemInfo> childList;
    private int parentIndex;
    private int childIndex;

    /**
     * One thread runs quick taps' selections in order, so the index and list fields are never
     * changed by two tasks at once.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Marking a pending refresh makes the first onResume call loadData.
     */
    public DbClassify3Presenter(ClassIfy3Fragment fragment) {
        super(fragment);
        initArguments();
    }

    private void initArguments() {
        if (getView().getArguments() != null) {
            type = getView().getArguments().getString("type", "BOOK_TYPE_TEXT");
        }
        setPendingRefresh(true);
    }

    /**
     * The loading indicator is shown on the caller's thread before the query is queued.
     */
    @Override
    public void loadData() {
        getView().showLeftLoading();

        runInBackground(this::loadCategories);
    }

    @Override
    public void onParentSelected(int position) {
        // Tapping the already selected parent does nothing, so no reload is queued.
        if (parentIndex == position) {
            return; // 不必再切换
        }
        getView().showLeftLoading();

        runInBackground(() -> selectParent(position));
    }

    @Override
    public void onChildSelected(int position) {
        if (childIndex == position) {
            return; // 不必再切换
        }
        getView().showThirdLoading();

        runInBackground(() -> selectChild(position));
    }

    @Override
    public void onInnerBookClick(InnerBook innerBook) {
        PluginRely.openBookDetail(innerBook.getBookId(), innerBook.getBookVersion(),
                innerBook.getBookName(), innerBook.getBookType());
        // 埋点
        BuryingPointAPI.trackClick(new JsonObject().put("page", getView().getPageTag())
                .put("element", "bookCover")
                .put("bid", innerBook.getBookId())
                .put("book_type", innerBook.getBookType()));
    }

    private void loadCategories() {
        String searchType = type;
        List<InnerCategory> parents = InnerDataManager.getInstance().queryCategory_parent(searchType, 0L);
        // A null or empty result posts the left-side empty view and stops, leaving the lists
        // unchanged.
        if (parents == null || parents.size() == 0) {
            postEmpty();
            return;
        }

        parentIndex = 0;
        childIndex = 0;
        parentList = toClassifyItems(parents);
        // Children of the first parent are loaded now and stored on it, so switching back to this
        // parent later reuses them without a query.
        List<InnerCategory> children = InnerDataManager.getInstance().queryCategory_parent(parentList.get(parentIndex).getId());
        childList = toClassifyItems(children);
        parentList.get(parentIndex).setChildren(childList);

        // An old index of -1 means there is nothing to clear, so these calls only mark the first
        // parent and the first child.
        selectItem(parentList, -1, parentIndex);
        selectItem(childList, -1, childIndex);

        postParents();
        postChildren();

        loadBooks();
    }

    /**
     * 选中某项
     */
    public static void selectItem(List<ClassifyItemInfo> list, int oldIndex, int newIndex) {
        // A null or empty list is ignored, and an oldIndex of -1 skips the clear. For example,
        // (list, 2, 0) unflags item 2 and flags item 0.
        if (list == null || list.size() == 0) {
            return;
        }
        if (oldIndex != -1) {
            list.get(oldIndex).setSelect(false);
        }
        list.get(newIndex).setSelect(true);
    }


    private void selectParent(int position) {
        selectItem(parentList, parentIndex, position);
        parentIndex = position;
        postParents();

        // The old child is unflagged while childList still holds the previous parent's children;
        // doing it after the swap would touch the new list.
        selectItem(childList, childIndex, 0);
        childIndex = 0;
        childList = parentList.get(parentIndex).getChildren();
        // A parent without stored children falls back to a database query, and the result is not
        // stored on the parent.
        if (childList == null) {
            List<InnerCategory> children = InnerDataManager.getInstance().queryCategory_parent(parentList.get(parentIndex).getId());
            childList = toClassifyItems(children);
        }
        selectItem(childList, -1, childIndex);
        postChildren();
        // Handler posts run in order, so the third list is reset before the books from loadBooks
        // are shown.
        postHideLoading();

        loadBooks();
    }

    private void selectChild(int position) {
        selectItem(childList, childIndex, position);
        childIndex = position;
        postChildren();
        postHideLoading();

        loadBooks();
    }

    /**
     * Books come from the selected child when the parent has children, and otherwise from the
     * parent itself.
     */
    private void loadBooks() {
        long categoryId;
        if (childList != null && childList.size() > 0) {
            categoryId = childList.get(childIndex).getId();
        } else {
            categoryId = parentList.get(parentIndex).getId();
        }

        List<InnerBook> mentons = InnerDataManager.getInstance().queryBooks_category(categoryId);
        if (mentons != null && mentons.size() > 0) {
            // All results arrive at once, so the page info reports page 1 of 1. An empty category
            // shows the third list's error with page 1.
            postPageInfo();
            postBooks(mentons);
        } else {
            postErrorMessage(1, "当前分类下没有书籍");
        }
    }

    private void postParents() {
        postToMain(this::showParents);
    }

    private void postChildren() {
        postToMain(this::showChildCategories);
    }

    private void postBooks(List<InnerBook> books) {
        postToMain(() -> showBooks(books));
    }

    private void postPageInfo() {
        postToMain(this::showPageInfo);
    }

    private void postHideLoading() {
        postToMain(this::hideLoading);
    }

    private void postErrorMessage(int minPage, String errorMessage) {
        postToMain(() -> postError(minPage, errorMessage));
    }

    private void postEmpty() {
        postToMain(this::showEmpty);
    }

    /**
     * All view work goes through the global handler, because the executor thread must not touch
     * the fragment.
     */
    private void postToMain(Runnable runnable) {
        PluginRely.getGlobalHandler().post(runnable);
    }

    private List<ClassifyItemInfo> toClassifyItems(List<InnerCategory> categories) {
        if (categories == null || categories.size() == 0) {
            // Returns null rather than an empty list; callers cope through selectItem's null check
            // and loadBooks's size check.
            return null;
        }
        List<ClassifyItemInfo> items = new ArrayList<>();
        for (InnerCategory category : categories) {
            ClassifyItemInfo info = new ClassifyItemInfo();
            info.setId(category.getId());
            info.setName(category.getName());
            items.add(info);
        }
        return items;
    }

    /**
     * Checked inside each posted task, since the fragment can detach between posting and running.
     */
    private boolean isViewDetached() {
        return getView() == null || getView().isExtDetached();
    }

    private void runInBackground(Runnable runnable) {
        executor.submit(runnable);
    }

    private void showParents() {
        if (!isViewDetached()) {
            getView().updateLeftItems(parentList);
        }
    }

    private void showChildCategories() {
        if (!isViewDetached()) {
            getView().showGridData(childList);
        }
    }

    private void showBooks(List<InnerBook> books) {
        if (!isViewDetached()) {
            getView().replaceThirdItems(books);
        }
    }

    private void showPageInfo() {
        if (!isViewDetached()) {
            getView().finishLoadMore(1, 1);
        }
    }

    private void hideLoading() {
        if (!isViewDetached()) {
            getView().resetThirdList();
        }
    }

    private void showEmpty() {
        if (!isViewDetached()) {
            getView().showLeftEmpty();
        }
    }

    private void postError(int minPage, String errorMessage) {
        if (!isViewDetached()) {
            getView().showThirdError(minPage, errorMessage);
        }
    }
}
