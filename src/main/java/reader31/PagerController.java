/*
 * Drives page turning. One shared controller owns three page slots and two stacked page views,
 * fills the slots through a chapter controller and draws them through a page drawer. getPagerInfo
 * maps position 1 to pagerInfoCurrent, 2 to pagerInfoPrev and 3 to pagerInfoNext. Position 2 is
 * drawn into the current view, and 1 and 3 into the other view. attachView must run first to
 * create the views and slot bitmaps, and updatePager rotates the slots and swaps the views after
 * each turn.
 */
package reader31;

import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.util.Logger;
import com.raldario.reader.model.bean.PagerInfo;
import com.raldario.reader.model.bean.ReaderInfo;
import com.raldario.reader.view.PagerView;
import com.raldario.reader.view.ReaderMenuHelper;
import com.raldario.reader.view.ReaderView;

import reader15.PageTurnManager;
import reader19.ChapterLoader;
import reader32.PagerAdapter2;
import reader33.PageDrawer;
import reader34.PagerViewHolder;
import reader35.ChapterController;
import reader36.ReaderViewHolder;
import kotlin.Pair;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.view.ZLViewWidget;
import kotlin.jvm.internal.Intrinsics;

public final class PagerController {

    /**
     * Each slot keeps its own bitmap, and updatePager moves the slots between these fields. Only
     * getPagerInfo, not a field name, tells a slot's position.
     */
    public PagerInfo pagerInfoCurrent;
    public final PageDrawer pagerViews;
    public PagerInfo pagerInfoNext;
    public PagerInfo pagerInfoPrev;
    public static volatile PagerController instance;
    /**
     * Direction of the last turn (1 or 3), starting at 3. updatePager compares against it to
     * decide whether position 2 must be reloaded.
     */
    public int pagerMode = 3;
    public ReaderInfo readerInfo;
    public final ChapterController pagerAdapter;

    public PagerController() {
        pagerInfoCurrent = new PagerInfo();
        pagerInfoPrev = new PagerInfo();
        pagerInfoNext = new PagerInfo();
        pagerAdapter = new ChapterController(this);
        pagerViews = new PageDrawer();
    }

    public static PagerController getInstance() {
        if (instance == null) {
            synchronized (PagerController.class) {
                if (instance == null) {
                    instance = new PagerController();
                }
            }
        }
        return instance;
    }

    /**
     * Puts the two page views into the reader view (the current one on top) and gives the three
     * slots bitmaps of the page size.
     */
    public final void attachView(ReaderView readerView) {
        PageDrawer drawer = pagerViews;
        readerView.removeAllViews();
        drawer.pagerCache.clear();
        drawer.dReaderView = readerView;
        drawer.dAdapter = new PagerAdapter2(readerView.getContext());
        PagerViewHolder current = drawer.dAdapter.createPagerHolder(readerView);
        drawer.pagerCache.put(current.pagerView, current);
        drawer.dCurrtPager = current.pagerView;
        // Both views are inserted at index 0, so the one added second sits below it. The current
        // view therefore ends on top at index 1, which switchLayout and updatePager rely on when
        // they detach index 1.
        readerView.addView(current.pagerView, 0, drawer.layoutParams);
        PagerViewHolder other = drawer.dAdapter.createPagerHolder(readerView);
        drawer.pagerCache.put(other.pagerView, other);
        drawer.dOtherPager = other.pagerView;
        readerView.addView(other.pagerView, 0, drawer.layoutParams);
        drawer.ready = true;
        drawer.active = true;
        // The engine's repaint hook (updateView, after a selection or sign change): the pages
        // are drawn again while the reader view is shown.
        ZLApplication.Instance().setViewWidget(new ZLViewWidget() {
            @Override
            public boolean isShown() {
                return readerView.isShown();
            }

            @Override
            public void repaint() {
                initPagers();
            }
        });
        // Slot bitmaps are rebuilt only when the holder yields a size pair; otherwise the earlier
        // ones stay.
        Pair size = ReaderViewHolder.getInstance().getPosition((byte) 2);
        if (size != null) {
            resetPagerBitmaps(size);
        }
        drawer.refreshBackground();
        readerView.refreshLayout();
    }

