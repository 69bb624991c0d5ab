/*
 * Draws a dashed stroke along the centre line of its bounds, and picks the direction and stroke
 * width again on every draw, so one instance adapts when its bounds change.
 */
package com.selmero.reader.ui.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A dashed line through the middle of its bounds, along the longer side and as thick as the
 * shorter one: dashes of the given length with the given gap (pixels).
 */
public class DashDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public DashDrawable(int color, int dashLength, int gapLength) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        // The interval array alternates on and off lengths, so dashes of dashLength are separated
        // by gaps of gapLength; phase 0 starts the line with a full dash.
        paint.setPathEffect(new DashPathEffect(new float[]{dashLength, gapLength}, 0));
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        path.reset();
        if (b.height() > b.width()) {
            paint.setStrokeWidth(Math.max(1, b.width()));
            path.moveTo(b.exactCenterX(), b.top);
            path.lineTo(b.exactCenterX(), b.bottom);
        } else {
            paint.setStrokeWidth(Math.max(1, b.height()));
            path.moveTo(b.left, b.exactCenterY());
            path.lineTo(b.right, b.exactCenterY());
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
