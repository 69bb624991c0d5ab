/*
 * Draws a page-curl turn by feeding touch or scroller positions into a PageCurlRenderer, then
 * painting the pages and fold shadows from its paths and matrices. A turn moves through byte codes
 * kept by getTurnDirection and setTurnDirection. updateTurn picks the first code from the drag
 * sign and the page load state, then flips between 2 and 6 or between 3 and 7 as the drag changes.
 * On release, startAutoScroll aims the Scroller at an edge, finishScroll steps touchPoint along it
 * and redraws, and finishTurn commits the pager state and returns to code 0.
 */
package reader14;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Trace;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.selmero.reader.util.Logger;
import com.raldario.reader.model.bean.PagerInfo;
import com.raldario.reader.view.PagerView;
import com.raldario.reader.view.ReaderView;

import reader30.PagerController;
import reader32.PagerManager;
import reader37.StyleManager;
import reader40.PageCurlRenderer;
import kotlin.jvm.internal.Intrinsics;

public final class SimulationTurnAnimation extends PageAnimation {
   /**
    * Fold geometry and shadow drawables, rebuilt from touchPoint by updateCurl.
    */
   private final PageCurlRenderer geometry = new PageCurlRenderer();
   /**
    * Current finger or scroller position fed to the renderer. It is reset after a turn ends or a
    * scroll is aborted.
    */
   private final PageCurlRenderer.CurlPoint touchPoint = new PageCurlRenderer.CurlPoint();
   /**
    * Where the current gesture went down; MOVE offsets are measured from it.
    */
   private final PageCurlRenderer.CurlPoint downPoint = new PageCurlRenderer.CurlPoint();

   public SimulationTurnAnimation(PageTurnManager manager) {
      super(manager);
      Intrinsics.checkNotNullParameter(manager, "manager");
   }

   /**
    * Source of the bitmap mapped through the fold: the centre pager for codes 3 and 7, the left
    * pager for every other code.
    */
   private final PagerInfo getPagerInfo() {
      byte direction = this.getTurnDirection();
      if (direction != (byte)7 && direction != (byte)3) {
         PagerController controller = PagerController.Companion.getInstance();
         return controller != null ? controller.getLeftPager() : null;
      } else {
         PagerController controller = PagerController.Companion.getInstance();
         return controller != null ? controller.getCenterPager() : null;
      }
   }

   /**
    * View painted whole beneath the curl. getOtherView returns the opposite pager of the same
    * pair, and that one is painted only inside the fold path.
    */
   private final PagerView getPagerView() {
      byte direction = this.getTurnDirection();
      PagerView pagerView;
      PagerManager bookView;
      if (direction != (byte)7 && direction != (byte)3) {
         PagerController controller = PagerController.Companion.getInstance();
         pagerView = (controller == null || (bookView = controller.getBookView()) == null) ? (PagerView)null : bookView.getOtherPager();
      } else {
         PagerController controller = PagerController.Companion.getInstance();
         pagerView = (controller == null || (bookView = controller.getBookView()) == null) ? (PagerView)null : bookView.getCurrentPager();
      }

      return pagerView;
   }

   private final View getOtherView() {
      byte direction = this.getTurnDirection();
      PagerView pagerView;
      PagerManager bookView;
      if (direction != (byte)7 && direction != (byte)3) {
         PagerController controller = PagerController.Companion.getInstance();
         pagerView = (controller == null || (bookView = controller.getBookView()) == null) ? (PagerView)null : bookView.getCurrentPager();
      } else {
         PagerController controller = PagerController.Companion.getInstance();
         pagerView = (controller == null || (bookView = controller.getBookView()) == null) ? (PagerView)null : bookView.getOtherPager();
      }

      return (View)pagerView;
   }

   private final boolean isCurling() {
      byte direction = this.getTurnDirection();
      return direction == (byte)2 || direction == (byte)6 || direction == (byte)3 || direction == (byte)7;
   }

   /**
    * Only codes 1 and 3 load a pager; any other code, or a missing controller, does nothing.
    */
   private final void resetView(int turnDirection) {
      Logger.I("测试仿真动画", "resetView=" + turnDirection);
      PagerController controller;
      switch(turnDirection) {
      case 1:
         controller = PagerController.Companion.getInstance();
         if (controller == null) {
            return;
         }
         break;
      case 3:
         controller = PagerController.Companion.getInstance();
         if (controller == null) {
            return;
         }
         break;
      default:
         return;
      }

      controller.loadPager(turnDirection);
   }

