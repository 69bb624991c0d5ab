/*
 * Acts as a state-list background that can also paint a progress bar. Once setProgress is called,
 * draw paints a rounded background rectangle and then a rounded bar covering progress/max of the
 * width. Until then it draws the normal state list. Call setProgress only after the bounds are
 * set, because the background rectangle copies them. When the bar is exactly full or empty, the
 * progress state is reset.
 */
package reader41;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.StateListDrawable;

/**
 * 自定义背景
 */
public class ProgressDrawable extends StateListDrawable {
    /**
     * 默认背景颜色
     */
    private int backgroundColor;
    /**
     * 进度颜色
     */
    private int progressColor;

    /**
     * Corner radius used as both the x and y radius of both rounded rectangles.
     */
    private float radius;

    /**
     * 默认背景
     */
    private RectF backgroundBounds;
    /**
     * 进度区域
     */
    private RectF progressBounds;
    /**
     * 画笔
     */
    private final Paint paint;

    public ProgressDrawable(int backgroundColor, int progressColor, float radius) {
        this.backgroundColor = backgroundColor;
        this.progressColor = progressColor;
        this.radius = radius;
        paint = new Paint();
    }

    /**
     * The bar width is progress / max of the bounds width. For example, progress 30, max 100 and
     * width 200 give a bar 60 wide. The background rectangle is copied only on the first call
     * after a reset.
     */
    public void setProgress(float progress, float secondProgress, float max) {
        if (progressBounds == null) {
            progressBounds = new RectF();
            backgroundBounds = new RectF();
            backgroundBounds.set(getBounds());
        }
        progressBounds.set(0, 0, progress / max * getBounds().width(), getBounds().height());
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (progressBounds != null) {
            paint.setColor(backgroundColor);
            canvas.drawRoundRect(backgroundBounds, radius, radius, paint);

            paint.setColor(progressColor);
            canvas.drawRoundRect(progressBounds, radius, radius, paint);

            // A full or empty bar clears both rectangles and asks for a redraw, so the next draw
            // falls through to the state-list drawing.
            if (progressBounds.width() ==
                    backgroundBounds.width() || progressBounds.width() == 0) {
                progressBounds = null;
                backgroundBounds = null;
                invalidateSelf();
            }
            return;
        }
        super.draw(canvas);
    }
}
