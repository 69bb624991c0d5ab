/*
 * Loads a chapter's notes (signs) from the server alongside its text, and reconciles downloaded
 * signs with the local sign store and the book's text cache. fetchContent refreshes the chapter's
 * local signs, posts one paged note query whose results go to SignListFetchListener, and then
 * continues content loading through the dispatcher. The two upload helpers handle sign types 2 and
 * 3. They drop downloaded entries that match local status -1 signs, delete local status 0 signs,
 * and cache what remains. cleanChapterSigns deletes local signs of a given type under statuses 0,
 * -1 and 2. Each BookSignManager use goes through one shared instance that is created lazily under
 * a class lock.
 */
package reader21;

import com.alibaba.fastjson.JSONObject;
import com.selmero.reader.dao.ReaderDataManager;
import com.selmero.reader.dao.bean.Chapter_Sign;
import com.selmero.reader.dao.bean.Chapter_Sign_Comment;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.model.CacheMode;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.model.bean.Chapter;
import com.selmero.reader.model.bean.Model_note;
import com.selmero.reader.model.bean.PageParams;
import com.selmero.reader.util.Logger;
import com.raldario.reader.fetcher.ChapterNoteFetcher;
import com.raldario.reader.model.bean.ChapterRequestInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import reader16.BookCache;
import reader17.ChapterSignCache;
import reader19.ChapterRequestDispatcher;
import reader20.ChapterFetchStrategy;
import reader25.ConfigManager;
import reader26.BookSignManager;
import kotlin.Lazy;
import kotlin.jvm.internal.Intrinsics;

/**
 * Holds no state of its own; the static helpers receive an instance only as their first argument.
 */
public final class ChapterSignSync implements ChapterFetchStrategy {
    /**
     * Four conditions skip the note query and go straight to requestContent: an epub book with
     * source 3, signs switched off in ConfigManager, a pdf book, or origin type 1. Every other
     * request refreshes local signs, sends one NET_ONLY note query and then calls requestContent,
     * so each path makes exactly one requestContent call here.
     */
    @Override // reader20.ChapterFetchStrategy
    public final void fetchContent(final ChapterRequestInfo requestInfo, final ChapterRequestDispatcher enqueue) {
        Logger.I("章节", "chapterContent===请求笔记划线==" + requestInfo.getChapterId());
        if (Intrinsics.areEqual(requestInfo.getBookType(), "epub") && requestInfo.getBookSource() == 3) {
            enqueue.requestContent(requestInfo);
            return;
        }
        Lazy settings = ConfigManager.configLazy;
        if (!ConfigManager.getInstance().getSign() || Intrinsics.areEqual(requestInfo.getBookType(), "pdf") || requestInfo.getOriginType() == 1) {
            enqueue.requestContent(requestInfo);
            return;
        }
        // Double-checked lazy creation of the shared BookSignManager. The same block is repeated
        // before each use in this class, so no method depends on another having created the
        // instance first.
        if (BookSignManager.instance == null) {
            synchronized (BookSignManager.class) {
                if (BookSignManager.instance == null) {
                    BookSignManager.instance = new BookSignManager();
                }
            }
        }
        BookSignManager instance2 = BookSignManager.instance;
        if (instance2 != null) {
            // Local signs for the chapter are refreshed before the remote note query is built.
            instance2.refreshChapterSigns(requestInfo.getChapter());
        }
        final Fetcher.Build build2 = new Fetcher.Build();
        final PageParams pageParams = new PageParams();
        // Only page 1 is requested, with a size of 1000, so the note list is expected in a single
        // response.
        pageParams.setCurrent(1L);
        pageParams.setSize(1000L);
        Model_note model_note = new Model_note();
        pageParams.setModel(model_note);
        // The note types sent are {1, 2, 3} when openCommunity(false) returns true, and {1, 2}
        // otherwise.
        if (PluginRely.openCommunity(false)) {
            model_note.setType(new int[]{1, 2, 3});
        } else {
            model_note.setType(new int[]{1, 2});
        }
        model_note.setBookId(requestInfo.getBookId());
        model_note.setBookVersion(requestInfo.getBookVersion());
        model_note.setChapterId(requestInfo.getChapterId());
        Chapter chapter = requestInfo.getChapter();
        String version;
        // A missing chapter or chapter version falls back to "0". For example, a request with a
        // null chapter sends chapterVersion "0".
        if (chapter == null || (version = chapter.getVersion()) == null) {
            version = "0";
        }
        model_note.setChapterVersion(version);
        build2.setCacheType(CacheMode.NET_ONLY);
        build2.setPostParamsType(0);
        Map linkedHashMap = new LinkedHashMap();
        // The whole PageParams object, including the nested Model_note, is serialized with
        // fastjson and sent as the single value "params", with a JSON Content-Type header.
        String jSONString = JSONObject.toJSONString(pageParams);
        Intrinsics.checkNotNullExpressionValue(jSONString, "toJSONString(...)");
        linkedHashMap.put("params", jSONString);
        build2.setParams(linkedHashMap);
        Map linkedHashMap2 = new LinkedHashMap();
        linkedHashMap2.put("Content-Type", "application/json");
        build2.setHeadParams(linkedHashMap2);
        // The listener gets this instance together with the request and the dispatcher.
        build2.setOnFetchListener(new SignListFetchListener(requestInfo, enqueue, this));
        ((ChapterNoteFetcher) build2.build(ChapterNoteFetcher.class)).fetch();
        // Content is requested right after the note fetch is started, not from the listener, so
        // text loading is not made to wait for the note results.
        enqueue.requestContent(requestInfo);
    }

