/*
 * Locates touches on a reader screen that may show two pages at once during a turn, and binds the
 * cached chapter view under the finger. The progress read from PageTurnManager splits the screen:
 * when positive, rows above it belong to pager 1 and the rest to pager 2; when negative, rows
 * above value plus progress belong to pager 2 and the rest to the next pager, with value taken
 * from ReaderUtils cache type 2. LockHolder is installed as the listener of each bound
 * ReaderTextView and forwards its callbacks here. computeScrollOffset turns a raw Y into a
 * position within one page and, through isSamePage and loadPageForDirection, records currPage,
 * prevPage and touchPage, which computeBounds reads to build the range of one page or of both
 * pages merged. canTurn, handleTouch, onTouchStart and onEnd are hooks that do nothing in this
 * class.
 */
package reader29;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.selmero.reader.model.bean.Chapter;
import com.selmero.reader.util.Logger;
import com.raldario.reader.model.bean.PagerInfo;
import com.raldario.reader.model.bean.ReaderInfo;
import com.raldario.reader.view.ReaderMenuHelper;
import com.raldario.reader.view.ReaderView;
import com.raldario.reader.view.ScreenViewGroup;

import org.geometerplus.zlibrary.text.view.y;
import org.geometerplus.zlibrary.text.view.h0;

import reader12.ReaderUtils;
import reader15.PageTurnManager;
import reader16.BookCache;
import reader17.ChapterSignCache;
import reader31.PagerController;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import reader65.ReaderTextView;

public class PageTouchHelper {

    public final ReaderView readerView ;

    /**
     * Chapter view chosen by bindView; it stays unchanged when the cache has no view for the
     * requested chapter, and isSamePage compares its s field with a pager's chapter id.
     */
    public ReaderTextView pageView;

    /**
     * Twice the system long-press timeout, in milliseconds.
     */
    public final long longPressTimeout;

    /**
     * System touch slop scaled for the view's display density, in pixels.
     */
    public final int touchSlop;

    public final Handler handler;

    /**
     * Layout of pager 2, written by loadPageForDirection(2) and isSamePage(2);
     * loadPageForDirection writes null when the pager is missing.
     */
    public y currPage;

    /**
     * Holds the layout of pager 1 or of the next pager, depending on the last call, so it means
     * the page other than the current one rather than strictly the earlier one.
     */
    public y prevPage;

    /**
     * The layout the last successful isSamePage call stored; computeBounds compares it by equality
     * with currPage and prevPage.
     */
    public y touchPage;

    public int startOffset;

    public int endOffset;

    /**
     * Direction passed to the last bindView call that found a cached view, from 1 to 3.
     */
    public int direction ;

    /**
     * Cleared by resetState at touch start and set by onTouchMove once a turn is in progress.
     */
    public boolean consumed ;

    public final LockHolder lock ;

    /**
     * Listener forwarding the bound view's callbacks to the enclosing helper, so all views bound
     * through bindView share one helper state.
     */
    public class LockHolder {

        public int computeScrollOffset(MotionEvent event) {
            return PageTouchHelper.this.computeScrollOffset(event);
        }

        /**
         * Returns null unless handleTouch accepts the event; handleTouch is false in this class,
         * so bounds come back only when a subclass overrides it.
         */
        public int[] computSelectState(MotionEvent event) {
            if (PageTouchHelper.this.handleTouch(event)){
                return PageTouchHelper.this.computeBounds(event);
            }
            return null ;
        }

        public void onTouchMove() {
            PageTurnManager manager = PageTurnManager.instance;
            if (manager == null) return;
            float progress = manager.getProgress();
            // A nonzero progress means a page turn is under way, so the gesture is marked consumed
            // until the next resetState.
            if (progress != 0) {
                PageTouchHelper.this.consumed = true;
            }
        }

        public void onTouchStart() {
            // State and menu tips are reset before the hook runs, so the hook sees a cleared
            // consumed flag.
            PageTouchHelper.this.resetState();
            PageTouchHelper.this.onTouchStart();
        }

        /** The signs of the bound chapter changed: the pages are drawn again. */
        public void refresh() {
            PagerController.getInstance().initPagers();
        }

        public void onTouchEnd(MotionEvent event) {
            if (PageTouchHelper.this.canTurn()){
                // The raw Y is passed on unchanged; dispatchChapterTurn subtracts the reader's top
                // itself, and onEnd runs whether or not a turn was dispatched.
                float y = event.getRawY();
                PageTouchHelper.this.dispatchChapterTurn(y);
            }
            PageTouchHelper.this.onEnd();
        }
    }

