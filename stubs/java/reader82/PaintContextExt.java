// Stand-in for the FBReader engine (not the real engine), written from its callers in this app.
package reader82;

import android.graphics.Canvas;
import android.graphics.Paint;

import reader76.IPath;

/** Painting on the page bitmap: the canvas, the paints, highlight shapes. */
public abstract class PaintContextExt extends reader77.PaintContext {
    public Canvas canvas;
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);

    protected PaintContextExt() {
        fillPaint.setStyle(Paint.Style.FILL);
        outlinePaint.setStyle(Paint.Style.STROKE);
    }

    public abstract int getWidth();

    public abstract int getHeight();

    /** Strokes the shape (underlines, frames) in its colour with outlinePaint's width. */
    public void drawOutline(IPath path) {
        outlinePaint.setColor(path.color);
        canvas.drawPath(path.path, outlinePaint);
    }

    /** Fills the shape in its colour with the given alpha (0..255). */
    public void fillArea(IPath path, int alpha) {
        fillPaint.setColor(path.color);
        fillPaint.setAlpha(alpha);
        canvas.drawPath(path.path, fillPaint);
    }
}
