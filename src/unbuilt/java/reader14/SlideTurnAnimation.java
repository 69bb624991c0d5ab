/*
 * Turns pages without a curl by reducing touch gestures and programmatic requests to a byte turn
 * code and handing it to the base class's turnPager or applyUpdate. MOVE offsets from the down x
 * update the code through onMove once they pass the touch slop. UP either keeps the code set by
 * the drag or, for a tap, derives one from the tap region.
 */
package reader14;

import android.view.MotionEvent;

import kotlin.jvm.internal.Intrinsics;

public final class SlideTurnAnimation extends PageAnimation {

   public SlideTurnAnimation(PageTurnManager manager) {
      super(manager);
      Intrinsics.checkNotNullParameter(manager, "manager");
      this.setTouchBounds(this.getViewWidth(), this.getViewHeight(), this.getViewWidth(), this.getViewHeight());
   }
 
   @Override
   public boolean startTurn(int turnDirection, boolean skipInitialState) {
      // Resetting to 0 makes onMove take its first-decision branch. Direction 3 is treated as a
      // negative offset and any other value as positive. Always returns true.
      this.setTurnDirection((byte)0);
      this.onMove(turnDirection == 3 ? -1.0F : 1.0F);
      this.turnPager(this.getTurnDirection(), skipInitialState);
      return true;
   }

   @Override
   public void updateView(int turnDirection) {
      this.applyUpdate(turnDirection);
   }

   private final void onActionUp(float x, float y) {
      byte direction;
      // Regions 3 and 2 act like drags of +1 and -1 px, while region 1 is passed on unchanged as
      // the code.
      if (this.getTurnDirection() == (byte)0) {
         byte region = this.regionAt(x, y);
         direction = region;
         if (region == (byte)3) {
            this.onMove(1.0F);
            direction = this.getTurnDirection();
         } else if (region == (byte)2) {
            this.onMove(-1.0F);
            direction = this.getTurnDirection();
         } else if (region != (byte)1) {
            return;
         }
      } else {
         direction = this.getTurnDirection();
      }

      turnPagerDefault(this, direction, false, 2, (Object)null);
   }

   /**
    * Makes the same first decision as the simulation's updateTurn, but without loading pagers or
    * starting a curl. Once turning, codes 2/6 compare x with the previous offset, with an equal
    * offset giving 2, and codes 3/7 give 7 when x drops below it. Other codes keep their value.
    * touchY holds that previous offset, not a y coordinate.
    */
   private final void onMove(float x) {
      byte direction = this.getTurnDirection();
      switch(direction) {
      case (byte)0: {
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
                     nextDirection = (byte)3;
                  }
               }
            } else {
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
                     nextDirection = (byte)2;
                  }
               }
            } else {
               nextDirection = (byte)2;
            }

            this.setTurnDirection(nextDirection);
         }
         break;
      }
      case (byte)2:
      case (byte)6:
         this.setTurnDirection((byte)(x <= this.getTouchY() ? 2 : 6));
         break;
      case (byte)3:
      case (byte)7:
         this.setTurnDirection((byte)(x < this.getTouchY() ? 7 : 3));
         break;
      }

      this.setTouchY(x);
   }

   @Override
   public boolean onTouch(MotionEvent event) {
      Intrinsics.checkNotNullParameter(event, "event");
      switch(event.getAction()) {
      case 0:
         // touchX stores the down x, and touchY restarts previous-offset tracking at 0.
         this.setTouchX(event.getRawX());
         this.setTurnDirection((byte)0);
         this.setTouchY(0.0F);
         break;
      case 1:
         this.onActionUp(event.getRawX(), event.getRawY());
         break;
      case 2:
         float x = event.getRawX() - this.getTouchX();
         if (this.exceedsTouchSlop(x)) {
            this.onMove(x);
         }
      }

      return true;
   }
}