    /** Drops the pages of the book that was open: the slots are emptied and their bitmaps freed. */
    public final void clear() {
        // Only each slot's own content is recycled. The prev/next links just point at other slots'
        // bitmaps, so they are nulled and not recycled a second time.
        for (PagerInfo pagerInfo : new PagerInfo[]{pagerInfoPrev, pagerInfoCurrent, pagerInfoNext}) {
            pagerInfo.reset();
            Bitmap bitmap = pagerInfo.getPagerContent();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            pagerInfo.setPagerContent(null);
            pagerInfo.setPrevPagerContent(null);
            pagerInfo.setNextPagerContent(null);
        }
        pagerAdapter.currentChapter = null;
        pagerAdapter.pageIndex = 0;
        readerInfo = null;
    }

    public static Bitmap createPagerBitmap(Pair configValue) {
        // The pair gives width then height. ARGB_4444 costs 2 bytes per pixel, so a 1080×2340 page
        // takes 5,054,400 bytes per slot.
        Bitmap bitmap = Bitmap.createBitmap(((Number) configValue.getFirst()).intValue(), ((Number) configValue.getSecond()).intValue(), Bitmap.Config.ARGB_4444);
        Intrinsics.checkNotNullExpressionValue(bitmap, "createBitmap(...)");
        return bitmap;
    }

    public final void runPagerUpdate(int i, boolean z) {
        // Loading touches views, so it runs directly on the main looper and is posted to the UI
        // thread otherwise. A posted call runs after the caller returns.
        if (Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
            loadPager(i, z);
        } else {
            PluginRely.runOnUiThread(() -> loadPager(i, z));
        }
    }

    public final void initPager() {
        PagerInfo pagerInfo = pagerInfoPrev;
        pagerViews.drawTouchCircle(pagerInfo, 3, 0.0f, 0.0f);
    }

    public final void loadPager(int pagerPosition, boolean loadView) {
        ChapterController pageDrawer = pagerAdapter;
        PagerInfo pagerInfo3 = getPagerInfo(pagerPosition);
        PageDrawer pagerViews2 = pagerViews;
        // A slot already reporting load end for this position is only redrawn. Otherwise it is
        // prepared against the view for its position, rendered, and drawn only when loadView is
        // true; with loadView false no view is passed.
        if (loadView && pagerInfo3.isLoadEnd(pagerPosition)) {
            pagerViews2.drawPager(pagerInfo3);
            return;
        }
        PagerView pagerView = loadView ? pagerPosition == 2 ? pagerViews2.getCurrentPager() : pagerViews2.getOtherPager() : null;
        pageDrawer.preparePage(pagerPosition, pagerInfo3, pagerView);
        PageDrawer.renderPage(pagerInfo3);
        if (loadView) {
            pagerViews2.drawPager(pagerInfo3);
        }
    }

    public final PagerInfo getPagerInfo(int pagerPosition) {
        return pagerPosition == 1 ? pagerInfoCurrent : pagerPosition == 3 ? pagerInfoNext : pagerInfoPrev;
    }

    public final void applyReaderInfo(int pagerPosition) {
        // Creates the chapter loader on first use and passes it the reader info and position.
        // readerInfo must be set beforehand, or an UninitializedPropertyAccessException is thrown.
        if (ChapterLoader.instance == null) {
            synchronized (ChapterLoader.class) {
                if (ChapterLoader.instance == null) {
                    ChapterLoader.instance = new ChapterLoader();
                }
            }
        }
        ChapterLoader loader = ChapterLoader.instance;
        if (loader != null) {
            ReaderInfo reader = readerInfo;
            if (reader != null) {
                ChapterLoader.requestNeighborChapter(loader, reader, pagerPosition);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("xReaderInfo");
                throw null;
            }
        }
    }

    /**
     * Re-renders a slot from its present data without preparing it again. b decides whether the
     * result is also drawn.
     */
    public final void refreshPagerInfo(int pagerPosition, boolean b) {
        PagerInfo pagerInfo = getPagerInfo(pagerPosition);
        PageDrawer pageDrawer = pagerViews;
        Intrinsics.checkNotNullParameter(pagerInfo, "pagerInfo");
        PageDrawer.renderPage(pagerInfo);
        if (b) {
            pageDrawer.drawPager(pagerInfo);
        }
    }

