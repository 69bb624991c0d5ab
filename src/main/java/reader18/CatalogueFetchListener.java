package reader18;

import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.model.bean.CatalogueInfo;

public final class CatalogueFetchListener extends Fetcher.OnFetchFinishListener<CatalogueInfo> {

    public final ChapterCatalogue catalogue;

    public CatalogueFetchListener(ChapterCatalogue catalogue) {
        this.catalogue = catalogue;
    }

    @Override
    public final void showView(CatalogueInfo result, boolean cached) {
        CatalogueInfo catalogueInfo = (CatalogueInfo) result;
        if (catalogueInfo == null) {
            return;
        }
        // Toc and chapters are swapped together under the catalogue lock so readers never see one
        // list from the new fetch and the other from the old; url is written outside the lock.
        ChapterCatalogue target = catalogue;
        synchronized (target.lock) {
            target.toc = catalogueInfo.getToc();
            target.chapters = catalogueInfo.getChapters();
        }
        target.url = catalogueInfo.getUrl();
    }

}