   /**
    * computeShadow is false during finger drags and true while the scroller animates.
    */
   private final void updateCurl(boolean computeShadow) {
      this.geometry.updateFrame(this.touchPoint, computeShadow);
      this.getManager().invalidateView();
   }

   /**
    * Commits the finished turn for codes 2 and 3 and reloads pager 3 for code 7; code 6 only
    * clears state. Every path ends with code 0 and a reset touchPoint, ready for the next gesture.
    */
   private final void finishTurn() {
      byte direction = this.getTurnDirection();
      PagerController controller;
      if (direction == (byte)2) {
         controller = PagerController.Companion.getInstance();
         if (controller != null) {
            controller.setPagerState(3, 2);
         }
      } else if (direction == (byte)3) {
         controller = PagerController.Companion.getInstance();
         if (controller != null) {
            controller.setPagerState(1, 2);
         }
      } else if (direction == (byte)7) {
         this.resetView(3);
      }

      this.setTurnDirection((byte)0);
      this.touchPoint.reset();
   }

   /**
    * x is the horizontal offset from the down point, or ±1 for taps and programmatic turns. From
    * code 0, a positive x checks page 1 and a zero or negative x checks page 3. Load state 1 gives
    * 5 or 4, and a non-zero turn target gives 9/51 or 8/41. Otherwise the neighbour is loaded and
    * a curl starts as 3 or 2. touchY holds the previous x, not a y coordinate.
    */
   private final void updateTurn(float x) {
      byte direction = this.getTurnDirection();
      if (direction == (byte)0) {
         byte nextDirection;
         if (x > 0.0F) {
            byte pageType = this.pageTypeAt(1);
            if (pageType != (byte)0) {
               if (pageType == (byte)1) {
                  nextDirection = (byte)5;
               } else {
                  int target = this.getTurnTarget(1);
                  if (target != 0) {
                     nextDirection = (byte)(target != 1 ? 51 : 9);
                  } else {
                     this.resetView(1);
                     // startDrag is called only on this positive-x path, not when starting code 2.
                     this.geometry.startDrag();
                     nextDirection = (byte)3;
                  }
               }
            } else {
               this.resetView(1);
               this.geometry.startDrag();
               nextDirection = (byte)3;
            }

            this.setTurnDirection(nextDirection);
         } else {
            byte pageType = this.pageTypeAt(3);
            if (pageType != (byte)0) {
               if (pageType == (byte)1) {
                  nextDirection = (byte)4;
               } else {
                  int target = this.getTurnTarget(3);
                  if (target != 0) {
                     nextDirection = (byte)(target != 1 ? 41 : 8);
                  } else {
                     this.resetView(3);
                     nextDirection = (byte)2;
                  }
               }
            } else {
               this.resetView(3);
               nextDirection = (byte)2;
            }

            this.setTurnDirection(nextDirection);
         }
      } else if (direction != (byte)3 && direction != (byte)7) {
         if (direction == (byte)2) {
            // Code 2 becomes 6 once the offset grows past the previous one, and 6 returns to 2
            // when it shrinks below it; an equal offset keeps the current code. Example: from 2
            // with previous -300, x = -250 gives 6.
            this.setTurnDirection((byte)(x > this.getTouchY() ? 6 : 2));
         } else if (direction == (byte)6) {
            this.setTurnDirection((byte)(x < this.getTouchY() ? 2 : 6));
         }
      } else {
         // Codes 3 and 7 follow only the sign of x: negative gives 7, zero or positive gives 3.
         this.setTurnDirection((byte)(x < 0.0F ? 7 : 3));
      }

      this.setTouchY(x);
   }

   /**
    * Simulates a tap near an edge. Direction 1 places the point at (10, half height) and curls
    * with x = 1; any other value places it 10 px from the bottom-right corner with x = -1.
    * stopScrolling first ends a running scroll so that turn is committed before a new one starts.
    * Always returns true.
    */
   @Override
   public boolean startTurn(int turnDirection, boolean skipInitialState) {
      this.stopScrolling();
      this.setTurnDirection((byte)0);
      float x;
      if (turnDirection == 1) {
         this.touchPoint.x = 10.0F;
         this.touchPoint.y = this.getViewHeight() / 2;
         this.geometry.startFold(this.touchPoint);
         x = 1.0F;
      } else {
         this.touchPoint.x = this.getViewWidth() - 10.0F;
         this.touchPoint.y = this.getViewHeight() - 10.0F;
         this.geometry.startFold(this.touchPoint);
         x = -1.0F;
      }

      this.updateTurn(x);
      this.turnPager(this.getTurnDirection(), skipInitialState);
      return true;
   }

