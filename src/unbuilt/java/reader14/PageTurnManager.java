/*
 * Keeps one process-wide page-turn controller that owns the current PageAnimation, the host view
 * and the screen's five tap rectangles. Construction picks an animation class from the reader
 * options. After that, touch, scroll, draw and layout calls are forwarded to that animation, each
 * falling back to a neutral result while none is set. onSizeChanged must run before regionAt gives
 * useful answers, because only it sizes the rectangles, and attachView supplies the host that
 * invalidateView and getContext need.
 */
package reader14;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.selmero.reader.global.rely.PluginRely;
import com.raldario.reader.view.ReaderView;

import reader11.ReaderHost;
import reader24.ReaderOptions;
import reader30.PagerController;
import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PageTurnManager {

   /**
    * Entry point for the singleton: call companion.getInstance(), which creates the manager lazily
    * on first use.
    */
   public static final PageTurnManager.Holder companion = new PageTurnManager.Holder((DefaultConstructorMarker) null);
   /**
    * Host set by attachView and null until then, so getContext returns null and invalidateView
    * does nothing before attachment.
    */
   private ReaderHost view;
   private PageAnimation animation;
   private float viewWidth;
   private float viewHeight;
   /**
    * Each is a third of the view's width or height, recomputed in setSize and used as the band
    * size in every tap layout.
    */
   private float cornerWidth;
   private float cornerHeight;
   /**
    * Turn mode last chosen by initTurnAnimation, -1 before that. It is compared with the newly
    * chosen mode to decide whether the pager views must be cleared.
    */
   private int turnType = -1;
   /**
    * regionAt reports 3 for this rect and bottomLeftRect, and 2 for the other three; layoutRegions
    * sets all five.
    */
   private final RectF topLeftRect;
   private final RectF bottomLeftRect;
   private final RectF bottomRightRect;
   private final RectF topRightRect;
   private final RectF centerRect;
   /**
    * Volatile so that the unlocked first check in Holder.getInstance sees a fully built instance
    * written by another thread.
    */
   private static volatile PageTurnManager instance;
 
   private PageTurnManager() {
      this.topLeftRect = new RectF();
      this.bottomLeftRect = new RectF();
      this.bottomRightRect = new RectF();
      this.topRightRect = new RectF();
      this.centerRect = new RectF();
      // Runs after the rectangles exist. At this point the size is still zero and no host is
      // attached, so initTurnAnimation skips its resize, attach and refresh steps.
      this.initTurnAnimation();
   }

   public final PageAnimation getTurnAnimation() {
      return this.animation;
   }

   public final int getTurnType() {
      return this.turnType;
   }

   public final Context getContext() {
      ReaderHost host = this.view;
      return host != null ? host.getContext() : null;
   } 
   public final float getCornerOffset() {
      PageAnimation current = this.animation;
      return current != null ? current.getCornerOffset() : 0.0F;
   }

   /**
    * Load state of the page at index as reported by the pager controller. It defaults to 1 when no
    * controller exists, and the animations map 1 straight to code 4 or 5 without asking for a turn
    * target.
    */
   public final byte pageTypeAt(int index) {
      PagerController controller = PagerController.Companion.getInstance();
      return (controller != null ? controller.getLoadState(index) : (byte)1);
   }

   // 2: next-page tap region, 3: previous-page tap region, 1: anywhere else
   public final byte regionAt(float x, float y) {
      // The next-page rects are tested first, so a point where both groups overlap counts as 2.
      // RectF.contains is false for an empty rect and includes only the left and top edges. With a
      // 1080x1920 view in mode 4 (corners 360x640), (900, 900) lies in topRightRect and gives 2,
      // (100, 1000) lies in topLeftRect and gives 3, and (100, 100) hits nothing and gives 1.
      return (byte)(!this.isPointInRect(this.bottomRightRect, x, y) && !this.isPointInRect(this.topRightRect, x, y) && !this.isPointInRect(this.centerRect, x, y) ? (!this.isPointInRect(this.topLeftRect, x, y) && !this.isPointInRect(this.bottomLeftRect, x, y) ? 1 : 3) : 2);
   }

   public final boolean startTurn(int turnDirection, boolean skipInitialState) {
      PageAnimation current = this.animation;
      // Returns false when there is no animation to run the turn.
      return current != null ? current.startTurn(turnDirection, skipInitialState) : false;
   }

   public final void scroll() {
      PageAnimation current = this.animation;
      if (current != null) {
         current.scroll();
      }

   }

   public final void finishScroll() {
      PageAnimation current = this.animation;
      if (current != null) {
         current.finishScroll();
      }

   }

   public final void drawTurn(Canvas canvas) {
      PageAnimation current = this.animation;
      if (current != null) {
         current.drawTurn(canvas);
      }

   }

   public final void layoutChildren(ReaderView view, int left, int top, int right, int bottom) {
      Intrinsics.checkNotNullParameter(view, "view");
      PageAnimation current = this.animation;
      if (current != null) {
         current.layoutChildren(view, left, top, right, bottom);
      }

   }

   public final boolean handleTouch(MotionEvent event) {
      Intrinsics.checkNotNullParameter(event, "event");
      PageAnimation current = this.animation;
      return current != null ? current.handleTouch(event) : false;
   }

   public final boolean isFinished() {
      PageAnimation current = this.animation;
      // With no animation, nothing counts as in progress, so this reports true.
      return current != null ? current.isFinished() : true;
   }

   public final void invalidateView() {
      ReaderHost host = this.view;
      if (host != null) {
         host.invalidate();
      }

   }

   public final void attachView(ReaderHost iView) {
      Intrinsics.checkNotNullParameter(iView, "iView");
      // The host is stored before onAttach runs, so anything onAttach asks of this manager already
      // sees the new host.
      this.view = iView;
      PageAnimation current = this.animation;
      if (current != null) {
         current.onAttach();
      }

   }

   public final void release() {
      PageAnimation current = this.animation;
      if (current != null) {
         // Only the animation is released; the manager keeps both its animation reference and the
         // host.
         current.release();
      }

   }

   public final void onSizeChanged(int width, int height) {
      // The tap regions are resized before the animation, so both use the same width and height.
      // This is the only path that lays out the regions, so a changed click mode takes effect at
      // the next size change.
      this.setSize((float)width, (float)height);
      PageAnimation current = this.animation;
      if (current != null) {
         current.setViewSize(this.viewWidth, this.viewHeight);
      }

   }

   private final boolean isPointInRect(RectF rect, float x, float y) {
      return rect.contains(x, y);
   }

   private final void setSize(float width, float height) {
      this.viewWidth = width;
      this.viewHeight = height;
      // Example: a 1080x1920 view gives corners of 360x640.
      this.cornerWidth = this.viewWidth / (float)3;
      this.cornerHeight = this.viewHeight / (float)3;
      ReaderOptions options = ReaderOptions.features.getInstance();
      // Mode 4 is used when the options object is missing.
      this.layoutRegions(options != null ? options.getClickModel2() : 4);
   }

   // Lays out the tap regions for the given click mode; an empty rect disables that region.
   private final void layoutRegions(int clickMode) {
      // A mode outside 1..6 matches no case and leaves every rectangle as it was. Before the first
      // layout all rectangles are empty, so regionAt would then always return 1.
      switch(clickMode) {
      // Mode 1: the top band minus the right column, plus a left column below it, give 3. The
      // bottom band right of that column and a right column above the bottom band give 2.
      case 1:
         this.topLeftRect.set(0.0F, 0.0F, this.viewWidth - this.cornerWidth, this.cornerHeight);
         this.bottomLeftRect.set(0.0F, this.cornerHeight, this.cornerWidth, this.viewHeight);
         this.bottomRightRect.set(this.cornerWidth, this.viewHeight - this.cornerHeight, this.viewWidth, this.viewHeight);
         this.topRightRect.set(this.viewWidth - this.cornerWidth, 0.0F, this.viewWidth, this.viewHeight - this.cornerHeight);
         this.centerRect.set(0.0F, 0.0F, 0.0F, 0.0F);
         break;
      // Mode 2: only the left and right thirds are active, each at full height, and the middle
      // third gives 1.
      case 2:
         this.topLeftRect.set(0.0F, 0.0F, this.cornerWidth, this.viewHeight);
         this.bottomLeftRect.set(0.0F, 0.0F, 0.0F, 0.0F);
         this.bottomRightRect.set(this.viewWidth - this.cornerWidth, 0.0F, this.viewWidth, this.viewHeight);
         this.topRightRect.set(0.0F, 0.0F, 0.0F, 0.0F);
         this.centerRect.set(0.0F, 0.0F, 0.0F, 0.0F);
         break;
      // Mode 3: the whole top band and the middle-left cell give 3, the whole bottom band and the
      // middle-right cell give 2, and the centre cell gives 1.
      case 3:
         this.topLeftRect.set(0.0F, 0.0F, this.viewWidth, this.cornerHeight);
         this.bottomLeftRect.set(0.0F, this.cornerHeight, this.cornerWidth, this.viewHeight - this.cornerHeight);
         this.bottomRightRect.set(0.0F, this.viewHeight - this.cornerHeight, this.viewWidth, this.viewHeight);
         this.topRightRect.set(this.viewWidth - this.cornerWidth, this.cornerHeight, this.viewWidth, this.viewHeight - this.cornerHeight);
         this.centerRect.set(0.0F, 0.0F, 0.0F, 0.0F);
         break;
      // Mode 4: the left column below the top band gives 3. The bottom band right of that column
      // and the middle-right cell give 2. The top band and the centre cell give 1.
      case 4:
         this.topLeftRect.set(0.0F, this.cornerHeight, this.cornerWidth, this.viewHeight);
         this.bottomLeftRect.set(0.0F, 0.0F, 0.0F, 0.0F);
         this.bottomRightRect.set(this.cornerWidth, this.viewHeight - this.cornerHeight, this.viewWidth, this.viewHeight);
         this.topRightRect.set(this.viewWidth - this.cornerWidth, this.cornerHeight, this.viewWidth, this.viewHeight - this.cornerHeight);
         this.centerRect.set(0.0F, 0.0F, 0.0F, 0.0F);
         break;
      // Mode 5 mirrors mode 4: the right column below the top band gives 3, and the bottom band
      // left of it plus the middle-left cell give 2.
      case 5:
         this.topLeftRect.set(this.viewWidth - this.cornerWidth, this.cornerHeight, this.viewWidth, this.viewHeight);
         this.bottomLeftRect.set(0.0F, 0.0F, 0.0F, 0.0F);
         this.bottomRightRect.set(0.0F, this.viewHeight - this.cornerHeight, this.viewWidth - this.cornerWidth, this.viewHeight);
         this.topRightRect.set(0.0F, this.cornerHeight, this.cornerWidth, this.viewHeight - this.cornerHeight);
         this.centerRect.set(0.0F, 0.0F, 0.0F, 0.0F);
         break;
      // Mode 6 has no region 3: the middle-left cell, the middle-right cell and the whole bottom
      // band give 2.
      case 6:
         this.topLeftRect.set(0.0F, 0.0F, 0.0F, 0.0F);
         this.bottomLeftRect.set(0.0F, 0.0F, 0.0F, 0.0F);
         this.bottomRightRect.set(0.0F, this.cornerHeight, this.cornerWidth, this.viewHeight - this.cornerHeight);
         this.topRightRect.set(this.viewWidth - this.cornerWidth, this.cornerHeight, this.viewWidth, this.viewHeight - this.cornerHeight);
         this.centerRect.set(0.0F, this.viewHeight - this.cornerHeight, this.viewWidth, this.viewHeight);
      }

   }

   private final void initTurnAnimation() {
      int modeNone;
      boolean shouldClearHistory;
      if (this.animation != null) {
         PageAnimation mode = this.animation;
         if (mode != null) {
            mode.reset();
         }
      }

      ReaderOptions turnMode = ReaderOptions.features.getInstance();

      // Falls back to the stored config value when no options object exists.
      if (turnMode != null) {
         modeNone = turnMode.getTurnAnimation();
      } else {
          modeNone = ReaderOptions.features.getRealConfig().getRead_turn_ani();
      }

      // A mode matching none of the four leaves animation as it was, which from the constructor
      // means null, so every forwarding method then takes its null fallback.
      if (modeNone == ReaderOptions.features.getModeNone()) {
         this.animation = new SlideTurnAnimation(this);
      } else if (modeNone == ReaderOptions.features.getModeOn()) {
         this.animation = new CoverTurnAnimation(this);
      } else if (modeNone == ReaderOptions.features.getModeAuto()) {
         this.animation = new FlingTurnAnimation(this);
      } else if (modeNone == ReaderOptions.features.getModeManual()) {
         // Manual mode uses the big-screen class on large screens and the simulation curl
         // otherwise.
         this.animation = PluginRely.isBigScreen() ? (PageAnimation)(new BigScreenTurnAnimation(this)) : (PageAnimation)(new SimulationTurnAnimation(this));
      }

      // Pager views are cleared only when switching between Manual and either None or Auto, in
      // either direction. Switches among None, Auto and On, or to the same mode, keep them.
      int previousType = this.turnType;
      if (previousType != ReaderOptions.features.getModeNone() && previousType != ReaderOptions.features.getModeAuto()) {
         if (previousType == ReaderOptions.features.getModeManual() && (modeNone == ReaderOptions.features.getModeNone() || modeNone == ReaderOptions.features.getModeAuto())) {
            shouldClearHistory = true;
         } else {
            shouldClearHistory = false;
         }
      } else {
         shouldClearHistory = modeNone == ReaderOptions.features.getModeManual();
      }

      this.turnType = modeNone;
      if (shouldClearHistory) {
         PagerController controller = PagerController.Companion.getInstance();
         if (controller != null) {
            controller.clearPagerViews();
         }
      }

      // A known size is pushed, and the animation re-attached, only when both dimensions are
      // non-zero; otherwise onSizeChanged and attachView supply these later.
      if (this.viewWidth != 0.0F && this.viewHeight != 0.0F) {
         PageAnimation current = this.animation;
         if (current != null) {
            current.setViewSize(this.viewWidth, this.viewHeight);
         }

         current = this.animation;
         if (current != null) {
            current.onAttach();
         }
      }

      ReaderHost host = this.view;
      if (host != null) {
         host.refresh();
      }
   }

   public static final PageTurnManager getInstance() {
      return (PageTurnManager)PageTurnManager.instance;
   }

   public static final void setInstance(PageTurnManager manager) {
      PageTurnManager.instance = manager;
   }

   /**
    * Delegates to the private constructor; the marker argument is not read.
    */
   public PageTurnManager(DefaultConstructorMarker constructorMarker) {
      this();
   }

   // Bit 2 of mask selects the default value (true) for skipInitialState.
   public static boolean startTurnDefault(PageTurnManager manager, int turnDirection, boolean skipInitialState, int mask, Object marker) {
      return manager.startTurn(turnDirection, (mask & 2) != 0 ? true : skipInitialState);
   }
 
   public static final class Holder {
      private Holder() {
      }

      public final PageTurnManager getInstance() {
         // Double-checked creation: the unlocked test skips the lock once an instance exists, and
         // the test inside the lock keeps two racing threads from both constructing one.
         if (PageTurnManager.getInstance() == null) {
            synchronized(PageTurnManager.class) {
               if (PageTurnManager.getInstance() == null) {
                  PageTurnManager.setInstance(new PageTurnManager((DefaultConstructorMarker) null));
               }

               Unit unit = Unit.INSTANCE;
            }
         }

         return PageTurnManager.getInstance();
      }

      public Holder(DefaultConstructorMarker defaultConstructorMarker) {
         this();
      }
   }
}