    public PageTouchHelper(ReaderView view) {
        this.readerView = view;
        this.longPressTimeout = ViewConfiguration.getLongPressTimeout() * 2;
        this.touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        Looper looper = Looper.myLooper();
        // checkNotNull throws when the constructing thread has no Looper, so the helper must be
        // built on a looper thread.
        Intrinsics.checkNotNull(looper);
        this.handler = new Handler(looper);
        this.lock = new LockHolder();
    }

    /**
     * Rewrites the first two entries of the array in place, so the array needs at least two
     * entries.
     */
    public static void adjustPair(int[] pair, boolean current) {
        pair[0] = adjustOffset(pair[0], current);
        pair[1] = adjustOffset(pair[1], current);
    }

    /**
     * Shifts one offset by the turn progress and by value, the second of ReaderUtils cache type 2
     * (0 when absent); zero offsets pass through unchanged, as does any offset while there is no
     * progress.
     */
    public static int adjustOffset(int offset,boolean add) {
        if (offset == 0) {
            return offset;
        }

        // Creates the shared PageTurnManager on first use with double-checked locking.
        if (PageTurnManager.instance == null) {
            synchronized (PageTurnManager.class) {
                if (PageTurnManager.instance == null) {
                    PageTurnManager.instance = new PageTurnManager();
                }
            }
        }
        PageTurnManager manager = PageTurnManager.instance;
        float adjust = manager != null ? manager.getProgress() : 0;

        Pair<Integer, Integer> entity = ReaderUtils.getCacheByType((byte) 2);
        int value = entity != null ? entity.getSecond() : 0;
        if (adjust == 0) {
            return offset;
        }
        boolean inside = true;
        int before;
        int after;
        if (adjust > 0) {
            // After the flip below, inside equals !add whatever this range test gave, so the
            // result here depends only on add. Example: value 1000, progress 300: a current offset
            // 200 becomes 200 + 300 = 500, another offset 800 becomes 800 - 700 = 100.
            if (!(offset > value - adjust) || offset >= value) {
                inside = false;
            }
            if (add == inside) {
                inside ^= true;
            }
            after = (int) adjust;
            before = value - after;
        } else {
            // Here the flip leaves inside equal to add. Example: value 1000, progress -300: a
            // current offset 500 becomes 500 - 300 = 200, another offset 100 becomes 100 + 700 =
            // 800.
            if (!(offset > Math.abs(adjust)) || offset >= value) {
                inside = false;
            }
            if (add != inside) {
                inside ^= true;
            }
            before = (int) Math.abs(adjust);
            after = value - before;
        }
        int adjusted = inside ? offset - before : offset + after;
        // Negative results clamp to 0, e.g. a current offset 100 with progress -300 gives 0 rather
        // than -200.
        return adjusted < 0 ? 0 : adjusted;
    }

    /**
     * Runs at the start of each touch through LockHolder; creates ReaderMenuHelper if needed and
     * clears its tips.
     */
    public final void resetState(){
        this.consumed = false;
        if (ReaderMenuHelper.instance == null) {
            synchronized (ReaderMenuHelper.class) {
                if (ReaderMenuHelper.instance == null) {
                    ReaderMenuHelper.instance = new ReaderMenuHelper();
                }
            }
        }
        ReaderMenuHelper menuHelper = ReaderMenuHelper.instance;
        if (menuHelper != null) {
            menuHelper.clearTips();
        }
    }