   /**
    * Restarts the automatic scroll for a turn requested from outside: 1 sets code 3 and 3 sets
    * code 2, and other values are ignored. A touch point left invalid by a reset is replaced by a
    * default near the right edge. With a 1080x1920 view, direction 1 starts at (1070, 50) and
    * scrolls by (10, 1869) over 300 ms.
    */
   @Override
   public void updateView(int turnDirection) {
      Log.e("仿真测试", "updateView==" + turnDirection);
      boolean invalid = this.touchPoint.isInvalid();
      if (turnDirection != 1) {
         if (turnDirection != 3) {
            return;
         }

         this.touchPoint.x = invalid ? this.getViewWidth() - 10.0F : this.touchPoint.x;
         this.touchPoint.y = invalid ? this.getViewHeight() - 10.0F : this.touchPoint.y;
         // Syncs the renderer's point so that startAutoScroll's code-2 branch starts from the same
         // position.
         this.geometry.getTouchPoint().copyFrom(this.touchPoint);
         this.setTurnDirection((byte)2);
      } else {
         this.touchPoint.x = invalid ? this.getViewWidth() - 10.0F : this.touchPoint.x;
         this.touchPoint.y = invalid ? 50.0F : this.touchPoint.y;
         this.geometry.getTouchPoint().copyFrom(this.touchPoint);
         this.setTurnDirection((byte)3);
      }

      this.startAutoScroll(this.touchPoint.x, this.touchPoint.y);
   }

   /**
    * x and y are the release point. Codes 2, 3, 6 and 7 start the Scroller toward a page edge and
    * request a redraw, after which finishScroll drives the curl. Codes 0, 4, 5, 41 and 51 call
    * turnPagerDefault instead, and any other code returns without action.
    */
   private final void startAutoScroll(float x, float y) {
      byte direction = this.getTurnDirection();
      int dx;
      int dy;
      Scroller scroller;
      if (direction == 7) {
         // Code 7 carries the fold past the left edge: with width 1080 and x = 300 the x distance
         // is -1380, and y runs to the last row (height - 1).
         dx = -((int)(this.getViewWidth() + x));
         dy = (int)(this.getViewHeight() - y - 1.0F);
      } else if (direction == 6) {
         // Code 6 starts from the renderer's point rather than the release point and heads to the
         // right edge. y goes to the top row when the renderer's direction is 0, otherwise to the
         // bottom row.
         x = this.geometry.getTouchPoint().x;
         y = this.geometry.getTouchPoint().y;
         dx = (int)(this.getViewWidth() - x);
         dy = this.geometry.getDirection() == 0 ? -((int)y) : (int)(this.getViewHeight() - y - 1.0F);
      } else if (direction == 2) {
         float curX = this.geometry.getTouchPoint().x;
         float curY = this.geometry.getTouchPoint().y;
         int dx1;
         int dy1;
         int duration;
         // A mostly vertical release turns into a cancelled turn (direction 6).
         if (this.geometry.getDirection() != 2 && Math.abs(y - curY) / Math.abs(x - curX) > 3.0F) {
            // Example: release at (500, 900) with the fold at (520, 1000) gives 100 / 20 = 5,
            // which is above 3, so the fold returns to the right edge in 200 ms.
            dx1 = (int)(this.getViewWidth() - curX);
            dy1 = this.geometry.getDirection() == 0 ? -((int)curY) : (int)(this.getViewHeight() - curY - 1.0F);
            this.setTurnDirection((byte)6);
            duration = 200;
         } else {
            // Example: with width 1080 and curX = 700, dx is -1780. From updateView the two points
            // are equal, so 0/0 is NaN, the test above is false, and this 300 ms branch is taken.
            dx1 = -((int)(this.getViewWidth() + curX));
            dy1 = this.geometry.getDirection() == 0 ? -((int)curY) : (int)(this.getViewHeight() - curY - 1.0F);
            duration = 300;
         }

         scroller = this.getScroller();
         scroller.startScroll((int)curX, (int)curY, dx1, dy1, duration);
         this.getManager().invalidateView();
         return;
      } else if (direction == 3) {
         // Code 3 runs from the given point to the right edge and the bottom row in 300 ms.
         dx = (int)(this.getViewWidth() - x);
         dy = (int)(this.getViewHeight() - y - 1.0F);
         scroller = this.getScroller();
         scroller.startScroll((int)x, (int)y, dx, dy, 300);
         this.getManager().invalidateView();
         return;
      } else {
         byte region;
         if (direction == 0) {
            // A tap with no drag: region 3 starts a turn as a positive offset and region 2 as a
            // negative one, while region 1 is passed on unchanged as the code.
            region = this.regionAt(x, y);
            if (region == (byte)3) {
               this.updateTurn(1.0F);
               region = this.getTurnDirection();
            } else if (region == (byte)2) {
               Log.e("仿真测试", "UP:下一页");
               this.updateTurn(-1.0F);
               region = this.getTurnDirection();
            } else if (region != (byte)1) {
               return;
            }
         } else if (direction == 4 || direction == 5 || direction == 41 || direction == 51) {
            region = this.getTurnDirection();
         } else {
            return;
         }

         turnPagerDefault(this, region, false, 2, (Object)null);
         return;
      }

      // Shared end for codes 7 and 6, both at 200 ms.
      scroller = this.getScroller();
      scroller.startScroll((int)x, (int)y, dx, dy, 200);
      this.getManager().invalidateView();
   }

