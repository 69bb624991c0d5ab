/*
 * Draws one page bitmap from a PagerInfo, with the next page directly below it and the previous
 * page directly above it. All three are shifted vertically by the progress of the active
 * PageTurnManager. onMeasure records the height that onDraw uses to space the three bitmaps. On
 * the first page with no valid previous-chapter id, or the last page with no valid next-chapter
 * id, onDraw cancels a drag in that direction through the animation's resetState and draws with
 * zero offset. setPagerInfo redraws at once; updatePagerInfo only stores the new info.
 */
package com.raldario.reader.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.selmero.reader.main.update.ViewInvalidate;
import com.selmero.reader.model.bean.Chapter;
import com.raldario.reader.model.bean.PagerInfo;

import java.util.LinkedHashMap;
import java.util.Map;

import reader15.PageTurnManager;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlin.jvm.internal.Intrinsics;

public final class BookContentView extends View {
   private PagerInfo pagerInfo;
   public Map<Integer, View> viewCache = new LinkedHashMap<>();
   /**
    * Written by onMeasure. It is zero before the first measure, so at that point all three bitmaps
    * would be drawn at the same spot.
    */
   private int measuredHeight;

   /**
    * Each Matrix is built on first use by its factory and reused on every draw; setTranslate
    * replaces its whole content each time.
    */
   private final Lazy currentMatrix$delegate = LazyKt.lazy(CurrentMatrixFactory.INSTANCE);
   private final Lazy prevMatrix$delegate = LazyKt.lazy(PrevMatrixFactory.INSTANCE);
   private final Lazy nextMatrix$delegate = LazyKt.lazy(NextMatrixFactory.INSTANCE);

   private final Matrix getCurrentMatrix() {
      return (Matrix)this.currentMatrix$delegate.getValue();
   }

   private final Matrix getNextMatrix() {
      return (Matrix)this.nextMatrix$delegate.getValue();
   }

   private final Matrix getPrevMatrix() {
      return (Matrix)this.prevMatrix$delegate.getValue();
   }

   /**
    * TextUtils.isEmpty covers both null and "", so a missing id, an empty id or "-1" all count as
    * having no neighbouring chapter.
    */
   private final boolean isInvalidId(String id) {
      return TextUtils.isEmpty(id) || Intrinsics.areEqual(id, "-1");
   }

   public final void refresh() {
      ViewInvalidate.invalidate(this);
   }

   /**
    * AT_MOST and EXACTLY use the spec size, and UNSPECIFIED keeps the default.
    */
   private final int measureDimension(int defaultSize, int measureSpec) {
      int mode = MeasureSpec.getMode(measureSpec);
      int size = MeasureSpec.getSize(measureSpec);
      // onMeasure passes 0 as the default, so an UNSPECIFIED parent measures this view as 0 in
      // that dimension.
      switch(mode) {
      case MeasureSpec.AT_MOST:
         defaultSize = size;
         break;
      case MeasureSpec.EXACTLY:
         defaultSize = size;
      }

      return defaultSize;
   }

   @Override
   public void computeScroll() {
      // Runs on each framework scroll computation and forwards it to the active animation, if
      // there is one.
      PageTurnManager controller = PageTurnManager.current();
      if (controller != null && controller.animation != null) {
         controller.animation.onScrollEnd();
      }

   }

   public final PagerInfo getPagerInfo() {
      return this.pagerInfo;
   }

   public final void setPagerInfo(PagerInfo pagerInfo) {
      this.pagerInfo = pagerInfo;
      ViewInvalidate.invalidate(this);
   }

   /**
    * Does not invalidate, so the new info is not shown until something else calls refresh or
    * invalidate.
    */
   public final void updatePagerInfo(PagerInfo pagerInfo) {
      this.pagerInfo = pagerInfo;
   }

   @Override
   protected void onDraw(Canvas canvas) {
      PagerInfo info = this.pagerInfo;
      if (info != null) {
         PageTurnManager controller = PageTurnManager.current();
         float offset;
         if (controller != null) {
            // A positive offset moves the content down and reveals the previous page; a negative
            // one reveals the next page.
            offset = controller.getProgress();
         } else {
            offset = 0.0F;
         }

         // No scrolling past the first page when there is no previous chapter
         if (offset > 0.0F && info.getIndex() <= 0) {
            Chapter chapter = info.getChapter();
            String preId = chapter != null ? chapter.getPreId() : null;
            // A null chapter gives a null preId, which counts as invalid, so the drag is cancelled
            // as well.
            if (this.isInvalidId(preId)) {
               PageTurnManager current = PageTurnManager.current();
               if (current != null && current.animation != null) {
                  current.animation.resetState();
               }

               offset = 0.0F;
            }
         }

         // No scrolling past the last page when there is no next chapter
         if (offset < 0.0F && info.getIndex() == info.getNum() - 1) {
            Chapter chapter = info.getChapter();
            String nextId = chapter != null ? chapter.getNextId() : null;
            // The last page is index num - 1; for example, with num 10 the check applies at index
            // 9.
            if (this.isInvalidId(nextId)) {
               PageTurnManager current = PageTurnManager.current();
               if (current != null && current.animation != null) {
                  current.animation.resetState();
               }

               offset = 0.0F;
            }
         }

         Bitmap bitmap = info.getPagerContent();
         if (bitmap != null) {
            // Example with measuredHeight 1000 and offset 300: the current page is drawn at y 300,
            // the next at 1300 and the previous at -700, so only the current and previous pages
            // are visible.
            this.getCurrentMatrix().setTranslate(0.0F, offset);
            canvas.drawBitmap(bitmap, this.getCurrentMatrix(), null);
         }

         bitmap = info.getNextPagerContent();
         if (bitmap != null) {
            this.getNextMatrix().setTranslate(0.0F, this.measuredHeight + offset);
            canvas.drawBitmap(bitmap, this.getNextMatrix(), null);
         }

         bitmap = info.getPrevPagerContent();
         if (bitmap != null) {
            this.getPrevMatrix().setTranslate(0.0F, offset - this.measuredHeight);
            canvas.drawBitmap(bitmap, this.getPrevMatrix(), null);
         }
      }

   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      int width = this.measureDimension(0, widthMeasureSpec);
      int height = this.measureDimension(0, heightMeasureSpec);
      this.setMeasuredDimension(width, height);
      // Stored after setMeasuredDimension so that onDraw spaces the pages by the latest measured
      // height.
      this.measuredHeight = height;
   }

   public BookContentView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }
}
