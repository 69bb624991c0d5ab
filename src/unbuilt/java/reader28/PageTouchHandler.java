/*
 * Maps touches on the reader view to the page and chapter under them while a page turn shows two
 * pages split at the corner offset taken from PageTurnManager. handleTouchEventOffset and
 * handleSwipe turn a raw y into a position inside a page, or into a chapter to open. They use
 * PagerController pagers 1, 2 and 3 and the page height from ReaderViewHolder. isSamePage and
 * updatePageCache fill currentPage, otherPage and highlightPage, which the highlight range methods
 * read afterwards; those methods return null until a ChapterData view has been set by openChapter
 * or setView. adjustCoordinate shifts highlight edges by the corner offset, and the touch,
 * long-click and page-change hooks only return defaults here.
 */
package reader28;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.selmero.reader.model.bean.Chapter;
import com.selmero.reader.util.Logger;
import com.raldario.reader.model.bean.PagerInfo;
import com.raldario.reader.model.bean.ReaderInfo;
import com.raldario.reader.view.ReaderView;

import org.geometerplus.zlibrary.text.view.ZLTextPage;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import reader11.PageChangeListener;

import reader14.PageTurnManager;

import reader15.BookCache;

import reader16.SignCache;

import reader30.PagerController;

import reader36.ReaderViewHolder;

import reader41.ReaderHost;

import kotlin.Pair;

import kotlin.jvm.internal.Intrinsics;

import reader64.ChapterData;

public class PageTouchHandler {
    private int pendingIndex;
    private int pendingNum;
    private final Handler handler;
    /**
     * Twice the platform long-press timeout, in milliseconds.
     */
    private final long longPressTimeout;
    /**
     * Scaled touch slop in pixels, used by updatePressPosition as the movement threshold.
     */
    private final int touchSlop;

    /**
     * Set by updatePressPosition when the finger has moved past touchSlop, and reset by
     * clearLongPress.
     */
    private boolean pressed;

    public final ReaderView getReaderView() {
        return this.readerView;
    }

    private final ReaderView readerView;
    /**
     * Attached to each ChapterData opened by openChapter, so its page changes reach the
     * overridable onPageChanged.
     */
    private final PageChangeListener listener = new PageChangeListener() {
        @Override
        public void onPageChanged(int index) {
            PageTouchHandler.this.onPageChanged(index);
        }
    };

    @Nullable
    private ZLTextPage currentPage;

    /**
     * Direction of the last chapter opened: 1 for the previous id, 2 for the current one and 3 for
     * the next id, as passed by handleSwipe.
     */
    private int direction;

    /**
     * Chapter text view whose viewId is compared with pager chapters and whose highlight methods
     * supply coordinates.
     */
    @Nullable
    private ChapterData view;

    /**
     * Neighbour page from pager 1 or 3 that is visible together with currentPage during a turn.
     */
    @Nullable
    private ZLTextPage otherPage;

    /**
     * The range methods pick currentPage, otherPage or both by comparing them with this page.
     */
    @Nullable
    private ZLTextPage highlightPage;

    public PageTouchHandler(@NotNull ReaderView view) {
        this.readerView = view;
        this.longPressTimeout = (long)ViewConfiguration.getLongPressTimeout() * 2L;
        this.touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        Looper looper = Looper.myLooper();
        // Construction throws when the current thread has no Looper.
        Intrinsics.checkNotNull(looper);
        this.handler = new Handler(looper);
    }

    /**
     * Empty hook reached through listener; subclasses can override it.
     */
    public void onPageChanged(int direction) {
    }

    /**
     * Returns false, so the event is reported as not consumed.
     */
    public boolean handleTouchEvent(@NotNull MotionEvent event) {return false;}

    public boolean onViewLongClick(@Nullable View v) {
        return false;
    }