   /**
    * Every event first copies the raw screen position into touchPoint. DOWN ends any running
    * scroll and starts a fold at the touch. MOVE turns the offset from downPoint into a turn code
    * once it passes the slop, or at once if already curling, and then redraws without shadows. UP
    * hands the release point to startAutoScroll. Always returns true.
    */
   @Override
   public boolean onTouch(MotionEvent event) {
      Intrinsics.checkNotNullParameter(event, "event");
      this.touchPoint.x = event.getRawX();
      this.touchPoint.y = event.getRawY();
      switch(event.getAction()) {
      case 0:
         this.stopScrolling();
         // Set again because stopScrolling may have reset touchPoint while aborting a scroll.
         this.touchPoint.x = event.getRawX();
         this.touchPoint.y = event.getRawY();
         this.setTurnDirection((byte)0);
         this.downPoint.copyFrom(this.touchPoint);
         this.geometry.startFold(this.touchPoint);
         break;
      case 1:
         this.startAutoScroll(this.touchPoint.x, this.touchPoint.y);
         break;
      case 2:
         float x = this.touchPoint.x - this.downPoint.x;
         if (this.exceedsTouchSlop(x) || this.isCurling()) {
            this.updateTurn(x);
            if (this.isCurling()) {
               this.updateCurl(false);
            }
         }
      }

      return true;
   }

   /**
    * Aborting a running scroll commits the same pager state that finishTurn would for codes 2, 3
    * and 7, but leaves the turn code unchanged; both callers set it to 0 right afterwards.
    */
   private final void stopScrolling() {
      Scroller scroller = this.getScroller();
      if (!scroller.isFinished()) {
         this.getScroller().abortAnimation();
         this.touchPoint.reset();
         byte direction = this.getTurnDirection();
         PagerController controller;
         if (direction != (byte)2) {
            if (direction != (byte)3) {
               if (direction == (byte)7) {
                  this.resetView(3);
               }
               return;
            }

            controller = PagerController.Companion.getInstance();
            if (controller == null) {
               return;
            }

            controller.setPagerState(1, 2);
         } else {
            controller = PagerController.Companion.getInstance();
            if (controller == null) {
               return;
            }

            controller.setPagerState(3, 2);
         }

      }
   }

   @Override
   public void finishScroll() {
      // Each call advances the Scroller one step, moves touchPoint to its position and redraws the
      // curl with shadows. Once computeScrollOffset reports the scroll done, calls do nothing.
      if (this.getScroller().computeScrollOffset()) {
         int currX = this.getScroller().getCurrX();
         int currY = this.getScroller().getCurrY();
         Log.e("测试坐标体系的", "x=" + currX + ",y=" + currY);
         this.touchPoint.x = (float)currX;
         this.touchPoint.y = (float)currY;
         this.updateCurl(true);
         // Reaching the exact final coordinates ends the scroll and commits the turn.
         if (this.getScroller().getFinalX() == currX && this.getScroller().getFinalY() == currY) {
            this.getScroller().abortAnimation();
            this.finishTurn();
         }
      }

   }

