/*
 * Turns reader navigation into chapter requests. requestNeighborChapter picks the previous,
 * current or next chapter, preferring a Chapter object it already has or can find in the local
 * catalogue. deliverChapter then either replies from the text-cache state or builds a
 * ChapterRequestInfo. Each request copies the book id, version, type, source and cursor from
 * ReaderInfo and goes to requestHandler, whose looper runs on the background thread;
 * preloadChapters instead posts message 3 straight to that handler. The reply listener follows the
 * origin type: 0 routes to the reader presenter, any other value to the TtsManager handler.
 */
package reader19;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.selmero.reader.model.bean.Chapter;
import com.raldario.reader.model.bean.ChapterRequestInfo;
import com.raldario.reader.model.bean.ChapterRespondInfo;
import com.raldario.reader.model.bean.ReaderInfo;
import com.raldario.reader.view.ReaderMenuHelper;

import reader16.BookCache;
import reader17.ChapterSignCache;
import reader18.ChapterCatalogue;
import reader22.ChapterRespondCallback;
import reader39.ReaderPresenter2;
import reader40.TtsManager;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Process-wide loader that builds chapter requests and posts them to one background handler
 * thread. Other classes reach it through getInstance() and should not construct their own
 * copies.
 */
public final class ChapterLoader {
    public static volatile ChapterLoader instance; // 单例实例（volatile保证可见性）

    // 请求处理器实例
    public final reader22.ChapterLoader requestHandler;

    /**
     * Starts a dedicated HandlerThread. getLooper blocks until that thread has prepared its
     * looper, so requestHandler is bound to a live looper before the constructor returns. Each
     * construction starts another thread.
     */
    public ChapterLoader() {
        // 初始化后台线程
        HandlerThread thread = new HandlerThread("chapter_request_thread");
        thread.start();

        // 关联请求处理器实例到后台线程
        Looper looper = thread.getLooper();
        Intrinsics.checkNotNullExpressionValue(looper, "getLooper(...)");
        this.requestHandler = new reader22.ChapterLoader(looper);
    }

    /**
     * Takes a chapter already resolved from the catalogue, and its state in the origin-0 text
     * cache decides what happens. Any state other than 4, or no cache at all, sends a fresh
     * request. State 4 with a reader cursor re-requests through requestChapter with action 6.
     * State 4 without a cursor replies at once with a successful ChapterRespondInfo holding the
     * given chapter.
     */
    public final void deliverChapter(ReaderInfo readerInfo, Chapter chapter) {
        // 确保缓存处理器实例
        if (BookCache.instance == null) {
            synchronized (BookCache.class) {
                if (BookCache.instance == null) {
                    BookCache.instance = new BookCache();
                }
            }
        }

        // 获取章节缓存并查询章节状态
        BookCache cache = BookCache.instance;
        // Stays null when there is no cache or no text cache for the book, which counts as not
        // state 4 and forces a request.
        Integer sign = null;
        if (cache != null) {
            String bookId = readerInfo.getBookId();
            // checkNotNull throws NullPointerException for a null book id. Every request builder
            // in this class applies the same check before constructing ChapterRequestInfo.
            Intrinsics.checkNotNull(bookId);
            ChapterSignCache textCache = cache.getTextCache(0, bookId);
            if (textCache != null) {
                sign = textCache.getChapterState(chapter);
            }
        }
        if (sign == null || sign.intValue() != 4) {
            // 初始化请求信息
            String bookId = readerInfo.getBookId();
            Intrinsics.checkNotNull(bookId);
            String idStr = chapter.getId();
            Intrinsics.checkNotNullExpressionValue(idStr, "getId(...)");
            ChapterRequestInfo request = new ChapterRequestInfo(bookId, idStr);
            request.setBookVersion(readerInfo.getBookVersion());
            request.setBookType(readerInfo.getBookType());
            request.setBookSource(readerInfo.getBookSource());
            request.setCursor(readerInfo.getReaderCursor());
            // deliverChapter has no origin parameter, so its requests always use origin 0 and the
            // presenter listener from getRequestListener(0).
            request.setOriginType(0);
            request.setListener(ChapterLoader.getRequestListener(0));
            request.setFirstOpen(readerInfo.getFirstOpen());

            // 发送请求
            this.requestHandler.enqueueRequest(request);
            return;
        }

        // 处理游标存在的情况
        Unit state = null;
        if (readerInfo.getReaderCursor() != null) {
            // 获取章节ID并重新请求
            String idStr = chapter.getId();
            Intrinsics.checkNotNullExpressionValue(idStr, "getId(...)");
            ChapterLoader.requestChapter(this, readerInfo, idStr);
            Unit loadState = Unit.INSTANCE;
            state = loadState;
        }

        // 处理游标不存在的情况
        if (state == null) {
            ChapterRespondInfo respondInfo = new ChapterRespondInfo();
            respondInfo.setSuccess(true);
            respondInfo.setChapter(chapter);
            reader22.ChapterLoader loader = this.requestHandler;
            // Replies without queuing a request. The listener can be null when no presenter is
            // attached, and it is passed to notifyRespond as is.
            loader.notifyRespond(ChapterLoader.getRequestListener(0), respondInfo);
        }
    }

