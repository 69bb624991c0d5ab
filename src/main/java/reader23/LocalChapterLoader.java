/*
 * Resolves a request's chapter from the book's locally held catalogue, first filling an empty
 * cached catalogue from its saved JSON file. A found chapter replaces the requested id. Unless the
 * action is 5 or 6, it is then cached, marked source 0 and sent to requestPdfContent or
 * requestContent depending on book type. If the id is missing from a catalogue that has chapters,
 * the request is retargeted to the first chapter and the method runs again. With no chapters it
 * reports onChapterNotFound. Text caches here are keyed by the request's origin type.
 */
package reader23;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.selmero.reader.app.PathHelper;
import com.selmero.reader.model.bean.CatalogueInfo;
import com.selmero.reader.model.bean.Chapter;
import com.selmero.reader.util.FileUtil;
import com.selmero.reader.util.Logger;
import com.raldario.reader.model.bean.ChapterRequestInfo;

import java.io.File;
import java.util.List;

import reader12.ReaderUtils;
import reader16.BookCache;
import reader17.ChapterSignCache;
import reader18.ChapterCatalogue;
import reader19.ChapterRequestDispatcher;
import reader20.ChapterFetchHandler;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

/**
 * Stateless. Each step re-reads BookCache and the catalogue, so a catalogue filled by the load
 * step is seen by the later lookups.
 */
