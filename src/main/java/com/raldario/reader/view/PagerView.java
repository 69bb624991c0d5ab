/*
 * Layout for one page slot that adds drawing over its children in dispatchDraw. Under the children
 * it can draw a shadow strip on the right edge. Above them it can draw a bookmark bitmap at the
 * top right and, while dragging, a circle near the touch point that repeats the children's drawing
 * with a vertical shift. updateShadow sets the shadow flag and gradient from the current
 * PageTurnManager's lastTurnType and the book type; onSizeChanged and refreshShadow call it.
 * handleCurlState sends state 1 to beginCurl, state 2 to startCurl and any other state to
 * resetCurl.
 */
package com.raldario.reader.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.selmero.reader.main.update.ViewInvalidate;
import com.selmero.reader.util.Util;
import com.raldario.reader.R;
import com.raldario.reader.model.bean.ReaderInfo;

import java.util.LinkedHashMap;
import java.util.Map;

import com.raldario.reader.model.bean.PagerInfo;

import reader15.PageTurnManager;

import reader24.PageModes;

import reader30.BookmarkBitmap;

import reader38.StyleManager;

import kotlin.jvm.internal.Intrinsics;

public final class PagerView extends RelativeLayout {
   /** Paint of the bookmark ribbon drawn on pages. */
   public static final Paint bookmarkPaint = new Paint();
   /** The page slot this view shows. */
   public PagerInfo pagerInfo;
   /**
    * Vertical shift applied to the children inside the circle: negative when the circle sits above
    * the touch point, positive when it sits below.
    */
   public float circleOffset;
   public Map<Integer, View> viewCache;
   /**
    * True from beginCurl or startCurl until resetCurl; drawCurl paints only while it is set.
    */
   public boolean dragging;
   public float circleY;
   private float touchY;
   public float touchX;

   private final Paint bgPaint = new Paint();
   private final Paint shadowPaint = new Paint();
   /**
    * Gradient stops at positions 0 and 1 for the two colours that the shadow strip blends.
    */
   private final float[] gradientPositions = new float[]{0.0F, 1.0F};
   private final int[] gradientColors = new int[]{1074860305, 1118481};
   private boolean drawBookmark;
   private boolean drawShadow;
   /**
    * Gap between the bookmark bitmap and the right edge; getDp20 and setDp20 read and write it.
    */
   private int bookmarkMargin = this.getResources().getDimensionPixelSize(R.dimen.dp_20);

   /**
    * Returns the stroke paint used to outline the circle.
    */
   public final Paint getPaint() {
      return this.outlinePaint;
   }

   public final Path curlPath;
   public final int radius;
   public int circleMargin;
   private final Paint outlinePaint;

   /**
    * The result depends on lastTurnType: firstPage or lastPage turns the shadow off, secondPage
    * turns it on and rebuilds the gradient, and secondLastPage turns it off. Any other value,
    * including null, returns without change. PDF books also return without change, so drawShadow
    * keeps its last value.
    */
   public final void updateShadow(float right, float oldRight, float bottom, float oldBottom) {
      ReaderMenuHelper status = ReaderMenuHelper.getInstance();
      Integer pageId = null;
      ReaderInfo info;
      String bookType;
      if (status != null && (info = status.getReaderInfo()) != null) {
         bookType = info.getBookType();
      } else {
         bookType = null;
      }

      if (Intrinsics.areEqual(bookType, "pdf")) {
         return;
      }

      PageTurnManager controller = PageTurnManager.current();
      if (controller != null) {
         pageId = controller.lastTurnType;
      }

      PageModes.Companion modes = PageModes.modes;
      int firstPage = modes.getFirstPage();
      boolean noShadow;
      // A null turn type never counts as firstPage or lastPage.
      if (pageId == null || pageId.intValue() != firstPage) {
         int lastPage = modes.getLastPage();
         noShadow = pageId != null && pageId.intValue() == lastPage;
      } else {
         noShadow = true;
      }

      if (!noShadow) {
         int secondPage = modes.getSecondPage();
         if (pageId != null && pageId.intValue() == secondPage) {
            this.drawShadow = true;
            // The gradient runs horizontally over the last 20 px, matching the strip that
            // drawShadowEdge fills. For example, with right equal to 1080 it spans x 1060 to 1080,
            // and CLAMP holds the end colours outside that range.
            LinearGradient gradient = new LinearGradient(right - 20, 0.0F, right, 0.0F, this.gradientColors, this.gradientPositions, Shader.TileMode.CLAMP);
            this.shadowPaint.setShader(gradient);
            return;
         }

         // Only secondLastPage reaches the line that turns the shadow off; other values leave it
         // as it was.
         int secondLastPage = modes.getSecondLastPage();
         if (pageId == null || pageId.intValue() != secondLastPage) {
            return;
         }
      }

      this.drawShadow = false;
   }

