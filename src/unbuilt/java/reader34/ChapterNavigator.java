/*
 * Keeps the reader's position as a current chapter plus a zero-based page index, and from it fills
 * PagerInfo objects for the previous (direction 1), current (2) and next (3) page slots. openBook
 * must run first: it sets readerInfo, which most paths pass to checkNotNull before they reach the
 * per-book sign cache. turnPage moves the index and, at a chapter edge, calls switchChapter.
 * switchChapter resolves the neighbour by trying the catalogue, then the chapter's own link, then
 * a placeholder. It then recomputes the next/previous flags and notifies the PagerController.
 * getPagerState reads those flags plus the first/last flags that updatePagerState refreshes after
 * each fill.
 */
package reader34;

import android.util.Log;

import com.selmero.reader.model.bean.Chapter;
import com.selmero.reader.util.Logger;
import com.raldario.reader.model.bean.PagerInfo;
import com.raldario.reader.model.bean.ReaderCursor;
import com.raldario.reader.model.bean.ReaderInfo;
import com.raldario.reader.view.PagerView;

import java.util.List;

import org.geometerplus.zlibrary.text.view.c0;
import org.geometerplus.zlibrary.text.view.n0;

import reader15.BookCache;
import reader16.SignCache;
import reader17.CatalogueManager;
import reader30.PagerController;
import reader40.InvalidValueChecker;
import reader41.ReaderHost;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * 章节跳转、章节内容拼页，该类负责查询前后页的章节，章节未找到时使用“正在加载”的占位章节
 */
public final class ChapterNavigator {
    /**
     * Null until openBook. Paths that call checkNotNull on it, or on its book id, throw
     * NullPointerException before that.
     */
    private ReaderInfo readerInfo;
    /**
     * Receives notifyPagerChanged with the turn direction each time switchChapter replaces the
     * current chapter.
     */
    private final PagerController pagerManager;

    /**
     * Chapter that pageIndex points into; switchChapter may replace it with a loading placeholder.
     */
    private Chapter currentChapter;

    /**
     * Zero-based position inside currentChapter, taken from the reader cursor on open and moved
     * only by turnPage.
     */
    private int pageIndex;

    /**
     * True when the current chapter's next id is neither blank nor default, as judged by
     * InvalidValueChecker in updateChapterFlags.
     */
    private boolean hasNextChapter;

    /**
     * Same test as hasNextChapter, applied to the previous id.
     */
    private boolean hasPrevChapter;

    /**
     * Set by updatePagerState from the controller's slot-2 pager; cleared by openBook and after
     * every turnPage.
     */
    private boolean isLastPage;

    private boolean isFirstPage;

    public ChapterNavigator(PagerController pagerController) {
        Intrinsics.checkNotNullParameter(pagerController, "pagerManager");
        this.pagerManager = pagerController;
    }

    /**
     * Direction 1 moves to the previous chapter and 3 to the next. Any other value returns at
     * once, without touching the flags or notifying the controller. In both directions the
     * neighbour is taken from the book's catalogue by id, then from the current chapter's own
     * link, and last from a placeholder carrying the neighbour id.
     */
    private final void switchChapter(int direction) {
        if (direction != 1) {
            if (direction != 3) {
                return;
            }
            Chapter chapter = null;
            BookCache instance = BookCache.companion.getInstance();
            CatalogueManager catalogueManager = null;
            if (instance != null) {
                ReaderInfo info = this.readerInfo;
                catalogueManager = BookCache.getCatalogue(instance, info != null ? info.getBookId() : null, 0, 2, null);
            }
            if (catalogueManager != null) {
                Chapter current = this.currentChapter;
                String nextId = current != null ? current.getNextId() : null;
                chapter = catalogueManager.getChapterById(nextId != null ? nextId : "");
            }
            if (chapter == null) {
                Chapter current = this.currentChapter;
                chapter = current != null ? current.getNextChapter() : null;
            }
            if (chapter == null) {
                Chapter current = this.currentChapter;
                chapter = createLoadingChapter(current, current != null ? current.getNextId() : null, null);
            }
            // Linking back to the old chapter lets a later move in direction 1 fall back to
            // getPrevChapter when the catalogue lookup misses.
            chapter.setPrevChapter(this.currentChapter);
            this.currentChapter = chapter;
            ReaderInfo info = this.readerInfo;
            if (info != null) {
                info.setChapter(chapter);
            }
        } else {
            BookCache instance = BookCache.companion.getInstance();
            CatalogueManager catalogueManager = null;
            if (instance != null) {
                ReaderInfo info = this.readerInfo;
                catalogueManager = BookCache.getCatalogue(instance, info != null ? info.getBookId() : null, 0, 2, null);
            }
            Chapter chapterById = null;
            if (catalogueManager != null) {
                Chapter current = this.currentChapter;
                String preId = current != null ? current.getPreId() : null;
                chapterById = catalogueManager.getChapterById(preId != null ? preId : "");
            }
            if (chapterById == null) {
                Chapter current = this.currentChapter;
                chapterById = current != null ? current.getPrevChapter() : null;
            }
            if (chapterById == null) {
                Chapter current = this.currentChapter;
                chapterById = createLoadingChapter(null, current != null ? current.getPreId() : null, this.currentChapter);
            }
            // Mirror of the back-link in the next branch, so a later move in direction 3 can fall
            // back to getNextChapter.
            chapterById.setNextChapter(this.currentChapter);
            this.currentChapter = chapterById;
            ReaderInfo info = this.readerInfo;
            if (info != null) {
                info.setChapter(chapterById);
            }
        }
        // Flags are recomputed for the new chapter before the controller is told about the change
        // with the same direction.
        updateChapterFlags();

        PagerController pagerController = this.pagerManager;
        pagerController.notifyPagerChanged(direction);
    }

