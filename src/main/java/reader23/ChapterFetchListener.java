/*
 * Handles the server reply for a chapter-info lookup and moves the request on through the
 * dispatcher. A reply carrying a chapter puts that chapter and its id on the request, marks it
 * source 1 and asks for content. A missing reply or missing data falls through to showError, which
 * still attaches a source-1 chapter and reports failure code 10000.
 */
package reader23;

import android.text.TextUtils;

import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.model.bean.Chapter;
import com.selmero.reader.model.bean.NetInfo;
import com.raldario.reader.model.bean.ChapterRequestInfo;

import reader12.ReaderUtils;
import reader16.BookCache;
import reader17.ChapterSignCache;
import reader19.ChapterRequestDispatcher;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

/**
 * Bound to one request and one dispatcher. Each result path ends in exactly one dispatcher call:
 * either requestContent or failRequest.
 */
public final class ChapterFetchListener extends Fetcher.OnFetchFinishListener<NetInfo<Chapter>> {
    public final ChapterRequestDispatcher callback;
    public final ChapterRequestInfo requestInfo;

    public ChapterFetchListener(ChapterRequestInfo chapterRequestInfo, ChapterRequestDispatcher chapterRequestDispatcher) {
        this.requestInfo = chapterRequestInfo;
        this.callback = chapterRequestDispatcher;
    }

    /**
     * The incoming code i is not passed on, so every failure is reported as 10000 with the
     * message. A chapter is created when the request has none, which means the dispatcher always
     * receives a chapter carrying the requested book and chapter ids.
     */
    @Override // com.selmero.reader.global.net.Fetcher.OnFetchFinishListener
    public final void showError(int i, String str) {
        Intrinsics.checkNotNullParameter(str, "msg");
        ChapterRequestInfo chapterRequestInfo = this.requestInfo;
        Chapter chapter = chapterRequestInfo.getChapter();
        if (chapter == null) {
            chapter = new Chapter();
        }
        chapter.setBookId(chapterRequestInfo.getBookId());
        chapter.setId(chapterRequestInfo.getChapterId());
        chapter.setSource(1);
        chapterRequestInfo.setChapter(chapter);
        this.callback.failRequest(chapterRequestInfo, 10000, str);
    }

    /**
     * An empty reply is reported like any other error, with Fetcher.NO_WEB as the message.
     */
    @Override // com.selmero.reader.global.net.Fetcher.OnFetchFinishListener
    public final void showNone() {
        String str = Fetcher.NO_WEB;
        Intrinsics.checkNotNullExpressionValue(str, "NO_WEB");
        showError(-1, str);
    }

    @Override // com.selmero.reader.global.net.Fetcher.OnFetchFinishListener
    public final void showView(NetInfo<Chapter> netInfo, boolean z) {
        Unit loadState;
        // A null reply and a reply without data are handled alike, through the loadState check at
        // the end.
        Chapter data = netInfo != null ? netInfo.getData() : null;
        if (data != null) {
            ChapterRequestInfo chapterRequestInfo = this.requestInfo;
            ChapterRequestDispatcher chapterRequestDispatcher = this.callback;
            if (!Intrinsics.areEqual(chapterRequestInfo.getBookType(), "pdf")) {
                String chapterId = chapterRequestInfo.getChapterId();
                // For a non-pdf book whose requested id is empty, "0" or "-1", the id the server
                // returned is recorded with addChapter in the book's type-0 text cache.
                if (TextUtils.isEmpty(chapterId) || Intrinsics.areEqual(chapterId, "0") || Intrinsics.areEqual(chapterId, "-1")) {
                    if (BookCache.instance == null) {
                        synchronized (BookCache.class) {
                            if (BookCache.instance == null) {
                                BookCache.instance = new BookCache();
                            }
                        }
                    }
                    BookCache bookCache = BookCache.instance;
                    if (bookCache != null) {
                        ChapterSignCache textCache = bookCache.getTextCache(0, chapterRequestInfo.getBookId());
                        if (textCache != null) {
                            String bookId = chapterRequestInfo.getBookId();
                            String id = data.getId();
                            Intrinsics.checkNotNull(id);
                            textCache.addChapter(bookId, id);
                        }
                    }
                }
            }
            String id2 = data.getId();
            Intrinsics.checkNotNull(id2);
            // The server's id replaces the requested one. For example, a request for "0" continues
            // with the returned chapter's id.
            chapterRequestInfo.setChapterId(id2);
            chapterRequestInfo.setChapter(data);
            Chapter chapter = chapterRequestInfo.getChapter();
            Intrinsics.checkNotNull(chapter);
            // Source 1 is set on this server path, while the catalogue paths in ChapterInfoLoader
            // and LocalChapterLoader set 0.
            chapter.setSource(1);
            ReaderUtils.logElapsed("接口中成功获取");
            chapterRequestDispatcher.requestContent(chapterRequestInfo);
            loadState = Unit.INSTANCE;
        } else {
            loadState = null;
        }
        if (loadState == null) {
            String str = Fetcher.NO_WEB;
            Intrinsics.checkNotNullExpressionValue(str, "NO_WEB");
            showError(-1, str);
        }
    }
}