    /**
     * Loads pager 1 for direction 1, pager 2 for direction 2 and pager 3 for any other value. It
     * stores that pager's page as otherPage or currentPage, and also as highlightPage. It then
     * reports whether the pager's chapter id equals the view's viewId. Two nulls compare equal, so
     * with no chapter and no view the result is true. Without a controller or pager, the fields
     * are untouched and the result is false.
     */
    private boolean isSamePage(int direction) {
        switch (direction) {
            case 1: {
                PagerController controller = PagerController.companion.getInstance();
                if (controller != null) {
                    PagerInfo pager = controller.getPager(1);
                    if (pager != null) {
                        this.otherPage = pager.getZlTextPage();
                        this.highlightPage = this.otherPage;
                        // Debug logs of ids and page hash codes; they do not affect the result.
                        Logger.I("测试长按位置判断", "prev==pageId=" + (pager.getChapter() != null ? pager.getChapter().getId() :
                                null) + ",viewId=" + (this.view != null ? this.view.getViewId() :null));
                        Logger.I("测试长按页面位置判断", "prev==other=" + (this.otherPage != null ? this.otherPage.hashCode() : 0) + ",curr=" + (this.currentPage != null ? this.currentPage.hashCode() : 0));
                        Chapter chapter = pager.getChapter();
                        String chapterId = chapter != null ? chapter.getId() : null;
                        ChapterData chapterView = this.view;
                        return Intrinsics.areEqual(chapterId, chapterView != null ? chapterView.getViewId() : null);
                    }
                }
                break;
            }
            case 2: {
                PagerController controller = PagerController.companion.getInstance();
                if (controller != null) {
                    PagerInfo pager = controller.getPager(2);
                    if (pager != null) {
                        this.currentPage = pager.getZlTextPage();
                        this.highlightPage = this.currentPage;
                        Logger.I("测试长按位置判断", "curr==pageId=" + (pager.getChapter() != null ? pager.getChapter().getId() :
                                null) + ",viewId=" + (this.view != null ? this.view.getViewId() :null));
                        Logger.I("测试长按页面位置判断", "curr==other=" + (this.otherPage != null ? this.otherPage.hashCode() : 0) + ",curr=" + (this.currentPage != null ? this.currentPage.hashCode() : 0));
                        Chapter chapter = pager.getChapter();
                        String chapterId = chapter != null ? chapter.getId() : null;
                        ChapterData chapterView = this.view;
                        return Intrinsics.areEqual(chapterId, chapterView != null ? chapterView.getViewId() : null);
                    }
                }
                break;
            }
            default: {
                PagerController controller = PagerController.companion.getInstance();
                if (controller != null) {
                    PagerInfo pager = controller.getPager(3);
                    if (pager != null) {
                        this.otherPage = pager.getZlTextPage();
                        this.highlightPage = this.otherPage;
                        Logger.I("测试长按位置判断", "next==pageId=" + (pager.getChapter() != null ? pager.getChapter().getId() :
                                null) + ",viewId=" + (this.view != null ? this.view.getViewId() :null));
                        Logger.I("测试长按页面位置判断", "next==other=" + (this.otherPage != null ? this.otherPage.hashCode() : 0) + ",curr=" + (this.currentPage != null ? this.currentPage.hashCode() : 0));
                        Chapter chapter = pager.getChapter();
                        String chapterId = chapter != null ? chapter.getId() : null;
                        ChapterData chapterView = this.view;
                        return Intrinsics.areEqual(chapterId, chapterView != null ? chapterView.getViewId() : null);
                    }
                }
                break;
            }
        }

        return false;
    }

    /**
     * Looks up the chapter's ChapterData in the book cache and makes it the current view.
     * checkNotNull throws when there is no BookCache or no book entry. A missing chapter entry
     * leaves view, listener and direction unchanged.
     */
    private void openChapter(int direction, String bookId, String cid) {
        Logger.I("初始化view", "方向=" + direction + ",view==null=" + (this.view == null));
        BookCache bookCache = BookCache.companion.getInstance();
        SignCache signCache = null;
        if (bookCache != null) {
            signCache = BookCache.getBook$default(bookCache, bookId, 0, 2, null);
        }
        Intrinsics.checkNotNull(signCache);
        ChapterData view = signCache.getEntry(cid);
        if (view != null) {
            this.view = view;
            view.listener = this.listener;
            this.direction = direction;
        }
    }

    public final int getDirection() {
        return this.direction;
    }

    public final long getLongPressTimeout() {
        return this.longPressTimeout;
    }

