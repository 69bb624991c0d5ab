/*
 * Brings a chapter's notes into line with the server before the chapter content is loaded. handle
 * skips the note request for epub books from source 3, when the sign feature is off, for pdf books
 * and for originType 1. Otherwise it calls clearChapter on the SignStore, posts a paged note query
 * and registers a NoteFetchListener. Each path through handle ends with fetchFromNetwork. The
 * listener applies the reply type by type: scribes are type 1, labels 2 and marks 3. A non-empty
 * server list is merged into the book's SignCache and the SignStore; an empty or missing one wipes
 * that type locally through clearSigns.
 */
package reader20;

import com.alibaba.fastjson.JSONObject;
import com.selmero.reader.dao.bean.Chapter_Sign;
import com.selmero.reader.dao.bean.Chapter_Sign_Comment;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.model.CacheMode;
import com.selmero.reader.model.bean.Chapter;
import com.selmero.reader.model.bean.Model_note;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.model.bean.PageParams;
import com.selmero.reader.model.bean.SignList;
import com.selmero.reader.util.Logger;
import com.raldario.reader.fetcher.ChapterNoteFetcher;
import com.raldario.reader.model.bean.ChapterRequestInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import reader15.BookCache;
import reader16.SignCache;
import reader19.ChapterChain;
import reader19.ChapterHandler;
import reader24.ReaderOptions;
import reader25.SignStore;

public final class NoteSyncHandler implements ChapterHandler {

    @Override
    public void handle(ChapterRequestInfo info, ChapterChain handleChain) {
        Logger.I("章节", "chapterContent===请求笔记划线==" + info.getChapterId());
        // The three checks below skip the note request and go straight to content fetching: epub
        // from source 3, sign feature off or pdf, and originType 1.
        if ("epub".equals(info.getBookType()) && info.getBookSource() == 3) {
            handleChain.fetchFromNetwork(info);
            return;
        }
        if (!ReaderOptions.features.getConfig().getSign() || "pdf".equals(info.getBookType())) {
            handleChain.fetchFromNetwork(info);
            return;
        }
        if (info.getOriginType() == 1) {
            handleChain.fetchFromNetwork(info);
            return;
        }
        // clearChapter runs here before the request; the listener calls it again after all three
        // types are merged.
        SignStore store = SignStore.Companion.getInstance();
        if (store != null) {
            store.clearChapter(info.getChapter());
        }
        Fetcher.Build builder = new Fetcher.Build();
        PageParams<Model_note> pagerParam = new PageParams<>();
        // Page 1 with size 1000, so this single request covers at most 1000 notes of the chapter.
        pagerParam.setCurrent(1L);
        pagerParam.setSize(1000L);
        pagerParam.setModel(new Model_note());
        // With sharing allowed, type 3 is requested as well. If the reply carries no type 3 items,
        // the listener clears local type 3 records and their comments.
        if (ReaderOptions.features.isShareAllowed()) {
            pagerParam.getModel().setType(new int[]{1, 2, 3});
        } else {
            pagerParam.getModel().setType(new int[]{1, 2});
        }
        pagerParam.getModel().setBookId(info.getBookId());
        pagerParam.getModel().setBookVersion(info.getBookVersion());
        pagerParam.getModel().setChapterId(info.getChapterId());
        Chapter chapter = info.getChapter();
        String chapterVersion;
        // The assignment inside the condition runs only when the chapter exists. Example: no
        // chapter gives "0", a chapter with version "5" sends "5", and one with a null version
        // sends "0".
        if (chapter == null || (chapterVersion = chapter.getVersion()) == null) {
            chapterVersion = "0";
        }
        pagerParam.getModel().setChapterVersion(chapterVersion);
        // Network only, with the model serialised by fastjson into a single "params" field and a
        // JSON Content-Type header.
        builder.setCacheType(CacheMode.NET_ONLY);
        builder.setPostParamsType(0);
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("params", JSONObject.toJSONString(pagerParam));
        builder.setParams(params);
        Map<String, Object> headParams = new LinkedHashMap<>();
        headParams.put("Content-Type", "application/json");
        builder.setHeadParams(headParams);
        builder.setOnFetchListener(new NoteFetchListener(info, handleChain, this));
        ((ChapterNoteFetcher) builder.build(ChapterNoteFetcher.class)).fetch();

        // Runs right after fetch() returns and does not wait for the listener; onSignsSynced is
        // reported separately by the listener.
        handleChain.fetchFromNetwork(info);
    }

