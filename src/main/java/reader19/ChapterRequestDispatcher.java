/*
 * Moves one chapter request through three stages, info, content and receipt, each a chain of
 * handlers held in HandlerRegistry, and reports the outcome to the ChapterLoader callback. Each
 * request call passes the request and this dispatcher to the handler at its stage's counter, then
 * increments the counter, so successive calls walk down the chain and stay on its last entry once
 * past the end. completeRequest and failRequest end a request by marking it ended, saving chapter
 * state 4 or -1 in the BookCache text cache and notifying the request's listener. The counters are
 * per dispatcher and reset only by the first-open retry in failRequest.
 */
package reader19;

import com.selmero.reader.model.bean.Chapter;
import com.selmero.reader.util.Logger;
import com.raldario.reader.model.bean.ChapterRequestInfo;
import com.raldario.reader.model.bean.ChapterRespondInfo;

import java.util.ArrayList;

import reader16.BookCache;

import reader17.ChapterSignCache;

import reader18.ChapterCatalogue;

import reader20.ChapterFetchHandler;
import reader20.ChapterFetchStrategy;
import reader20.ChapterFetchTask;

import reader22.ChapterLoader;

import kotlin.jvm.internal.Intrinsics;

public final class ChapterRequestDispatcher {
    /**
     * infoCount, contentCount and receiptCount count calls per stage and double as positions in
     * the handler chains.
     */
    public int infoCount;

    public int contentCount;

    public final ChapterLoader callback;
    public int receiptCount;

    public ChapterRequestDispatcher(ChapterLoader callback) {
        this.callback = callback;
    }

    /**
     * Logs the thread, dispatcher and call count, then passes the request to the info handler at
     * position infoCount, clamped: with two info handlers, calls 0, 1 and 2 reach handlers 0, 1
     * and 1.
     */
    public final void requestInfo(ChapterRequestInfo chapterRequestInfo) {
        long threadId = Thread.currentThread().getId();
        int count = infoCount;
        Logger.I("请求状况", "chapterInfo==" + threadId + "==" + this + "==" + count + "==" + chapterRequestInfo);
        int index = infoCount++;

        ChapterFetchHandler handler;
        // The list is read under the registry's monitor; the chosen handler runs after the lock is
        // released.
        synchronized (HandlerRegistry.instance) {
            ArrayList infoHandlers = HandlerRegistry.chapterHandlers;
            int position = HandlerRegistry.clampIndex(index, infoHandlers);
            handler = (ChapterFetchHandler) infoHandlers.get(position);
        }
        handler.fetchInfo(chapterRequestInfo, this);
    }

    /**
     * Same scheme over the three content handlers: calls 0 to 3 reach handlers 0, 1, 2 and 2.
     */
    public final void requestContent(ChapterRequestInfo chapterRequestInfo) {
        long threadId = Thread.currentThread().getId();
        int count = contentCount;
        Logger.I("请求状况", "chapterContent==" + threadId + "==" + this + "==" + count + "==" + chapterRequestInfo);
        int index = contentCount++;

        ChapterFetchStrategy handler;
        synchronized (HandlerRegistry.instance) {
            ArrayList contentHandlers = HandlerRegistry.contentHandlers;
            int position = HandlerRegistry.clampIndex(index, contentHandlers);
            handler = (ChapterFetchStrategy) contentHandlers.get(position);
        }
        handler.fetchContent(chapterRequestInfo, this);

    }

    /**
     * Same scheme over the four receipt handlers; a fifth call reuses the last one.
     */
    public final void requestReceipt(ChapterRequestInfo chapterRequestInfo) {
        long threadId = Thread.currentThread().getId();
        int count = receiptCount;
        Logger.I("请求状况", "chapterReceipt==" + threadId + "==" + this + "==" + count + "==" + chapterRequestInfo);
        int index = receiptCount++;

        ChapterFetchTask handler;
        synchronized (HandlerRegistry.instance) {
            ArrayList receiptHandlers = HandlerRegistry.receiptHandlers;
            int position = HandlerRegistry.clampIndex(index, receiptHandlers);
            handler = (ChapterFetchTask) receiptHandlers.get(position);
        }
        handler.fetch(chapterRequestInfo, this);

    }

    /** A pdf chapter is read from the catalogue alone, so it is complete once located. */
    public final void requestPdfContent(ChapterRequestInfo chapterRequestInfo) {
        completeRequest(chapterRequestInfo);
    }

    /** Actions 5 and 6 skip info and content and go straight to the receipt steps. */
    public final void onChapterLocated(ChapterRequestInfo chapterRequestInfo) {
        requestReceipt(chapterRequestInfo);
    }

    /** Not in the local catalogue: the next info step asks the server. */
    public final void onChapterNotFound(ChapterRequestInfo chapterRequestInfo) {
        requestInfo(chapterRequestInfo);
    }

