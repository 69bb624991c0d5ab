package reader42;

import com.selmero.reader.ui.widget.SuperRecycleView;
import com.raldario.reader.view.BookDetailView;
import com.raldario.reader.view.BookListView;
import reader54.g;

/**
 * The id selects the owner's concrete type: 0 means the owner must be a BookDetailView, and
 * anything else a BookListView. A mismatched owner throws ClassCastException when more items are
 * requested.
 */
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
                g.e("this$0", bookDetailView);
                // Asks for the page after the owner's current page counter.
                bookDetailView.loadPage(bookDetailView.page + 1);
                return;
            default:
                BookListView bookListView = (BookListView) this.owner;
                g.e("this$0", bookListView);
                bookListView.loadPage(bookListView.page + 1);
                return;
        }
    }
}
