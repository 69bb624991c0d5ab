/*
 * Looks up one child view of a BookListView as a no-argument Kotlin function: index 0 gives the
 * SuperRecycleView and any other index the SwipeRefreshLayout, found again with findViewById on
 * each invoke.
 */
package reader42;

import com.selmero.reader.ui.widget.SuperRecycleView;
import com.selmero.reader.ui.widget.SwipeRefreshLayout;
import com.raldario.reader.R;
import com.raldario.reader.view.BookListView;

public final class RecycleViewFinder extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final BookListView host;
    public final int index;

    public RecycleViewFinder(BookListView bookListView, int n) {
        super(0);
        this.index = n;
        this.host = bookListView;
    }

    @Override
    public final Object invoke() {
        switch (this.index) {
            case 0:
                BookListView bookListView = this.host;
                return (SuperRecycleView)bookListView.findViewById(R.id.recycleView);
            default:
                bookListView = this.host;
                return (SwipeRefreshLayout)bookListView.findViewById(R.id.swipeRefreshView);
        }
    }
}
