/*
 * Fills one path built from a rounded body rectangle plus a triangle on its top or bottom edge,
 * and rebuilds it from the bounds on every draw. The body gives up hornSize pixels of height to
 * the horn. setOffset and setBgColor change state that the next draw reads.
 */
package com.selmero.reader.ui.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A rounded panel in one colour with a "horn", a small triangle on its top edge (gravity 1) or
 * bottom edge (any other gravity), pointing out of the panel. The horn is twice its size wide and
 * its size high; its left end sits at offset + margin, so moving the offset moves the horn under
 * another button.
 */
public class HornColorDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final int radius;
    private final int hornGravity;
    private final int hornSize;
    private final int hornMargin;
    /**
     * Horizontal shift of the horn from the left bound, in pixels; it is the only geometry that
     * can change after construction.
     */
    private int offset;

    public HornColorDrawable(int bgColor, int radius, int hornGravity, int hornSize, int hornMargin, int offset) {
        paint.setColor(bgColor);
        this.radius = radius;
        this.hornGravity = hornGravity;
        this.hornSize = hornSize;
        this.hornMargin = hornMargin;
        this.offset = offset;
    }

    /**
     * Returns this for chaining and requests no redraw, so the owner must invalidate to see the
     * moved horn; setBgColor works the same way.
     */
    public HornColorDrawable setOffset(int offset) {
        this.offset = offset;
        return this;
    }

    public HornColorDrawable setBgColor(int color) {
        paint.setColor(color);
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        float l = getBounds().left, t = getBounds().top, r = getBounds().right, b = getBounds().bottom;
        boolean top = hornGravity == 1;
        float bodyTop = top ? t + hornSize : t;
        float bodyBottom = top ? b : b - hornSize;
        path.reset();
        path.addRoundRect(new RectF(l, bodyTop, r, bodyBottom), radius, radius, Path.Direction.CW);
        // Worked example: left 0, offset 40, margin 10 and size 12 give a base from 50 to 74 on
        // the body edge and the tip at 62 on the outer bound.
        float x = l + offset + hornMargin;
        path.moveTo(x, top ? bodyTop : bodyBottom);
        path.lineTo(x + hornSize, top ? t : b);
        path.lineTo(x + 2 * hornSize, top ? bodyTop : bodyBottom);
        path.close();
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