    /**
     * Reconciles downloaded signs of type 2. It copies the list, removes entries equal to local
     * status -1 signs, deletes every local type-2 status 0 sign, and stores the remaining copy in
     * the book's type-0 text cache. For example, 5 downloaded signs with 2 matching local status
     * -1 signs leave 3 to cache. A null or empty list returns before any local change.
     */
    public static final void uploadChapterSigns(ChapterSignSync chapterSignSync, Chapter chapter, List list) {
        ChapterSignCache textCache;
        if (list == null || list.isEmpty()) {
            return;
        }
        // Working on a copy leaves the caller's list whole, and syncCommentUsers later receives
        // both lists.
        ArrayList arrayList = new ArrayList();
        arrayList.addAll(list);
        if (BookSignManager.instance == null) {
            synchronized (BookSignManager.class) {
                if (BookSignManager.instance == null) {
                    BookSignManager.instance = new BookSignManager();
                }
            }
        }
        BookSignManager instance = BookSignManager.instance;
        if (instance != null) {
            List querySigns = instance.querySigns(chapter, 2, (byte) -1);
            if (querySigns != null) {
                // removeAll matches by Chapter_Sign.equals, so the filtering depends on how that
                // class defines equality.
                arrayList.removeAll(querySigns);
            }
        }
        if (BookSignManager.instance == null) {
            synchronized (BookSignManager.class) {
                if (BookSignManager.instance == null) {
                    BookSignManager.instance = new BookSignManager();
                }
            }
        }
        BookSignManager instance2 = BookSignManager.instance;
        if (instance2 != null) {
            // Local status 0 signs are deleted even when the filtered copy ends up empty.
            List querySigns2 = instance2.querySigns(chapter, 2, (byte) 0);
            if (querySigns2 != null) {
                Iterator it = querySigns2.iterator();
                while (it.hasNext()) {
                    Chapter_Sign chapter_Sign = (Chapter_Sign) it.next();
                    if (BookSignManager.getInstance() != null) {
                        BookSignManager.deleteSign(chapter_Sign);
                    }
                }
            }
        }
        // If every downloaded sign was filtered out, nothing is cached and syncCommentUsers is not
        // called.
        if (arrayList.size() != 0) {
            BookCache instance3 = BookCache.getInstance();
            if (instance3 != null && (textCache = instance3.getTextCache(0, chapter.getBookId())) != null) {
                // The cache key is the chapter id of the first remaining sign, not the chapter
                // argument, so every entry is stored under that one id.
                String chapterId = ((Chapter_Sign) arrayList.get(0)).getChapterId();
                Intrinsics.checkNotNullExpressionValue(chapterId, "getChapterId(...)");
                textCache.putSigns(2, chapterId, arrayList);
            }
            if (BookSignManager.getInstance() != null) {
                // Comment users are synced from the full original list, but only the filtered copy
                // is stored, so a sign whose local deletion is pending stays deleted.
                BookSignManager.syncCommentUsers(list, arrayList);
            }
        }
    }