   /**
    * Paints three layers in order, each over the previous one: the pages with the fold-side
    * shadow, the page content mapped through the fold matrix, then the two back shadows. Each
    * layer sits in its own Trace section so its cost shows separately in a system trace. Nothing
    * is drawn unless the code is a curling one.
    */
   @Override
   public void drawTurn(Canvas canvas) {
      if (this.isCurling() && canvas != null) {
         Trace.beginSection("测量性能1");
         this.drawCurrentPage(canvas);
         Trace.endSection();
         Trace.beginSection("测量性能2");
         this.drawNextPage(canvas);
         Trace.endSection();
         Trace.beginSection("测量性能3");
         this.drawBackPage(canvas);
         Trace.endSection();
      }

   }

   /**
    * Draws the pager view whole, then, inside the fold path, the opposite pager and the left
    * shadow rotated about the renderer's origin. save and restore keep the clip and rotation from
    * reaching later layers.
    */
   private final void drawCurrentPage(Canvas canvas) {
      PagerView pagerView = this.getPagerView();
      if (pagerView != null) {
         pagerView.draw(canvas);
      }

      canvas.save();
      canvas.clipPath(this.geometry.getFoldPath());
      View otherView = this.getOtherView();
      if (otherView != null) {
         otherView.draw(canvas);
      }

      canvas.rotate(this.geometry.getHorizontalAngle(), this.geometry.getOrigin().x, this.geometry.getOrigin().y);
      this.geometry.getLeftShadowDrawable().draw(canvas);
      canvas.restore();
   }

   private final void drawNextPage(Canvas canvas) {
      canvas.save();
      canvas.clipPath(this.geometry.getFrontShadowPath());
      StyleManager styleManager = StyleManager.INSTANCE;
      canvas.drawColor(styleManager.getThemeColor().getBackgroundColor());
      PagerInfo info = this.getPagerInfo();
      if (info != null) {
         Bitmap bs = info.getPagerContent();
         if (bs != null) {
            // The fold matrix maps the page bitmap onto the folded area; a missing pager or bitmap
            // leaves only the background colour.
            canvas.drawBitmap(bs, this.geometry.getFoldMatrix(), null);
         }
      }

      // The background colour at alpha 200 is laid over the bitmap, so the folded content shows
      // only faintly.
      canvas.drawColor(PageCurlRenderer.withAlpha(styleManager.getThemeColor().getBackgroundColor(), 200));
      canvas.rotate(this.geometry.getHorizontalAngle(), this.geometry.getOrigin().x, this.geometry.getOrigin().y);
      this.geometry.getRightShadowDrawable().draw(canvas);
      canvas.restore();
   }

   /**
    * Two separate save/restore pairs, because each shadow needs its own clip and rotation pivot:
    * the control point for the left path and the touch point for the right.
    */
   private final void drawBackPage(Canvas canvas) {
      canvas.save();
      canvas.clipPath(this.geometry.getShadowPathLeft());
      canvas.rotate(this.geometry.getVerticalAngle(), this.geometry.getControlPoint().x, this.geometry.getControlPoint().y);
      this.geometry.getFoldShadowDrawable().draw(canvas);
      canvas.restore();
      canvas.save();
      canvas.clipPath(this.geometry.getShadowPathRight());
      canvas.rotate(this.geometry.getRightAngle(), this.geometry.getTouchPoint().x, this.geometry.getTouchPoint().y);
      this.geometry.getBottomShadowDrawable().draw(canvas);
      canvas.restore();
   }

   @Override
   public void layoutChildren(ReaderView view, int left, int top, int right, int bottom) {
      Intrinsics.checkNotNullParameter(view, "view");
      int childCount = view.getChildCount();

      // Every child gets the same full bounds, stacking the pagers over one another.
      for(int index = 0; index < childCount; ++index) {
         View child = view.getChildAt(index);
         child.layout(left, top, right, bottom);
      }

   }
 
   @Override
   public void setViewSize(float width, float height) {
      super.setViewSize(width, height);
      // The renderer takes whole pixels, so fractional sizes are truncated.
      this.geometry.setViewSize((int)width, (int)height);
   }

   @Override
   public boolean isFinished() {
      // Finished whenever the code is not 2, 3, 6 or 7, which includes codes 0, 4, 5, 8, 9, 41 and
      // 51.
      return !this.isCurling();
   }
}