    /**
     * The sign of the turn progress picks which neighbour slot is re-rendered without drawing:
     * positive picks 1, negative picks 3, zero picks neither. Position 2 is always re-rendered and
     * drawn. Example: progress 0.4 re-renders 1, then 2.
     */
    public final void initPagers() {
        if (PageTurnManager.instance == null) {
            synchronized (PageTurnManager.class) {
                if (PageTurnManager.instance == null) {
                    PageTurnManager.instance = new PageTurnManager();
                }
            }
        }

        PageTurnManager turnManager = PageTurnManager.instance;
        Intrinsics.checkNotNull(turnManager);

        if (turnManager.getProgress() > 0.0f) {
            refreshPagerInfo(1, false);
        }
        if (PageTurnManager.instance == null) {
            synchronized (PageTurnManager.class) {
                if (PageTurnManager.instance == null) {
                    PageTurnManager.instance = new PageTurnManager();
                }
            }
        }
        PageTurnManager turnManager2 = PageTurnManager.instance;
        Intrinsics.checkNotNull(turnManager2);
        if (turnManager2.getProgress() < 0.0f) {
            refreshPagerInfo(3, false);
        }
        refreshPagerInfo(2, true);
    }

    /**
     * Each slot's old bitmap is recycled before a fresh one is assigned. Position 2's slot is
     * linked to positions 1 and 3 only after all three exist, so the links name the new bitmaps.
     */
    public final void resetPagerBitmaps(Pair configValue) {
        Bitmap pagerInfoCurrentContent = pagerInfoPrev.getPagerContent();
        if (pagerInfoCurrentContent != null && !pagerInfoCurrentContent.isRecycled()) {
            pagerInfoCurrentContent.recycle();
        }
        pagerInfoPrev.setPagerContent(createPagerBitmap(configValue));
        Bitmap pagerInfoPrevContent = pagerInfoNext.getPagerContent();
        if (pagerInfoPrevContent != null && !pagerInfoPrevContent.isRecycled()) {
            pagerInfoPrevContent.recycle();
        }
        pagerInfoNext.setPagerContent(createPagerBitmap(configValue));
        Bitmap pagerInfoNextContent = pagerInfoCurrent.getPagerContent();
        if (pagerInfoNextContent != null && !pagerInfoNextContent.isRecycled()) {
            pagerInfoNextContent.recycle();
        }
        pagerInfoCurrent.setPagerContent(createPagerBitmap(configValue));
        Bitmap pagerInfoCurrentContent0 = pagerInfoCurrent.getPagerContent();
        Intrinsics.checkNotNull(pagerInfoCurrentContent0);
        pagerInfoPrev.setPrevPagerContent(pagerInfoCurrentContent0);
        Bitmap pagerInfoCurrentContent1 = pagerInfoNext.getPagerContent();
        Intrinsics.checkNotNull(pagerInfoCurrentContent1);
        pagerInfoPrev.setNextPagerContent(pagerInfoCurrentContent1);
    }

    public final void setPagerTranslationX(int pagerPosition, float f) {
        PageDrawer pageDrawer = pagerViews;
        (pagerPosition == 2 ? pageDrawer.getCurrentPager() : pageDrawer.getOtherPager()).setTranslationX(f);
    }

    public final void postInitPagers() {
        // Always posts, even from the UI thread, so the repaint runs after the current message.
        PluginRely.runOnUiThread(this::initPagers);
    }

    /**
     * Does nothing when the state already matches. Otherwise it detaches the view at index 1 and
     * attaches the current view (false) or the other view (true) at index 0, below; ready and
     * active record which arrangement holds.
     */
    public final void switchLayout(boolean z) {
        PageDrawer pageDrawer = pagerViews;
        RelativeLayout.LayoutParams layoutParams = pageDrawer.layoutParams;
        if (z == pageDrawer.ready) {
            return;
        }
        pageDrawer.ready = z;
        if (!z) {
            pageDrawer.active = false;
            Logger.I("view位置确定", "交换位置=false");
            pageDrawer.getReaderView().detachViewFromParent(1);
            pageDrawer.getReaderView().attachViewToParent(pageDrawer.getCurrentPager(), 0, layoutParams);
        } else {
            pageDrawer.active = true;
            Logger.I("view位置确定", "交换位置=true");
            pageDrawer.getReaderView().detachViewFromParent(1);
            pageDrawer.getReaderView().attachViewToParent(pageDrawer.getOtherPager(), 0, layoutParams);
        }
    }

