/*
 * Handles the fetched sign lists for one chapter request. A null or empty list clears that sign
 * type for the chapter through ChapterSignSync, and a non-empty list is merged. The scribe merge
 * runs inline here, while marks and labels are delegated to ChapterSignSync. The inline merge
 * keeps only server signs not already stored locally, deletes the signs that querySigns returns
 * for byte 0, caches the new ones in the origin-0 text cache and syncs comment users.
 * BookSignManager is created lazily and serves as the store for queries, deletions and the final
 * refresh.
 */
package reader21;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.selmero.reader.dao.bean.Chapter_Sign;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.model.bean.Chapter;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.model.bean.SignList;
import com.raldario.reader.model.bean.ChapterRequestInfo;

import java.util.ArrayList;
import java.util.List;

import reader16.BookCache;
import reader17.ChapterSignCache;
import reader19.ChapterRequestDispatcher;
import reader26.BookSignManager;
import kotlin.jvm.internal.Intrinsics;

/**
 * Merges the server's sign lists into local storage in this order: scribe (type 1), mark (type 3),
 * then label (type 2). Afterwards it refreshes the chapter's signs and, on the last request, posts
 * message 4 to the main-thread ChapterHandler.
 */
public final class SignListFetchListener extends Fetcher.OnFetchFinishListener<NetInfo<SignList<Chapter_Sign>>> {
    public final ChapterRequestInfo request;
    public final ChapterRequestDispatcher callback;
    public final ChapterSignSync loader;

    public SignListFetchListener(ChapterRequestInfo request, ChapterRequestDispatcher callback, ChapterSignSync loader) {
        this.request = request;
        this.callback = callback;
        this.loader = loader;
    }

    public void showView(NetInfo<SignList<Chapter_Sign>> obj, boolean z) {
        // checkNotParameter-style guard: checkNotNullParameter throws NullPointerException if the
        // fetched data is null.
        NetInfo netInfo = (NetInfo) obj;
        Intrinsics.checkNotNullParameter(netInfo, "data");
        ChapterRequestInfo requestInfo = this.request;
        ChapterRequestDispatcher callback = this.callback;
        ChapterSignSync loader = this.loader;
        SignList data = (SignList) netInfo.getData();
        // With no payload nothing happens at all: no cleaning, no refresh and no message to the
        // handler.
        if (data != null){
            Chapter reqChapter;
            // The chapter is read again before each of the three lists, so a request without a
            // chapter skips every list.
            reqChapter = requestInfo.getChapter();
            if (reqChapter != null) {
                if (data.getScribe() == null || data.getScribe().isEmpty()) {
                    ChapterSignSync.cleanChapterSigns(loader, reqChapter, 1);
                } else {
                    List<Chapter_Sign> scribeList = data.getScribe();
                    if (scribeList != null && !scribeList.isEmpty()) {
                        // Works on a copy so removeAll leaves scribeList intact; the full server
                        // list is still needed for syncCommentUsers.
                        List<Chapter_Sign> newSigns = new ArrayList<>();
                        newSigns.addAll(scribeList);
                        BookSignManager signManager;
                        if (BookSignManager.instance == null) {
                            synchronized (BookSignManager.class) {
                                if (BookSignManager.instance == null) {
                                    BookSignManager.instance = new BookSignManager();
                                }
                            }
                        }
                        signManager = BookSignManager.instance;

                        if (signManager != null) {
                            // removeAll compares with Chapter_Sign.equals. For example, server [A,
                            // B] against local [A] leaves newSigns as [B].
                            List<Chapter_Sign> localSigns = signManager.querySigns(reqChapter, 1, (byte) -1);
                            if (localSigns != null) {
                                newSigns.removeAll(localSigns);
                            }
                        }

                        if (BookSignManager.instance == null) {
                            synchronized (BookSignManager.class) {
                                if (BookSignManager.instance == null) {
                                    BookSignManager.instance = new BookSignManager();
                                }
                            }
                        }

                        signManager = BookSignManager.instance;
                        if (signManager != null) {
                            // Every sign this query returns is deleted, whether or not the server
                            // list still contains it.
                            List<Chapter_Sign> deletedSigns = signManager.querySigns(reqChapter, 1, (byte) 0);
                            if (deletedSigns != null) {
                                for (Chapter_Sign sign : deletedSigns) {
                                    if (BookSignManager.getInstance() != null) {
                                        BookSignManager.deleteSign(sign);
                                    }
                                }
                            }
                        }

                        // When every server sign already exists locally, neither the cache nor the
                        // comment users are updated.
                        if (newSigns.size() != 0) {
                            BookCache cache = BookCache.getInstance();
                            if (cache != null) {
                                String bookId = reqChapter.getBookId();
                                Intrinsics.checkNotNull(bookId);
                                ChapterSignCache cacheLayer = cache.getTextCache(0, bookId);
                                if (cacheLayer != null) {
                                    // All new signs are stored under the first sign's chapter id.
                                    String chapterId = newSigns.get(0).getChapterId();
                                    Intrinsics.checkNotNullExpressionValue(chapterId, "getChapterId(...)");
                                    cacheLayer.putSigns(1, chapterId, newSigns);
                                }
                            }

                            if (BookSignManager.getInstance() != null) {
                                List<Chapter_Sign> commentSigns = scribeList;
                                // Passes the full server list, so comment user data is synced for
                                // every scribe sign, and newSigns, so only those are stored and a
                                // pending local deletion is not undone.
                                BookSignManager.syncCommentUsers(commentSigns, newSigns);
                            }
                        }
                    }
                }
            }

            // 处理标记(批注)
            reqChapter = requestInfo.getChapter();
            if (reqChapter != null) {
                if (data.getMark() == null || data.getMark().isEmpty()) {
                    ChapterSignSync.cleanChapterSigns(loader, reqChapter, 3);
                } else {
                    // Unlike labels, marks go through uploadSignsWithComments.
                    ChapterSignSync.uploadSignsWithComments(loader, reqChapter, data.getMark());
                }
            }

            // 处理标签
            reqChapter = requestInfo.getChapter();
            if (reqChapter != null) {
                if (data.getLabel() == null || data.getLabel().isEmpty()) {
                    ChapterSignSync.cleanChapterSigns(loader, reqChapter, 2);
                } else {
                    ChapterSignSync.uploadChapterSigns(loader, reqChapter, data.getLabel());
                }
            }

            // The refresh runs after all three lists, whether each was cleaned or merged, and
            // receives the request's chapter even if that is null.
            BookSignManager signManager2 = BookSignManager.getInstance();
            if (signManager2 != null) {
                signManager2.refreshChapterSigns(requestInfo.getChapter());
            }

            // Only the request flagged as the end of a batch notifies the main-thread handler. The
            // chapter id travels in the message bundle, and the listener is passed as the message
            // obj.
            if (requestInfo.isEnd()) {
                Handler handler = callback.callback.handler;
                // Message what 4. The receiver gets the same listener that
                // ChapterLoader.getRequestListener chose for the request's origin.
                Message message = handler.obtainMessage(4, requestInfo.getListener());
                Intrinsics.checkNotNullExpressionValue(message, "obtainMessage(...)");
                // Message.getData creates the bundle when none is set, so putString stores
                // straight into this message.
                Bundle data2 = message.getData();
                String chapterId = requestInfo.getChapterId();
                data2.putString("chapterId", chapterId);
                handler.sendMessage(message);

            }
        }
    }
}
