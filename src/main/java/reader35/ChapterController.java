/*
 * Tracks which chapter and zero-based page the reader is on, and builds page descriptions for
 * drawing. A neighbouring chapter is looked up by id in the book's layout catalogue, then through
 * the current chapter's previous or next link, and otherwise replaced by a loading placeholder;
 * page counts and page objects come from the book's text cache. navigatePage moves pageIndex and
 * calls turnPage when the move crosses a chapter edge. turnPage swaps currentChapter, then calls
 * saveReadProgress to refresh the neighbour flags, read record and touch history, and finally
 * notifies the pager controller. preparePage fills a PagerInfo for the page a move would show,
 * without changing currentChapter or pageIndex; direction 1 means backward, 2 the current page and
 * 3 forward.
 */
package reader35;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.selmero.reader.dao.ReaderDataManager;
import com.selmero.reader.dao.bean.ReadRecord_Book;
import com.selmero.reader.model.bean.Chapter;
import com.selmero.reader.util.Logger;
import com.selmero.reader.util.ReaderTimeUtils;
import com.raldario.reader.model.bean.PagerInfo;
import com.raldario.reader.model.bean.ReaderInfo;
import com.raldario.reader.model.bean.TouchPosition;
import com.raldario.reader.view.PagerView;
import com.raldario.reader.view.ReaderMenuHelper;

import java.util.ArrayDeque;
import java.util.Vector;

import org.geometerplus.zlibrary.text.view.h0;
import org.geometerplus.zlibrary.text.view.y;

import reader16.BookCache;

import reader17.ChapterSignCache;

import reader18.ChapterCatalogue;

import reader26.BookSignManager;

import reader27.TouchMonitor;

import reader31.PagerController;

import reader39.ReaderPresenter2;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

public final class ChapterController {
    /**
     * Receives applyReaderInfo with the direction after each chapter switch made by turnPage.
     */
    public final PagerController pageListener;
    /**
     * Zero-based page inside currentChapter. Only navigatePage changes it, and preparePage reads
     * it to pick the neighbouring page.
     */
    public int pageIndex;
    /**
     * Starting point for every neighbour lookup; turnPage replaces it when the reader crosses into
     * another chapter.
     */
    public Chapter currentChapter;
    /**
     * May stay null; the catalogue lookups allow that. Every text-cache lookup, however, passes it
     * and its book id to checkNotNull, so both must be set before preparePage or navigatePage
     * reach the cache.
     */
    public  ReaderInfo readerInfo=null;
    /**
     * Set by saveReadProgress from the neighbour ids of the current chapter.
     */
    public boolean hasNextChapter;
    public boolean hasPrevChapter;
    /**
     * Computed in preparePage from the pager controller's pagerInfoPrev, not from the PagerInfo
     * being filled, and cleared by every navigatePage call.
     */
    public boolean isLastPage;
    public boolean isFirstPage;
    public ChapterController(PagerController pagerListener) {
        this.pageListener = pagerListener;
    }
    /**
     * Builds a placeholder chapter with a fixed loading title, used when neither the catalogue nor
     * the chapter links give a neighbour. Its id may be null when the current chapter or its
     * neighbour id is missing. Linking both sides lets a later move step back to the chapter it
     * was made from.
     */
    public static Chapter createLoadingChapter(Chapter previousChapter, String chapterId, Chapter nextChapter) {
        Chapter loadingChapter = new Chapter();
        loadingChapter.setName("正在加载");
        loadingChapter.setId(chapterId);
        loadingChapter.setPrevChapter(previousChapter);
        loadingChapter.setNextChapter(nextChapter);
        return loadingChapter;
    }