    /**
     * Picks the chapter whose cached view should receive the gesture from the Y where the finger
     * lifted and the turn progress, then binds it. Returns without binding when the menu helper,
     * reader info or chapter is missing; a null book id throws.
     */
    public final void dispatchChapterTurn(float y){
        ScreenViewGroup screenGroup = ReaderUtils.screenGroup;
        int scroll = screenGroup != null ? screenGroup.getReaderTop() : 0 ;
        // Converts to reader coordinates by subtracting the reader's top, 0 when there is no
        // screen group.
        y = y - scroll;
        if (PageTurnManager.instance == null) {
            synchronized (PageTurnManager.class) {
                if (PageTurnManager.instance == null) {
                    PageTurnManager.instance = new PageTurnManager();
                }
            }
        }
        PageTurnManager manager = PageTurnManager.instance;
        float top = manager != null ? manager.getProgress() : 0;
        ReaderMenuHelper menuHelper = ReaderMenuHelper.getInstance();
        if (menuHelper == null)return;
        ReaderInfo readerInfo = menuHelper.getReaderInfo();
        if (readerInfo == null)return;
        Chapter currChapter = readerInfo.getChapter();
        if (currChapter == null)return;
        String preId ;
        String bookId = readerInfo.getBookId();
        Intrinsics.checkNotNull(bookId);
        String currId ;
        String nextId ;
        // direction 1 binds the previous chapter, 2 the current one, 3 the next one
        if (top > 0) {
            // Above the split the previous chapter is chosen only when pager 2 is at index 0;
            // otherwise the current chapter is bound.
            if (y < top ){
                PagerController controller = PagerController.getInstance();
                PagerInfo current = controller != null ? controller.getPagerInfo(2) : null;
                if (current != null && current.getIndex() == 0) {
                    preId = currChapter.getPreId();
                    preId = preId != null ? preId : "" ;
                    bindView(1, bookId, preId);
                } else {
                    currId = currChapter.getId();
                    currId = currId != null ? currId : "" ;
                    bindView(2, bookId, currId);
                }
            } else {
                currId = currChapter.getId();
                currId = currId != null ? currId : "" ;
                bindView(2, bookId, currId);
            }
        } else if (top < 0){
            Pair<Integer, Integer> entity = ReaderUtils.getCacheByType((byte) 2);
            // Split row for a negative progress, e.g. value 1000 and progress -300 give 700.
            float scrollY = (entity != null ? entity.getSecond() : 0) + top;
            boolean lastPage = false;
            PagerController controller = PagerController.getInstance();
            PagerInfo current = controller != null ? controller.getPagerInfo(2) : null;
            if (current != null) {
                int index = current.getIndex();
                int num = 0;
                PagerController controller2 = PagerController.getInstance();
                PagerInfo current2 = controller2 != null ? controller2.getPagerInfo(2) : null;
                if (current2 != null) {
                    num = current2.getNum();
                }
                // The last page is recognised when the zero-based index is num - 1. The index and
                // num come from two separate controller reads.
                lastPage = index == num - 1;
            }
            // The next chapter is bound only when pager 2 is on its last page and the finger is at
            // or below the split; every other case here binds the current chapter.
            if (lastPage) {

                if (y < scrollY){

                    currId = currChapter.getId();
                    currId = currId != null ? currId : "" ;
                    bindView(2, bookId, currId);
                }else {
                    nextId = currChapter.getNextId();
                    nextId = nextId != null ? nextId : "" ;
                    bindView(3, bookId, nextId);
                }
            }else {
                currId = currChapter.getId();
                currId = currId != null ? currId : "" ;
                bindView(2, bookId, currId);
            }
        } else {
            // No turn in progress, so the current chapter is bound.
            currId = currChapter.getId();
            currId = currId != null ? currId : "" ;
            bindView(2, bookId, currId);
        }
    }

    /**
     * Empty hook for subclasses; LockHolder calls it after resetState.
     */
    public void onTouchStart(){
    }

    public void onEnd(){
    }

    /**
     * Returns false here, so LockHolder.onTouchEnd dispatches no chapter turn unless a subclass
     * overrides this.
     */
    public boolean canTurn(){
        return false ;
    }

    /**
     * Looks up the cached view for chapterId in the book's text cache (type 0) and makes it the
     * touch target; when no view is cached, pageView and direction stay as they were.
     */
    public final void bindView(int to,String bookId,String chapterId){
        Logger.I("初始化view","方向="+to+",view==null="+(this.pageView == null));
        if (BookCache.instance == null) {
            synchronized (BookCache.class) {
                if (BookCache.instance == null) {
                    BookCache.instance = new BookCache();
                }
            }
        }
        BookCache bookCache = BookCache.instance;
        ChapterSignCache textCache = bookCache != null ? bookCache.getTextCache(0, bookId) : null;
        // Throws when BookCache gives no text cache for the book.
        Intrinsics.checkNotNull(textCache);
        ReaderTextView view = textCache.findCache(chapterId);
        if (view != null) {
            this.pageView = view;
            // The shared LockHolder becomes the view's listener so its callbacks reach this
            // helper.
            view.listener = this.lock;
            this.direction = to;
        }
    }

