/*
 * Clips only the children's drawing to a round rect that dispatchDraw builds from the current
 * size, radius and corner flags. The layout's own background is drawn before dispatchDraw, so it
 * is not clipped.
 */
package com.selmero.reader.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose children are clipped to rounded corners: the chosen corners (top-left,
 * top-right, bottom-right, bottom-left) get the angle size as radius.
 */
public class FilletFrameLayout extends FrameLayout {
    private final Path clip = new Path();
    private final boolean[] fillet = {true, true, true, true};
    private float angleSize;

    public FilletFrameLayout(Context context) {
        this(context, null);
    }

    public FilletFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Which corners are rounded, in the order top-left, top-right, bottom-right, bottom-left. */
    public void setFillet(boolean... corners) {
        // Missing entries count as false, so setFillet(true, true) rounds only the top corners.
        for (int i = 0; i < fillet.length; i++) fillet[i] = i < corners.length && corners[i];
        invalidate();
    }

    /** The corner radius in pixels. */
    public void setAngleSize(float radius) {
        angleSize = radius;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // A zero or negative radius skips the clip altogether.
        if (angleSize <= 0) {
            super.dispatchDraw(canvas);
            return;
        }
        float[] radii = new float[8];
        // Each corner takes an x and y radius pair, filled in the same corner order as the flags.
        for (int i = 0; i < 4; i++) radii[2 * i] = radii[2 * i + 1] = fillet[i] ? angleSize : 0;
        clip.reset();
        clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radii, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clip);
        super.dispatchDraw(canvas);
        // Restoring to the saved count removes the clip before anything else is drawn on this
        // canvas.
        canvas.restoreToCount(save);
    }
}
