/*
 * Draws a speech-bubble background behind its child views: a rounded rectangle filled with the
 * theme's window color and outlined with its frame color, with an optional triangular horn above
 * or below it. The constructor fixes the shape and picks the horn height, which is zero when
 * PluginRely.isIReader() is true. It also reserves padding equal to that height on the horn side.
 * onSizeChanged rebuilds the shared path from the new size, and dispatchDraw paints that path
 * before ConstraintLayout draws the children, so the bubble sits underneath them.
 */
package reader42;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.selmero.reader.global.rely.PluginRely;
import com.raldario.reader.R;

import reader38.StyleManager;
import kotlin.jvm.internal.Intrinsics;

public final class BubbleLayout extends ConstraintLayout {

    /**
     * Shape selector read in onSizeChanged: 1 is a horn on top (a plain top rectangle when the
     * horn height is 0), 2 a horn at the bottom, 3 a rectangle anchored at the top and 4 one
     * anchored at the bottom; any other value leaves the path empty, so nothing is painted.
     */
    public final int dir;

    /**
     * Height in pixels of the rounded rectangle; -1 means it fills the view's height.
     */
    public final int childHeight;

    /**
     * Corner radius of the rectangle; a new value from setHornR only shows once onSizeChanged
     * rebuilds the path.
     */
    public float hornR;

    /**
     * Base width of the horn in pixels; half of it, 25 / 2 = 12 in integer division, becomes the
     * horn height.
     */
    public final int hornWidth = 25;

    public final HornPoint hornLeft = new HornPoint();

    public final HornPoint hornRight = new HornPoint();

    public final HornPoint hornTip = new HornPoint();

    public final Path path = new Path();

    public final float strokeWidth = getResources().getDimension(R.dimen.dp_1);

    public final Paint paint;

    public final RectF rect = new RectF();

    /**
     * Stays 0 when PluginRely.isIReader() is true, which flattens the horn and drops the padding.
     */
    public int hornHeight;

    public static final class HornPoint {

        public float x;

        public float y;
    }

    public BubbleLayout(int dir, int childHeight, float hornR, Context context) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        this.dir = dir;
        this.childHeight = childHeight;
        this.hornR = hornR;
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        this.paint = paint;
        if (PluginRely.isIReader()) {
            setPadding(0, 0, 0, 0);
        } else {
            // The padding equals the horn height on the side where the horn is drawn, so children
            // lay out inside the rectangle rather than over the horn.
            this.hornHeight = this.hornWidth / 2;
            if (dir == 1) {
                setPadding(0, this.hornHeight, 0, 0);
            } else if (dir == 2) {
                setPadding(0, 0, 0, this.hornHeight);
            }
        }
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        // Fills first and strokes second on the same path, so the frame line lies on top of the
        // fill; both colors are read from the theme again on each draw.
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(StyleManager.getThemeColor().getWindowBg());
        canvas.drawPath(this.path, this.paint);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(this.strokeWidth);
        this.paint.setColor(StyleManager.getThemeColor().getWindowBgFrame());
        canvas.drawPath(this.path, this.paint);
        super.dispatchDraw(canvas);
    }

    public final int getChildHeight() {
        return this.childHeight;
    }

    public final int getDir() {
        return this.dir;
    }

    public final float getHornR() {
        return this.hornR;
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // Horn points sit around the horizontal center: for w = 200 and a horn height of 12, the
        // left base is at 87.5, the tip at 100 and the right base at 112.
        this.hornLeft.x = ((float) (w - this.hornWidth)) / 2.0f;
        float f = ((float) w) / 2.0f;
        this.hornRight.x = ((float) this.hornHeight) + f;
        this.hornTip.x = f;
        // The path is rebuilt from scratch for the new size.
        this.path.reset();
        int i = this.childHeight;
        int i2 = this.dir;
        if (i2 == 1) {
            if (this.hornHeight != 0) {
                HornPoint horn = this.hornLeft;
                int i3 = this.hornHeight;
                horn.y = (float) i3;
                this.hornRight.y = (float) i3;
                this.hornTip.y = 0.0f;
                // Horn pointing up: base at y = hornHeight and tip at y = 0, with the rectangle
                // starting below the base; with childHeight 200 and hornHeight 12 it spans y 12 to
                // 212.
                this.rect.set(0.0f, (float) this.hornHeight, (float) w, (float) (i == -1 ? h : i + this.hornHeight));
                this.path.moveTo(this.hornLeft.x, this.hornLeft.y);
                this.path.lineTo(this.hornRight.x, this.hornRight.y);
                this.path.lineTo(this.hornTip.x, this.hornTip.y);
                Path path = this.path;
                RectF rectF = this.rect;
                float f2 = this.hornR;
                path.addRoundRect(rectF, f2, f2, Path.Direction.CCW);
                this.path.close();
                return;
            }
            // With no horn, the rectangle starts at the top edge.
            this.rect.set(0.0f, 0.0f, (float) w, i == -1 ? (float) h : (float) i);
            Path path2 = this.path;
            RectF rectF2 = this.rect;
            float f3 = this.hornR;
            path2.addRoundRect(rectF2, f3, f3, Path.Direction.CCW);
        } else if (i2 == 2) {
            // Horn pointing down: the base sits hornHeight above the bottom edge and the tip lies
            // on it. For h = 300, childHeight 200 and hornHeight 12, the rectangle spans y 88 to
            // 288 and ends where the horn begins.
            float f4 = ((float) h) - ((float) this.hornHeight);
            this.hornLeft.y = f4;
            this.hornRight.y = f4;
            this.hornTip.y = (float) h;
            this.rect.set(0.0f, i == -1 ? 0.0f : (((float) h) - ((float) i)) - ((float) this.hornHeight), (float) w, f4);
            this.path.moveTo(this.hornLeft.x, this.hornLeft.y);
            this.path.lineTo(this.hornRight.x, this.hornRight.y);
            this.path.lineTo(this.hornTip.x, this.hornTip.y);
            Path path3 = this.path;
            RectF rectF4 = this.rect;
            float f9 = this.hornR;
            path3.addRoundRect(rectF4, f9, f9, Path.Direction.CCW);
            this.path.close();
        } else if (i2 == 3) {
            // Rectangle without a horn, anchored at the top.
            this.rect.set(0.0f, 0.0f, (float) w, i == -1 ? (float) h : (float) i);
            Path path4 = this.path;
            RectF rectF5 = this.rect;
            float f10 = this.hornR;
            path4.addRoundRect(rectF5, f10, f10, Path.Direction.CCW);
            this.path.close();
        } else if (i2 == 4) {
            // Rectangle without a horn, anchored at the bottom: for h = 300 and childHeight 200 it
            // spans y 100 to 300.
            this.rect.set(0.0f, i == -1 ? 0.0f : ((float) h) - ((float) i), (float) w, (float) h);
            Path path5 = this.path;
            RectF rectF6 = this.rect;
            float f11 = this.hornR;
            path5.addRoundRect(rectF6, f11, f11, Path.Direction.CCW);
            this.path.close();
        } else {
            // Only the rect is updated here; the path stays empty after reset, so dispatchDraw
            // paints no background.
            this.rect.set(0.0f, 0.0f, (float) w, i == -1 ? (float) h : (float) i);
        }
    }

    public final void setHornR(float hornR) {
        this.hornR = hornR;
    }
}
