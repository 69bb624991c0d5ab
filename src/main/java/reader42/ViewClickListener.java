package reader42;

import android.view.View;

import com.raldario.reader.view.SideCatalogueView;

/**
 * Forwards a click to the side catalogue: mode 0 scrolls to the last row, and any other mode
 * toggles the collapsed/expanded list with the clicked view.
 */
public final class ViewClickListener implements View.OnClickListener {
    public final int mode;

    public final SideCatalogueView catalogueView;

    public ViewClickListener(SideCatalogueView sideCatalogueView, int i) {
        this.mode = i;
        this.catalogueView = sideCatalogueView;
    }

    @Override
    public void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.catalogueView.scrollTOLatest();
                return;
            default:
                this.catalogueView.onToggleClick(view);
                return;
        }
    }
}