    /**
     * Merges server labels (type 2) into local storage. Server items equal to stored flag -1
     * records are dropped, all flag 0 labels are deleted, and the rest is cached and saved.
     * Example: server [A, B, C] with flag -1 records [B] leaves finalList [A, C].
     */
    private void syncLabels(Chapter chapter, List<? extends Chapter_Sign> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // finalList 为需要添加下去的label集合
        List<Chapter_Sign> finalList = new ArrayList<>();
        finalList.addAll(list);
        SignStore store = SignStore.Companion.getInstance();
        if (store != null) {
            List<Chapter_Sign> records = store.getSignsByType(chapter, 2, (byte) -1);
            if (records != null) {
                // removeAll matches by Chapter_Sign.equals, so how that class defines equality
                // decides which server items count as already present.
                finalList.removeAll(records);
            }
        }
        // 筛选本地需要删除的
        SignStore localStore = SignStore.Companion.getInstance();
        if (localStore != null) {
            List<Chapter_Sign> localSigns = localStore.getSignsByType(chapter, 2, (byte) 0);
            if (localSigns != null) {
                for (Chapter_Sign sign : localSigns) {
                    SignStore current = SignStore.Companion.getInstance();
                    if (current != null) {
                        current.removeSign(sign);
                    }
                }
            }
        }
        // When every server item was already present, nothing is cached or saved, but the flag 0
        // labels removed above stay removed.
        if (finalList.size() == 0) {
            return;
        }
        BookCache bookCache = BookCache.Companion.getInstance();
        if (bookCache != null) {
            String bookId = chapter.getBookId();
            Objects.requireNonNull(bookId);
            // The book is looked up by id alone here, unlike LocalChapterHandler, which also
            // passes the request's origin type.
            SignCache book = BookCache.getBook$default(bookCache, bookId, 0, 2, null);
            if (book != null) {
                // The first item's chapter id keys the whole list in the cache, so every item is
                // filed under that one chapter.
                book.putSigns(2, finalList.get(0).getChapterId(), finalList);
            }
        }
        SignStore saveStore = SignStore.Companion.getInstance();
        if (saveStore != null) {
            // Saves only the filtered finalList.
            saveStore.saveSigns(finalList);
        }
    }