    /**
     * A null chapter clears both flags. The host is refreshed only when a ReaderHost instance
     * exists.
     */
    private final void updateChapterFlags() {
        Chapter chapter = this.currentChapter;
        InvalidValueChecker checker = InvalidValueChecker.INSTANCE;
        boolean hasPrev = false;
        this.hasNextChapter = chapter == null ? false : !checker.isBlankOrDefault(chapter.getNextId());
        if (chapter != null) {
            hasPrev = !checker.isBlankOrDefault(chapter.getPreId());
        }
        this.hasPrevChapter = hasPrev;
        ReaderHost host = ReaderHost.companion.getInstance();
        if (host != null) {
            host.refresh();
        }
    }

    /**
     * Reads slot 2 from the PagerController singleton rather than the pagerManager field. With num
     * 5, index 0 sets first and index 4 sets last. When there is no controller or pager, the
     * previous flag values stay.
     */
    private final void updatePagerState() {
        PagerController pagerController = PagerController.companion.getInstance();
        PagerInfo pager = pagerController == null ? null : pagerController.getPager(2);
        if (pager == null) {
            return;
        }
        this.isFirstPage = pager.getIndex() == 0;
        this.isLastPage = pager.getIndex() == pager.getNum() - 1;
    }

    /**
     * Builds a stand-alone chapter with fixed loading text as its name. The id may be null, and
     * either neighbour link may be null.
     */
    public final Chapter createLoadingChapter(Chapter prevChapter, String id, Chapter nextChapter) {
        Chapter loadingChapter = new Chapter();
        loadingChapter.setName("正在加载");
        loadingChapter.setId(id);
        loadingChapter.setPrevChapter(prevChapter);
        loadingChapter.setNextChapter(nextChapter);
        return loadingChapter;
    }

    /**
     * Codes by direction. For next (3): with no next chapter, 1 when pageIndex is on the entry's
     * final position or no entry exists; with a next chapter, 2 if isLastPage, else 0. For
     * previous (1): with no previous chapter, 1 at pageIndex 0; with one, 3 if isFirstPage, else
     * 0. Any other direction gives 0. Example: no next chapter and A0() returning 10 gives 1 at
     * pageIndex 9 and 0 at pageIndex 8.
     */
    public final byte getPagerState(int direction) {
        if (direction != 1) {
            if (direction != 3) {
                return (byte) 0;
            }

            if (!this.hasNextChapter) {
                Chapter chapter = this.currentChapter;

                if (chapter != null) {
                    BookCache instance = BookCache.companion.getInstance();
                    SignCache signCache = null;
                    if (instance != null) {
                        ReaderInfo info = this.readerInfo;
                        Intrinsics.checkNotNull(info);
                        String bookId = info.getBookId();
                        Intrinsics.checkNotNull(bookId);
                        signCache = BookCache.getSignCache(instance, bookId, 0, 2, null);
                    }
                    // Throws NullPointerException when BookCache has no instance, since signCache
                    // is then still null.
                    Intrinsics.checkNotNull(signCache);
                    n0 chapterEntry = signCache.getChapterEntry(chapter);
                    if (chapterEntry != null) {
                        if (this.pageIndex == chapterEntry.A0() - 1) {
                            return (byte) 1;
                        }
                        return (byte) 0;
                    }
                }
                // Reached when there is no current chapter, or when the sign cache has no entry
                // for it.
                return (byte) 1;
            } else if (this.isLastPage) {
                return (byte) 2;
            } else {
                return (byte) 0;
            }
        } else if (!this.hasPrevChapter) {
            if (this.pageIndex == 0) {
                return (byte) 1;
            }
            return (byte) 0;
        } else if (!this.isFirstPage) {
            return (byte) 0;
        } else {
            return (byte) 3;
        }
    }

