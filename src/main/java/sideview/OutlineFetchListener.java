/*
 * Handles the result of one outline page request for a BookDetailView. A non-empty page is
 * appended to the panel's shared outlineItems list, or replaces it for page 1, and the
 * SuperRecycleView's paging flags are updated. The first result after view.chapter is set also
 * finds and scrolls to that chapter's entry. Empty results go to showNone and failures to
 * showError. All three paths read view.requestParams.getCurrent() to tell a first page from a
 * later one, and each stops the loading-more state.
 */
package sideview;

import android.view.View;

import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.model.bean.Chapter;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.ui.widget.SuperRecycleView;
import com.selmero.reader.util.Util;
import com.raldario.reader.model.bean.AiOutlineInfo;
import com.raldario.reader.view.BookDetailView;

import java.util.List;

/**
 * Fills the AI outline panel (BookDetailView) with the pages ResponseParser(3) flattened into
 * outline entries and their sections.
 */
public final class OutlineFetchListener extends Fetcher.OnFetchFinishListener<NetInfo<List<Object>>> {
    /**
     * The panel whose list, page counter, request parameters and pending chapter this listener
     * reads and writes.
     */
    public final BookDetailView view;

    public OutlineFetchListener(BookDetailView view) {
        this.view = view;
    }

    @Override
    public void showView(NetInfo<List<Object>> info, boolean isCache) {
        // A null NetInfo and a null or empty list both count as no data. On a later page that only
        // stops paging and keeps the list.
        List<Object> data = info != null ? info.getData() : null;
        if (data == null || data.isEmpty()) {
            showNone();
            return;
        }
        // The list and book header are shown and the empty view reset, which undoes what showNone
        // or showError may have hidden for page 1.
        SuperRecycleView recycleView = BookDetailView.recycleViewOf(view);
        Util.showViews(recycleView, BookDetailView.rootBookOf(view));
        BookDetailView.emptyViewOf(view).handleEmptyView(0, null);
        // The page counter follows the request that just finished, so the next load-more asks for
        // page + 1 of what actually arrived.
        view.currentPage = (int) view.requestParams.getCurrent();
        // Page 1 replaces the list and re-enables load-more, which covers reload after an error or
        // empty state.
        if (view.currentPage == 1) {
            recycleView.setIsNoMoreData(false);
            view.outlineItems.clear();
        }
        // A page shorter than the requested size of 20 is taken as the last one.
        if (data.size() < 20) {
            recycleView.setIsNoMoreData(true);
        }
        recycleView.setLoadingMore(false);
        // Appended after the page-1 clear, so a page-1 result leaves the list holding only this
        // page's items.
        view.outlineItems.addAll(data);

        // -1 stands for no match; only a positive index leads to a scroll below.
        int targetPosition = -1;
        Chapter chapter = view.chapter;
        if (chapter != null) {
            // The whole accumulated list is searched, but only on the first result after chapter
            // is set. For example, if the entry sits at index 25 and first shows up on page 2, no
            // scroll happens, because chapter was already cleared on page 1.
            for (int i = 0; i < view.outlineItems.size(); i++) {
                Object obj = view.outlineItems.get(i);
                // Items that are not AiOutlineInfo, such as sections, are skipped, and a chapter
                // with a null id never matches.
                if (obj instanceof AiOutlineInfo && chapter.getId() != null
                        && chapter.getId().equals(((AiOutlineInfo) obj).getChapterId())) {
                    targetPosition = i;
                    break;
                }
            }
            // Cleared even when no item matched, so later pages never jump the list back to the
            // reading position while the user scrolls.
            view.chapter = null;
        }
        // The adapter learns of the new items before scrollToPosition asks for the target index.
        recycleView.getAdapter().notifyDataSetChanged();
        // A match on the first item is already in view, so no scroll is needed.
        if (targetPosition > 0) {
            recycleView.scrollToPosition(targetPosition);
        }
    }

    @Override
    public void showError(int code, String msg) {
        // Loading-more is stopped on every failure, whichever page it was, so the footer does not
        // keep spinning.
        SuperRecycleView recycleView = BookDetailView.recycleViewOf(view);
        recycleView.setLoadingMore(false);
        // Only a failed first page swaps the list for the error view. A failed later page keeps
        // the loaded items and shows a toast instead.
        if (view.requestParams.getCurrent() == 1) {
            Util.hideViews(recycleView, BookDetailView.rootBookOf(view));
            BookDetailView.emptyViewOf(view).handleEmptyView(-1, "网络异常");
        } else {
            PluginRely.showToast(msg);
        }
    }

    /** On a later page, an empty or null result only ends paging and keeps the items already shown. */
    @Override
    public void showNone() {
        SuperRecycleView recycleView = BookDetailView.recycleViewOf(view);
        if (view.requestParams.getCurrent() == 1) {
            Util.hideViews(recycleView, BookDetailView.rootBookOf(view));
            BookDetailView.emptyViewOf(view).handleEmptyView(-2, "暂无数据");
        }
        // Runs for every page. So an empty page 1 also turns load-more off until a later page-1
        // success sets it back to false.
        recycleView.setLoadingMore(false);
        recycleView.setIsNoMoreData(true);
    }
}
