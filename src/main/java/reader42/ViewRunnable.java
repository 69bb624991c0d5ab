/*
 * Runs one action on a SideCatalogueView chosen by id: id 0 shows its no-data state and any other
 * id refreshes its chapter list.
 */
package reader42;

import com.raldario.reader.view.SideCatalogueView;

public final class ViewRunnable implements Runnable {
    public final int id;
    public final SideCatalogueView target;

    public ViewRunnable(SideCatalogueView sideCatalogueView, int n) {
        this.id = n;
        this.target = sideCatalogueView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.id) {
            case 0:
                SideCatalogueView sideCatalogueView = this.target;
                sideCatalogueView.showNoData();
                return;
            default:
                sideCatalogueView = this.target;
                sideCatalogueView.refreshChapterList();
                return;
        }
    }
}