    /**
     * Ends a long press by clearing pressed and resetting the ReaderHost if one exists.
     */
    public final void clearLongPress() {
        this.pressed = false;
        ReaderHost readerHost = ReaderHost.companion.getInstance();
        if (readerHost != null) {
            readerHost.reset();
        }
    }

    @NotNull
    public final Handler getHandler() {
        return this.handler;
    }

    public final int getPendingIndex() {
        return this.pendingIndex;
    }

    public final void setPendingIndex(int index) {
        this.pendingIndex = index;
    }

    public final int getPendingNum() {
        return this.pendingNum;
    }

    public final void setPendingNum(int num) {
        this.pendingNum = num;
    }

    /**
     * Like isSamePage but only caches pages. Direction 2 sets currentPage, while 1 and any other
     * value set otherPage from pager 1 or 3. highlightPage is left alone, and a missing controller
     * or pager stores null.
     */
    private void updatePageCache(int direction) {
        ZLTextPage pager = null;
        if (direction == 1) {
            PagerController controller = PagerController.companion.getInstance();
            if (controller != null) {
                PagerInfo info = controller.getPager(1);
                if (info != null) {
                    pager = info.getZlTextPage();
                }
            }
        } else if (direction == 2) {
            PagerController controller = PagerController.companion.getInstance();
            if (controller != null) {
                PagerInfo info = controller.getPager(2);
                if (info != null) {
                    pager = info.getZlTextPage();
                }
            }
            this.currentPage = pager;
            return;
        } else {
            PagerController controller = PagerController.companion.getInstance();
            if (controller != null) {
                PagerInfo info = controller.getPager(3);
                if (info != null) {
                    pager = info.getZlTextPage();
                }
            }
        }
        this.otherPage = pager;
    }

    @Nullable
    public final int[] getPageHighlightRange() {
        // Returns the highlight's {top, bottom} in view coordinates, or null without a view.
        ZLTextView textView = this.view;
        if (textView != null) {
            ZLTextPage tempPage = this.highlightPage;
            Object p;
            // p becomes one page when only that page is in play, null when both pages must be
            // merged, or the 0 marker. With highlightPage and currentPage both null, the first
            // branch is taken.
            if (Intrinsics.areEqual(tempPage, this.currentPage)) {
                if (this.otherPage == null) {
                    p = this.currentPage;
                } else {
                    p = null;
                }
            } else if (!Intrinsics.areEqual(tempPage, this.otherPage)) {
                // 0 marks a highlight page that is neither the current nor the other page
                p = 0;
            } else if (this.currentPage == null) {
                p = this.otherPage;
            } else {
                p = null;
            }

            if (Intrinsics.areEqual(p, 0)) {
                return null;
            } else if (p instanceof ZLTextPage) {
                // Single page: both edges are shifted as the current or the other page, depending
                // on which one p is.
                return new int[]{this.adjustCoordinate(textView.getHighlightTop((ZLTextPage)p), Intrinsics.areEqual(p, this.currentPage)),
                        this.adjustCoordinate(textView.getHighlightBottom((ZLTextPage)p), Intrinsics.areEqual(p, this.currentPage))};
            } else {
                int currentTop = textView.getHighlightTop(this.currentPage);
                int currentBottom = textView.getHighlightBottom(this.currentPage);
                int otherTop = textView.getHighlightTop(this.otherPage);
                int otherBottom = textView.getHighlightBottom(this.otherPage);
                currentTop = this.adjustCoordinate(currentTop, true);
                currentBottom = this.adjustCoordinate(currentBottom, true);
                otherTop = this.adjustCoordinate(otherTop, false);
                otherBottom = this.adjustCoordinate(otherBottom, false);
                // An edge of 0 means no highlight on that page. So top takes the smaller non-zero
                // top and bottom the larger non-zero bottom. Tops 300 and 120 give 120, tops 0 and
                // 120 give 120, and bottoms 500 and 0 give 500.
                return new int[]{currentTop == 0 || otherTop != 0 && currentTop >= otherTop ? otherTop : currentTop,
                        currentBottom == 0 || otherBottom != 0 && currentBottom < otherBottom ? otherBottom : currentBottom};
            }
        } else {
            return null;
        }
    }

