/*
 * State list drawable that, while an indicator animation is set up, draws two rounded rectangles
 * instead of its normal state drawables. The fill color covers targetRect, and the stroke color,
 * drawn with the same default fill style, covers currentRect on top.
 */
package reader42;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.StateListDrawable;

public final class RoundedIndicatorDrawable extends StateListDrawable {

    public final int fillColor;

    public final int strokeColor;

    public final float cornerRadius;

    public final Paint paint;

    /**
     * Both rects are public and nullable; a non-null currentRect needs a non-null targetRect,
     * since draw uses them together.
     */
    public RectF currentRect;

    public RectF targetRect;

    public RoundedIndicatorDrawable(int fillColor, float cornerRadius, int strokeColor) {
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;
        this.cornerRadius = cornerRadius;
        this.paint = new Paint();
    }

    @Override
    public final void draw(Canvas canvas) {
        RectF currentRect = this.currentRect;
        if (currentRect != null) {
            this.paint.setColor(this.fillColor);
            RectF rectF = this.targetRect;
            float f = this.cornerRadius;
            Paint paint = this.paint;
            canvas.drawRoundRect(rectF, f, f, paint);
            paint.setColor(this.strokeColor);
            RectF rectF2 = this.currentRect;
            Paint paint2 = this.paint;
            float f2 = this.cornerRadius;
            canvas.drawRoundRect(rectF2, f2, f2, paint2);
            // Once the animated rect reaches the target width (or collapses to zero), fall back to normal drawing
            if (this.currentRect.width() == this.targetRect.width() || this.currentRect.width() == 0.0f) {
                this.currentRect = null;
                this.targetRect = null;
                // Requesting a redraw makes the next draw take the super.draw path.
                invalidateSelf();
                return;
            }
            return;
        }
        super.draw(canvas);
    }
}
