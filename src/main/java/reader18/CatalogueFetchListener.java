/*
 * Receives a fetched catalogue and installs its table of contents and chapter list into the
 * ChapterCatalogue that asked for it, but only while that catalogue still holds the book id
 * captured when the listener was made.
 */
package reader18;

import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.model.bean.CatalogueInfo;

import kotlin.jvm.internal.Intrinsics;

public final class CatalogueFetchListener extends Fetcher.OnFetchFinishListener<CatalogueInfo> {

    public final ChapterCatalogue catalogue;
    /** The book the catalogue was requested for; a reply that comes after a switch of book is dropped. */
    public final String bookId;

    public CatalogueFetchListener(ChapterCatalogue catalogue) {
        this.catalogue = catalogue;
        this.bookId = catalogue.bookId;
    }

    @Override
    public final void showView(CatalogueInfo result, boolean cached) {
        if (result == null || !Intrinsics.areEqual(bookId, catalogue.bookId)) {
            return;
        }
        ChapterCatalogue target = catalogue;
        // toc and chapters are replaced under the catalogue's own lock, which its readers also
        // take; url is set outside it.
        synchronized (target.lock) {
            target.toc = result.getToc();
            target.chapters = result.getChapters();
        }
        target.url = result.getUrl();
    }

}