    @Nullable
    public final int[] getHighlightRange(@Nullable Object p) {
        // Uses the same page selection as getPageHighlightRange, but the edges come from getHiTB
        // for the object p and are adjusted in place. It returns null without a view or when
        // highlightPage matches neither page.
        ZLTextView textView = this.view;
        int[] range = null;
        if (textView != null) {
            ZLTextPage tempPage = this.highlightPage;
            Object targetPage;
            if (Intrinsics.areEqual(tempPage, this.currentPage)) {
                if (this.otherPage == null) {
                    targetPage = this.currentPage;
                } else {
                    targetPage = null;
                }
            } else if (!Intrinsics.areEqual(tempPage, this.otherPage)) {
                targetPage = 0;
            } else if (this.currentPage == null) {
                targetPage = this.otherPage;
            } else {
                targetPage = null;
            }

            if (Intrinsics.areEqual(targetPage, 0)) {
                return null;
            }

            if (targetPage instanceof ZLTextPage) {
                int[] pageRange = textView.getHiTB((ZLTextPage)targetPage, p);
                return this.adjustRange(pageRange, Intrinsics.areEqual(targetPage, this.currentPage));
            }

            int[] currentRange = textView.getHiTB(this.currentPage, p);
            range = this.adjustRange(currentRange, true);
            int[] otherRange = textView.getHiTB(this.otherPage, p);
            int[] adjustedOther = this.adjustRange(otherRange, false);
            // A {0, 0} range means nothing on that page, so the other adjusted range is returned
            // as it is.
            if (range[0] == 0 && range[1] == 0) {
                return adjustedOther;
            }

            if (adjustedOther[0] == 0 && adjustedOther[1] == 0) {
                return range;
            }

            // When both ranges are present, the smaller top and larger bottom are written into the
            // current array. Current {100, 300} with other {50, 200} gives {50, 300}.
            range[0] = range[0] < adjustedOther[0] ? range[0] : adjustedOther[0];
            range[1] = range[1] < adjustedOther[1] ? adjustedOther[1] : range[1];
        }

        return range;
    }

    /**
     * Adjusts both entries of the given array in place and returns that same array.
     */
    private int[] adjustRange(int[] range, boolean isCurrent) {
        range[0] = this.adjustCoordinate(range[0], isCurrent);
        range[1] = this.adjustCoordinate(range[1], isCurrent);
        return range;
    }

    // Shifts a y coordinate by the page turn corner offset; 0 stays 0 and results are clamped at 0
    private int adjustCoordinate(int value, boolean isCurrent) {
        if (value == 0) {
            return value;
        }
        PageTurnManager pageTurnManager = PageTurnManager.companion.getInstance();
        float cornerOffset = pageTurnManager != null ? pageTurnManager.getCornerOffset() : 0.0F;
        // Height is the second value of ReaderViewHolder position 2, or 0 when absent.
        Pair<Integer, Integer> position = ReaderViewHolder.INSTANCE.getPosition((byte)2);
        int height = position != null ? position.getSecond() : 0;
        boolean moveUp = true;
        if (cornerOffset == 0.0F) {
            return value;
        }
        int shiftDown;
        int shiftUp;
        // After the flip below, moveUp is true exactly when isCurrent is false. With height 1000
        // and offset 300, a current-page 200 becomes 500, and an other-page 900 becomes 900 - 700
        // = 200.
        if (cornerOffset > 0.0F) {
            if (!(value > height - cornerOffset) || value >= height) {
                moveUp = false;
            }
            if (isCurrent == moveUp) {
                moveUp = !moveUp;
            }
            shiftDown = (int)cornerOffset;
            shiftUp = height - shiftDown;
        } else {
            if (!(value > Math.abs(cornerOffset)) || value >= height) {
                moveUp = false;
            }
            if (isCurrent != moveUp) {
                moveUp = !moveUp;
            }
            shiftUp = (int)Math.abs(cornerOffset);
            shiftDown = height - shiftUp;
        }
        int result;
        if (moveUp) {
            result = value - shiftUp;
        } else {
            result = value + shiftDown;
        }
        return result >= 0 ? result : 0;
    }

