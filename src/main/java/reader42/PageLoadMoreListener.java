/*
 * On load-more, asks SearchCache for the page after its static currentPage, computed as a long.
 */
package reader42;

import com.selmero.reader.ui.widget.SuperRecycleView;
import reader36.SearchCache;

public final class PageLoadMoreListener implements SuperRecycleView.LoadMoreListener {
    @Override // com.selmero.reader.ui.widget.SuperRecycleView.LoadMoreListener
    public final void onLoadMore() {
        SearchCache.fetchPage(SearchCache.currentPage + 1L);
    }
}