    /**
     * Builds the same request as deliverChapter's fetch path, but takes origin and listener from
     * originType: 0 attaches the reader presenter, and any other value, for example 1, attaches
     * TtsManager's handler. It never checks the cache state first.
     */
    public final void requestChapterWithOrigin(ReaderInfo readerInfo, String chapterId, int originType) {
        String bookId = readerInfo.getBookId();
        Intrinsics.checkNotNull(bookId);
        // 初始化请求信息
        ChapterRequestInfo request = new ChapterRequestInfo(bookId, chapterId);
        request.setBookVersion(readerInfo.getBookVersion());
        request.setBookType(readerInfo.getBookType());
        request.setBookSource(readerInfo.getBookSource());
        request.setCursor(readerInfo.getReaderCursor());
        request.setOriginType(originType);
        request.setListener(ChapterLoader.getRequestListener(originType));
        request.setFirstOpen(readerInfo.getFirstOpen());

        // 发送请求
        this.requestHandler.enqueueRequest(request);
    }

    /**
     * Queues an action-5 request for every chapter id in the book's origin-0 text cache. These
     * requests carry no cursor, listener or first-open flag, and they go out as message 3 straight
     * to requestHandler rather than through enqueueRequest.
     */
    public static void preloadChapters(ChapterLoader chapterLoader, ReaderInfo readerInfo) {
        // getClass() only dereferences chapterLoader, so a null loader throws NullPointerException
        // at once.
        chapterLoader.getClass();
        Intrinsics.checkNotNullParameter(readerInfo, "book");

        if (BookCache.instance == null) {
            synchronized (BookCache.class) {
                if (BookCache.instance == null) {
                    BookCache.instance = new BookCache();
                }
            }
        }

        BookCache cache = BookCache.instance;
        if (cache != null) {
            String bookId = readerInfo.getBookId();
            Intrinsics.checkNotNull(bookId);
            // 获取书籍的章节缓存
            ChapterSignCache signCache = cache.getTextCache(0, bookId);
            if (signCache != null) {
                // 遍历所有章节ID
                for (String chapterId : CollectionsKt.toList(signCache.chapterIds)) {
                    String bookId1 = readerInfo.getBookId();
                    Intrinsics.checkNotNull(bookId1);
                    // 初始化请求信息
                    ChapterRequestInfo request = new ChapterRequestInfo(bookId1, chapterId);
                    request.setBookVersion(readerInfo.getBookVersion());
                    request.setBookType(readerInfo.getBookType());
                    request.setBookSource(readerInfo.getBookSource());
                    request.setAction(5);
                    request.setOriginType(0);

                    // 通过handler发送请求
                    Handler handler = chapterLoader.requestHandler;
                    handler.getClass();
                    handler.sendMessage(handler.obtainMessage(3, request));
                }
            }
        }
    }