    /**
     * Resets position and flags for a book. The reader cursor is read once and then cleared, so
     * reopening the same ReaderInfo starts at page 0 unless a cursor is set again.
     */
    public final void openBook(ReaderInfo readerInfo) {
        Intrinsics.checkNotNullParameter(readerInfo, "readerInfo");
        this.currentChapter = readerInfo.getChapter();
        this.readerInfo = readerInfo;
        this.isLastPage = false;
        this.isFirstPage = false;

        ReaderCursor readerCursor = readerInfo.getReaderCursor();
        this.pageIndex = readerCursor == null ? 0 : readerCursor.getIndex();

        updateChapterFlags();

        readerInfo.setReaderCursor(null);
    }

    /**
     * Behaves exactly like openBook, cursor consumption included.
     */
    public final void reloadBook(ReaderInfo readerInfo) {
        Intrinsics.checkNotNullParameter(readerInfo, "readerInfo");
        openBook(readerInfo);
    }

    /**
     * After reset, defaults are num 1, index 0, state -1, no page and the current chapter. A
     * direction other than 1–3 keeps these defaults. Every branch reads pageIndex and
     * currentChapter but never changes them.
     */
    public final void fillPagerInfo(int direction, PagerInfo pagerInfo, PagerView pagerView) {
        Intrinsics.checkNotNullParameter(pagerInfo, "pagerInfo");
        pagerInfo.reset();

        Chapter chapter = this.currentChapter;
        c0 page = null;
        int num = 1;
        // 状态 1 表示没有找到章节内容（显示重试按钮），-1 表示已找到
        int state = -1;
        int index = 0;
        if (direction == 1) {
            // Still inside the current chapter: the previous slot shows index pageIndex - 1, so
            // pageIndex 3 gives index 2. State stays 1 when there is no chapter or no cache entry.
            if (this.pageIndex > 0) {
                state = 1;
                if (chapter != null) {
                    BookCache instance = BookCache.companion.getInstance();
                    SignCache signCache = null;
                    if (instance != null) {
                        ReaderInfo info = this.readerInfo;
                        Intrinsics.checkNotNull(info);
                        String bookId = info.getBookId();
                        Intrinsics.checkNotNull(bookId);
                        signCache = BookCache.getSignCache(instance, bookId, 0, 2, null);
                    }
                    Intrinsics.checkNotNull(signCache);
                    n0 chapterEntry = signCache.getChapterEntry(chapter);
                    if (chapterEntry != null) {
                        num = chapterEntry.A0();
                        index = this.pageIndex - 1;
                        List<c0> pages = chapterEntry.B0();
                        // getOrNull turns an out-of-range index into a null page instead of
                        // throwing.
                        page = pages != null ? (c0) CollectionsKt.getOrNull(pages, index) : null;
                        state = -1;
                    }
                }
            } else {
                // At the chapter's first page the previous slot shows the previous chapter,
                // resolved in the same order as switchChapter but without replacing
                // currentChapter. Its final position is used, so A0() returning 12 gives index 11.
                BookCache instance = BookCache.companion.getInstance();
                Chapter chapterById = null;
                if (instance != null) {
                    ReaderInfo info = this.readerInfo;
                    CatalogueManager catalogueManager = BookCache.getCatalogue(instance, info != null ? info.getBookId() : null, 0, 2, null);
                    if (catalogueManager != null) {
                        Chapter current = this.currentChapter;
                        String preId = current != null ? current.getPreId() : null;
                        chapterById = catalogueManager.getChapterById(preId != null ? preId : "");
                    }
                }
                if (chapterById == null) {
                    Chapter current = this.currentChapter;
                    chapterById = current != null ? current.getPrevChapter() : null;
                }
                if (chapterById == null) {
                    Chapter current = this.currentChapter;
                    chapterById = createLoadingChapter(null, current != null ? current.getPreId() : null, this.currentChapter);
                }
                chapter = chapterById;

                BookCache cacheInstance = BookCache.companion.getInstance();
                SignCache signCache = null;
                if (cacheInstance != null) {
                    ReaderInfo info = this.readerInfo;
                    Intrinsics.checkNotNull(info);
                    String bookId = info.getBookId();
                    Intrinsics.checkNotNull(bookId);
                    signCache = BookCache.getSignCache(cacheInstance, bookId, 0, 2, null);
                }
                Intrinsics.checkNotNull(signCache);
                n0 chapterEntry = signCache.getChapterEntry(chapter);
                if (chapterEntry != null) {
                    num = chapterEntry.A0();
                    index = num - 1;
                    List<c0> pages = chapterEntry.B0();
                    page = pages != null ? (c0) CollectionsKt.getOrNull(pages, index) : null;
                    state = -1;
                } else {
                    Logger.I("绘制bitmap", "前：没找到章节=");
                    state = 1;
                }
            }
        } else if (direction == 2) {
            // The current slot uses pageIndex as is; state stays 1 unless the current chapter has
            // an entry.
            index = this.pageIndex;
            state = 1;
            if (chapter != null) {
                BookCache instance = BookCache.companion.getInstance();
                SignCache signCache = null;
                if (instance != null) {
                    ReaderInfo info = this.readerInfo;
                    Intrinsics.checkNotNull(info);
                    String bookId = info.getBookId();
                    Intrinsics.checkNotNull(bookId);
                    signCache = BookCache.getSignCache(instance, bookId, 0, 2, null);
                }
                Intrinsics.checkNotNull(signCache);
                n0 chapterEntry = signCache.getChapterEntry(chapter);
                if (chapterEntry != null) {
                    num = chapterEntry.A0();
                    List<c0> pages = chapterEntry.B0();
                    page = pages != null ? (c0) CollectionsKt.getOrNull(pages, index) : null;
                    state = -1;
                }
            }
        } else if (direction == 3) {
            StringBuilder sb = new StringBuilder();
            sb.append("开始判断下一张=当前章节是=");
            sb.append(chapter == null ? null : chapter.getName());
            Log.e("章节判断", sb.toString());

            // Collects the current chapter's state first; it may be overwritten below when the
            // page lies past the chapter's end.
            int pendingState = 1;
            if (chapter != null) {
                BookCache instance = BookCache.companion.getInstance();
                SignCache signCache = null;
                if (instance != null) {
                    ReaderInfo info = this.readerInfo;
                    Intrinsics.checkNotNull(info);
                    String bookId = info.getBookId();
                    Intrinsics.checkNotNull(bookId);
                    signCache = BookCache.getSignCache(instance, bookId, 0, 2, null);
                }
                Intrinsics.checkNotNull(signCache);
                n0 chapterEntry = signCache.getChapterEntry(chapter);
                if (chapterEntry != null) {
                    num = chapterEntry.A0();
                    index = this.pageIndex + 1;
                    List<c0> pages = chapterEntry.B0();
                    page = pages != null ? (c0) CollectionsKt.getOrNull(pages, index) : null;
                    pendingState = -1;
                }
            }
            StringBuilder sb2 = new StringBuilder();
            sb2.append("开始判断下一张=当前章节是=");
            sb2.append(chapter == null ? null : chapter.getName());
            sb2.append(",num=");
            sb2.append(num);
            sb2.append(",po=");
            sb2.append(this.pageIndex);

            Log.e("章节判断",sb2.toString());

            state = pendingState;
            // At or past the final position the next slot shows page 0 of the next chapter, e.g.
            // num 10 and pageIndex 9. With no entry for the current chapter, num stays 1, so
            // pageIndex 0 already takes this branch.
            if (this.pageIndex >= num - 1) {
                BookCache instance = BookCache.companion.getInstance();
                Chapter nextChapter = null;
                if (instance != null) {
                    ReaderInfo info = this.readerInfo;
                    CatalogueManager catalogueManager = BookCache.getCatalogue(instance, info != null ? info.getBookId() : null, 0, 2, null);
                    if (catalogueManager != null) {
                        Chapter current = this.currentChapter;
                        String nextId = current != null ? current.getNextId() : null;
                        nextChapter = catalogueManager.getChapterById(nextId != null ? nextId : "");
                    }
                }
                if (nextChapter == null) {
                    Chapter current = this.currentChapter;
                    nextChapter = current != null ? current.getNextChapter() : null;
                }
                if (nextChapter == null) {
                    Chapter current = this.currentChapter;
                    nextChapter = createLoadingChapter(current, current != null ? current.getNextId() : null, null);
                }
                chapter = nextChapter;

                BookCache cacheInstance = BookCache.companion.getInstance();
                SignCache signCache = null;
                if (cacheInstance != null) {
                    ReaderInfo info = this.readerInfo;
                    Intrinsics.checkNotNull(info);
                    String bookId = info.getBookId();
                    Intrinsics.checkNotNull(bookId);
                    signCache = BookCache.getSignCache(cacheInstance, bookId, 0, 2, null);
                }
                Intrinsics.checkNotNull(signCache);
                n0 nextEntry = signCache.getChapterEntry(chapter);
                if (nextEntry != null) {
                    state = -1;
                    num = nextEntry.A0();
                    List<c0> pages = nextEntry.B0();
                    page = pages != null ? (c0) CollectionsKt.getOrNull(pages, 0) : null;
                    index = 0;
                } else {
                    Logger.I("绘制bitmap", "后：没找到章节=");
                    state = 1;
                }
            }
        }

        // Every field is written, including the view. The book word count is 0 when openBook has
        // not run.
        pagerInfo.setPager_state(state);
        pagerInfo.setChapter(chapter);
        pagerInfo.setNum(num);
        pagerInfo.setIndex(index);
        pagerInfo.setDirection(direction);
        pagerInfo.setZlTextPage(page);
        ReaderInfo info = this.readerInfo;
        pagerInfo.setWordCount_book(info == null ? 0 : info.getWordCount());
        pagerInfo.setPagerView(pagerView);
        // Refreshes the first/last flags from whatever the controller's slot 2 holds now, which
        // need not be the pagerInfo just filled.
        updatePagerState();
        StringBuilder sb4 = new StringBuilder();
        sb4.append("toChapterIndex那一页=");
        sb4.append(pagerInfo.getDirection());
        sb4.append(",章节id=");
        sb4.append((Object) (chapter == null ? null : chapter.getId()));
        sb4.append(",章节name=");
        sb4.append((Object) (chapter == null ? null : chapter.getName()));
        sb4.append(",状态=");
        sb4.append(pagerInfo.getPager_state());
        sb4.append(',');
        sb4.append(pagerInfo.getIndex());

        Logger.I("绘制",sb4.toString());
    }