    /**
     * Removes local signs of type i for the chapter by running the same delete loop over statuses
     * 0, -1 and 2 in turn. For type 3 it also deletes the chapter's stored sign comments.
     */
    public static final void cleanChapterSigns(ChapterSignSync chapterSignSync, Chapter chapter, int i) {
        if (BookSignManager.instance == null) {
            synchronized (BookSignManager.class) {
                if (BookSignManager.instance == null) {
                    BookSignManager.instance = new BookSignManager();
                }
            }
        }
        BookSignManager instance = BookSignManager.instance;
        if (instance != null) {
            List querySigns = instance.querySigns(chapter, i, (byte) 0);
            if (querySigns != null) {
                Iterator it = querySigns.iterator();
                while (it.hasNext()) {
                    Chapter_Sign chapter_Sign = (Chapter_Sign) it.next();
                    if (BookSignManager.getInstance() != null) {
                        BookSignManager.deleteSign(chapter_Sign);
                    }
                }
            }
        }
        BookSignManager instance2 = BookSignManager.getInstance();
        if (instance2 != null) {
            List querySigns2 = instance2.querySigns(chapter, i, (byte) -1);
            if (querySigns2 != null) {
                Iterator it2 = querySigns2.iterator();
                while (it2.hasNext()) {
                    Chapter_Sign chapter_Sign2 = (Chapter_Sign) it2.next();
                    if (BookSignManager.getInstance() != null) {
                        BookSignManager.deleteSign(chapter_Sign2);
                    }
                }
            }
        }
        BookSignManager instance3 = BookSignManager.getInstance();
        if (instance3 != null) {
            List querySigns3 = instance3.querySigns(chapter, i, (byte) 2);
            if (querySigns3 != null) {
                Iterator it3 = querySigns3.iterator();
                while (it3.hasNext()) {
                    Chapter_Sign chapter_Sign3 = (Chapter_Sign) it3.next();
                    if (BookSignManager.getInstance() != null) {
                        BookSignManager.deleteSign(chapter_Sign3);
                    }
                }
            }
        }
        // Comment rows are cleared only when i is 3.
        if (i == 3) {
            BookSignManager instance4 = BookSignManager.getInstance();
            if (instance4 != null) {
                ReaderDataManager readerDataManager = ReaderDataManager.getInstance();
                // The book id, type and version come from BookSignManager's read record, while the
                // chapter id and version come from the argument. The record must therefore
                // describe the same book as the chapter.
                List queryChapterSignComment_Chapter = readerDataManager.queryChapterSignComment_Chapter(instance4.getReadRecord().getBookId(), instance4.getReadRecord().getBookType(), instance4.getReadRecord().getBookVersion(), chapter.getId(), chapter.getVersion());
                if (queryChapterSignComment_Chapter != null) {
                    Iterator it4 = queryChapterSignComment_Chapter.iterator();
                    while (it4.hasNext()) {
                        Chapter_Sign_Comment chapter_Sign_Comment = (Chapter_Sign_Comment) it4.next();
                        if (BookSignManager.getInstance() != null) {
                            BookSignManager.deleteComment(chapter_Sign_Comment);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same reconciliation as uploadChapterSigns, but for sign type 3. Each local status 0 sign
     * that is deleted also has the comments stored under its note id deleted.
     */
    public static final void uploadSignsWithComments(ChapterSignSync chapterSignSync, Chapter chapter, List list) {
        ChapterSignCache textCache;
        if (list == null || list.isEmpty()) {
            return;
        }
        ArrayList arrayList = new ArrayList();
        arrayList.addAll(list);
        if (BookSignManager.instance == null) {
            synchronized (BookSignManager.class) {
                if (BookSignManager.instance == null) {
                    BookSignManager.instance = new BookSignManager();
                }
            }
        }
        BookSignManager instance = BookSignManager.instance;
        if (instance != null) {
            List querySigns = instance.querySigns(chapter, 3, (byte) -1);
            if (querySigns != null) {
                arrayList.removeAll(querySigns);
            }
        }
        if (BookSignManager.instance == null) {
            synchronized (BookSignManager.class) {
                if (BookSignManager.instance == null) {
                    BookSignManager.instance = new BookSignManager();
                }
            }
        }
        BookSignManager instance2 = BookSignManager.instance;
        if (instance2 != null) {
            List querySigns2 = instance2.querySigns(chapter, 3, (byte) 0);
            if (querySigns2 != null) {
                Iterator it = querySigns2.iterator();
                while (it.hasNext()) {
                    Chapter_Sign chapter_Sign = (Chapter_Sign) it.next();
                    if (BookSignManager.getInstance() != null) {
                        BookSignManager.deleteSign(chapter_Sign);
                    }
                    if (BookSignManager.getInstance() != null) {
                        // Comments are found by the sign's note id, which is read from the sign
                        // object after its row has been deleted.
                        long noteId = chapter_Sign.getNoteId();
                        List queryChapterSignComment_signTag = ReaderDataManager.getInstance().queryChapterSignComment_signTag(noteId);
                        if (queryChapterSignComment_signTag != null) {
                            Iterator it2 = queryChapterSignComment_signTag.iterator();
                            while (it2.hasNext()) {
                                Chapter_Sign_Comment chapter_Sign_Comment = (Chapter_Sign_Comment) it2.next();
                                if (BookSignManager.getInstance() != null) {
                                    BookSignManager.deleteComment(chapter_Sign_Comment);
                                }
                            }
                        }
                    }
                }
            }
        }
        if (arrayList.size() != 0) {
            BookCache instance3 = BookCache.getInstance();
            if (instance3 != null && (textCache = instance3.getTextCache(0, chapter.getBookId())) != null) {
                String chapterId = ((Chapter_Sign) arrayList.get(0)).getChapterId();
                Intrinsics.checkNotNullExpressionValue(chapterId, "getChapterId(...)");
                // Stored under type 3 in the same type-0 text cache that uploadChapterSigns uses
                // for type 2.
                textCache.putSigns(3, chapterId, arrayList);
            }
            if (BookSignManager.getInstance() != null) {
                BookSignManager.syncCommentUsers(list, arrayList);
            }
        }
    }
}