    /**
     * Chooses the chapter by actionType: 1 previous, 2 current, 3 next; any other value does
     * nothing. Each branch first tries a Chapter object already at hand, either from the origin-0
     * layout catalogue or, for 2, the reader's own chapter, and passes it to deliverChapter. Only
     * when none is found does it request the chapter by id with origin 0.
     */
    public static void requestNeighborChapter(ChapterLoader chapterLoader, ReaderInfo readerInfo, int actionType) {
        chapterLoader.getClass();
        Intrinsics.checkNotNullParameter(readerInfo, "readerInfo");

        // 根据动作类型处理请求
        Unit state = null;
        if (actionType != 1) {
            if (actionType != 2) {
                if (actionType == 3) {
                    // 请求下一章节
                    if (BookCache.instance == null) {
                        synchronized (BookCache.class) {
                            if (BookCache.instance == null) {
                                BookCache.instance = new BookCache();
                            }
                        }
                    }
                    BookCache cache = BookCache.instance;
                    ChapterCatalogue catalog = null;
                    if (cache != null) {
                        catalog = cache.getLayoutCache(0, readerInfo.getBookId());
                    }
                    // Throws NullPointerException when the book has no layout catalogue, so this
                    // branch needs the catalogue loaded first.
                    Intrinsics.checkNotNull(catalog);
                    Chapter chapter = readerInfo.getChapter();
                    // 根据章节对象获取下一章节ID
                    String nextId = chapter != null ? chapter.getNextId() : null;
                    if (nextId == null) {
                        // A missing next id is still looked up, as an empty string, instead of
                        // skipping the catalogue lookup.
                        nextId = "";
                    }
                    Chapter targetChapter = catalog.findChapterStrict(nextId);
                    if (targetChapter != null) {
                        // 直接发送章节
                        chapterLoader.deliverChapter(readerInfo, targetChapter);
                        return;
                    }
                    Chapter chapter2 = readerInfo.getChapter();
                    if (chapter2 == null) {
                        return;
                    }
                    String nextId2 = chapter2.getNextId();
                    // An empty, "0" or "-1" id means there is no neighbour to fetch. For example,
                    // a nextId of "-1" returns here with no request and no reply.
                    if (TextUtils.isEmpty(nextId2) || Intrinsics.areEqual(nextId2, "0") || Intrinsics.areEqual(nextId2, "-1")) {
                        return;
                    }
                    String targetId = chapter2.getNextId();
                    Intrinsics.checkNotNullExpressionValue(targetId, "getNextId(...)");
                    chapterLoader.requestChapterWithOrigin(readerInfo, targetId, 0);
                    return;
                }
            } else {
                // 请求当前章节数据
                Chapter chapter3 = readerInfo.getChapter();
                if (chapter3 != null) {
                    chapterLoader.deliverChapter(readerInfo, chapter3);
                    Unit loadState2 = Unit.INSTANCE;
                    state = loadState2;
                }
                // A null state means readerInfo had no Chapter object, so the chapter id stored in
                // readerInfo is used instead.
                if (state == null) {
                    String chapterId = readerInfo.getChapterId();

                    // 检查章节ID有效性
                    if (TextUtils.isEmpty(chapterId) || Intrinsics.areEqual(chapterId, "0") || Intrinsics.areEqual(chapterId, "-1")) {
                        // 以空章节ID去请求章节
                        readerInfo.setChapterId("");
                        String newChapterId = readerInfo.getChapterId();
                        Intrinsics.checkNotNull(newChapterId);
                        // An id of "0" or "-1" was reset to "" just above, so the request goes out
                        // with an empty chapter id.
                        chapterLoader.requestChapterWithOrigin(readerInfo, newChapterId, 0);
                        return;
                    }

                    // 从本地缓存获取章节信息
                    BookCache cache2 = BookCache.getInstance();
                    ChapterCatalogue catalog2 = null;
                    if (cache2 != null) {
                        catalog2 = cache2.getLayoutCache(0, readerInfo.getBookId());
                    }
                    Intrinsics.checkNotNull(catalog2);
                    String currentChapterId = readerInfo.getChapterId();
                    Chapter currentChapter = catalog2.findChapterStrict(currentChapterId != null ? currentChapterId : "");

                    Unit loadState3;
                    if (currentChapter != null) {
                        // Stores the catalogue chapter on readerInfo before delivering, so later
                        // previous and next lookups can read its pre and next ids.
                        readerInfo.setChapter(currentChapter);
                        chapterLoader.deliverChapter(readerInfo, currentChapter);
                        Unit loadState4 = Unit.INSTANCE;
                        loadState3 = loadState4;
                    } else {
                        loadState3 = null;
                    }
                    // No catalogue match was found, so the chapter is requested by its stored id
                    // with origin 0.
                    if (loadState3 == null) {
                        String finalChapterId = readerInfo.getChapterId();
                        Intrinsics.checkNotNull(finalChapterId);
                        chapterLoader.requestChapterWithOrigin(readerInfo, finalChapterId, 0);
                        return;
                    }
                }
            }
        } else {
            // 请求前一章节
            BookCache cache3 = BookCache.getInstance();
            ChapterCatalogue catalog = null;
            if (cache3 != null) {
                catalog = cache3.getLayoutCache(0, readerInfo.getBookId());
            }
            // As in the next-chapter branch, a missing catalogue throws here.
            Intrinsics.checkNotNull(catalog);
            Chapter chapter = readerInfo.getChapter();
            // 根据对象获取前一个章节Id
            String previousMark = chapter != null ? chapter.getPreId() : null;
            if (previousMark == null) {
                previousMark = "";
            }
            // 从本地目录里面获取前一章节id的章节
            Chapter previousChapter = catalog.findChapterStrict(previousMark);
            if (previousChapter != null) {
                chapterLoader.deliverChapter(readerInfo, previousChapter);
                return;
            }
            Chapter currentChapter2 = readerInfo.getChapter();
            if (currentChapter2 == null) {
                return;
            }
            String previousMark2 = currentChapter2.getPreId();
            // Applies the same end-of-list check as the next-chapter branch, this time to the
            // previous id.
            if (TextUtils.isEmpty(previousMark2) || Intrinsics.areEqual(previousMark2, "0") || Intrinsics.areEqual(previousMark2, "-1")) {
                return;
            }
            String targetId2 = currentChapter2.getPreId();
            Intrinsics.checkNotNullExpressionValue(targetId2, "getPreId(...)");
            chapterLoader.requestChapterWithOrigin(readerInfo, targetId2, 0);
            return;
        }
    }

