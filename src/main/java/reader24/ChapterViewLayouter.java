/*
 * Lays out a cached chapter view into pages and then passes the request on or fails it. Action 6
 * is passed on with no lookup at all. The view is found by chapter id, or through the Chapter
 * object when one is present; a missing view fails with 10008. Action 5 first resets the view's
 * size, cursor cache, pages and line cache. Except for origin type 1, the page vector is then
 * rebuilt under layoutLock from paragraph 0 until an end page is reached. A complete layout with
 * at least one page passes the request on; otherwise it fails with 10009 or 10010.
 */
package reader24;

import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.model.bean.Chapter;
import com.selmero.reader.util.Logger;
import com.raldario.reader.model.bean.ChapterRequestInfo;

import java.util.Vector;

import org.geometerplus.zlibrary.text.view.ZLTextParagraphCursor;
import org.geometerplus.zlibrary.text.view.f;
import org.geometerplus.zlibrary.text.view.g;
import org.geometerplus.zlibrary.text.view.h0;
import org.geometerplus.zlibrary.text.view.k0;
import org.geometerplus.zlibrary.text.view.y;

import reader12.ReaderUtils;
import reader16.BookCache;
import reader17.ChapterSignCache;
import reader19.ChapterRequestDispatcher;
import reader20.ChapterFetchTask;
import kotlin.Pair;
import reader65.ReaderTextView;
import reader82.AndroidPaintContext;

public final class ChapterViewLayouter implements ChapterFetchTask {
    @Override // reader20.ChapterFetchTask
    public final void fetch(ChapterRequestInfo info, ChapterRequestDispatcher chain) {
        layoutChapter(info, chain);
    }

