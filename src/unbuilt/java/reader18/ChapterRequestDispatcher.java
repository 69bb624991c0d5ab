/*
 * Drives one chapter request through the three handler chains held by ChapterHandlerRegistry,
 * acting as the ChapterChain callback handed to each handler. Each chain has its own step counter
 * on this dispatcher, advanced on every call, so successive callbacks reach the next handler in
 * that chain. The terminal callbacks mark the request ended, record a chapter status in the book's
 * SignCache and post a response to the request's listener through the ChapterRequestHandler. A
 * failed first open can instead restart the info chain on the book's first chapter.
 */
package reader18;

import com.selmero.reader.model.bean.Chapter;
import com.selmero.reader.util.Logger;
import com.raldario.reader.model.bean.ChapterRequestInfo;
import com.raldario.reader.model.bean.ChapterRespondInfo;

import reader15.BookCache;
import reader16.SignCache;
import reader17.CatalogueManager;
import reader19.ChapterChain;
import reader21.ChapterRequestHandler;
import kotlin.jvm.internal.Intrinsics;

public final class ChapterRequestDispatcher implements ChapterChain {
    private final ChapterRequestHandler requestHandler;
    /**
     * Step counters persist across calls, so a dispatcher instance holds one request's progress.
     * They return to 0 only through resetIndexes.
     */
    private int infoIndex;
    private int contentIndex;
    private int receiptIndex;

    public ChapterRequestDispatcher(ChapterRequestHandler mWorkHandler) {
        Intrinsics.checkNotNullParameter(mWorkHandler, "mWorkHandler");
        requestHandler = mWorkHandler;
    }

    @Override
    public void fetchFromNetwork(ChapterRequestInfo info) {
        Intrinsics.checkNotNullParameter(info, "info");
        Logger.I("请求状况", "chapterContent==" + Thread.currentThread().getId() + "==" + this + "==" + contentIndex + "==" + info);
        // Post-increment: the first call runs content step 0 and leaves the counter at 1. Once
        // past the last handler, the registry keeps returning that last one.
        ChapterHandlerRegistry.contentHandler(contentIndex++).handle(info, this);
    }

    @Override
    public void onLocalLoaded(ChapterRequestInfo info) {
        Intrinsics.checkNotNullParameter(info, "info");
        Logger.I("请求状况", "chapterReceipt==" + Thread.currentThread().getId() + "==" + this + "==" + receiptIndex + "==" + info);
        ChapterHandlerRegistry.receiptHandler(receiptIndex++).handle(info, this);
    }

    @Override
    public void onSkipped(ChapterRequestInfo info) {
        Intrinsics.checkNotNullParameter(info, "info");
        // Status 4 is what ChapterLoader.loadOrDeliverChapter treats as already handled, letting
        // later requests be answered without the chains. The checkNotNull below throws if the
        // request has no chapter.
        info.setEnd(true);
        BookCache bookCache = BookCache.Companion.getInstance();
        if (bookCache != null) {
            SignCache book = bookCache.getBook(info.getBookId(), info.getOriginType());
            if (book != null) {
                book.saveStatus(info.getChapter(), 4);
            }
        }
        ChapterRespondInfo respondInfo = new ChapterRespondInfo();
        respondInfo.setSuccess(true);
        Chapter chapter = info.getChapter();
        Intrinsics.checkNotNull(chapter);
        respondInfo.setChapter(chapter);
        respondInfo.setRequestAction(info.getAction());
        requestHandler.postRespond(info.getListener(), respondInfo);
    }

    @Override
    public void onSignsSynced(ChapterRequestInfo info) {
        Intrinsics.checkNotNullParameter(info, "info");
        // Hands end-of-chapter handling to the request handler without posting a response here.
        requestHandler.postChapterEnd(info);
    }

