/*
 * When the empty view's reload fires, restarts a BookDetailView from page 1 rather than from the
 * page after its current one.
 */
package reader42;

import com.selmero.reader.ui.widget.EmptyViewGroup;
import com.raldario.reader.view.BookDetailView;
import kotlin.jvm.internal.Intrinsics;

public final class ReloadListener implements EmptyViewGroup.OnReloadListener {
    public final BookDetailView owner;

    public ReloadListener(BookDetailView bookDetailView) {
        this.owner = bookDetailView;
    }

    @Override // com.selmero.reader.ui.widget.EmptyViewGroup.OnReloadListener
    public final void onReload() {
        BookDetailView bookDetailView = this.owner;
        // Throws if the owner is null, before loadPage is reached.
        Intrinsics.checkNotNullParameter(bookDetailView, "this$0");
        bookDetailView.loadPage(1);
    }
}
