/*
 * Resolves the chapter named by a request before its content is loaded. Pdf books are looked up in
 * the cached layout catalogue after that catalogue is refreshed. A hit goes to requestPdfContent,
 * and a miss fails with code 10014. Other books are looked up by a synchronous NET_ONLY call, and
 * ChapterFetchListener turns its result into the next dispatcher call.
 */
package reader23;

import com.selmero.reader.fetcher.Catalogue;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.model.CacheMode;
import com.selmero.reader.model.bean.Chapter;
import com.raldario.reader.fetcher.ChapterInfoFetcher;
import com.raldario.reader.model.bean.ChapterRequestInfo;

import java.util.LinkedHashMap;
import java.util.Map;

import reader16.BookCache;
import reader17.ChapterSignCache;
import reader18.CatalogueFetchListener;
import reader18.ChapterCatalogue;
import reader19.ChapterRequestDispatcher;
import reader20.ChapterFetchHandler;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class ChapterInfoLoader implements ChapterFetchHandler {
    @Override // reader20.ChapterFetchHandler
    public final void fetchInfo(ChapterRequestInfo requestInfo, ChapterRequestDispatcher dispatcher) {
        if (Intrinsics.areEqual(requestInfo.getBookType(), "pdf")) {
            BookCache bookCache = BookCache.getInstance();
            if (bookCache != null) {
                String bookId = requestInfo.getBookId();
                // The layout cache is keyed by origin type and book id, and the catalogue's own
                // bookId is used for the refresh.
                ChapterCatalogue catalogue = bookCache.getLayoutCache(requestInfo.getOriginType(), bookId);
                if (catalogue != null) {
                    String catalogueBookId = catalogue.bookId;
                    Intrinsics.checkNotNull(catalogueBookId);
                    // The pdf catalogue is fetched again (on this thread) before the lookup below.
                    Catalogue.getBookCatalogue(true, catalogueBookId, new CatalogueFetchListener(catalogue));
                }
            }
            BookCache bookCache2 = BookCache.getInstance();
            Unit loadState = null;
            if (bookCache2 != null) {
                String bookId = requestInfo.getBookId();
                ChapterCatalogue catalogue = bookCache2.getLayoutCache(requestInfo.getOriginType(), bookId);
                if (catalogue != null) {
                    // findChapter receives the requested id, and the found chapter's id then
                    // replaces it on the request.
                    Chapter chapter = catalogue.findChapter(requestInfo.getChapterId());
                    if (chapter != null) {
                        String id = chapter.getId();
                        Intrinsics.checkNotNull(id);
                        requestInfo.setChapterId(id);
                        requestInfo.setChapter(chapter);
                        BookCache bookCache3 = BookCache.getInstance();
                        if (bookCache3 != null) {
                            // This path always uses the type-0 text cache, whatever the request's
                            // origin type; LocalChapterLoader uses the origin type instead.
                            ChapterSignCache textCache = bookCache3.getTextCache(0, requestInfo.getBookId());
                            if (textCache != null) {
                                textCache.cacheChapter(1, requestInfo.getChapter());
                            }
                        }
                        Chapter located = requestInfo.getChapter();
                        Intrinsics.checkNotNull(located);
                        // Source 0 marks a catalogue hit, in contrast to the 1 set on server
                        // results.
                        located.setSource(0);
                        dispatcher.requestPdfContent(requestInfo);
                        loadState = Unit.INSTANCE;
                    }
                }
            }
            // Reached when there is no cache, no catalogue or no matching chapter.
            if (loadState == null) {
                dispatcher.failRequest(requestInfo, 10014, "pdf\u76ee\u5f55\u83b7\u53d6\u5931\u8d25");
            }
            return;
        }
        Fetcher.Build build = new Fetcher.Build();
        Map map = new LinkedHashMap();
        map.put("bookId", requestInfo.getBookId());
        map.put("chapterId", requestInfo.getChapterId());
        build.setParams(map);
        build.setCacheType(CacheMode.NET_ONLY);
        // The lookup is requested as synchronous, and its outcome is reported only through
        // ChapterFetchListener.
        build.setSync(true);
        build.setOnFetchListener(new ChapterFetchListener(requestInfo, dispatcher));
        ((ChapterInfoFetcher) build.build(ChapterInfoFetcher.class)).fetch();
    }
}