    /**
     * pressed becomes true only when both current coordinates are given and either axis moved more
     * than touchSlop from the first point. With slop 8, moves of 10 in x and 2 in y set it, and 8
     * in both clears it.
     */
    public final void updatePressPosition(@Nullable Float curX, @Nullable Float curY, float firstX, float firstY) {
        boolean moved = true;
        if (curX == null || curY == null || !(Math.abs(curX - firstX) > (float)this.touchSlop) && !(Math.abs(curY - firstY) > (float)this.touchSlop)) {
            moved = false;
        }

        this.pressed = moved;
    }

    public final boolean isPressed() {
        return this.pressed;
    }

    @Nullable
    public final ZLTextPage getHighlightPage() {
        return this.highlightPage;
    }

    /**
     * Assigns highlightPage; currentPage itself is unchanged.
     */
    public final void setCurrentPage(@Nullable ZLTextPage page) {
        this.highlightPage = page;
    }

    @Nullable
    public final ChapterData getView() {
        return this.view;
    }

    public final void setView(@Nullable ChapterData view) {
        this.view = view;
    }

    public final void handleSwipe(float innerY) {
        ReaderViewHolder instance = ReaderViewHolder.INSTANCE;
        // Converts the y to reader-relative by subtracting the reader's top edge.
        float relativePosition = innerY - instance.getReaderTop();
        PageTurnManager pageTurnManager = PageTurnManager.companion.getInstance();
        float cornerOffset = pageTurnManager != null ? pageTurnManager.getCornerOffset() : 0.0f;
        ReaderHost readerHost = ReaderHost.companion.getInstance();
        // Nothing happens without a host, reader info or chapter. A null book id throws through
        // checkNotNull.
        if (readerHost != null) {
            ReaderInfo readerInfo = readerHost.getReaderInfo();
            if (readerInfo != null) {
                Chapter chapter = readerInfo.getChapter();
                if (chapter != null) {
                    boolean isLast = true;
                    boolean isFirst = false;
                    String cid = "";
                    String bookId;
                    String id;
                    // Positive offset: a touch above the offset line while pager 2 shows index 0
                    // opens the previous chapter, using an empty id when there is none.
                    if (cornerOffset > 0.0F) {
                        if (relativePosition < cornerOffset) {
                            PagerController pagerController = PagerController.companion.getInstance();
                            if (pagerController != null) {
                                PagerInfo pager = pagerController.getPager(2);
                                if (pager != null && pager.getIndex() == 0) {
                                    isFirst = true;
                                }
                            }
                            if (isFirst) {
                                String preBookId = readerInfo.getBookId();
                                Intrinsics.checkNotNull(preBookId);
                                String preId = chapter.getPreId();
                                if (preId != null) {
                                    cid = preId;
                                }
                                this.openChapter(1, preBookId, cid);
                                return;
                            }
                        }
                        bookId = readerInfo.getBookId();
                        Intrinsics.checkNotNull(bookId);
                        id = chapter.getId();
                        if (id != null) {
                            cid = id;
                        }
                    } else if (cornerOffset < 0.0F) {
                        // Negative offset: the line lies at height + offset, for example 1000 -
                        // 300 = 700. The next chapter opens only on the last page (pager 2 index
                        // equal to its num) and for a touch at or below that line.
                        Pair<Integer, Integer> position = instance.getPosition((byte)2);
                        float bottomEdge = (position != null ? position.getSecond() : 0) + cornerOffset;
                        PagerController.Companion companion = PagerController.companion;
                        PagerController pagerController = companion.getInstance();
                        if (pagerController != null) {
                            PagerInfo pager = pagerController.getPager(2);
                            if (pager != null) {
                                int index = pager.getIndex();
                                PagerController controller = companion.getInstance();
                                PagerInfo currentPager;
                                int num;
                                if (controller != null && (currentPager = controller.getPager(2)) != null) {
                                    num = currentPager.getNum();
                                } else {
                                    num = 0;
                                }
                                // Index and num both come from pager 2, fetched twice.
                                if (index != num) {
                                    isLast = false;
                                }
                            } else {
                                isLast = false;
                            }
                        } else {
                            isLast = false;
                        }
                        if (isLast) {
                            if (!(relativePosition < bottomEdge)) {
                                String nextBookId = readerInfo.getBookId();
                                Intrinsics.checkNotNull(nextBookId);
                                String nextId = chapter.getNextId();
                                if (nextId != null) {
                                    cid = nextId;
                                }
                                this.openChapter(3, nextBookId, cid);
                                return;
                            }
                            bookId = readerInfo.getBookId();
                            Intrinsics.checkNotNull(bookId);
                            id = chapter.getId();
                            if (id != null) {
                                cid = id;
                            }
                        } else {
                            bookId = readerInfo.getBookId();
                            Intrinsics.checkNotNull(bookId);
                            id = chapter.getId();
                            if (id != null) {
                                cid = id;
                            }
                        }
                    } else {
                        bookId = readerInfo.getBookId();
                        Intrinsics.checkNotNull(bookId);
                        id = chapter.getId();
                        if (id != null) {
                            cid = id;
                        }
                    }
                    // Every path that did not return above opens the current chapter with
                    // direction 2.
                    this.openChapter(2, bookId, cid);
                }
            }
        }
    }