    /**
     * Finishes a turn in direction i; the second argument is only logged. The other view, which
     * showed position i, becomes the current view. The slots rotate so position 2 holds the page
     * now shown, and the slot that falls off is reset and reused at position i.
     */
    public final void updatePager(int i, int i2) {
        Logger.I("测试仿真动画", "updatePager=" + i + ",type=" + i2);
        PageDrawer pageDrawer = pagerViews;
        // Moving the current view below first means that after the swap the new current view is on
        // top.
        if (pageDrawer.active) {
            Logger.I("view位置确定", "交换位置=翻页");
            pageDrawer.getReaderView().detachViewFromParent(1);
            PagerView currentPager = pageDrawer.getCurrentPager();
            pageDrawer.getReaderView().attachViewToParent(currentPager, 0, pageDrawer.layoutParams);
        }

        PagerView currentPager = pageDrawer.getCurrentPager();
        pageDrawer.dCurrtPager = pageDrawer.getOtherPager();
        pageDrawer.dOtherPager = currentPager;
        pageDrawer.ready = true;
        pageDrawer.active = true;
        pagerAdapter.navigatePage(i);
        // With 3, the slot at 3 becomes 2, the slot at 2 becomes 1, and the reset slot at 1
        // becomes 3. Slots move together with their bitmaps, so no pixels are copied, and only the
        // slot at 2 keeps links, rebuilt to the new 1 and 3.
        if (i == 3) {
            pagerInfoCurrent.reset();
            PagerInfo pagerInfo = pagerInfoCurrent;
            PagerInfo pagerInfo2 = pagerInfoPrev;
            PagerInfo pagerInfo3 = pagerInfoNext;
            this.pagerInfoCurrent = pagerInfo2;
            this.pagerInfoPrev = pagerInfo3;
            this.pagerInfoNext = pagerInfo;

            this.pagerInfoCurrent.setPrevPagerContent(null);
            this.pagerInfoCurrent.setNextPagerContent(null);
            this.pagerInfoPrev.setPrevPagerContent(this.pagerInfoCurrent.getPagerContent());
            this.pagerInfoPrev.setNextPagerContent(this.pagerInfoNext.getPagerContent());
        } else if (i == 1) {
            pagerInfoNext.reset();
            PagerInfo pagerInfo = pagerInfoNext;
            PagerInfo pagerInfo2 = pagerInfoPrev;
            PagerInfo pagerInfo3 = pagerInfoCurrent;
            this.pagerInfoNext = pagerInfo2;
            this.pagerInfoPrev = pagerInfo3;
            this.pagerInfoCurrent = pagerInfo;

            this.pagerInfoNext.setPrevPagerContent(null);
            this.pagerInfoNext.setNextPagerContent(null);
            this.pagerInfoPrev.setPrevPagerContent(this.pagerInfoCurrent.getPagerContent());
            this.pagerInfoPrev.setNextPagerContent(this.pagerInfoNext.getPagerContent());
        }
        // Directions are restamped to match positions. When i is neither 1 nor 3, nothing rotates,
        // but the view swap and these stamps still apply.
        this.pagerInfoNext.setDirection(3);
        this.pagerInfoPrev.setDirection(2);
        this.pagerInfoCurrent.setDirection(1);

        // Each holder is pointed at the slot its view now shows: position 2 for the current view
        // and position i for the other.
        PagerViewHolder holder = (PagerViewHolder) pageDrawer.pagerCache.get(pageDrawer.getCurrentPager());
        if (holder != null) {
            PagerInfo pagerInfo = pagerInfoPrev;
            holder.pagerView.pagerInfo = pagerInfo;
        }

        PagerViewHolder holder1 = (PagerViewHolder) pageDrawer.pagerCache.get(pageDrawer.getOtherPager());
        if (holder1 != null) {
            PagerInfo pagerInfo = getPagerInfo(i);
            holder1.pagerView.pagerInfo = pagerInfo;
        }
        // Position 2 is reloaded when the turn reverses direction or its slot's state is not 0.
        // Example: after a turn with 3, turning with 1 reloads 2 and 1.
        if (pagerMode != i || pagerInfoPrev.getPager_state() != 0) {
            runPagerUpdate(2, true);
        }

        runPagerUpdate(i, true);
        pagerMode = i;

        ReaderMenuHelper companion = ReaderMenuHelper.getInstance();
        if (companion != null) {
            companion.onPageFlipped(i == 3);
        }
    }

}
