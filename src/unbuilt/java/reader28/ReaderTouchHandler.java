/*
 * Maps touches and scroll positions on the reader onto the pages shown around a page seam, using
 * the page offset from ReaderModeManager, the pager slots 1, 2 and 3 from PagerManager and the top
 * inset from Metrics. handleScroll picks which chapter's PageView to load and records that choice
 * in direction. computeDeltaY turns a touch's raw Y into a Y inside the touched page and, through
 * isTargetChapter, leaves that page in tempPage and the slot pages in currentPager and otherPager.
 * getPageBounds and getHighlightBounds read those three fields to map page-local values back to
 * the screen with adjustCoordinate, so they depend on computeDeltaY having run for the same touch.
 * The moved flag tracks whether a gesture has passed the touch slop.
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
import org.geometerplus.zlibrary.text.view.n0;

import java.util.Objects;

import reader11.ScrollListener;

import reader14.ReaderModeManager;

import reader15.BookManager;

import reader16.ChapterSignStore;

import reader30.PagerManager;

import reader36.Metrics;

import reader41.ReaderController;

import kotlin.Pair;

import reader64.PageView;

public class ReaderTouchHandler {
    private final ReaderView readerView;

    /**
     * Twice the system long-press timeout, exposed through getLongPressTimeout.
     */
    private final  long longPressTimeout = ViewConfiguration.getLongPressTimeout()*2;
    /**
     * Scaled touch slop in pixels from the view's context; updateMoved compares each axis against
     * it.
     */
    private  final int touchSlop;

    private PageView view;
    /**
     * Bound to the looper of the thread that built this handler.
     */
    private final Handler handler;
    /**
     * Set by updateMoved and cleared by clearMoved.
     */
    private boolean moved=false;
    /**
     * Page last picked by isTargetChapter or given to setTempPage; the bounds methods compare it
     * with currentPager and otherPager to choose which pages to measure.
     */
    private ZLTextPage tempPage;

    /**
     * 1=上一个，2=当前
     */

    private int direction;
    /**
     * Page from slot 1 or slot 3, whichever neighbour of the current page was last read.
     */
    private ZLTextPage otherPager;
    /**
     * Page from slot 2.
     */
    private ZLTextPage currentPager;
    /**
     * Only stored and read through its getter and setter in this class.
     */
    private int topOffset = 0;
    private int bottomOffset = 0;

    /**
     * Attached to each PageView that loadChapter installs, so scrolls of the active view reach
     * onScrollChanged.
     */
    private final ScrollListener scrollListener = new ScrollListener() {
        @Override
        public void onScroll(int current){
            onScrollChanged(current);
        }
    };
    public ReaderTouchHandler(ReaderView view){
        this.readerView=view;
        this.touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        // requireNonNull throws NullPointerException if this is built on a thread that has no
        // looper.
        Looper looper = Looper.myLooper();
        Objects.requireNonNull(looper);
        this.handler = new Handler(looper);
    }
    /**
     * Empty here, so scroll values forwarded by scrollListener have no effect unless a subclass
     * overrides it.
     */
    public void onScrollChanged(int current){}
    public void reset(){}
    /**
     * Adds back the top inset that handleScroll and computeDeltaY subtract.
     */
    public final int applyOffset(int y){
        return y+ Metrics.INSTANCE.getTopInset();
    }

    /**
     * 1 = prevPager
     * 2 = currentPager
     * 3 = nextPager
     */
    private final  boolean isTargetChapter(int between){
        // Each case reads its PagerManager slot, stores the slot's page in tempPage and in
        // otherPager for slots 1 and 3 or currentPager for slot 2, then returns whether the slot's
        // chapter id equals the loaded view's chapter id; two null ids count as equal. Any value
        // other than 1 or 2 reads slot 3. A missing manager or slot breaks out to false and leaves
        // the fields unchanged.
        switch (between){
            case 1:
                PagerManager prevManager = PagerManager.Companion.getInstance();
                if (prevManager==null)break;
                PagerInfo prevPage=prevManager.getPagerInfo(1);
                if (prevPage==null)break;
                tempPage=otherPager=prevPage.getZlTextPage();
                Logger.I("测试长按位置判断","prev==pageId="+(prevPage.getChapter()!=null?prevPage.getChapter().getId():null)+",viewId="+(view!=null?view.getChapterId():null));
                Logger.I("测试长按页面位置判断","prev==other="+(otherPager!=null?otherPager.hashCode():0)+",curr="+(currentPager!=null?currentPager.hashCode():0));
                return  Objects.equals(prevPage.getChapter()!=null?prevPage.getChapter().getId():null,view!=null?view.getChapterId():null);
            case 2:
                PagerManager currManager = PagerManager.Companion.getInstance();
                if (currManager==null)break;
                PagerInfo currPager=currManager.getPagerInfo(2);
                if (currPager==null)break;
                tempPage=currentPager=currPager.getZlTextPage();
                Logger.I("测试长按位置判断","curr==pageId="+(currPager.getChapter()!=null?currPager.getChapter().getId():null)+",viewId="+(view!=null?view.getChapterId():null));
                Logger.I("测试长按页面位置判断","curr==other="+(otherPager!=null?otherPager.hashCode():0)+",curr="+(currentPager!=null?currentPager.hashCode():0));
                return Objects.equals(currPager.getChapter()!=null?currPager.getChapter().getId():null,view!=null?view.getChapterId():null);
            default:
                PagerManager nextManager = PagerManager.Companion.getInstance();
                if (nextManager==null)break;
                PagerInfo nextPager=nextManager.getPagerInfo(3);
                if (nextPager==null)break;
                tempPage=otherPager=nextPager.getZlTextPage();
                Logger.I("测试长按位置判断","next==pageId="+(nextPager.getChapter()!=null?nextPager.getChapter().getId():null)+",viewId="+(view!=null?view.getChapterId():null));
                Logger.I("测试长按页面位置判断","next==other="+(otherPager!=null?otherPager.hashCode():0)+",curr="+(currentPager!=null?currentPager.hashCode():0));
                return Objects.equals(nextPager.getChapter()!=null?nextPager.getChapter().getId():null,view!=null?view.getChapterId():null);
        }
        return false;
    }
    /**
     * Asks the book's ChapterSignStore for the chapter's PageView. requireNonNull throws
     * NullPointerException when there is no BookManager or no store for bookId. If no view exists
     * for chapterId, view, its listener and direction keep their earlier values.
     */
    private final void loadChapter(int dir,String bookId,String chapterId){
        Logger.I("初始化view","方向="+dir+",view==null="+(view==null));
        BookManager bookManager = BookManager.Companion.getInstance();
        ChapterSignStore store = null;
        if (bookManager!=null){
            store = BookManager.getBook$default(bookManager, bookId, 0, 2, null);
        }
        Objects.requireNonNull(store);
        PageView view=store.getPageView(chapterId);
        if (view!=null){
            this.view=view;
            view.scrollListener=scrollListener;
            direction=dir;
        }
    }
    /**
     * Refreshes one field only: slot 2 goes to currentPager, slot 1 or any other value (slot 3) to
     * otherPager. A missing manager or slot writes null instead of keeping the old page, and
     * tempPage is left alone.
     */
    private final void updatePager(int direction){
        switch (direction){
            case 2:
                PagerManager currManager = PagerManager.Companion.getInstance();
                PagerInfo currInfo=currManager!=null?currManager.getPagerInfo(2):null;
                currentPager=currInfo!=null?currInfo.getZlTextPage():null;
                break;
            case 1:
                PagerManager prevManager = PagerManager.Companion.getInstance();
                PagerInfo prevInfo=prevManager!=null?prevManager.getPagerInfo(1):null;
                otherPager=prevInfo!=null?prevInfo.getZlTextPage():null;
                break;
            default:
                PagerManager nextManager = PagerManager.Companion.getInstance();
                PagerInfo nextInfo=nextManager!=null?nextManager.getPagerInfo(3):null;
                otherPager=nextInfo!=null?nextInfo.getZlTextPage():null;
                break;
        }
    }
    /**
     * With page offset P and dy = dif minus the top inset: P above 0, dy below P and the first
     * page of the current chapter loads the previous chapter as direction 1; P below 0, the last
     * page and dy at or past H + P loads the next chapter as direction 3, where H is the second
     * value of getSize((byte)2); every other case reloads the current chapter as direction 2.
     * Nothing loads if the controller, its reader info or its chapter is missing.
     */
    public final void handleScroll(float dif) {
        Metrics metrics = Metrics.INSTANCE;
        float dy=dif- metrics.getTopInset();
        float a10=0.0f;
        ReaderModeManager modeManager = ReaderModeManager.Companion.getInstance();
        if (modeManager!=null)a10=modeManager.getPageOffset();
        ReaderController controller = ReaderController.Companion.getInstance();
        if (controller==null)return;
        ReaderInfo bookReader= controller.getReaderInfo();
        if (bookReader==null)return;
        Chapter chapter1 = bookReader.getChapter();
        if (chapter1==null)return;
        // a missing chapter id falls back to an empty string
        String chapterId="";
        String bookId;
        if (a10>0.0f){
            // With P = 300 the top 300 pixels show the previous page, so dy = 100 only crosses
            // chapters when the current page index is 0.
            if (dy<a10){
                boolean isFirstIndex=false;
                PagerManager manager = PagerManager.Companion.getInstance();
                if (manager!=null){
                    PagerInfo pi=manager.getPagerInfo(2);
                    if (pi!=null && pi.getIndex()==0)isFirstIndex=true;
                }
                if (isFirstIndex) {
                    // A null book id throws here; a null preId still calls loadChapter with the
                    // empty id.
                    bookId=Objects.requireNonNull(bookReader.getBookId());
                    String preId=chapter1.getPreId();
                    if (preId!=null)chapterId=preId;
                    loadChapter(1,bookId,chapterId);
                    return;
                }
            }
            bookId=Objects.requireNonNull(bookReader.getBookId());
            String id=chapter1.getId();
            if (id!=null)chapterId=id;
        }else if (a10<0.0f){
            Pair<Integer,Integer> rp =metrics.getSize((byte)2);
            // H + P is where the next page starts on screen: H = 1800 and P = -200 give 1600, so
            // dy = 1700 falls on the next page.
            float limit=(rp!=null?rp.getSecond():0)+a10;
            boolean isLastIndex=false;
            PagerManager manager = PagerManager.Companion.getInstance();
            if (manager!=null){
                PagerInfo pi=manager.getPagerInfo(2);
                if (pi!=null){
                    int base=pi.getIndex();
                    PagerManager lastManager = PagerManager.Companion.getInstance();
                    PagerInfo piL=lastManager!=null?lastManager.getPagerInfo(2):null;
                    int lastPage=piL!=null?piL.getNum():0;
                    // The page counts as the last one when its zero-based index is one less than
                    // its page count as stored.
                    if (base+1==lastPage) isLastIndex=true;
                }
            }
            if (isLastIndex && !(dy<limit)){
                bookId=Objects.requireNonNull(bookReader.getBookId());
                String nextId=chapter1.getNextId();
                if (nextId!=null)chapterId=nextId;
                loadChapter(3,bookId,chapterId);
                return;
            }
            bookId=Objects.requireNonNull(bookReader.getBookId());
            String id=chapter1.getId();
            if (id!=null)chapterId=id;
        }else{
            bookId=Objects.requireNonNull(bookReader.getBookId());
            String id=chapter1.getId();
            if (id!=null)chapterId=id;
        }
        loadChapter(2,bookId,chapterId);
    }

    public final void updateMoved(Float startX, Float startY, float x, float y){
        // Each call overwrites the flag: true once either axis has travelled more than touchSlop,
        // e.g. slop 16 and a 20 pixel drift, false again if the finger comes back inside it, and
        // false whenever a start coordinate is null.
        moved = startX!=null && startY!=null && (Math.abs(startX.floatValue() - x)>touchSlop || Math.abs(startY.floatValue() - y)>touchSlop);
    }

    public final void clearMoved(){
        // Also drops any text selection held by the controller.
        moved=false;
        ReaderController controller = ReaderController.Companion.getInstance();
        if (controller!=null)controller.resetSelection();
    }
    public final boolean getMoved(){
        return moved;
    }
    /**
     * Both return false in this class, so touches are neither intercepted nor consumed here.
     */
    public boolean onInterceptTouch(View v){return false;}
    public boolean handleTouchEvent(MotionEvent event){return false;}

    /**
     * 处理长按页面位置判断
     */
    public final int computeDeltaY(MotionEvent e){
        // l is raw Y minus the top inset. With offset 0 only slot 2 is on screen, so l is returned
        // as is after recording the current page.
        float dy=0.0f;
        ReaderModeManager modeManager = ReaderModeManager.Companion.getInstance();
        if (modeManager!=null)dy=modeManager.getPageOffset();
        int l=(int)e.getRawY()-Metrics.INSTANCE.getTopInset();
        if (dy==0.0f){
            isTargetChapter(2);
            return l;
        }
        if (dy>0.0f){
            // Positive offset: the top dy pixels show the end of the previous page. With H = 1800,
            // dy = 300 and l = 100 the result is 100 + 1800 - 300 = 1600; if that page is from
            // another chapter the code falls through to 0.
            if (l<dy){
                updatePager(2);
                if (isTargetChapter(1)){
                    Pair<Integer,Integer> rp =Metrics.INSTANCE.getSize((byte)2);
                    return l+(rp!=null?rp.getSecond():0)-(int)dy;
                }
            }else {
                // Below the seam the current page starts at dy, so l = 500 maps to 200; if the
                // current page is not in the view's chapter, H is returned.
                updatePager(1);
                if (isTargetChapter(2))return l-(int)dy;
                Pair<Integer,Integer> rp = Metrics.INSTANCE.getSize((byte)2);
                if (rp!=null)return rp.getSecond();
            }
        }else{
            Pair<Integer,Integer> rp =Metrics.INSTANCE.getSize((byte)2);
            float limit=(rp!=null?rp.getSecond():0)+dy;
            // Negative offset: the next page starts at H + dy. With H = 1800 and dy = -200, l =
            // 1700 maps to 100 on the next page, and l = 500 maps to 700 on the current page.
            if (!(l<limit)){
                updatePager(2);
                if (isTargetChapter(3))return l-(int)limit;
                Pair<Integer,Integer> rp2 =Metrics.INSTANCE.getSize((byte)2);
                if (rp2!=null)return rp2.getSecond();
            }else {
                updatePager(3);
                if (isTargetChapter(2))return l-(int)dy;
            }
        }
        return 0;
    }
    /**
     * Changes the given array in place and returns that same array.
     */
    private int[] adjustBounds(int[] bounds, boolean isTopPager) {
        bounds[0] = adjustCoordinate(bounds[0], isTopPager);
        bounds[1] = adjustCoordinate(bounds[1], isTopPager);
        return bounds;
    }

    /**
     * Maps a page-local Y back to a screen Y, reversing computeDeltaY. A value of 0 is returned
     * unchanged, as is any value when the offset is zero.
     */
    private int adjustCoordinate(int t, boolean isTopPager) {
        if (t == 0) return t;
        
        float a10 = 0f;
        ReaderModeManager modeManager = ReaderModeManager.Companion.getInstance();
        if (modeManager != null) {
            a10 = modeManager.getPageOffset();
        }
        
        Pair<Integer, Integer> rangePair = Metrics.INSTANCE.getSize((byte) 2);
        int visibleLineIndex = rangePair != null ? rangePair.getSecond() : 0;
        if (a10 == 0f) return t;

        if (a10 > 0.0f) {
            boolean isBottom = (t > visibleLineIndex - a10) && (t < visibleLineIndex);
            // After this swap isBottom always equals !isTopPager, so the current page moves down
            // by the offset and the other page up by H minus the offset: with H = 1800 and offset
            // 300, 500 becomes 800 and 1600 on the previous page becomes 100.
            if (isTopPager == isBottom) isBottom = !isBottom;

            int appliedA10 = (int) a10;
            int appliedVisibleLine = visibleLineIndex - appliedA10;
            t = isBottom ? t - appliedVisibleLine : t + appliedA10;
        } else {
            boolean isBottom = (t > Math.abs(a10)) && (t < visibleLineIndex);
            // Here the swap leaves isBottom equal to isTopPager, so the current page moves up by
            // the offset's size and the other page down by H minus it: with H = 1800 and offset
            // -200, 500 becomes 300 and 100 on the next page becomes 1700.
            if (isTopPager != isBottom) isBottom = !isBottom;

            int appliedA10 = (int) Math.abs(a10);
            int appliedVisibleLine = visibleLineIndex - appliedA10;
            t = isBottom ? t - appliedA10 : t + appliedVisibleLine;
        }

        // Values pushed above the screen are clamped to 0.
        return t >= 0 ? t : 0;
    }

    /**
     * 1, 2 or 3 as last set by loadChapter.
     */
    public final int getDirection() {
        return direction;
    }
    public final Handler getHandler(){
        return handler;
    }
    public final int getBottomOffset(){

        return bottomOffset;
    }

    public final int getTopOffset(){
        return topOffset;
    }
    public final void setTopOffset(int offset){
        topOffset = offset;
    }
    public final void setBottomOffset(int offset){
        bottomOffset = offset;
    }
    public final long getLongPressTimeout(){
        return  longPressTimeout;
    }
    public final ZLTextPage getTempPage(){
        return tempPage;
    }
    public final void setTempPage(ZLTextPage tempPage){
        this.tempPage = tempPage;
    }
    public final PageView getView(){
        return view;
    }
    /**
     * Unlike loadChapter, this neither attaches scrollListener nor changes direction.
     */
    public final void setView(PageView view){
        this.view = view;
    }
    public final ReaderView getReaderView(){
        return readerView;
    }
    /**
     * Returns null when no view is loaded or tempPage matches neither slot page. A single page is
     * measured when tempPage is the only one of the two slot pages set; otherwise both pages are
     * measured and merged.
     */
    public final int[] getPageBounds(){
        n0 textView=this.view;
        if (textView==null)return null;
        ZLTextPage tempPage=this.tempPage;
        // single page to measure; 0 means the touched page is neither the current nor the other one
        Object target;
        if (Objects.equals(tempPage,currentPager)){
            target=otherPager==null?currentPager:null;
        }else if (!Objects.equals(tempPage,otherPager)){
            target=0;
        }else if (currentPager==null){
            target=otherPager;
        }else{
            target=null;
        }
        if (Objects.equals(target,0))return null;
        if (target instanceof ZLTextPage){
            ZLTextPage page=(ZLTextPage)target;
            // isTopPager is true only when the single page is currentPager.
            int index=adjustCoordinate(textView.u0(page),Objects.equals(target,currentPager));
            int lines=adjustCoordinate(textView.t0(page),Objects.equals(target,currentPager));
            return new int[]{index,lines};
        }
        int s=textView.u0(currentPager);
        int b=textView.t0(currentPager);
        int otherS=textView.u0(otherPager);
        int otherB=textView.t0(otherPager);
        int index=adjustCoordinate(s,true);
        int lines=adjustCoordinate(b,true);
        int otherIndex=adjustCoordinate(otherS,false);
        int otherLines=adjustCoordinate(otherB,false);
        // Zero counts as absent: the first element takes the smaller non-zero value of the two
        // pages and the second the larger, e.g. 0 and 120 give 120, 900 and 1500 give 1500.
        return new int[]{index==0||otherIndex!=0&&index>=otherIndex?otherIndex:index,lines==0||otherLines!=0&&lines<otherLines?otherLines:lines};
    }
    /**
     * Uses the same page choice as getPageBounds on the arrays x0 gives for hi, returning null
     * when no view is loaded or tempPage matches neither slot page.
     */
    public final int[] getHighlightBounds(Object hi){
        n0 textView=this.view;
        int[] highlightBounds=null;
        if (textView!=null) {
            ZLTextPage tempPage=this.tempPage;
            Object target;
            if (Objects.equals(tempPage,currentPager)){
                target=otherPager==null?currentPager:null;
            }else if (!Objects.equals(tempPage,otherPager)){
                target=0;
            }else if (currentPager==null){
                target=otherPager;
            }else{
                target=null;
            }
            if (Objects.equals(target,0))return null;
            if (target instanceof ZLTextPage){
                int[] s=textView.x0((ZLTextPage)target, hi);
                return adjustBounds(s, Objects.equals(target,this.currentPager));
            }
            int[] v=adjustBounds(textView.x0(currentPager, hi), true);
            highlightBounds=v;
            int[] x=adjustBounds(textView.x0(otherPager, hi), false);
            // An array of two zeros counts as empty, so the other page's array is returned alone.
            if (v[0]==0 && v[1]==0){
                return x;
            }else if (x[0]==0 && x[1]==0)return highlightBounds;
            // Otherwise the current page's array is overwritten with the smaller first value and
            // the larger second value; a single zero element is not skipped here.
            highlightBounds[0]=v[0]<x[0]?v[0]:x[0];
            highlightBounds[1]=v[1]<x[1]?x[1]:v[1];
        }
        return highlightBounds;
    }
}