   // Replaces every argument whose bit is set in mask with the view's width or height.
   public static void updateShadow$default(PagerView view, float right, float oldRight, float bottom, float oldBottom, int mask, Object marker) {
      // Bits 1, 2, 4 and 8 replace right, oldRight, bottom and oldBottom in turn; mask 15 replaces
      // all four with the current width and height.
      if ((mask & 1) != 0) {
         right = (float)view.getWidth();
      }

      if ((mask & 2) != 0) {
         oldRight = (float)view.getWidth();
      }

      if ((mask & 4) != 0) {
         bottom = (float)view.getHeight();
      }

      if ((mask & 8) != 0) {
         oldBottom = (float)view.getHeight();
      }

      view.updateShadow(right, oldRight, bottom, oldBottom);
   }

   public final void beginCurl(float x, float y) {
      this.dragging = true;
      this.curlPath.reset();
      this.touchX = x;
      this.touchY = y;
      // The circle is placed radius plus margin above the touch point. For example, with radius
      // 180 px, margin 60 px and y 500: circleY is 260 and the offset is -240. Because 500 is not
      // below 2 × 180 + 60 = 420, the circle stays above.
      this.circleY = y - (float)(this.radius + this.circleMargin);
      this.circleOffset = -((float)this.radius + (float)this.circleMargin);
      // Too close to the top: show the circle below the touch point instead
      if (this.touchY < this.radius * 2.0F + this.circleMargin) {
         this.circleY = y + (float)this.radius + (float)this.circleMargin;
         this.circleOffset = (float)this.radius + (float)this.circleMargin;
      }

      this.curlPath.addCircle(this.touchX, this.circleY, (float)this.radius, Path.Direction.CW);
      // Requests a redraw so that dispatchDraw paints the circle at its new place.
      this.invalidate();
   }

   /**
    * Places the circle by the same rules as beginCurl.
    */
   public final void startCurl(float x, float y) {
      this.dragging = true;
      this.touchX = x;
      this.touchY = y;
      this.circleY = y - (float)(this.radius + this.circleMargin);
      this.circleOffset = -((float)this.radius + (float)this.circleMargin);
      if (this.touchY < this.radius * 2.0F + this.circleMargin) {
         this.circleY = y + (float)this.radius + (float)this.circleMargin;
         this.circleOffset = (float)this.radius + (float)this.circleMargin;
      }

      this.curlPath.reset();
      this.curlPath.addCircle(this.touchX, this.circleY, (float)this.radius, Path.Direction.CW);
      this.invalidate();
   }

   /** Shows or hides the edge shadow as the current turn type wants it. */
   public static void refreshShadow(PagerView view) {
      // Mask 15 makes updateShadow use the view's current width and height.
      updateShadow$default(view, 0.0F, 0.0F, 0.0F, 0.0F, 15, null);
      view.invalidate();
   }

   /** Width of the page while an animation lays it out. */
   public final void setPageWidth(float width) {
      // Does nothing while the view has no layout params, for example before it is added to a
      // parent.
      android.view.ViewGroup.LayoutParams params = this.getLayoutParams();
      if (params != null) {
         params.width = (int) width;
         this.requestLayout();
      }
   }

   /**
    * Does not invalidate, so the bookmark disappears only on the next redraw; updateBookmark
    * redraws at once.
    */
   public final void hideBookmark() {
      this.drawBookmark = false;
   }

   public final void updateBookmark(boolean visible) {
      this.drawBookmark = visible;
      ViewInvalidate.invalidate(this);
   }

   public final void updateCurlBounds(float width, float height, float oldWidth, float oldHeight) {
      this.updateShadow(width, oldWidth, height, oldHeight);
   }

   public final void handleCurlState(int state, float x, float y) {
      switch(state) {
      case 1:
         this.beginCurl(x, y);
         break;
      case 2:
         this.startCurl(x, y);
         break;
      default:
         this.resetCurl();
      }

   }

