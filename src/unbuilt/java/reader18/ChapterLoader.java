/*
 * Loads reader chapters by turning a ReaderInfo into ChapterRequestInfo objects and handing them
 * to a ChapterRequestHandler built on a dedicated HandlerThread looper. Callers get the lazily
 * created singleton through Companion.getInstance. They then ask for a chapter by id, relative to
 * the current one, or prefetch a book's stored order. Cached catalogue and status data from
 * BookCache decide whether a chapter needs a request or can be answered at once. Each request
 * carries a listener chosen by originType, so results go either to the reader host or to the TTS
 * controller.
 */
package reader18;

import android.os.HandlerThread;
import android.os.Looper;

import com.selmero.reader.model.bean.Chapter;
import com.raldario.reader.model.bean.ChapterRequestInfo;
import com.raldario.reader.model.bean.ChapterRespondInfo;
import com.raldario.reader.model.bean.ReaderInfo;

import reader39.TtsController;

import reader41.ReaderHost;

import kotlin.Unit;

import reader21.ChapterCallback;
import reader21.ChapterRequestHandler;
import reader40.InvalidValueChecker;
import reader15.BookCache;
import reader16.SignCache;
import reader17.CatalogueManager;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ChapterLoader {
    public static final Companion Companion;
    private final HandlerThread loaderThread = new HandlerThread("chapter_request_thread");
    private final ChapterRequestHandler requestHandler;
    /**
     * Volatile so the double-checked locking in Companion.getInstance publishes a fully
     * constructed loader to every thread.
     */
    private static volatile ChapterLoader main;

    private ChapterLoader() {
        // The thread must be started before getLooper, which returns null for a thread that is not
        // running; the looper then backs requestHandler.
        loaderThread.start();
        Looper looper = loaderThread.getLooper();
        Intrinsics.checkNotNullExpressionValue(looper, "thread.looper");
        requestHandler = new ChapterRequestHandler(looper);
    }

    /**
     * The marker argument is ignored; this simply delegates to the private constructor so
     * Companion can create the instance.
     */
    public ChapterLoader(DefaultConstructorMarker marker) {
        this();
    }

    /**
     * originType 0 routes results to ReaderHost's chapter callback, and any other value to the
     * TtsController handler. Either side yields null when its singleton is absent, and the request
     * then carries no listener.
     */
    private final ChapterCallback listenerFor(int originType) {
        ReaderHost readerHost;
        TtsController ttsController;
        if( originType==0)
        {
            readerHost = ReaderHost.NightModeHolder.getInstance();
            return readerHost != null ? readerHost.getChapterCallback() : null;
        }
        ttsController = TtsController.factory.getInstance();
        return ttsController != null ? ttsController.getHandler() : null;
    }

    // Default-argument bridges: when the mask bit is set, originType falls back to 0
    public static void loadChapterAtDefaults ( ChapterLoader loader, ReaderInfo readerInfo,String chapterId, int originType, int mask , Object ignored){
        // Example: mask 4 with originType 1 passes 0, while mask 0 keeps 1. The trailing Object
        // argument is unused.
        loader.loadChapterAt( readerInfo,chapterId,(mask & 4) != 0 ? 0 : originType);
    }

    public static void loadAdjacentDefaults ( ChapterLoader loader,ReaderInfo readerInfo, int action, int originType, int mask, Object ignored){
        loader.loadAdjacentChapter(readerInfo, action, (mask & 4) != 0 ? 0 : originType);
    }

    public static void loadChapterByIdDefaults ( ChapterLoader loader,ReaderInfo readerInfo,String chapterId, int originType, int mask, Object ignored){
        loader.loadChapterById(readerInfo,chapterId,(mask & 4) != 0 ? 0 : originType);
    }

    public static void prefetchChaptersDefaults (ChapterLoader loader, ReaderInfo readerInfo, int originType, int mask, Object ignored){
        // Prefetch has one parameter fewer before originType, so its default flag is bit 2 rather
        // than bit 4.
        loader.prefetchChapters(readerInfo , (mask & 2) != 0 ? 0 : originType);
    }

    /**
     * Decides how to serve a chapter already found in the catalogue. Any status other than 4
     * submits a normal parse request. Status 4, which the dispatcher's onSkipped stores, either
     * re-requests at the reader cursor or answers at once from the chapter object.
     */
    private final void loadOrDeliverChapter(ReaderInfo readerInfo, Chapter chapter, int originType) {
        Integer num = null;

        Unit unit;
        SignCache bookCache ;
        BookCache cacheDb = BookCache.Companion.getInstance();
        if (cacheDb != null) {
            String bookId = readerInfo.getBookId();
            Intrinsics.checkNotNull(bookId);
            bookCache = cacheDb.getBook(bookId, originType);
        } else {
            bookCache = null;
        }
        if (bookCache != null) {
            num = bookCache.getStatus(chapter);
        }
        // The status stays null when BookCache or the book's SignCache is missing, so without
        // cache data the chapter is always requested.
        if (num== null|| num != 4) {
            String bookId = readerInfo.getBookId();
            Intrinsics.checkNotNull(bookId);
            String id = chapter.getId();
            Intrinsics.checkNotNullExpressionValue(id, "chapter.id");
            ChapterRequestInfo chapterRequestInfo = new ChapterRequestInfo(bookId, id);
            chapterRequestInfo.setBookVersion(readerInfo.getBookVersion());
            chapterRequestInfo.setBookType(readerInfo.getBookType());
            chapterRequestInfo.setBookSource(readerInfo.getBookSource());
            chapterRequestInfo.setCursor(readerInfo.getReaderCursor());
            chapterRequestInfo.setOriginType(originType);
            chapterRequestInfo.setListener(listenerFor(originType));
            chapterRequestInfo.setFirstOpen(readerInfo.getFirstOpen());
            requestHandler.submitParse(chapterRequestInfo);
            return;
        }
        // A status-4 chapter with a saved reader cursor is re-requested through loadChapterAt with
        // action 6. Mask 4 forces originType 0 here, whatever originType this call received.
        if (readerInfo.getReaderCursor() != null) {
            String id = chapter.getId();
            Intrinsics.checkNotNullExpressionValue(id, "chapter.id");
            loadChapterAtDefaults(this,readerInfo,id, 0, 4, null);
            unit = Unit.INSTANCE;
        } else {
            unit = null;
        }
        // unit is null only when there is no cursor. The cached chapter is then reported straight
        // back as a success, without going through the handler chains.
        if (unit == null) {
            ChapterRespondInfo chapterRespondInfo = new ChapterRespondInfo();
            chapterRespondInfo.setSuccess(true);
            chapterRespondInfo.setChapter(chapter);
            requestHandler.postRespond(listenerFor(originType), chapterRespondInfo);
        }
    }

    /**
     * Same request as the miss path of loadOrDeliverChapter, but built from a bare id. No action
     * is set, and firstOpen is copied so the dispatcher's first-open fallback can apply.
     */
    private final void enqueueChapterRequest(ReaderInfo readerInfo, String chapterId, int originType) {
        String bookId = readerInfo.getBookId();
        Intrinsics.checkNotNull(bookId);
        ChapterRequestInfo chapterRequestInfo = new ChapterRequestInfo(bookId, chapterId);
        chapterRequestInfo.setBookVersion(readerInfo.getBookVersion());
        chapterRequestInfo.setBookType(readerInfo.getBookType());
        chapterRequestInfo.setBookSource(readerInfo.getBookSource());
        chapterRequestInfo.setCursor(readerInfo.getReaderCursor());
        chapterRequestInfo.setOriginType(originType);
        chapterRequestInfo.setListener(listenerFor(originType));
        chapterRequestInfo.setFirstOpen(readerInfo.getFirstOpen());
        requestHandler.submitParse(chapterRequestInfo);
    }

    /**
     * Unlike enqueueChapterRequest, this tags the request with action 6 and does not copy
     * firstOpen.
     */
    public final void loadChapterAt(ReaderInfo readerInfo, String chapterId, int originType) {
        Intrinsics.checkNotNullParameter(readerInfo, "book");
        Intrinsics.checkNotNullParameter(chapterId, "chapterId");
        String bookId = readerInfo.getBookId();
        Intrinsics.checkNotNull(bookId);
        ChapterRequestInfo chapterRequestInfo = new ChapterRequestInfo(bookId, chapterId);
        chapterRequestInfo.setBookVersion(readerInfo.getBookVersion());
        chapterRequestInfo.setBookType(readerInfo.getBookType());
        chapterRequestInfo.setBookSource(readerInfo.getBookSource());
        chapterRequestInfo.setAction(6);
        chapterRequestInfo.setCursor(readerInfo.getReaderCursor());
        chapterRequestInfo.setOriginType(originType);
        chapterRequestInfo.setListener(listenerFor(originType));
        requestHandler.submitParse(chapterRequestInfo);
    }

    // action: 1 previous chapter, 2 current chapter, 3 next chapter
    public final void loadAdjacentChapter(ReaderInfo readerInfo, int action, int originType) {
        Intrinsics.checkNotNullParameter(readerInfo, "readerInfo");
        Object delivered;
        // Any action other than 1, 2 or 3 returns without making a request.
        if (action != 1) {
            if (action != 2) {
                if (action != 3) {
                    return;
                }
                // The checkNotNull below throws when BookCache or its catalogue for this book is
                // missing, so next-chapter loading needs a loaded catalogue.
                BookCache manager2 = BookCache.Companion.getInstance();
                CatalogueManager manager = null;
                if (manager2 != null) {
                    manager = manager2.getChapter(readerInfo.getBookId(), originType);
                }
                Intrinsics.checkNotNull(manager);
                Chapter chapter = readerInfo.getChapter();
                // Without a current chapter the lookup uses an empty id. When the catalogue lacks
                // the next chapter, the request falls back to fetching the current chapter's
                // nextId. Nothing happens if that id is blank or a default value.
                String nextId = chapter != null ? chapter.getNextId() : "";
                Chapter chapterById = manager.getChapterById(nextId != null ? nextId : "");
                if (chapterById != null) {
                    loadOrDeliverChapter(readerInfo, chapterById, originType);
                } else {
                    chapterById = readerInfo.getChapter();
                    if (chapterById != null && !InvalidValueChecker.INSTANCE.isBlankOrDefault(chapterById.getNextId())) {
                        String str2 = chapterById.getNextId(); String str = "it.nextId"; Intrinsics.checkNotNullExpressionValue(str2, str);
                        enqueueChapterRequest(readerInfo, str2, originType);
                    }
                }
            } else {
                // Current chapter: an attached Chapter object is loaded or delivered directly; the
                // stored chapterId is used only when there is none.
                Chapter chapter2 = readerInfo.getChapter();
                if (chapter2 != null) {
                    loadOrDeliverChapter(readerInfo, chapter2, originType);
                    delivered = Unit.INSTANCE;
                } else {
                    delivered = null;
                }
                if (delivered == null) {
                    // A blank or default chapterId is reset to an empty string and skips the
                    // catalogue lookup, going straight to the enqueue below.
                    if (InvalidValueChecker.INSTANCE.isBlankOrDefault(readerInfo.getChapterId())) {
                        readerInfo.setChapterId("");
                    } else {
                        BookCache manager3 = BookCache.Companion.getInstance();
                        CatalogueManager chapter3;
                        if (manager3 != null) {
                            chapter3 = manager3.getChapter(readerInfo.getBookId(), originType);
                        } else {
                            chapter3 = null;
                        }
                        Intrinsics.checkNotNull(chapter3);
                        String chapterId;
                        chapterId = readerInfo.getChapterId();
                        chapterId = chapterId != null ? chapterId : "";
                        Chapter chapter = chapter3.getChapterById(chapterId);
                        if (chapter != null) {
                            // The found chapter is stored on readerInfo before loading, because
                            // next and previous requests read their neighbour ids from
                            // readerInfo.getChapter().
                            readerInfo.setChapter(chapter);
                            loadOrDeliverChapter(readerInfo, chapter, originType);
                            delivered = Unit.INSTANCE;
                        } else {
                            delivered = null;
                        }
                        if (delivered != null) {
                            return;
                        }
                    }
                    // Reached when the id was blank or the catalogue had no such chapter, so the
                    // chapter is requested by id alone.
                    String chapterId2 = readerInfo.getChapterId();
                    Intrinsics.checkNotNull(chapterId2);
                    enqueueChapterRequest(readerInfo, chapterId2, originType);
                }
            }
        } else {
            // Previous chapter: mirrors the action-3 branch, using preId instead of nextId,
            // including the throw when no catalogue is available.
            BookCache cacheDb = BookCache.Companion.getInstance();
            CatalogueManager chapter4;
            if (cacheDb != null) {
                chapter4 = cacheDb.getChapter(readerInfo.getBookId(), originType);
            } else {
                chapter4 = null;
            }
            Intrinsics.checkNotNull(chapter4);
            Chapter current = readerInfo.getChapter();
            String preId = current != null ? current.getPreId() : "";
            Chapter chapterById2 = chapter4.getChapterById(preId != null ? preId : "");
            if (chapterById2 != null) {
                loadOrDeliverChapter(readerInfo, chapterById2, originType);
            } else {
                chapterById2 = readerInfo.getChapter();
                if (chapterById2 != null && !InvalidValueChecker.INSTANCE.isBlankOrDefault(chapterById2.getPreId())) {
                    String str2 = chapterById2.getPreId();String str = "it.preId";  Intrinsics.checkNotNullExpressionValue(str2, str);
                    enqueueChapterRequest(readerInfo, str2, originType);
                }
            }
        }
    }

    /**
     * Skips every cache and status check and always submits a request for the given id.
     */
    public final void loadChapterById(ReaderInfo readerInfo, String chapterId, int originType) {
        Intrinsics.checkNotNullParameter(readerInfo, "book");
        Intrinsics.checkNotNullParameter(chapterId, "chapterId");
        enqueueChapterRequest(readerInfo, chapterId, originType);
    }

    /**
     * Queues one action-5 request per chapter id in the book's stored order, through
     * enqueueRequest rather than submitParse, without a listener, cursor or firstOpen. Returns
     * silently when the cache, the book or the order is missing.
     */
    public final void prefetchChapters(ReaderInfo readerInfo, int originType) {
        Intrinsics.checkNotNullParameter(readerInfo, "book");
        BookCache cacheDb = BookCache.Companion.getInstance();
        if (cacheDb == null) {
            return;
        }
        String bookId = readerInfo.getBookId();
        Intrinsics.checkNotNull(bookId);
        SignCache book = cacheDb.getBook(bookId, originType);
        if (book == null) {
            return;
        }
        Iterable order = book.getOrder();
        if (order == null) {
            return;
        }
        for (Object item : order) {
            // Each order element is cast to String, so a non-String entry throws
            // ClassCastException midway, after the earlier ids were already queued.
            String chapterId = (String) item;
            String bookId2 = readerInfo.getBookId();
            Intrinsics.checkNotNull(bookId2);
            ChapterRequestInfo chapterRequestInfo = new ChapterRequestInfo(bookId2, chapterId);
            chapterRequestInfo.setBookVersion(readerInfo.getBookVersion());
            chapterRequestInfo.setBookType(readerInfo.getBookType());
            chapterRequestInfo.setBookSource(readerInfo.getBookSource());
            chapterRequestInfo.setAction(5);
            chapterRequestInfo.setOriginType(originType);
            requestHandler.enqueueRequest(chapterRequestInfo);
        }
    }

    static {
        Companion = new Companion(null);
    }

    public static final ChapterLoader getInstance() {
        return main;
    }
    public static final void setInstance(ChapterLoader manager) {
        main = manager;
    }

    public static final class Companion {

        private Companion() {
        }

        public final ChapterLoader getInstance() {
            // The unlocked check skips locking once the loader exists. The second check inside the
            // lock stops two racing threads from each building a loader, which would start two
            // request threads.
            if (ChapterLoader.getInstance() == null) {
                synchronized (ChapterLoader.class) {
                    if (ChapterLoader.getInstance() == null) {
                        ChapterLoader.setInstance(new ChapterLoader(null));
                    }
                    Unit unit = Unit.INSTANCE;
                }
            }
            return ChapterLoader.getInstance();
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