    /**
     * Builds an action-6 request carrying the reader cursor, origin 0 and the presenter listener,
     * with no first-open flag. deliverChapter calls this when a chapter is in state 4 and a cursor
     * exists.
     */
    public static void requestChapter(ChapterLoader chapterLoader, ReaderInfo readerInfo, String targetChapterId) {
        chapterLoader.getClass();
        Intrinsics.checkNotNullParameter(readerInfo, "book");
        Intrinsics.checkNotNullParameter(targetChapterId, "chapterId");
        String bookId = readerInfo.getBookId();
        Intrinsics.checkNotNull(bookId);
        ChapterRequestInfo request = new ChapterRequestInfo(bookId, targetChapterId);
        request.setBookVersion(readerInfo.getBookVersion());
        request.setBookType(readerInfo.getBookType());
        request.setBookSource(readerInfo.getBookSource());
        request.setAction(6);
        request.setCursor(readerInfo.getReaderCursor());
        request.setOriginType(0);
        request.setListener(ChapterLoader.getRequestListener(0));

        // 通过请求处理器发送请求
        reader22.ChapterLoader loader = chapterLoader.requestHandler;
        loader.enqueueRequest(request);
    }

    // 静态方法：获取对应类型的请求监听器
    public static ChapterRespondCallback getRequestListener(int originType) {
        // Origin 0 returns the ReaderMenuHelper's presenter, creating the helper if needed; the
        // result is null when no presenter is attached.
        if (originType == 0) {
            if (ReaderMenuHelper.instance == null) {
                synchronized (ReaderMenuHelper.class) {
                    if (ReaderMenuHelper.instance == null) {
                        ReaderMenuHelper.instance = new ReaderMenuHelper();
                    }
                }
            }
            ReaderMenuHelper helper = ReaderMenuHelper.instance;
            if (helper == null) {
                return null;
            }
            ReaderPresenter2 presenter = helper.readerPresenter;
            if (presenter != null) {
                return presenter;
            }
            return null;
        }

        // Any non-zero origin uses TtsManager's handler, or null when TtsManager.getInstance
        // returns null.
        TtsManager ttsManager = TtsManager.getInstance();
        if (ttsManager != null) {
            return ttsManager.handler;
        }
        return null;
    }

    /**
     * Double-checked locking on the volatile field, so this path creates the loader and its
     * background thread only once.
     */
    public static ChapterLoader getInstance() {
        if (instance == null) {
            synchronized (ChapterLoader.class) {
                if (instance == null) {
                    instance = new ChapterLoader();
                }
            }
        }
        return instance;
    }
}
