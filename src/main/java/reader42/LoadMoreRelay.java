/*
 * Forwards a list's load-more event to the page view that owns it, chosen by id. Id 0 asks a
 * BookDetailView for the page after currentPage; any other id asks a BookListView for the page
 * after getCurrentPage(). The owner must be of the class its id expects, or the cast throws
 * ClassCastException.
 */
package reader42;

import com.selmero.reader.ui.widget.SuperRecycleView;
import com.raldario.reader.view.BookDetailView;
import com.raldario.reader.view.BookListView;
import kotlin.jvm.internal.Intrinsics;

public final class LoadMoreRelay implements SuperRecycleView.LoadMoreListener {
    public final int id;
    public final LazyPageView owner;

    public LoadMoreRelay(LazyPageView owner, int id) {
        this.id = id;
        this.owner = owner;
    }

    @Override // com.selmero.reader.ui.widget.SuperRecycleView.LoadMoreListener
    public final void onLoadMore() {
        switch (this.id) {
            case 0:
                BookDetailView bookDetailView = (BookDetailView) this.owner;
                Intrinsics.checkNotNullParameter(bookDetailView, "this$0");
                bookDetailView.loadPage(bookDetailView.currentPage + 1);
                return;
            default:
                BookListView bookListView = (BookListView) this.owner;
                Intrinsics.checkNotNullParameter(bookListView, "this$0");
                bookListView.fetchPage(bookListView.getCurrentPage() + 1);
                return;
        }
    }
}