    /**
     * 清除签名数据
     */
    private void clearSigns(Chapter chapter, int type) {
        // Deletes every stored sign of the given type for the chapter under flags 0, -1 and 2; for
        // type 3 it also deletes all of the chapter's comments. The listener calls this when the
        // server reply has no items of that type, so local records of that type do not survive an
        // empty server answer.
        SignStore store = SignStore.Companion.getInstance();
        if (store != null) {
            List<Chapter_Sign> signs = store.getSignsByType(chapter, type, (byte) 0);
            if (signs != null) {
                for (Chapter_Sign sign : signs) {
                    SignStore current = SignStore.Companion.getInstance();
                    if (current != null) {
                        current.removeSign(sign);
                    }
                }
            }
        }
        SignStore deletedStore = SignStore.Companion.getInstance();
        if (deletedStore != null) {
            List<Chapter_Sign> signs = deletedStore.getSignsByType(chapter, type, (byte) -1);
            if (signs != null) {
                for (Chapter_Sign sign : signs) {
                    SignStore current = SignStore.Companion.getInstance();
                    if (current != null) {
                        current.removeSign(sign);
                    }
                }
            }
        }
        SignStore otherStore = SignStore.Companion.getInstance();
        if (otherStore != null) {
            List<Chapter_Sign> signs = otherStore.getSignsByType(chapter, type, (byte) 2);
            if (signs != null) {
                for (Chapter_Sign sign : signs) {
                    SignStore current = SignStore.Companion.getInstance();
                    if (current != null) {
                        current.removeSign(sign);
                    }
                }
            }
        }
        // Comments are removed only when clearing type 3, the type the listener uses for marks;
        // clearing scribes or labels leaves comments in place.
        if (type == 3) {
            SignStore commentStore = SignStore.Companion.getInstance();
            if (commentStore != null) {
                List<Chapter_Sign_Comment> comments = commentStore.getCommentsByChapter(chapter);
                if (comments != null) {
                    for (Chapter_Sign_Comment comment : comments) {
                        SignStore current = SignStore.Companion.getInstance();
                        if (current != null) {
                            current.removeComment(comment);
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs the same merge as syncLabels for type 3 marks. In addition, each deleted flag 0 mark
     * also loses the comments stored under its note id.
     */
    private void syncMarks(Chapter chapter, List<? extends Chapter_Sign> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        List<Chapter_Sign> finalList = new ArrayList<>();
        finalList.addAll(list);
        // 筛选添加的
        SignStore store = SignStore.Companion.getInstance();
        if (store != null) {
            List<Chapter_Sign> records = store.getSignsByType(chapter, 3, (byte) -1);
            if (records != null) {
                // Example: server marks [M1, M2] with a flag -1 record equal to M1 leaves only M2
                // to be cached and saved.
                finalList.removeAll(records);
            }
        }
        // 筛选本地需要删除的
        SignStore localStore = SignStore.Companion.getInstance();
        if (localStore != null) {
            List<Chapter_Sign> localSigns = localStore.getSignsByType(chapter, 3, (byte) 0);
            if (localSigns != null) {
                for (Chapter_Sign sign : localSigns) {
                    SignStore current = SignStore.Companion.getInstance();
                    if (current != null) {
                        current.removeSign(sign);
                    }
                    SignStore commentStore = SignStore.Companion.getInstance();
                    if (commentStore != null) {
                        // Comments are looked up by the sign's note id rather than by chapter, so
                        // only the comments of the mark being removed are deleted.
                        List<Chapter_Sign_Comment> comments = commentStore.getCommentsByNoteId(sign.getNoteId());
                        if (comments != null) {
                            for (Chapter_Sign_Comment comment : comments) {
                                SignStore commentOwner = SignStore.Companion.getInstance();
                                if (commentOwner != null) {
                                    commentOwner.removeComment(comment);
                                }
                            }
                        }
                    }
                }
            }
        }

        // An empty finalList stops here, after the local deletions above have already happened.
        if (finalList.size() == 0) {
            return;
        }

        BookCache bookCache = BookCache.Companion.getInstance();
        if (bookCache != null) {
            String bookId = chapter.getBookId();
            Objects.requireNonNull(bookId);
            SignCache book = BookCache.getBook$default(bookCache, bookId, 0, 2, null);
            if (book != null) {
                // Cached under type 3 with the first mark's chapter id, the same keying rule as
                // for labels.
                book.putSigns(3, finalList.get(0).getChapterId(), finalList);
            }
        }

        SignStore saveStore = SignStore.Companion.getInstance();
        if (saveStore != null) {
            saveStore.saveSigns(finalList);
        }
    }

    /**
     * Runs the same merge as syncLabels for type 1 scribes. Server items matching flag -1 records
     * are dropped, flag 0 scribes are deleted, and the rest is cached and saved.
     */
    private void syncScribes(Chapter chapter, List<? extends Chapter_Sign> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // finalList 为需要添加下去的scribe集合
        List<Chapter_Sign> finalList = new ArrayList<>();
        finalList.addAll(list);
        SignStore store = SignStore.Companion.getInstance();
        if (store != null) {
            List<Chapter_Sign> records = store.getSignsByType(chapter, 1, (byte) -1);
            if (records != null) {
                // Only server scribes with no equal flag -1 record stay in finalList to be added.
                finalList.removeAll(records);
            }
        }
        // 筛选本地需要删除的
        SignStore localStore = SignStore.Companion.getInstance();
        if (localStore != null) {
            List<Chapter_Sign> localSigns = localStore.getSignsByType(chapter, 1, (byte) 0);
            if (localSigns != null) {
                for (Chapter_Sign sign : localSigns) {
                    SignStore current = SignStore.Companion.getInstance();
                    if (current != null) {
                        current.removeSign(sign);
                    }
                }
            }
        }

        if (finalList.size() == 0) {
            return;
        }

        BookCache bookCache = BookCache.Companion.getInstance();
        if (bookCache != null) {
            // Throws NullPointerException for a null chapter before the lookup; the listener
            // passes only non-null chapters, so this holds there.
            Objects.requireNonNull(chapter);
            String bookId = chapter.getBookId();
            Objects.requireNonNull(bookId);
            SignCache book = BookCache.getBook$default(bookCache, bookId, 0, 2, null);
            if (book != null) {
                // The whole scribe list is cached under the first item's chapter id.
                book.putSigns(1, finalList.get(0).getChapterId(), finalList);
            }
        }
        SignStore saveStore = SignStore.Companion.getInstance();
        if (saveStore != null) {
            // Saves the filtered list only, so scribes already held as flag -1 records are not
            // saved twice.
            saveStore.saveSigns(finalList);
        }
    }

    /**
     * Receives the note query reply and applies it to the chapter held in the request. It keeps
     * the request, the chain to notify and the handler whose private merge and clear methods it
     * calls.
     */
    public static final class NoteFetchListener extends Fetcher.OnFetchFinishListener<NetInfo<SignList<Chapter_Sign>>> {
        final ChapterRequestInfo info;
        final ChapterChain handleChain;
        final NoteSyncHandler syncHandler;

        NoteFetchListener(ChapterRequestInfo info, ChapterChain handleChain, NoteSyncHandler syncHandler) {
            super();
            this.info = info;
            this.handleChain = handleChain;
            this.syncHandler = syncHandler;
        }

        @Override
        public void showView(NetInfo<SignList<Chapter_Sign>> data, boolean isFromCache) {
            // A reply whose data is null is ignored: nothing is merged or cleared, clearChapter is
            // not called and onSignsSynced is not sent.
            SignList<Chapter_Sign> signList = data.getData();
            if (signList != null) {
                // The chapter is read from the request afresh for each type. Types are handled in
                // the order scribes, marks, labels, and a type is skipped only when the request
                // has no chapter.
                Chapter scribeChapter = info.getChapter();
                if (scribeChapter != null) {
                    if (signList.getScribe() != null && !signList.getScribe().isEmpty()) {
                        syncHandler.syncScribes(scribeChapter, signList.getScribe());
                    } else {
                        syncHandler.clearSigns(scribeChapter, 1);
                    }
                }
                Chapter markChapter = info.getChapter();
                if (markChapter != null) {
                    if (signList.getMark() != null && !signList.getMark().isEmpty()) {
                        syncHandler.syncMarks(markChapter, signList.getMark());
                    } else {
                        syncHandler.clearSigns(markChapter, 3);
                    }
                }
                Chapter labelChapter = info.getChapter();
                if (labelChapter != null) {
                    if (signList.getLabel() != null && !signList.getLabel().isEmpty()) {
                        syncHandler.syncLabels(labelChapter, signList.getLabel());
                    } else {
                        syncHandler.clearSigns(labelChapter, 2);
                    }
                }
                // Runs after all three types are merged or cleared, matching the clearChapter call
                // made in handle before the request.
                SignStore store = SignStore.Companion.getInstance();
                if (store != null) {
                    store.clearChapter(info.getChapter());
                }
                // onSignsSynced is sent only for a request marked as the end; other requests
                // finish the merge without a chain callback.
                if (info.isEnd()) {
                    handleChain.onSignsSynced(info);
                }
            }
        }
    }
}