    /**
     * On first open of a non-pdf book with action 0, if the catalogue has chapters, the request
     * restarts at the info stage for the first chapter. Otherwise the failed chapter is marked -1
     * and a failure response carrying code and msg goes to the listener.
     */
    public final void failRequest(ChapterRequestInfo chapterRequestInfo, int code, String msg) {

        final Chapter chapter;
        boolean hasChapters;
        chapterRequestInfo.setEnd(true);
        if (!Intrinsics.areEqual(chapterRequestInfo.getBookType(), "pdf")
                && chapterRequestInfo.getAction() == 0
                && chapterRequestInfo.getFirstOpen()
        ) {
            BookCache bc = BookCache.getInstance();
            if (bc != null) {
                String bookId = chapterRequestInfo.getBookId();
                ChapterCatalogue catalogue = bc.getLayoutCache(chapterRequestInfo.getOriginType(), bookId);
                if (catalogue != null) {
                    hasChapters = catalogue.hasChapters();
                } else {
                    hasChapters = false;
                }
            } else {
                hasChapters = false;
            }
            if (hasChapters) {
                BookCache bc2 = BookCache.getInstance();
                Chapter chapter2;
                if (bc2 != null) {
                    String bookId = chapterRequestInfo.getBookId();
                    ChapterCatalogue catalogue = bc2.getLayoutCache(chapterRequestInfo.getOriginType(), bookId);
                    if (catalogue != null) {
                        chapter2 = catalogue.getChapterAt(0);
                    } else {
                        chapter2 = null;
                    }
                } else {
                    chapter2 = null;
                }

                // The retry is skipped when the first chapter is itself the one that failed, which
                // falls through to the failure response below.
                chapter = chapter2;
                // Retry from the first chapter when the requested one failed on first open
                if (chapter != null && !Intrinsics.areEqual(chapter.getId(), chapterRequestInfo.getChapterId())) {
                    BookCache bookCache = BookCache.getInstance();
                    if (bookCache != null) {
                        String bookId = chapterRequestInfo.getBookId();
                        ChapterSignCache textCache = bookCache.getTextCache(chapterRequestInfo.getOriginType(), bookId);
                        if (textCache != null) {
                            textCache.saveChapterState(-1, chapterRequestInfo.getChapter());
                        }
                    }

                    // Reset so the retried request starts each stage at its first handler again.
                    infoCount = 0;
                    contentCount = 0;
                    receiptCount = 0;
                    String chapterId = chapter.getId();
                    Intrinsics.checkNotNullExpressionValue(chapterId, "getId(...)");
                    chapterRequestInfo.setChapterId(chapterId);

                    chapterRequestInfo.setChapter(chapter);

                    final BookCache instance = BookCache.getInstance();
                    if (instance != null) {
                        String bookId = chapterRequestInfo.getBookId();
                        ChapterSignCache textCache = instance.getTextCache(chapterRequestInfo.getOriginType(), bookId);
                        if (textCache != null) {
                            // The new chapter id is registered with the text cache before the
                            // retry's info request.
                            textCache.addChapter(chapterRequestInfo.getBookId(), chapterRequestInfo.getChapterId());
                        }
                    }
                    requestInfo(chapterRequestInfo);
                    return;
                }
            }
        }

        if (BookCache.instance == null) {
            synchronized (BookCache.class) {
                if (BookCache.instance == null) {
                    BookCache.instance = new BookCache();
                }
            }
        }
        BookCache instance = BookCache.instance;
        if (instance != null) {
            String bookId = chapterRequestInfo.getBookId();
            ChapterSignCache textCache = instance.getTextCache(chapterRequestInfo.getOriginType(), bookId);
            if (textCache != null) {
                // State -1 is what resolveStatus in ChapterCatalogue maps to status 0.
                textCache.saveChapterState(-1, chapterRequestInfo.getChapter());
            }
        }
        ChapterRespondInfo chapterRespondInfo = new ChapterRespondInfo();
        chapterRespondInfo.setSuccess(false);
        chapterRespondInfo.setMsg(msg);
        chapterRespondInfo.setCode(code);
        Chapter chapter2 = chapterRequestInfo.getChapter();
        // The request must carry a chapter, or checkNotNull throws before the listener is told.
        Intrinsics.checkNotNull(chapter2);
        chapterRespondInfo.setChapter(chapter2);
        chapterRespondInfo.setRequestAction(chapterRequestInfo.getAction());
        this.callback.notifyRespond(chapterRequestInfo.getListener(), chapterRespondInfo);
    }

    /**
     * Ends a request as successful: state 4 is saved for its chapter, which resolveStatus maps to
     * status 0, and a success response with the chapter and action goes to the listener through
     * the callback.
     */
    public final void completeRequest(ChapterRequestInfo chapterRequestInfo) {
        chapterRequestInfo.setEnd(true);
        if (BookCache.instance == null) {
            synchronized (BookCache.class) {
                if (BookCache.instance == null) {
                    BookCache.instance = new BookCache();
                }
            }
        }
        BookCache bookCache = BookCache.instance;

        if (bookCache != null) {
            String bookId = chapterRequestInfo.getBookId();
            ChapterSignCache textCache = bookCache.getTextCache(chapterRequestInfo.getOriginType(), bookId);
            if (textCache != null) {
                textCache.saveChapterState(4, chapterRequestInfo.getChapter());
            }
        }
        ChapterRespondInfo info = new ChapterRespondInfo();
        info.setSuccess(true);
        Chapter chapter2 = chapterRequestInfo.getChapter();
        Intrinsics.checkNotNull(chapter2);
        info.setChapter(chapter2);
        info.setRequestAction(chapterRequestInfo.getAction());
        this.callback.notifyRespond(chapterRequestInfo.getListener(), info);
    }
}
