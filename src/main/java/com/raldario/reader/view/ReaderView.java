/*
 * Hosts the reader's page views and routes drawing, layout, scrolling and touch through the
 * PageTurnManager singleton, checking for null at every call. Touch goes through the
 * TouchInterceptor list first and reaches the manager only if no interceptor consumes it. When the
 * loupe is enabled, children and overlay are drawn into a cached offscreen bitmap. That bitmap is
 * then copied to the real canvas and drawn a second time, shifted, as the magnified region. The
 * layout flag makes onLayout pass the bounds to the manager even when they have not changed.
 */
package com.raldario.reader.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.selmero.reader.util.Util;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import readerlayout.ReaderLayoutListener;

import reader15.PageTurnManager;

import reader28.ReaderTouchController;

import readertouch.TouchInterceptor;

/**
 * 阅读器
 */
public final class ReaderView extends ViewGroup implements ReaderLayoutListener {

    /**
     * 是否布局
     */
    private boolean layout;
    /**
     * 是否织入放大镜
     */
    private boolean loupeEnabled;
    /**
     * 放大镜偏移量y
     */
    private float loupeOffsetY;

    /**
     * Held softly so the garbage collector can reclaim the full-screen ARGB_8888 buffer;
     * dispatchDraw creates a new one when it is missing or recycled.
     */
    private SoftReference<Bitmap> cachedBitmap;

    // 放大镜
    private final int radius;
    /**
     * Used only in drawLoupe's second horizontal translation, which shifts the bitmap by touchX
     * times this value.
     */
    private final float scale;
    private int padding;
    private final Path clipPath;
    private final Matrix matrix;
    private float touchX, touchY;

    /**
     * Consulted in insertion order, so the first interceptor that returns true handles the long
     * click or touch; the constructor adds one ReaderTouchController.
     */
    private final List<TouchInterceptor> listeners;
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * The view registers itself with the page-turn controller once its own fields are set, so
     * callbacks made during attachView see the listeners and the loupe fields.
     */
    public ReaderView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Long presses come back to onLongClick, which offers them to each interceptor in turn.
        this.setOnLongClickListener(this);
        this.listeners = new ArrayList<>();
        this.listeners.add(new ReaderTouchController(this));