    /**
     * Replaces currentChapter with the previous chapter for direction 1 or the next one for
     * direction 3; any other value does nothing. pageIndex is not touched here, so callers such as
     * navigatePage set it afterwards.
     */
    public final void turnPage(int direction) {
        Chapter chapter;
        switch (direction) {
            case 1:
                // 前一页：需要切换到上一个章节
                BookCache bookCache1 = BookCache.getInstance();
                // A missing book cache or a null readerInfo leaves the catalogue null, so the
                // lookup falls straight through to the chapter link.
                ChapterCatalogue catalogue1 = bookCache1 != null
                        ? bookCache1.getLayoutCache(0, readerInfo != null ? readerInfo.getBookId() : null)
                        : null;
                if (catalogue1 != null) {
                    String preId = currentChapter != null ? currentChapter.getPreId() : null;
                    // A null neighbour id is looked up as the empty string rather than passed on
                    // as null.
                    chapter = catalogue1.findChapterStrict(preId == null ? "" : preId);
                } else {
                    chapter = null;
                }
                if (chapter == null) {
                    chapter = currentChapter != null ? currentChapter.getPrevChapter() : null;
                }
                if (chapter == null) {
                    chapter = createLoadingChapter(null, currentChapter != null ? currentChapter.getPreId() : null, currentChapter);
                }
                // Linking the new chapter back to the one being left lets a later forward move
                // reach it through getNextChapter, even without the catalogue.
                chapter.setNextChapter(currentChapter);

                // 切换到这个章节进行绘制
                currentChapter = chapter;
                if (readerInfo != null) {
                    readerInfo.setChapter(chapter); // 设置readerInfo的章节
                }
                // Runs only after currentChapter and readerInfo have changed, so the flags and the
                // read record describe the new chapter.
                saveReadProgress();
                pageListener.applyReaderInfo(direction);
                break;

            case 3:
                // Creates the shared book cache if none exists yet, using double-checked locking
                // on the class, before the catalogue lookup.
                if (BookCache.instance == null) {
                    synchronized (BookCache.class) {
                        if (BookCache.instance == null) {
                            BookCache.instance = new BookCache();
                        }
                    }
                }
                BookCache bookCache = BookCache.instance;
                ChapterCatalogue catalogue = bookCache != null
                        ? bookCache.getLayoutCache(0, readerInfo != null ? readerInfo.getBookId() : null)
                        : null;
                if (catalogue != null) {
                    String nextId = currentChapter != null ? currentChapter.getNextId() : null;
                    chapter = catalogue.findChapterStrict(nextId == null ? "" : nextId);
                } else {
                    chapter = null;
                }
                if (chapter == null) {
                    chapter = currentChapter != null ? currentChapter.getNextChapter() : null;
                }
                if (chapter == null) {
                    chapter = createLoadingChapter(currentChapter, currentChapter != null ? currentChapter.getNextId() : null, null);
                }
                // Mirror of the backward branch: the next chapter is linked back to the chapter
                // being left.
                chapter.setPrevChapter(currentChapter);

                // 切换到这个章节进行绘制
                currentChapter = chapter;
                if (readerInfo != null) {
                    readerInfo.setChapter(chapter); // 设置readerInfo的章节
                }
                saveReadProgress();
                pageListener.applyReaderInfo(direction);
                break;
        }
    }
    // 设置标志位或书签记录等
    public final void saveReadProgress() {
        // A neighbour counts only when its id is non-empty and is neither "0" nor "-1". For
        // example, a next id of "-1" gives hasNextChapter false, a next id of "57" gives true, and
        // a null chapter clears both flags.
        if (currentChapter == null) {
            hasNextChapter = false;
            hasPrevChapter = false;
        } else {
            String nextId = currentChapter.getNextId();
            hasNextChapter = !(TextUtils.isEmpty(nextId) || "0".equals(nextId) || "-1".equals(nextId));
            String preId = currentChapter.getPreId();
            hasPrevChapter = !(TextUtils.isEmpty(preId) || "0".equals(preId) || "-1".equals(preId));
        }

        ReaderMenuHelper readerMenuHelper = ReaderMenuHelper.getInstance();
        // Without a menu helper or its presenter the method returns here, skipping both the read
        // record and the touch history.
        if (readerMenuHelper == null) return;

        ReaderPresenter2 readerPresenter2 = readerMenuHelper.readerPresenter;
        if (readerPresenter2 == null) return;

        BookSignManager bookSignManager = BookSignManager.getInstance();
        if (bookSignManager != null) {
            // This local shadows the field: the record is written from the presenter's reader
            // info, not from this controller's currentChapter.
            Chapter currentChapter = readerPresenter2.getReaderInfo().getChapter();
            if (currentChapter != null && !TextUtils.isEmpty(currentChapter.getId())) {
                String chapterId = currentChapter.getId();
                String chapterName = currentChapter.getName();
                // A missing name or version falls back to a fixed default, so the record is never
                // given null for either.
                if (chapterName == null) {
                    chapterName = "未名";
                }
                String chapterVersion = currentChapter.getVersion();
                if (chapterVersion == null) {
                    chapterVersion = "1.0";
                }

                // If now chapter is not the same as saved chapter, update the record
                if (!Intrinsics.areEqual(bookSignManager.getReadRecord().getChapterId(), chapterId)) {
                    bookSignManager.getReadRecord().setChapterId(chapterId);
                    bookSignManager.getReadRecord().setChapterName(chapterName);
                    bookSignManager.getReadRecord().setChapterVersion(chapterVersion);

                    // Paragraph and element positions restart at zero because the record now
                    // points at a different chapter.
                    bookSignManager.getReadRecord().setParaIndex(0);
                    bookSignManager.getReadRecord().setElemIndex(0);

                    // Lazily create the PagerController instance
                    if (PagerController.instance == null) {
                        synchronized (PagerController.class) {
                            if (PagerController.instance == null) {
                                PagerController.instance = new PagerController();
                            }
                        }
                    }
                    PagerController pager = PagerController.instance;
                    // Progress comes from the pager controller's previous-page info, and is "0"
                    // when the controller or that progress is missing.
                    String targetProgress = "0";
                    if (pager != null) {
                        targetProgress = pager.pagerInfoPrev.getReaderProgress();
                        if (targetProgress == null) {
                            targetProgress = "0";
                        }
                    }

                    bookSignManager.getReadRecord().setProgress(targetProgress);

                    // Update the real progress map
                    String realProgressString = JSONObject.toJSONString(bookSignManager.getReadProgressList());
                    Intrinsics.checkNotNullExpressionValue(realProgressString, "toJSONString(...)");
                    bookSignManager.getReadRecord().setRealProgress(realProgressString);

                    // Save the read record
                    ReaderDataManager.getInstance().updateReadRecord_book(bookSignManager.getReadRecord());
                }

                // Send reading time
                ReaderTimeUtils.getInstance().send();
            }
        }

        // Update touch position history
        PagerController pager = PagerController.getInstance();
        if (pager == null) return;
        PagerInfo targetPagerInfo = pager.pagerInfoPrev;
        if (targetPagerInfo == null) return;
        Chapter targetChapter = targetPagerInfo.getChapter();
        if (targetChapter == null) return;
        String chapterIdTarget = targetChapter.getId();
        if (chapterIdTarget == null) return;
        int targetIndex = targetPagerInfo.getIndex();

        ArrayDeque<TouchPosition> positions = TouchMonitor.positions;

        // If the newest entry already holds this chapter id and page index, nothing is added, so
        // repeated saves on one page leave the history unchanged.
        if (positions.size() > 0) {
            TouchPosition lastPosition = positions.getLast();
            if (Intrinsics.areEqual(lastPosition != null ? lastPosition.getId() : null, chapterIdTarget)) {
                TouchPosition lastPosition2 = positions.getLast();
                if (lastPosition2 != null && lastPosition2.getIndex() == targetIndex) return;
            }
        }

        // TouchMonitor.lastPosition acts as a spare object: it is reused for the new entry when
        // set, and otherwise a new entry is created.
        TouchPosition lastPosition = TouchMonitor.lastPosition;
        TouchPosition link = null;
        if (lastPosition != null) {
            lastPosition.setId(chapterIdTarget);
            lastPosition.setIndex(targetIndex);
            lastPosition.setTime(System.currentTimeMillis());
            link = lastPosition;
        }
        if (link == null) {
            link = new TouchPosition();
            link.setId(chapterIdTarget);
            link.setIndex(targetIndex);
            link.setTime(System.currentTimeMillis());
        }
        TouchPosition linkInstance = link;
        Intrinsics.checkNotNull(linkInstance);
        
        // The deque is capped at 30. When it already holds 30 entries, the oldest is removed and
        // kept as the next spare, so the size stays at 30. With fewer entries the spare is
        // cleared; for example, 12 entries become 13 and the spare becomes null.
        TouchMonitor.lastPosition = positions.size() == 30 ? positions.pollFirst() : null;
        positions.addLast(linkInstance);
    }
    /**
     * Fills pagerInfo with the page that a move in the given direction would show. State stays -1
     * when the chosen chapter's text is cached and becomes 1 when it is not. num and index keep
     * their defaults of 1 and 0 when no text is found.
     */
    public final void preparePage(int direction, PagerInfo pagerInfo, PagerView pagerView) {
        Intrinsics.checkNotNullParameter(pagerInfo, "pagerInfo");
        pagerInfo.reset();
        Chapter chapter =currentChapter;

        int state = -1;
        int num = 1;
        int index = 0;
        y zlPage = null;

        switch (direction) {
            case 1:
                // At page 0 the previous page belongs to the previous chapter, found with the same
                // fallback chain as turnPage, and that chapter's last page is chosen. For example,
                // a chapter of 8 pages gives num 8 and index 7.
                if (pageIndex <= 0) {
                    // 前一张：需要加载上一个章节
                    BookCache bookCache1 = BookCache.getInstance();
                    ChapterCatalogue catalogue = bookCache1 != null
                            ? bookCache1.getLayoutCache(0, readerInfo != null ? readerInfo.getBookId() : null)
                            : null;
                    if (catalogue != null) {
                        String preId = currentChapter != null ? currentChapter.getPreId() : null;
                        chapter = catalogue.findChapterStrict(preId == null ? "" : preId);
                    } else {
                        chapter = null;
                    }
                    if (chapter == null) {
                        chapter = currentChapter != null ? currentChapter.getPrevChapter() : null;
                    }
                    if (chapter == null) {
                        chapter = createLoadingChapter(null, currentChapter != null ? currentChapter.getPreId() : null, currentChapter);
                    }
                    BookCache bookCache2 = BookCache.getInstance();
                    ChapterSignCache textCache;
                    if (bookCache2 != null) {
                        // checkNotNull throws a NullPointerException when readerInfo, its book id
                        // or the resulting text cache is null, so each must exist on every path
                        // that reaches the cache.
                        Intrinsics.checkNotNull(readerInfo);
                        String bookId = readerInfo.getBookId();
                        Intrinsics.checkNotNull(bookId);
                        textCache = bookCache2.getTextCache(0, bookId);
                    } else {
                        textCache = null;
                    }
                    Intrinsics.checkNotNull(textCache);
                    h0 plainTextSplitter = textCache.getChapterCache(chapter);
                    if (plainTextSplitter != null) {
                        num = plainTextSplitter.T();
                        index = num - 1;
                        Vector zlTextPages = plainTextSplitter.o;
                        if (zlTextPages != null) {
                            // getOrNull returns null for an index outside the page list, so zlPage
                            // stays null instead of an exception being thrown.
                            zlPage = (y) CollectionsKt.getOrNull(zlTextPages, index);
                        }
                    } else {
                        // 当前没有找到加载的章节
                        Logger.I("绘制bitmap","前：没找到章节=");
                        state = 1;
                    }
                } else {
                    // 当前章节还有前一页
                    if (chapter != null) {
                        BookCache bookCache1 = BookCache.getInstance();
                        ChapterSignCache textCache;
                        if (bookCache1 != null) {
                            Intrinsics.checkNotNull(readerInfo);
                            String bookId = readerInfo.getBookId();
                            Intrinsics.checkNotNull(bookId);
                            textCache = bookCache1.getTextCache(0, bookId);
                        } else {
                            textCache = null;
                        }
                        Intrinsics.checkNotNull(textCache);
                        h0 plainTextSplitter = textCache.getChapterCache(chapter);
                        if (plainTextSplitter != null) {
                            num = plainTextSplitter.T();
                            // Stays inside the current chapter: from pageIndex 3 the previous page
                            // is index 2.
                            index = pageIndex-1;
                            Vector zlTextPages = plainTextSplitter.o;
                            if (zlTextPages != null) {
                                zlPage = (y) CollectionsKt.getOrNull(zlTextPages, index);
                            }
                        } else {
                            state = 1;
                        }
                    } else {
                        state = 1;
                    }
                }
                break;
            case 2:
                // Direction 2 describes the current page itself, at pageIndex in currentChapter.
                index = pageIndex;
                if (chapter != null) {
                    BookCache bookCache1 = BookCache.getInstance();
                    ChapterSignCache cacheManager;
                    if (bookCache1 != null) {
                        Intrinsics.checkNotNull(readerInfo);
                        String bookId = readerInfo.getBookId();
                        Intrinsics.checkNotNull(bookId);
                        cacheManager = bookCache1.getTextCache(0, bookId);
                    } else {
                        cacheManager = null;
                    }
                    Intrinsics.checkNotNull(cacheManager);
                    h0 plainTextSplitter = cacheManager.getChapterCache(chapter);
                    if (plainTextSplitter != null) {
                        num = plainTextSplitter.T();
                        Vector zlTextPages = plainTextSplitter.o;
                        if (zlTextPages != null) {
                            zlPage = (y) CollectionsKt.getOrNull(zlTextPages, index);
                        }
                    } else {
                        state = 1;
                    }
                } else {
                    state = 1;
                }
                break;

            case 3:
                Log.e("章节判断","开始判断下一张=当前章节是="+(chapter != null ? chapter.getName() : null));
                // The next page is first assumed to be in the current chapter at pageIndex + 1.
                // The check below may replace it with the next chapter's first page.
                if (chapter != null) {
                    BookCache bookCache1 = BookCache.getInstance();
                    ChapterSignCache textCache;
                    if (bookCache1 != null) {
                        Intrinsics.checkNotNull(readerInfo);
                        String bookId = readerInfo.getBookId();
                        Intrinsics.checkNotNull(bookId);
                        textCache = bookCache1.getTextCache(0, bookId);
                    } else {
                        textCache = null;
                    }
                    Intrinsics.checkNotNull(textCache);
                    h0 plainTextSplitter = textCache.getChapterCache(chapter);
                    if (plainTextSplitter != null) {
                        num = plainTextSplitter.T();
                        index = pageIndex+1;
                        Vector zlTextPages = plainTextSplitter.o;
                        if (zlTextPages != null) {
                            zlPage = (y) CollectionsKt.getOrNull(zlTextPages, index);
                        }
                    } else {
                        state = 1;
                    }
                } else {
                    state = 1;
                }
                Log.e("章节判断","开始判断下一张=当前章节是="+(chapter != null ? chapter.getName() : null)+",num="+num+",po="+pageIndex);
                // Uses num from the current chapter, or the default 1 when that chapter's text was
                // not cached, so a missing cache always moves on to the next chapter. For example,
                // num 5 with pageIndex 4 satisfies 4 >= 4 and selects the next chapter's page 0,
                // while pageIndex 2 keeps index 3.
                if (pageIndex >= num - 1) {
                    // 当前章节已到最后一页，需要加载下一个章节
                    BookCache bookCache1 = BookCache.getInstance();
                    ChapterCatalogue catalogue = bookCache1 != null
                            ? bookCache1.getLayoutCache(0, readerInfo != null ? readerInfo.getBookId() : null)
                            : null;
                    if (catalogue != null) {
                        String nextId = currentChapter != null ? currentChapter.getNextId() : null;
                        chapter = catalogue.findChapterStrict(nextId == null ? "" : nextId);
                    } else {
                        chapter = null;
                    }
                    if (chapter == null) {
                        chapter = currentChapter != null ? currentChapter.getNextChapter() : null;
                    }
                    if (chapter == null) {
                        chapter = createLoadingChapter(currentChapter, currentChapter != null ? currentChapter.getNextId() : null, null);
                    }
                    BookCache bookCache2 = BookCache.getInstance();
                    ChapterSignCache textCache;
                    if (bookCache2 != null) {
                        Intrinsics.checkNotNull(readerInfo);
                        String bookId = readerInfo.getBookId();
                        Intrinsics.checkNotNull(bookId);
                        textCache = bookCache2.getTextCache(0, bookId);
                    } else {
                        textCache = null;
                    }
                    Intrinsics.checkNotNull(textCache);
                    h0 plainTextSplitter = textCache.getChapterCache(chapter);
                    if (plainTextSplitter != null) {
                        num = plainTextSplitter.T();
                        Vector zlTextPages = plainTextSplitter.o;
                        zlPage = zlTextPages != null ? (y) CollectionsKt.getOrNull(zlTextPages, 0) : null;
                        index = 0;
                        // State is reset because the current-chapter lookup above may already have
                        // set it to 1.
                        state = -1;
                    } else {
                        // 当前没有找到加载的章节
                        Logger.I("绘制bitmap","后：没找到章节=");
                        state = 1;
                    }
                }
                break;
            default:
                break;
        }

        // 设置加载的章节
        pagerInfo.setPager_state(state);
        // This may be a neighbour or a placeholder chosen above rather than currentChapter.
        pagerInfo.setChapter(chapter);
        pagerInfo.setNum(num);
        pagerInfo.setIndex(index);//第几页
        pagerInfo.setDirection(direction);
        pagerInfo.setZlTextPage(zlPage);  // 直接用 zlPage 或 null
        // The word count falls back to 0 when readerInfo is null.
        pagerInfo.setWordCount_book(readerInfo != null ? readerInfo.getWordCount() : 0);
        pagerInfo.setPagerView(pagerView);

        PagerController pager = null;
        // 确保PagerController单例已创建

        if (PagerController.instance == null) {
            synchronized (PagerController.class) {
                if (PagerController.instance == null) {
                    PagerController.instance = new PagerController();
                }
            }
        }
        pager = PagerController.instance;
        if (pager != null) {
            PagerInfo pagerTargetInfo = pager.pagerInfoPrev;
            if (pagerTargetInfo != null) {
                // 设置是否是第一页,最后一页
                isFirstPage = pagerTargetInfo.getIndex() == 0; // 第一页
                // For example, a pagerInfoPrev with num 6 and index 5 sets isLastPage, index 0
                // sets isFirstPage, and num 1 with index 0 sets both.
                isLastPage = pagerTargetInfo.getIndex() == pagerTargetInfo.getNum() - 1; // 最后一页
            }
        }
        String finalPostfix = "toChapterIndex那一页="+pagerInfo.getDirection()+",章节id="+ (chapter != null ? chapter.getId() : null)+
                ",章节name="+(chapter != null ? chapter.getName() : null) +
                ",状态="+ pagerInfo.getPager_state()+","+pagerInfo.getIndex();
        Logger.I("绘制",finalPostfix);
    }