public final class LocalChapterLoader implements ChapterFetchHandler {
    @Override // reader20.ChapterFetchHandler
    public final void fetchInfo(ChapterRequestInfo requestInfo, ChapterRequestDispatcher dispatcher) {
        Logger.I("\u7ae0\u8282",
                "\u76ee\u5f55\uff1achapterInfo==type=" + requestInfo.getOriginType() + "--" + requestInfo.getChapterId() + "=="
                + Thread.currentThread().getName());
        BookCache bookCache = BookCache.getInstance();
        if (bookCache != null) {
            String bookId = requestInfo.getBookId();
            ChapterCatalogue catalogue = bookCache.getLayoutCache(requestInfo.getOriginType(), bookId);
            // load the catalogue from its local file when no chapters are cached yet
            if (catalogue != null && (catalogue.chapters == null || catalogue.chapters.size() == 0)) {
                String catalogueBookId = catalogue.bookId;
                Intrinsics.checkNotNull(catalogueBookId);
                String bookCatalogueFile = PathHelper.getBookCatalogueFile(catalogueBookId);
                // A missing file or empty content leaves the catalogue empty, and the lookup below
                // then finds nothing.
                if (new File(bookCatalogueFile).exists()) {
                    String content = FileUtil.read(bookCatalogueFile);
                    if (!TextUtils.isEmpty(content)) {
                        // A parse failure is printed and swallowed, so the request continues as if
                        // no file existed.
                        try {
                            CatalogueInfo catalogueInfo = JSON.parseObject(content, CatalogueInfo.class);
                            // toc and chapters are replaced together under the catalogue's lock,
                            // so code synchronizing on the same lock sees both change at once. The
                            // url is set outside the lock.
                            synchronized (catalogue.lock) {
                                catalogue.toc = catalogueInfo.getToc();
                                catalogue.chapters = catalogueInfo.getChapters();
                            }
                            catalogue.url = catalogueInfo.getUrl();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        BookCache bookCache2 = BookCache.getInstance();
        // hasChapters is read before the lookup. On a miss, it decides between retrying with the
        // first chapter and reporting not found.
        boolean hasChapters;
        if (bookCache2 != null) {
            String bookId = requestInfo.getBookId();
            ChapterCatalogue catalogue = bookCache2.getLayoutCache(requestInfo.getOriginType(), bookId);
            if (catalogue != null) {
                hasChapters = catalogue.hasChapters();
            } else {
                hasChapters = false;
            }
        } else {
            hasChapters = false;
        }
        BookCache bookCache3 = BookCache.getInstance();
        String firstChapterId = null;
        Chapter chapter;
        if (bookCache3 != null) {
            String bookId = requestInfo.getBookId();
            ChapterCatalogue catalogue = bookCache3.getLayoutCache(requestInfo.getOriginType(), bookId);
            if (catalogue != null) {
                chapter = catalogue.findChapter(requestInfo.getChapterId());
            } else {
                chapter = null;
            }
        } else {
            chapter = null;
        }
        Unit loadState;
        if (chapter != null) {
            if (!Intrinsics.areEqual(requestInfo.getBookType(), "pdf")) {
                String chapterId = requestInfo.getChapterId();
                // Same rule as the server path: for a non-pdf book whose requested id is empty,
                // "0" or "-1", the resolved id is recorded with addChapter.
                if (TextUtils.isEmpty(chapterId) || Intrinsics.areEqual(chapterId, "0") || Intrinsics.areEqual(chapterId, "-1")) {
                    BookCache bookCache4 = BookCache.getInstance();
                    if (bookCache4 != null) {
                        String bookId = requestInfo.getBookId();
                        ChapterSignCache textCache = bookCache4.getTextCache(requestInfo.getOriginType(), bookId);
                        if (textCache != null) {
                            String bookId1 = requestInfo.getBookId();
                            String id = chapter.getId();
                            Intrinsics.checkNotNull(id);
                            textCache.addChapter(bookId1, id);
                        }
                    }
                }
            }
            String id = chapter.getId();
            Intrinsics.checkNotNull(id);
            requestInfo.setChapterId(id);
            requestInfo.setChapter(chapter);
            // Actions 5 and 6 stop once the chapter is located. The chapter is not cached, its
            // source is not set and no content is requested.
            if (requestInfo.getAction() == 5 || requestInfo.getAction() == 6) {
                dispatcher.onChapterLocated(requestInfo);
                return;
            }
            BookCache bookCache4 = BookCache.getInstance();
            if (bookCache4 != null) {
                String bookId = requestInfo.getBookId();
                ChapterSignCache textCache = bookCache4.getTextCache(requestInfo.getOriginType(), bookId);
                if (textCache != null) {
                    textCache.cacheChapter(1, requestInfo.getChapter());
                }
            }
            Chapter located = requestInfo.getChapter();
            Intrinsics.checkNotNull(located);
            located.setSource(0);
            ReaderUtils.logElapsed("\u76ee\u5f55\u4e2d\u6210\u529f\u83b7\u53d6");
            // Pdf books go to requestPdfContent, and every other book type goes to requestContent.
            if (Intrinsics.areEqual(requestInfo.getBookType(), "pdf")) {
                dispatcher.requestPdfContent(requestInfo);
            } else {
                dispatcher.requestContent(requestInfo);
            }
            loadState = Unit.INSTANCE;
        } else {
            loadState = null;
        }
        if (loadState == null) {
            if (hasChapters) {
                // fall back to the first chapter of the catalogue and retry
                BookCache bookCache4 = BookCache.getInstance();
                if (bookCache4 != null) {
                    String bookId = requestInfo.getBookId();
                    ChapterCatalogue catalogue = bookCache4.getLayoutCache(requestInfo.getOriginType(), bookId);
                    if (catalogue != null) {
                        List<Chapter> chapters = catalogue.chapters;
                        if (chapters != null) {
                            // If there is no cache or catalogue, or the first entry is null,
                            // firstChapterId stays null and the request is retargeted to the empty
                            // id.
                            Chapter first = chapters.get(0);
                            if (first != null) {
                                firstChapterId = first.getId();
                            }
                        }
                    }
                }
                // Example: if id "x" is missing from a catalogue [c1, c2], chapterId becomes c1's
                // id and is recorded in the text cache. The second fetchInfo call then finds c1
                // and proceeds normally.
                requestInfo.setChapterId(firstChapterId == null ? "" : firstChapterId);
                BookCache bookCache5 = BookCache.getInstance();
                if (bookCache5 != null) {
                    String bookId = requestInfo.getBookId();
                    ChapterSignCache textCache = bookCache5.getTextCache(requestInfo.getOriginType(), bookId);
                    if (textCache != null) {
                        textCache.addChapter(requestInfo.getBookId(), requestInfo.getChapterId());
                    }
                }
                fetchInfo(requestInfo, dispatcher);
                return;
            }
            BookCache bookCache4 = BookCache.getInstance();
            if (bookCache4 != null) {
                String bookId = requestInfo.getBookId();
                ChapterSignCache textCache = bookCache4.getTextCache(requestInfo.getOriginType(), bookId);
                if (textCache != null) {
                    // On a final miss, whatever chapter the request already carries is cached
                    // before onChapterNotFound is called.
                    textCache.cacheChapter(1, requestInfo.getChapter());
                }
            }
            dispatcher.onChapterNotFound(requestInfo);
        }
    }
}
