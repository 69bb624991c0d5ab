/*
 * Shows a drawable fitted and centred in the view, with user zoom and pan layered on top through
 * three matrices. reset() rebuilds the fit matrix from the drawable's intrinsic size and the view
 * size whenever either changes, and clears the zoom. apply() multiplies fit by zoom into shown and
 * installs it, which works because the constructor sets ScaleType.MATRIX. When zoomable,
 * onTouchEvent feeds both gesture detectors: pinches and double taps go through zoomBy, which
 * clamps the running scale, drags pan while enlarged, and a confirmed single tap becomes
 * performClick.
 */
package com.selmero.reader.util.photo;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image fitted into the view and centred; when zoomable it can be pinched or double-tapped
 * larger (up to 4x) and dragged while enlarged. A single tap is a click.
 */
public class PhotoView extends ImageView {
    /**
     * Upper bound for the running scale in zoomBy; the lower bound is 1, the fitted size.
     */
    private static final float MAX_SCALE = 4f;

    /**
     * fit maps drawable pixels into the view, zoom holds user zoom and pan in view pixels on top
     * of it, and shown is their product, reused by every apply.
     */
    private final Matrix fit = new Matrix();
    private final Matrix zoom = new Matrix();
    private final Matrix shown = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private boolean zoomable;
    /**
     * Total factor held in zoom, kept between 1 and MAX_SCALE; gestures read it to choose zoom in
     * or out and to decide whether a drag pans.
     */
    private float scale = 1f;

    public PhotoView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // From any zoom above 1 the factor 1/scale lands exactly on 1 (2.5 times 0.4),
                // otherwise the image doubles around the tap point.
                if (scale > 1f) zoomBy(1f / scale, e.getX(), e.getY());
                else zoomBy(2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // At fitted size the drag is not consumed, so nothing pans.
                if (scale <= 1f) return false;
                zoom.postTranslate(-dx, -dy);
                apply();
                return true;
            }
        });
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        if (!zoomable) reset();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        reset();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        reset();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomable) return super.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed, the parent (such as a pager) is asked not to intercept, so a drag pans the
        // image instead of swiping away.
        if (scale > 1f && getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    private void zoomBy(float factor, float x, float y) {
        // The clamp applies to the result: at scale 3 a factor of 2 gives min(4, 6) = 4, so the
        // matrix is scaled by 4/3 around the focus point.
        float next = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        zoom.postScale(next / scale, next / scale, x, y);
        scale = next;
        // Back at 1 the zoom matrix is cleared outright, dropping any leftover pan or rounding
        // drift so the image sits fitted again.
        if (scale == 1f) zoom.reset();
        apply();
    }

    /** Fits the image into the view, centred, and drops any zoom. */
    private void reset() {
        if (fit == null) return; // called by ImageView's constructor, before the fields exist
        scale = 1f;
        zoom.reset();
        fit.reset();
        Drawable d = getDrawable();
        // Without a drawable of positive size or a laid-out view, fit stays the identity matrix.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getWidth() > 0 && getHeight() > 0) {
            fit.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    private void apply() {
        shown.set(fit);
        // postConcat makes zoom act after fit, so pinch and pan offsets are in view pixels.
        shown.postConcat(zoom);
        setImageMatrix(shown);
    }
}