    // Converts the raw touch y into a position inside the page under the touch
    public final int handleTouchEventOffset(@NotNull MotionEvent event) {
        PageTurnManager pageTurnManager = PageTurnManager.companion.getInstance();
        float cornerOffset = pageTurnManager != null ? pageTurnManager.getCornerOffset() : 0.0F;
        int rawY = (int) event.getRawY();
        ReaderViewHolder instance = ReaderViewHolder.INSTANCE;
        int relativePosition = rawY - instance.getReaderTop();
        // Without an offset only one page is visible, so pager 2 becomes current and highlighted
        // and the reader-relative y is returned unchanged.
        if (cornerOffset == 0.0F) {
            this.isSamePage(2);
        } else {
            if (cornerOffset > 0.0F) {
                // Above the line the touch lands on the neighbour page from pager 1. With height
                // 1000 and offset 300, a touch at 100 maps to 100 + 1000 - 300 = 800 in that page.
                if (relativePosition < cornerOffset) {
                    this.updatePageCache(2);
                    if (this.isSamePage(1)) {
                        Pair<Integer, Integer> position = instance.getPosition((byte)2);
                        relativePosition += position != null ? position.getSecond() : 0;
                        return relativePosition - (int)cornerOffset;
                    }
                } else {
                    // Below the line the touch is on the current page, shifted down by the offset,
                    // so 500 maps to 200. If that page's chapter differs from the view, the page
                    // height is returned instead.
                    this.updatePageCache(1);
                    if (this.isSamePage(2)) {
                        return relativePosition - (int)cornerOffset;
                    }
                    Pair<Integer, Integer> position = instance.getPosition((byte)2);
                    if (position != null) {
                        return position.getSecond();
                    }
                }
            } else {
                // Negative offset: the next page from pager 3 starts at bottomEdge. With height
                // 1000 and offset -300, a touch at 750 maps to 750 - 700 = 50 in it.
                Pair<Integer, Integer> position = instance.getPosition((byte)2);
                float bottomEdge = (position != null ? position.getSecond() : 0) + cornerOffset;
                if (!(relativePosition < bottomEdge)) {
                    this.updatePageCache(2);
                    if (this.isSamePage(3)) {
                        return relativePosition - (int)bottomEdge;
                    }
                    Pair<Integer, Integer> pagePosition = instance.getPosition((byte)2);
                    if (pagePosition != null) {
                        return pagePosition.getSecond();
                    }
                } else {
                    // Above the edge the current page is shifted up, so 200 maps to 200 + 300 =
                    // 500.
                    this.updatePageCache(3);
                    if (this.isSamePage(2)) {
                        return relativePosition - (int)cornerOffset;
                    }
                }
            }
            // Any branch above that did not return gives 0, including a failed chapter match above
            // a positive offset line. The int casts truncate fractional offsets.
            relativePosition = 0;
        }
        return relativePosition;
    }

    /**
     * Inverse of the reader-top subtraction used by the touch methods, turning a reader-relative y
     * back into a screen y.
     */
    public final int toScreen(int innerY) {
        ReaderViewHolder instance = ReaderViewHolder.INSTANCE;
        return instance.getReaderTop() + innerY;
    }
}