   private final void resetCurl() {
      // Does nothing when no drag is active, which avoids a needless redraw.
      if (!this.dragging) {
         return;
      }
      this.dragging = false;
      this.touchX = 0.0F;
      this.touchY = 0.0F;
      this.curlPath.reset();
      this.invalidate();
   }

   // Draws the content again inside a circle next to the touch point, shifted by circleOffset.
   private final void drawCurl(Canvas canvas) {
      if (this.dragging) {
         // save and restore limit the clip and the translation to the circle's drawing, so later
         // drawing is not affected.
         canvas.save();
         canvas.clipPath(this.curlPath);
         // Fills the circle with the theme's reading background so the page underneath does not
         // show through the shifted copy.
         int backgroundColor = StyleManager.getThemeColor().getReadBgColor();
         canvas.drawColor(backgroundColor);
         // The outline is drawn before the translation, so it stays on the circle. The children
         // are then moved by circleOffset, so with an offset of -240 the content under the finger
         // appears inside the circle 240 px higher.
         canvas.drawCircle(this.touchX, this.circleY, (float)this.radius, this.outlinePaint);
         canvas.translate(0.0F, this.circleOffset);
         // Calls the parent's dispatchDraw directly, so the shadow, bookmark and circle are not
         // drawn again inside the circle.
         super.dispatchDraw(canvas);
         canvas.restore();
      }

   }

   private final void drawBookmark(Canvas canvas) {
      if (this.drawBookmark) {
         BookmarkBitmap holder = BookmarkBitmap.getInstance();
         Bitmap bm = null;
         if (holder != null) {
            bm = holder.getBookmarkBitmap();
         }

         // A missing or recycled bitmap returns early, so nothing is drawn.
         boolean recycled = false;
         if (bm != null) {
            if (bm.isRecycled()) {
               recycled = true;
            }
         } else {
            recycled = true;
         }

         if (recycled) {
            return;
         }

         Intrinsics.checkNotNull(bm);
         // Aligned to the top right. For example, with a canvas width of 1080, a bitmap width of
         // 60 and a margin of 60, the bitmap is drawn at x 960.
         canvas.drawBitmap(bm, (float)(canvas.getWidth() - bm.getWidth() - this.bookmarkMargin), 0.0F, bookmarkPaint);
      }

   }

   private final void drawShadowEdge(Canvas canvas) {
      if (this.drawShadow) {
         // The 20 px strip matches the width of the gradient built in updateShadow.
         canvas.drawRect((float)this.getWidth() - (float)20, 0.0F, (float)this.getWidth(), (float)this.getHeight(), this.shadowPaint);
      }

   }

   @Override
   protected void dispatchDraw(Canvas canvas) {
      if (canvas != null) {
         // The drawing order puts the shadow under the children and the bookmark and circle over
         // them.
         this.drawShadowEdge(canvas);
         super.dispatchDraw(canvas);
         this.drawBookmark(canvas);
         this.drawCurl(canvas);
      }

   }

   @Override
   protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      super.onSizeChanged(w, h, oldw, oldh);
      // Rebuilds the shadow gradient against the new width.
      this.updateCurlBounds((float)w, (float)h, (float)oldw, (float)oldh);
   }

   public final void setBg(int bgColor) {
      // The colour is kept in bgPaint and also applied as the view's background.
      this.bgPaint.setColor(bgColor);
      this.setBackgroundColor(bgColor);
   }

   public final void setBgBitmap(Bitmap currentBgBitmap) {
      this.setBackground(new BitmapDrawable(currentBgBitmap));
   }

   public final int getDp20() {
      return this.bookmarkMargin;
   }

   public final void setDp20(int bookmarkMargin) {
      this.bookmarkMargin = bookmarkMargin;
   }

   public final void setDrawBookmark(boolean drawBookmark) {
      this.drawBookmark = drawBookmark;
   }

   public final void setDrawShadow(boolean drawShadow) {
      this.drawShadow = drawShadow;
   }

   public PagerView(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.curlPath = new Path();
      // radius and circleMargin are set once here from 60 and 20 passed to Util.dipToPixel2, and
      // every circle placement uses them.
      this.radius = Util.dipToPixel2(60);
      this.circleMargin = Util.dipToPixel2(20);
      this.viewCache = new LinkedHashMap<Integer, View>();
      // Stroke paint, 5 px wide, for the circle outline.
      Paint paint = new Paint();
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeWidth(5.0F);
      paint.setColor(-16777216);
      this.outlinePaint = paint;
   }
}