    /**
     * Moves one page in the given direction. Directions other than 1 and 3 only clear the boundary
     * flags.
     */
    public final void turnPage(int direction) {
        if (direction == 1) {
            int index = this.pageIndex;
            if (index > 0) {
                this.pageIndex = index - 1;
            } else {
                // The chapter switch, and its controller notification, happen before pageIndex
                // moves to the new chapter's final position. A chapter without an entry, such as a
                // placeholder, gets index 0.
                switchChapter(direction);
                BookCache instance = BookCache.companion.getInstance();
                SignCache signCache = null;
                if (instance != null) {
                    ReaderInfo info = this.readerInfo;
                    Intrinsics.checkNotNull(info);
                    String bookId = info.getBookId();
                    Intrinsics.checkNotNull(bookId);
                    signCache = BookCache.getSignCache(instance, bookId, 0, 2, null);
                }
                Intrinsics.checkNotNull(signCache);
                Chapter chapter = this.currentChapter;
                Intrinsics.checkNotNull(chapter);
                n0 chapterEntry = signCache.getChapterEntry(chapter);
                // Example: a previous chapter whose entry's A0() returns 8 leaves pageIndex at 7.
                this.pageIndex = chapterEntry != null ? chapterEntry.A0() - 1 : 0;
            }
        } else if (direction == 3) {
            BookCache instance = BookCache.companion.getInstance();
            SignCache signCache = null;
            if (instance != null) {
                ReaderInfo info = this.readerInfo;
                Intrinsics.checkNotNull(info);
                String bookId = info.getBookId();
                Intrinsics.checkNotNull(bookId);
                signCache = BookCache.getSignCache(instance, bookId, 0, 2, null);
            }
            Intrinsics.checkNotNull(signCache);
            Chapter chapter = this.currentChapter;
            Intrinsics.checkNotNull(chapter);
            n0 chapterEntry = signCache.getChapterEntry(chapter);
            // With no entry the current chapter is treated as finished: the index resets to 0
            // before the switch to the next chapter.
            if (chapterEntry == null) {
                this.pageIndex = 0;
                switchChapter(direction);
            } else if (this.pageIndex < chapterEntry.A0() - 1) {
                this.pageIndex++;
            } else {
                this.pageIndex = 0;
                switchChapter(direction);
            }
        }
        // Boundary flags stay false until the next fillPagerInfo calls updatePagerState.
        this.isLastPage = false;
        this.isFirstPage = false;
    }

}