    /**
     * Stores the layout of pager 1 into prevPage, pager 2 into currPage, or the next pager into
     * prevPage, writing null when the controller or pager is missing; unlike isSamePage it leaves
     * touchPage alone.
     */
    public final void loadPageForDirection(int to){
        y page = null;
        switch (to) {
            case 1: {
                PagerController controller = PagerController.getInstance();
                if (controller != null) {
                    PagerInfo prev = controller.getPagerInfo(1);
                    if (prev != null) {
                        page = prev.getZlTextPage();
                    }
                }
                this.prevPage = page;
                return;
            }
            case 2: {
                PagerController controller = PagerController.getInstance();
                if (controller != null) {
                    PagerInfo current = controller.getPagerInfo(2);
                    if (current != null) {
                        page = current.getZlTextPage();
                    }
                }
                this.currPage = page;
                return;
            }
            // Any value other than 1 or 2, including 3, reads pagerInfoNext directly, creating the
            // controller first if needed.
            default: {
                if (PagerController.instance == null) {
                    synchronized (PagerController.class) {
                        if (PagerController.instance == null) {
                            PagerController.instance = new PagerController();
                        }
                    }
                }
                PagerController controller = PagerController.instance;
                if (controller != null) {
                    PagerInfo pagerInfoNext = controller.pagerInfoNext;
                    if (pagerInfoNext != null) {
                        page = pagerInfoNext.getZlTextPage();
                    }
                }
                this.prevPage = page;
                return;
            }
        }
    }

    /**
     * Returns the range for the page under the finger, or for both visible pages merged, using the
     * page fields left by isSamePage and loadPageForDirection; null when no view is bound or
     * touchPage matches neither page.
     */
    public final int[] computeBounds(Object obj){
        // Sentinel meaning touchPage matches neither page; when target equals it, no range is
        // built.
        Integer other0 = 0;
        if (this.pageView != null) {
            y touch = this.touchPage;
            Object target;
            // A single page is used when the other slot is null; a null target with both slots set
            // selects the merge of both pages below.
            if (Intrinsics.areEqual(touch, this.currPage)) {
                if (this.prevPage == null) {
                    target = this.currPage;
                } else {
                    target = null;
                }
            } else if (!Intrinsics.areEqual(touch, this.prevPage)) {
                target = other0;
            } else if (this.currPage == null) {
                target = this.prevPage;
            } else {
                target = null;
            }
            if (!Intrinsics.areEqual(target, other0)) {
                if (target instanceof y) {
                    int[] r = h0.R((y) target, obj);
                    // The current page's range gets the current-page shift in adjustOffset, any
                    // other page the other shift.
                    adjustPair(r, target.equals(this.currPage));
                    return r;
                }
                // both pages are shown: merge their ranges
                int[] r = h0.R(this.currPage, obj);
                adjustPair(r,true);
                int[] r2 = h0.R(this.prevPage, obj);
                adjustPair(r2,false);
                // A (0,0) range counts as empty, so the other page's range is returned alone.
                if (r[0] == 0 && r[1] == 0) {
                    return r2;
                }
                if (r2[0] == 0 && r2[1] == 0) {
                    return r;
                }
                // Otherwise the lower start and higher end are kept, e.g. [120,400] and [50,300]
                // give [50,400].
                r[0] = r[0] >= r2[0] ? r2[0] : r[0];
                r[1] = r[1] < r2[1] ? r2[1] : r[1];
                return r;
            }
        }
        return null;
    }

    /**
     * Turns the event's raw Y into a Y within the page under the finger and records which page
     * that is; returns 0 when that page's chapter differs from the bound view above the split, and
     * value when it differs at or below it.
     */
    public final int computeScrollOffset(MotionEvent motionEvent) {
        if (PageTurnManager.instance == null) {
            synchronized (PageTurnManager.class) {
                if (PageTurnManager.instance == null) {
                    PageTurnManager.instance = new PageTurnManager();
                }
            }
        }
        PageTurnManager manager = PageTurnManager.instance;
        float adjust = manager != null ? manager.getProgress() : 0;
        int y = (int) motionEvent.getRawY();
        ScreenViewGroup screenGroup = ReaderUtils.screenGroup;
        int scroll = screenGroup != null ? screenGroup.getReaderTop() : 0 ;
        y = y - scroll ;
        // No turn: the reader-relative Y is used as is, and isSamePage(2) is called for its effect
        // of setting currPage and touchPage.
        if (adjust == 0){
            isSamePage(2);
            return y;
        }
        if (adjust > 0){
            // Above the split the touch is on pager 1, shifted down by value minus progress: value
            // 1000, progress 300 and Y 100 give 800.
            if (y < adjust){
                loadPageForDirection(2);
                if (isSamePage(1)){
                    Pair<Integer, Integer> entity = ReaderUtils.getCacheByType((byte) 2);
                    return  y + (entity != null ? entity.getSecond() : 0) - (int) adjust;
                }
            }else {
                // Below the split the touch is on pager 2 and loses the progress: Y 500 gives 200.
                loadPageForDirection(1);
                if (isSamePage(2)){
                    return y - (int) adjust;
                }else {
                    Pair<Integer, Integer> entity = ReaderUtils.getCacheByType((byte) 2);
                    return  (entity != null ? entity.getSecond() : 0);
                }
            }
        }else {
            Pair<Integer, Integer> entity = ReaderUtils.getCacheByType((byte) 2);
            // Value 1000 and progress -300 put the split at 700; Y 100 above it is on pager 2 and
            // gives 100 + 300 = 400.
            float scrollY = (entity != null ? entity.getSecond() : 0) + adjust;
            if (y < scrollY){
                loadPageForDirection(3);
                if (isSamePage(2)){
                    return y - (int) adjust;
                }
            }else {
                // At or below the split the touch is on the next pager: Y 800 gives 800 - 700 =
                // 100.
                loadPageForDirection(2);
                if (isSamePage(3)){
                    return y - (int) scrollY;
                }else {
                    Pair<Integer, Integer> entity2 = ReaderUtils.getCacheByType((byte) 2);
                    return  (entity2 != null ? entity2.getSecond() : 0);
                }
            }
        }
        return 0 ;
    }
    /**
     * Returns false here, which makes LockHolder.computSelectState return null.
     */
    public boolean handleTouch(MotionEvent event) {return false ;}