    @Override
    public void onError(ChapterRequestInfo info, int code, String msg) {
        Intrinsics.checkNotNullParameter(info, "info");
        Intrinsics.checkNotNullParameter(msg, "msg");
        info.setEnd(true);
        // On a failed first open, retry from the book's first chapter when it is a different one
        if (!Intrinsics.areEqual(info.getBookType(), "pdf") && info.getAction() == 0 && info.getFirstOpen()) {
            BookCache bookCache = BookCache.Companion.getInstance();
            CatalogueManager manager;
            boolean hasChapters;
            // hasChapters is false when the cache or catalogue is missing, which skips the
            // first-chapter fallback and reports the error.
            if (bookCache != null && (manager = bookCache.getChapter(info.getBookId(), info.getOriginType())) != null) {
                hasChapters = manager.hasChapters();
            } else {
                hasChapters = false;
            }
            if (hasChapters) {
                BookCache bookCache2 = BookCache.Companion.getInstance();
                CatalogueManager manager2;
                Chapter chapter;
                if (bookCache2 != null && (manager2 = bookCache2.getChapter(info.getBookId(), info.getOriginType())) != null) {
                    chapter = manager2.getChapterAt(0);
                } else {
                    chapter = null;
                }
                // Retries only when a first chapter exists and differs from the requested id. If
                // the first chapter itself then fails, the ids match and the error is posted
                // instead of looping.
                if (!(chapter == null || Intrinsics.areEqual(chapter.getId(), info.getChapterId()))) {
                    SignCache signCache3;
                    SignCache signCache2;
                    BookCache signRecord = BookCache.Companion.getInstance();
                    if (!(signRecord == null || (signCache3 = signRecord.getBook(info.getBookId(), info.getOriginType())) == null)) {
                        // The failed chapter is marked -1 before the request is retargeted, since
                        // after setChapter the info points at the first chapter.
                        signCache3.saveStatus(info.getChapter(), -1);
                    }
                    // The counters are reset so onRetry starts the info chain at step 0, and the
                    // later chains start again from their first handlers.
                    resetIndexes();
                    String id = chapter.getId();
                    Intrinsics.checkNotNullExpressionValue(id, "toChapter.id");
                    info.setChapterId(id);
                    info.setChapter(chapter);
                    signRecord = BookCache.Companion.getInstance();
                    if (!(signRecord == null || (signCache2 = signRecord.getBook(info.getBookId(), info.getOriginType())) == null)) {
                        signCache2.addChapter(info.getBookId(), info.getChapterId());
                    }
                    onRetry(info);
                    return;
                }
            }
        }
        // Final failure path: the chapter gets status -1, and an unsuccessful response carrying
        // code, message and the request action is posted. checkNotNull throws if the request has
        // no chapter.
        SignCache signCache;
        BookCache manager3 = BookCache.Companion.getInstance();
        if (!(manager3 == null || (signCache = manager3.getBook(info.getBookId(), info.getOriginType())) == null)) {
            signCache.saveStatus(info.getChapter(), -1);
        }
        ChapterRespondInfo respondInfo = new ChapterRespondInfo();
        respondInfo.setSuccess(false);
        respondInfo.setMsg(msg);
        respondInfo.setCode(code);
        Chapter chapter2 = info.getChapter();
        Intrinsics.checkNotNull(chapter2);
        respondInfo.setChapter(chapter2);
        respondInfo.setRequestAction(info.getAction());
        requestHandler.postRespond(info.getListener(), respondInfo);
    }

    @Override
    public void onRetry(ChapterRequestInfo info) {
        Intrinsics.checkNotNullParameter(info, "info");
        Logger.I("请求状况", "chapterInfo==" + Thread.currentThread().getId() + "==" + this + "==" + infoIndex + "==" + info);
        // Entry to the info chain, also used by onError's retry; each call advances infoIndex.
        ChapterHandlerRegistry.infoHandler(infoIndex++).handle(info, this);
    }

    public void resetIndexes() {
        receiptIndex = 0;
        contentIndex = 0;
        infoIndex = 0;
    }
}
