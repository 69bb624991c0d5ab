/*
 * One-shot layout listener that scrolls the side catalogue's RecyclerView to the panel's saved
 * position after the next layout pass.
 */
package reader42;

import android.view.ViewTreeObserver;

import com.raldario.reader.view.SideCatalogueView;

public final class ScrollToPositionListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final SideCatalogueView catalogueView;

    public ScrollToPositionListener(SideCatalogueView sideCatalogueView) {
        this.catalogueView = sideCatalogueView;
    }

    @Override
    public final void onGlobalLayout() {
        SideCatalogueView this_with = this.catalogueView;
        // Unregisters itself first, so later layout passes do not scroll again.
        this_with.recycleViewOf().getViewTreeObserver().removeOnGlobalLayoutListener(this);
        this_with.recycleViewOf().scrollToPosition(this_with.getPosition());
    }
}