        this.clipPath = new Path();
        this.matrix = new Matrix();
        this.radius = 120;
        this.scale = 1.5f;
        this.padding = Util.dipToPixel2(20);
        PageTurnManager.getInstance().attachView(this);
    }

    /**
     * The two translations add up to a horizontal shift of touchX × (1 − scale), so with touchX
     * 200 and scale 1.5 the bitmap lands 100 px left. Vertically the shift is touchY plus
     * loupeOffsetY. The clip applies after the first translation, so clipPath is placed relative
     * to (touchX − radius, touchY).
     */
    private void drawLoupe(final Canvas canvas, final Bitmap bitmap) {
        if (!loupeEnabled) {
            return;
        }
        canvas.translate(touchX - radius, touchY);
        canvas.clipPath(clipPath);
        canvas.translate(radius - touchX * scale, loupeOffsetY);
        canvas.drawBitmap(bitmap, matrix, null);
    }



    /**
     * Input is refused while the menu helper reports busy or locked; a null helper lets every
     * event through.
     */
    private boolean canDispatchTouch() {
        final ReaderMenuHelper status = ReaderMenuHelper.getInstance();
        if (status != null ? status.isBusy() : false) {
            return false;
        }
        if (status != null ? status.isLocked() : false) {
            return false;
        }
        return true;
    }

    /** Ends any selection or touch state the interceptors hold. */
    public final void resetInterceptors() {
        for (TouchInterceptor listener : listeners) {
            listener.reset();
        }
    }

    @Override
    public void refreshLayout() {
        // The flag stays true until setLayout(false), so every later onLayout passes the bounds to
        // the manager even without a size change.
        this.layout = true;
        requestLayout();
    }

    @Override
    public void addView(View child) {
        super.addView(child);
    }

    @Override
    public void addView(View child, int index) {
        super.addView(child, index);
    }

    @Override
    public void addView(View child, LayoutParams params) {
        super.addView(child, params);
    }

    @Override
    public void attachViewToParent(View child, int index, LayoutParams params) {
        super.attachViewToParent(child, index, params);
    }

    @Override
    public void computeScroll() {
        // Called by the framework during scroll animation; page-turn scrolling is advanced by the
        // manager, not by this view.
        final PageTurnManager readerController = PageTurnManager.getInstance();
        if (readerController != null) {
            readerController.onComputeScroll();
        }
    }

    @Override
    public void detachViewFromParent(int index) {
        super.detachViewFromParent(index);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (canvas == null) return ;
        Canvas drawCanvas;
        // With the loupe on, content goes to the offscreen bitmap, sized to the current canvas,
        // instead of straight to the screen.
        if (loupeEnabled) {
            final SoftReference<Bitmap> cache = cachedBitmap;
            if (cache == null || cache.get() == null || cache.get().isRecycled()) {
                cachedBitmap = new SoftReference<>(Bitmap.createBitmap(canvas.getWidth(),
                        canvas.getHeight(), Bitmap.Config.ARGB_8888));
            }
            assert cachedBitmap != null;
            Bitmap bitmap = cachedBitmap.get();
            drawCanvas = bitmap != null ? new Canvas(bitmap) : null;
        } else {
            drawCanvas = canvas; // 承担中转效果
        }

        final PageTurnManager readerController = PageTurnManager.getInstance();
        // Children are drawn only when the manager allows it; the overlay below is drawn in either
        // case.
        if (readerController != null ? readerController.isDrawingChildren() : false) {
            super.dispatchDraw(drawCanvas); // 绘制内容
        }
        final PageTurnManager readerController2 = PageTurnManager.getInstance();
        if (readerController2 != null) {
            readerController2.drawOverlay(drawCanvas); // 绘制浮层
        }
        // The finished offscreen frame is copied unscaled at the origin, then drawLoupe draws it
        // again, shifted and clipped, over the top.
        if (loupeEnabled) {
            SoftReference<Bitmap> cache = cachedBitmap;
            if (cache != null) {
                Bitmap bitmap = cache.get();
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, 0, 0, null);
                    drawLoupe(canvas, bitmap);
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning false here stops the event before any child or onTouchEvent sees it.
        return (canDispatchTouch()) ? super.dispatchTouchEvent(event) : false;
    }

    public final boolean getLayout() {
        return layout;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // When bounds are unchanged and the layout flag is false, children keep their previous
        // positions.
        if (changed || layout) {
            final PageTurnManager readerController = PageTurnManager.getInstance();
            if (readerController != null) {
                readerController.layoutContent(this, l, t, r, b);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        for (TouchInterceptor listener : listeners) {
            if (listener.handleLongClick(v)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() > 0) {
            int childCount = getChildCount();
            // Each child is measured with the group's own specs, so every page is offered the full
            // size of the reader.
            for (int i = 0; i < childCount; i++) {
                View childAt = getChildAt(i);
                childAt.measure(widthMeasureSpec, heightMeasureSpec);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The manager is told only when a dimension actually changes.
        if (w != oldw || h != oldh) {
            final PageTurnManager readerController = PageTurnManager.getInstance();
            if (readerController != null) {
                readerController.onSizeChanged(w, h);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean interceptor = false;
        if (event != null) {
            // An interceptor that consumes the event ends handling, and the page-turn manager
            // never sees it.
            for (TouchInterceptor listener : listeners) {
                if (listener.onInterceptTouchEvent(event)) {
                    return true;
                }
            }
            final PageTurnManager instance = PageTurnManager.getInstance();
            //接收滚动相关回调
            if (instance != null) {
                interceptor = instance.handleTouchEvent(event);
            }
            // A new gesture the manager does not take clears leftover interceptor state, such as
            // an old selection.
            if (event.getAction() == MotionEvent.ACTION_DOWN && !interceptor) {
                for (TouchInterceptor listener : listeners) {
                    listener.reset();
                }
            }
        }
        // False for a null event or when no manager exists.
        return interceptor;
    }

    public final void setLayout(boolean layout) {
        this.layout = layout;
    }
}