    public final void layoutChapter(ChapterRequestInfo info, ChapterRequestDispatcher chain) {
        ReaderTextView remote;
        // Action 6 is passed on before any cache lookup; with a null chain the method just
        // returns.
        if (info.getAction() == 6) {
            if (chain != null) {
                chain.requestReceipt(info);
                return;
            }
            return;
        }
        // Without a Chapter object the view is found by chapter id; with one, getChapterCache
        // resolves it from the Chapter.
        if (info.getChapter() == null) {
            remote = null;
            BookCache instance = BookCache.getInstance();
            if (instance != null) {
                String bookId = info.getBookId();
                ChapterSignCache textCache = instance.getTextCache(info.getOriginType(), bookId);
                if (textCache != null) {
                    remote = textCache.findCache(info.getChapterId());
                }
            }
        } else {
            BookCache instance2 = BookCache.getInstance();
            if (instance2 != null) {
                String bookId2 = info.getBookId();
                ChapterSignCache textCache2 = instance2.getTextCache(info.getOriginType(), bookId2);
                remote = textCache2 != null ? textCache2.getChapterCache(info.getChapter()) : null;
            } else {
                remote = null;
            }
        }
        Chapter chapter = info.getChapter();
        Logger.I("章节", "view：chapterReceipt==type=" + info.getOriginType() + "--" + (chapter != null ? chapter.getName() : null));
        // The failure is still logged when chain is null.
        if (remote == null) {
            if (chain != null) {
                chain.failRequest(info, 10008, "当前章节以被弃用!");
            }
            Logger.I("章节", "ChapterReceipt_View1-type=" + info.getOriginType() + "--当前章节以被弃用=" + info.getBookId() + "," + info.getChapterId());
            return;
        }
        // Action 5 forces a full relayout: stored layout, cursor cache, pages and line cache are
        // dropped before the page loop runs.
        if (info.getAction() == 5) {
            // The screen size is replaced only when ReaderUtils returns a pair for type 2;
            // otherwise the previous size stays.
            Pair cacheByType = ReaderUtils.getCacheByType((byte) 2);
            if (cacheByType != null) {
                int width = ((Number) cacheByType.getFirst()).intValue();
                int height = ((Number) cacheByType.getSecond()).intValue();
                remote.viewContext.screenSize = new AndroidPaintContext.Size(width, height);
            }
            remote.lastLayout = null;
            f cursorCache = remote.cursorCache;
            if (cursorCache != null) {
                cursorCache.b();
            }
            // Return the old pages to the shared pool before relayout
            Vector pages = remote.o;
            if (pages != null && pages.size() > 0) {
                g globalPool = g.a();
                Vector oldPages = remote.o;
                globalPool.f.addAll(oldPages);
                remote.o.clear();
            }
            remote.lineCache.clear();
        }
        // Origin type 1 skips page layout and is passed on as is.
        if (info.getOriginType() != 1) {
            String chapterId = info.getChapterId();
            boolean laidOut = false;
            // The whole page loop runs while holding layoutLock.
            synchronized (remote.layoutLock) {
                // Layout runs only while the view still holds this chapter id and m and
                // viewContext are set; otherwise laidOut stays false and the request fails with
                // 10009.
                if (chapterId.equals(remote.s) && remote.m != null && remote.viewContext != null) {
                    try {
                        if (remote.o == null) {
                            remote.o = new Vector<>();
                        }
                        remote.o.clear();
                        y firstPage = h0.M();
                        ZLTextParagraphCursor cursor = remote.getCursorManager().c(0);
                        k0 start = firstPage.c;
                        // The first page starts from the cursor for paragraph 0, with b and c
                        // reset to 0.
                        start.a = cursor;
                        start.b = 0;
                        start.c = 0;
                        firstPage.d.l();
                        firstPage.f.clear();
                        firstPage.h = 2;
                        remote.buildPage(firstPage);
                        remote.preparePage(firstPage);
                        // Only pages that h0.d0 accepts are stored, but a rejected page still
                        // serves as the base for the next one.
                        if (h0.d0(firstPage)) {
                            remote.o.add(firstPage);
                        }
                        y page = firstPage;
                        while (true) {
                            k0 end = page.d;
                            // This is the only exit that sets laidOut: the last page's end is
                            // null, or its i() or h() returns true.
                            if (end == null || end.i() || end.h()) {
                                laidOut = true;
                                break;
                            }
                            // Stop if another chapter was loaded into this view meanwhile
                            if (!chapterId.equals(remote.s)) {
                                break;
                            }
                            y nextPage = h0.M();
                            // A next page with h == 0 copies its start from the previous page's
                            // end; any other value links the two pages through linkPages.
                            if (nextPage.h == 0) {
                                nextPage.c.n(page.d);
                                nextPage.h = 2;
                            } else {
                                remote.linkPages(page, nextPage);
                            }
                            remote.buildPage(nextPage);
                            remote.preparePage(nextPage);
                            if (h0.d0(nextPage)) {
                                remote.o.add(nextPage);
                                Logger.I("章节", "ChapterReceipt_View2-当前页面以被弃用=false");
                            } else {
                                Logger.I("章节", "ChapterReceipt_View2-当前页面以被弃用=true");
                            }
                            page = nextPage;
                        }
                    } catch (Throwable throwable) {
                        PluginRely.postThrowable(throwable);
                        Logger.I("章节", "ChapterReceipt_View2-当前页面以被弃用=异常=" + throwable.getMessage());
                        throwable.printStackTrace();
                    }
                }
            }
            if (laidOut) {
                // The loop can finish while every page was rejected, which fails with 10010.
                if (remote.o.size() == 0) {
                    if (chain != null) {
                        chain.failRequest(info, 10010, "章节排版错误!");
                        return;
                    }
                    return;
                }
                ReaderUtils.logElapsed("View层成功解析");
                if (chain != null) {
                    chain.requestReceipt(info);
                }
                return;
            }
            // Reached when the chapter id changed mid-layout, a precondition failed, or an
            // exception was thrown.
            if (chain != null) {
                chain.failRequest(info, 10009, "章节排版错误!");
            }
            Logger.I("章节", "ChapterReceipt_View2-type=" + info.getOriginType() + "--当前章节以被弃用=" + info.getBookId() + "," + info.getChapterId());
            return;
        }
        if (chain != null) {
            chain.requestReceipt(info);
        }
    }
}
