/*
 * Looks up one child view of a BookDetailView chosen by a fixed index, as a no-argument Kotlin
 * function. Each invoke calls findViewById again and casts the result, so nothing is cached here.
 */
package reader42;

import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmero.reader.ui.widget.EmptyViewGroup;
import com.selmero.reader.ui.widget.IconView;
import com.selmero.reader.ui.widget.SuperRecycleView;
import com.raldario.reader.R;
import com.raldario.reader.view.BookDetailView;

public final class BookDetailViewFinder extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final BookDetailView host;
    public final int index;

    public BookDetailViewFinder(BookDetailView bookDetailView, int n) {
        super(0);
        this.index = n;
        this.host = bookDetailView;
    }

    @Override
    public final Object invoke() {
        // Indexes 0 to 3 pick the empty view, the detail icon, the list and the root layout; any
        // other index, negative ones included, returns the book-name TextView.
        switch (this.index) {
            case 0:
                BookDetailView bookDetailView = this.host;
                return (EmptyViewGroup)bookDetailView.findViewById(R.id.empty_view);
            case 1:
                bookDetailView = this.host;
                return (IconView)bookDetailView.findViewById(R.id.iv_book_details);
            case 2:
                bookDetailView = this.host;
                return (SuperRecycleView)bookDetailView.findViewById(R.id.recycle_view);
            case 3:
                bookDetailView = this.host;
                return (RelativeLayout)bookDetailView.findViewById(R.id.root_book);
            default:
                bookDetailView = this.host;
                return (TextView)bookDetailView.findViewById(R.id.tv_book_name);
        }
    }
}