    /**
     * Moves pageIndex one page back for direction 1 or one page forward for direction 3, calling
     * turnPage when the move crosses a chapter edge. Any other direction only clears the
     * first-page and last-page flags.
     */
    public final void navigatePage(int direction) {
        switch (direction) {
            case 1:  // 向前翻页
                if (pageIndex <= 0) {
                    // 如果当前页索引小于等于0，需要切换到前一章节
                    turnPage(direction);
                    // turnPage has already replaced currentChapter, so the page count read here
                    // belongs to the previous chapter and pageIndex lands on its last page. With
                    // no cached text it falls back to page 0.
                    BookCache bookCache = BookCache.getInstance();
                    ChapterSignCache textCache;
                    if (bookCache != null) {
                        Intrinsics.checkNotNull(readerInfo);
                        String bookId = readerInfo.getBookId();
                        Intrinsics.checkNotNull(bookId);
                        textCache = bookCache.getTextCache(0, bookId);
                    } else {
                        textCache = null;
                    }
                    Intrinsics.checkNotNull(textCache);
                    Intrinsics.checkNotNull(currentChapter);
                    h0 chapterTextSplitter = textCache.getChapterCache(currentChapter);
                    if (chapterTextSplitter != null) {
                        pageIndex = chapterTextSplitter.T() - 1;
                    } else {
                        pageIndex = 0;
                    }
                } else {
                    // 否则，继续当前章节的前一页
                    pageIndex--;
                }
                break;
            case 3:
                // Creates the shared book cache if none exists yet, using double-checked locking
                // on the class.
                if (BookCache.instance == null) {
                    synchronized (BookCache.class) {
                        if (BookCache.instance == null) {
                            BookCache.instance = new BookCache();
                        }
                    }
                }
                BookCache instance = BookCache.instance;
                ChapterSignCache nextTextCache = null;
                if (instance != null) {
                    Intrinsics.checkNotNull(readerInfo);
                    String bookId = readerInfo.getBookId();
                    Intrinsics.checkNotNull(bookId);
                    nextTextCache = instance.getTextCache(0, bookId);
                }
                Intrinsics.checkNotNull(nextTextCache);
                // checkNotNull requires currentChapter to be set before a forward move.
                Intrinsics.checkNotNull(currentChapter);
                h0 chapterCache = nextTextCache.getChapterCache(currentChapter);

                if (chapterCache != null) {
                    // The page count here belongs to the chapter being left. For example, a 5-page
                    // chapter at pageIndex 4 turns to the next chapter at page 0, while pageIndex
                    // 1 moves to 2.
                    if (pageIndex >= chapterCache.T() - 1) {
                        // 如果当前页已经是章节最后一页，切换到下一章节
                        turnPage(direction);
                        pageIndex = 0;
                    } else {
                        // 否则，继续当前章节的下一页
                        pageIndex++;
                    }
                } else {
                    // 如果找不到章节缓存，切换到默认页并且切换章节
                    pageIndex = 0;
                    turnPage(direction);
                }
                break;
        }
        // 重置页面状态
        isFirstPage = false;
        isLastPage = false;
    }
}
