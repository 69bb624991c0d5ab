/*
 * Drives the reader's three page slots: left (1), center (2) and right (3), each a PagerInfo. Text
 * layout is filled in by a ChapterNavigator, and view work is handed to a PagerManager. attachView
 * must run first, because getReaderInfo throws until readerInfo is set. A page turn goes through
 * onPageChanged, which rotates the slots and reloads them, or commitPageTurn, which shifts the
 * center's bitmaps and shows the turned-to slot. Slot updates run on the main thread:
 * loadPagerAsync runs them in place there and posts them from any other thread.
 */
package reader30;

import android.graphics.Bitmap;
import android.os.Looper;

import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.model.bean.Chapter;
import com.selmero.reader.util.Logger;
import com.raldario.reader.model.bean.PagerInfo;
import com.raldario.reader.model.bean.ReaderInfo;
import com.raldario.reader.view.PagerView;
import com.raldario.reader.view.ReaderView;

import org.geometerplus.zlibrary.text.view.c0;
import org.geometerplus.zlibrary.text.view.e0;

import reader14.PageTurnManager;

import reader18.ChapterLoader;

import reader32.PagerManager;

import reader34.ChapterNavigator;

import reader36.ReaderViewHolder;

import reader41.ReaderHost;

import kotlin.Pair;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PagerController {
   public static final PagerController.Companion Companion = new PagerController.Companion((DefaultConstructorMarker)null);
   /**
    * volatile so the double-checked lock in the Companion publishes a fully built controller.
    */
   private static volatile PagerController instance;
   /**
    * Must be set through attachView or setReaderInfo before any method that reads it through
    * getReaderInfo.
    */
   public ReaderInfo readerInfo;
   private PagerInfo leftPager;
   private PagerInfo centerPager;
   private PagerInfo rightPager;
   private int pageIndex;
   /**
    * Direction of the last turn, starting at 3; onPageChanged compares against it to decide
    * whether the center slot must reload.
    */
   private int animateMode;
   private final ChapterNavigator pageLoader;
   private final PagerManager bookView;

   private PagerController() {
      this.leftPager = new PagerInfo();
      this.centerPager = new PagerInfo();
      this.rightPager = new PagerInfo();
      this.animateMode = 3;
      this.pageLoader = new ChapterNavigator(this);
      this.bookView = new PagerManager();
   }

   public PagerController(DefaultConstructorMarker marker) {
      this();
   }

   public static final PagerController getInstance() {
      return Companion.getInstance();
   }

   /**
    * Throws an UninitializedPropertyAccessException naming "xReaderInfo" when unset, so the null
    * return after it is never reached.
    */
   public final ReaderInfo getReaderInfo() {
      ReaderInfo info = this.readerInfo;
      if (info != null) {
         return info;
      }

      Intrinsics.throwUninitializedPropertyAccessException("xReaderInfo");
      return null;
   }

   public final void setReaderInfo(ReaderInfo readerInfo) {
      Intrinsics.checkNotNullParameter(readerInfo, "<set-?>");
      this.readerInfo = readerInfo;
   }

   public final PagerInfo getCenterPager() {
      return this.centerPager;
   }

   public final PagerManager getBookView() {
      return this.bookView;
   }

   public final PagerInfo getRightPager() {
      return this.rightPager;
   }

   public final PagerInfo getLeftPager() {
      return this.leftPager;
   }

   public final void attachView(ReaderView rootView, ReaderInfo readerInfo) {
      Intrinsics.checkNotNullParameter(rootView, "rootView");
      Intrinsics.checkNotNullParameter(readerInfo, "readerInfo");
      this.setReaderInfo(readerInfo);
      // Builds the pager views inside rootView, using the offset held by ReaderViewHolder.
      this.bookView.initPagers(rootView, ReaderViewHolder.instance.getOffset());
   }

   /**
    * Any index other than 1 or 3 maps to the center, so getPager(0) and getPager(2) both return
    * centerPager.
    */
   public final PagerInfo getPager(int index) {
      PagerInfo pager;
      switch(index) {
      case 1:
         pager = this.leftPager;
         break;
      case 2:
      default:
         pager = this.centerPager;
         break;
      case 3:
         pager = this.rightPager;
      }

      return pager;
   }

   public final e0 getTextPosition() {
      // Reads field c of the center's page, or returns null when the center has no page yet.
      c0 zlTextPage = this.getPager(2).getZlTextPage();
      return zlTextPage != null ? zlTextPage.c : null;
   }

   public final boolean isScrolling() {
      return false;
   }

   public final void stopAnimation() {
      this.bookView.updateBackground();
   }

   public final void refreshViews() {
      this.bookView.refreshViews();
   }

   // Rotates the three pagers after a page turn towards the given side.
   private final void swapPagers(int direction) {
      PagerInfo pager;
      switch(direction) {
      case 1:
         this.rightPager.reset();
         pager = this.rightPager;
         this.rightPager = this.centerPager;
         this.centerPager = this.leftPager;
         this.leftPager = pager;
         this.rightPager.setPrevPagerContent((Bitmap)null);
         this.rightPager.setNextPagerContent((Bitmap)null);
         this.centerPager.setPrevPagerContent(this.leftPager.getPagerContent());
         this.centerPager.setNextPagerContent(this.rightPager.getPagerContent());
         break;
      case 3:
         this.leftPager.reset();
         pager = this.leftPager;
         this.leftPager = this.centerPager;
         this.centerPager = this.rightPager;
         this.rightPager = pager;
         this.leftPager.setPrevPagerContent((Bitmap)null);
         this.leftPager.setNextPagerContent((Bitmap)null);
         this.centerPager.setPrevPagerContent(this.leftPager.getPagerContent());
         this.centerPager.setNextPagerContent(this.rightPager.getPagerContent());
      }

      this.leftPager.setDirection(1);
      this.centerPager.setDirection(2);
      this.rightPager.setDirection(3);
      this.bookView.bindPagerInfos(direction);
   }

   public final String getChapterProgress() {
      return this.getPager(2).getCurrentChapterProgress();
   }

   public final String getBookProgress() {
      return this.getPager(2).getCurrentToBookProgress();
   }

   public final String getReaderProgress() {
      return this.getPager(2).getReaderProgress();
   }

   public final void moveBookView(float pagerX, float pagerY, float ratioX, float ratioY) {
      this.bookView.updatePagerMargins(pagerX, pagerY, ratioX, ratioY);
   }

   /**
    * The parameter progress is the turn direction, 1 or 3. The view flips and the navigator moves
    * before the rotation, so the loads after it fill the slots in their new places. The center
    * reloads when the direction changed or its state is non-zero. For example, two turns in a row
    * towards 3 with the center in state 0 reload only slot 3, the one just emptied by the
    * rotation.
    */
   public final void onPageChanged(int progress, int updatePager) {
      Logger.I("测试仿真动画", "updatePager=" + progress + ",type=" + updatePager);
      this.bookView.flipPage(progress);
      this.pageLoader.setZLTextPage(progress);
      this.swapPagers(progress);
      if (this.animateMode != progress || this.getPager(2).getPager_state() != 0) {
         this.loadPager(2);
      }

      this.loadPager(progress);
      this.animateMode = progress;
      ReaderHost host = ReaderHost.Companion.getInstance();
      if (host != null) {
         host.setTurnFromRight(progress == 3);
      }
   }

   // Shifts the page bitmaps of the center pager after a turn and redraws it.
   public final void commitPageTurn(int direction, boolean updateBitmap) {
      this.pageLoader.setZLTextPage(direction);
      if (direction == 1) {
         Bitmap nextPagerContent = this.centerPager.getNextPagerContent();
         this.centerPager.setNextPagerContent(this.centerPager.getPagerContent());
         this.centerPager.setPagerContent(this.centerPager.getPrevPagerContent());
         this.centerPager.setPrevPagerContent(nextPagerContent);
         this.leftPager.setPagerContent(this.centerPager.getPrevPagerContent());
         this.rightPager.setPagerContent(this.centerPager.getNextPagerContent());
         this.centerPager.copy(this.rightPager);
         this.leftPager.copy(this.centerPager);
      } else if (direction == 3) {
         Bitmap prevPagerContent = this.centerPager.getPrevPagerContent();
         this.centerPager.setPrevPagerContent(this.centerPager.getPagerContent());
         this.centerPager.setPagerContent(this.centerPager.getNextPagerContent());
         this.centerPager.setNextPagerContent(prevPagerContent);
         this.leftPager.setPagerContent(this.centerPager.getPrevPagerContent());
         this.rightPager.setPagerContent(this.centerPager.getNextPagerContent());
         this.centerPager.copy(this.leftPager);
         this.rightPager.copy(this.centerPager);
      }

      PagerInfo info = this.getPager(direction);
      // The slot turned towards is filled using the center view, shown, and then the center is
      // redrawn with the caller's updateBitmap flag.
      this.pageLoader.fillPagerInfo(direction, info, this.bookView.selectPager(2));
      Bitmap pagerContent = info.getPagerContent();
      Chapter chapter = info.getChapter();
      Logger.I("绘制bitmap", "发消息：位置=" + info.getIndex()
              + ",bitmap=" + (pagerContent != null ? pagerContent.hashCode() : 0)
              + ",chapterId=" + (chapter != null ? chapter.getId() : null));
      this.bookView.showPager(info);
      PagerInfo center = this.getPager(2);
      center.setUpdateBookView(updateBitmap);
      this.bookView.refreshPager(center);
      ReaderHost host = ReaderHost.Companion.getInstance();
      if (host != null) {
         host.setTurnFromRight(direction == 3);
      }
   }

   /**
    * A null or already recycled bitmap is left as it is.
    */
   private final void recycleBitmap(Bitmap bitmap) {
      if (bitmap != null && !bitmap.isRecycled()) {
         bitmap.recycle();
      }

   }

   /**
    * pair holds the width first and the height second. Each slot's old content is recycled before
    * a new bitmap of that size replaces it. The center's prev and next are then pointed at the new
    * left and right bitmaps.
    */
   public final void resizePagers(Pair<Integer, Integer> pair, int savedIndex) {
      Intrinsics.checkNotNullParameter(pair, "pair");
      this.recycleBitmap(this.centerPager.getPagerContent());
      this.centerPager.setPagerContent(this.createPagerBitmap(pair));
      this.recycleBitmap(this.rightPager.getPagerContent());
      this.rightPager.setPagerContent(this.createPagerBitmap(pair));
      this.recycleBitmap(this.leftPager.getPagerContent());
      this.leftPager.setPagerContent(this.createPagerBitmap(pair));
      PagerInfo pager = this.centerPager;
      Bitmap content = this.leftPager.getPagerContent();
      Intrinsics.checkNotNull(content);
      pager.setPrevPagerContent(content);
      pager = this.centerPager;
      content = this.rightPager.getPagerContent();
      Intrinsics.checkNotNull(content);
      pager.setNextPagerContent(content);
      this.pageIndex = savedIndex;
   }

   private final Bitmap createPagerBitmap(Pair<Integer, Integer> pair) {
      // ARGB_4444 uses 2 bytes per pixel, so a 1080x1920 page takes 4147200 bytes.
      return Bitmap.createBitmap(((Number) pair.getFirst()).intValue(), ((Number) pair.getSecond()).intValue(), Bitmap.Config.ARGB_4444);
   }

   private final void resetPagers() {
      this.centerPager.reset();
      this.rightPager.reset();
      this.leftPager.reset();
   }

   /**
    * Left is refreshed without a bitmap update, while center and right redraw theirs.
    */
   public final void refreshAllPagers() {
      this.refreshPager(2, true);
      this.refreshPager(3, true);
      this.refreshPager(1, false);
   }

   /**
    * Same order as refreshAllPagers, after the background is updated first.
    */
   public final void reloadPage() {
      this.bookView.updateBackground();
      this.refreshPager(2, true);
      this.refreshPager(3, true);
      this.refreshPager(1, false);
   }

   public final void release() {
      this.bookView.clearHolders();
      this.leftPager.reset();
      this.centerPager.reset();
      this.rightPager.reset();
   }

   public final void setPagerTranslationX(int updatePager, float translationX) {
      PagerView pagerView = this.bookView.selectPager(updatePager);
      pagerView.setTranslationX(translationX);
   }

   public final void refreshPager(int direction, boolean updateBitmap) {
      PagerInfo pager = this.getPager(direction);
      this.bookView.updatePager(pager, updateBitmap);
   }

   public final void clearPagerViews() {
      // The mask 15 makes all four float arguments take their defaults.
      PagerView.clearContent$default(this.bookView.getCurrentPager(), 0.0F, 0.0F, 0.0F, 0.0F, 15, (Object)null);
      PagerView.clearContent$default(this.bookView.getOtherPager(), 0.0F, 0.0F, 0.0F, 0.0F, 15, (Object)null);
   }

   public final void flingPage(float velocityX, float velocityY) {
      // Layout mode 2 carries the fling velocities.
      this.bookView.layoutPagerDefaults(this.getPager(2), 1, 2, velocityX, velocityY);
   }

   public final void animatePage() {
      // Mode 3 with mask 24, which makes both float arguments take their defaults.
      PagerManager.layoutPagerDefaults$default(this.bookView, this.getPager(2), 1, 3, 0.0F, 0.0F, 24, (Object)null);
   }

   public final void dragPager(float x, float y) {
      // Mode 1 passes the current touch point.
      this.bookView.layoutPagerDefaults(this.getPager(2), 1, 1, x, y);
   }

   public final void setScrollEnabled(boolean scrollEnabled) {
      this.bookView.switchPosition(scrollEnabled);
   }

   public final byte getLoadState(int type) {
      return this.pageLoader.getPagerState(type);
   }

   /**
    * A slot that has finished loading for this type and needs a bitmap is only redrawn. Otherwise
    * the navigator fills it first, and it gets a view to draw into only when updateBitmap is true.
    */
   private final void updatePager(int type, boolean updateBitmap) {
      PagerInfo pager = this.getPager(type);
      if (updateBitmap && pager.isLoadEnd(type)) {
         this.bookView.refreshPager(pager);
      } else {
         PagerView view = updateBitmap ? this.bookView.selectPager(type) : null;
         this.pageLoader.fillPagerInfo(type, pager, view);
         this.bookView.updatePager(pager, updateBitmap);
      }

   }

   public final void loadPager(int type) {
      this.loadPagerAsync(type, true);
   }

   // Runs the update directly on the main thread, otherwise posts it there.
   public final void loadPagerAsync(int updatePager, boolean updateBitmap) {
      // A thread with no looper gets null from myLooper, so its update is posted.
      if (Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
         this.updatePager(updatePager, updateBitmap);
      } else {
         PagerController self = this;
         PluginRely.runOnUiThread((Runnable)(new Runnable() {
            public final void run() {
               PagerController.updatePagerSync(self, updatePager, updateBitmap);
            }
         }));
      }

   }

   /**
    * Entry point for the posted Runnable, so the update runs on the main thread.
    */
   private static final void updatePagerSync(PagerController this$0, int updatePager, boolean updateBitmap) {
      Intrinsics.checkNotNullParameter(this$0, "this$0");
      this$0.updatePager(updatePager, updateBitmap);
   }

   /**
    * Always posts, even from the main thread, so the reset runs after the current message.
    */
   public final void resetOnUiThread() {
      PagerController self = this;
      PluginRely.runOnUiThread((Runnable)(new Runnable() {
         public final void run() {
            PagerController.initPagers(self);
         }
      }));
   }

   private static final void initPagers(PagerController this$0) {
      Intrinsics.checkNotNullParameter(this$0, "this$0");
      // Order matters: the book is reloaded with readerInfo before the slots are reset and
      // refilled. Center and right are loaded with bitmaps, and left without.
      this$0.animateMode = 3;
      this$0.pageLoader.reloadBook(this$0.getReaderInfo());
      this$0.resetPagers();
      this$0.loadPager(2);
      this$0.loadPager(3);
      this$0.loadPagerAsync(1, false);
      this$0.bookView.clearBackground();
   }

   public final void notifyPagerChanged(int direction) {
      // Does nothing when no ChapterLoader exists. Mask 4 lets the third argument take its
      // default.
      ChapterLoader loader = ChapterLoader.Companion.getInstance();
      if (loader != null) {
         ChapterLoader.loadAdjacent$default(loader, this.getReaderInfo(), direction, 0, 4, null);
      }

   }

   /**
    * A positive corner offset refreshes the left slot, a negative one the right, and zero neither.
    * The center always redraws its bitmap. If no PageTurnManager instance exists, checkNotNull
    * throws a NullPointerException.
    */
   public final void checkScrollDirection() {
      PageTurnManager.Companion companion = PageTurnManager.Companion;
      PageTurnManager manager = companion.getInstance();
      Intrinsics.checkNotNull(manager);
      if (manager.getCornerOffset() > 0.0F) {
         this.refreshPager(1, false);
      }

      PageTurnManager manager2 = companion.getInstance();
      Intrinsics.checkNotNull(manager2);
      if (manager2.getCornerOffset() < 0.0F) {
         this.refreshPager(3, false);
      }

      this.refreshPager(2, true);
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }

      /**
       * Double-checked locking; only the first callers take the class lock.
       */
      public final PagerController getInstance() {
         if (PagerController.instance == null) {
            synchronized (PagerController.class) {
               if (PagerController.instance == null) {
                  PagerController.instance = new PagerController((DefaultConstructorMarker)null);
               }
            }
         }

         return PagerController.instance;
      }
   }
}