    // 1 = previous page, 2 = current page, anything else = next page
    public final boolean isSamePage(int to){
        switch (to) {
            case 1: {
                PagerController controller = PagerController.getInstance();
                if (controller == null) return false;
                PagerInfo prev = controller.getPagerInfo(1);
                if (prev == null) return false;
                this.touchPage = this.prevPage = prev.getZlTextPage();
                Chapter chapter = prev.getChapter();
                String pageId = chapter != null ? chapter.getId() : null;
                h0 view = this.pageView;
                // The log lines trace ids and hash codes only and do not affect the result.
                Logger.I("测试长按位置判断", "prev==pageId=" + pageId + ",viewId=" + (view != null ? view.s : null));
                y other = this.prevPage;
                int hashCode = other != null ? other.hashCode() : 0;
                y curr = this.currPage;
                Logger.I("测试长按页面位置判断", "prev==other=" + hashCode + ",curr=" + (curr != null ? curr.hashCode() : 0));
                Chapter chapter1 = prev.getChapter();
                String chapterId = chapter1 != null ? chapter1.getId() : null;
                h0 view1 = this.pageView;
                // Intrinsics.areEqual treats two nulls as equal, so a missing chapter id matches a
                // view whose s is null or a missing view.
                return Intrinsics.areEqual(chapterId, view1 != null ? view1.s : null);
            }
            case 2: {
                PagerController controller = PagerController.getInstance();
                if (controller == null) return false;
                PagerInfo current = controller.getPagerInfo(2);
                if (current == null) return false;
                this.touchPage = this.currPage = current.getZlTextPage();
                Chapter chapter = current.getChapter();
                String pageId = chapter != null ? chapter.getId() : null;
                h0 view = this.pageView;
                Logger.I("测试长按位置判断", "curr==pageId=" + pageId + ",viewId=" + (view != null ? view.s : null));
                y other = this.prevPage;
                int hashCode = other != null ? other.hashCode() : 0;
                y curr = this.currPage;
                Logger.I("测试长按页面位置判断", "curr==other=" + hashCode + ",curr=" + (curr != null ? curr.hashCode() : 0));
                Chapter chapter1 = current.getChapter();
                String chapterId = chapter1 != null ? chapter1.getId() : null;
                h0 view1 = this.pageView;
                return Intrinsics.areEqual(chapterId, view1 != null ? view1.s : null);
            }
            default: {
                if (PagerController.instance == null) {
                    synchronized (PagerController.class) {
                        if (PagerController.instance == null) {
                            PagerController.instance = new PagerController();
                        }
                    }
                }
                PagerController controller = PagerController.instance;
                if (controller == null) return false;
                PagerInfo next = controller.pagerInfoNext;
                if (next == null) return false;
                this.touchPage = this.prevPage = next.getZlTextPage();
                Chapter chapter = next.getChapter();
                String pageId = chapter != null ? chapter.getId() : null;
                h0 view = this.pageView;
                Logger.I("测试长按位置判断", "next==pageId=" + pageId + ",viewId=" + (view != null ? view.s : null));
                y other = this.prevPage;
                int hashCode = other != null ? other.hashCode() : 0;
                y curr = this.currPage;
                Logger.I("测试长按页面位置判断", "next==other=" + hashCode + ",curr=" + (curr != null ? curr.hashCode() : 0));
                Chapter chapter1 = next.getChapter();
                String chapterId = chapter1 != null ? chapter1.getId() : null;
                h0 view1 = this.pageView;
                return Intrinsics.areEqual(chapterId, view1 != null ? view1.s : null);
            }
        }
    }

}
