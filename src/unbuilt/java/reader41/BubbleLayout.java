/*
 * Draws a speech-bubble background behind a ConstraintLayout's children. The bubble is a rounded
 * rectangle, with a small triangular horn on its top for direction 1 or its bottom for direction
 * 2. Directions 3 and 4 pin a body with no horn to the top or bottom edge. The constructor fixes
 * the direction, body height and corner radius and reserves padding for the horn. onSizeChanged
 * records the new size, clears the shared Path and rebuilds it through buildPath, and dispatchDraw
 * fills and strokes that path in theme colors before the children draw over it.
 */
package reader41;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.selmero.reader.global.rely.PluginRely;
import com.raldario.reader.R;

import java.util.LinkedHashMap;
import java.util.Map;

import reader37.ThemeHolder;

import kotlin.jvm.internal.Intrinsics;

public final class BubbleLayout extends ConstraintLayout {
    public Map<Integer, View> viewCache;
    private final int dir;
    /**
     * A value of -1 makes the body span the whole view height; any other value is the body height
     * in pixels.
     */
    private final int childHeight;
    private float hornR;
    private final int hornSize;
    private int width;
    private int height;
    private final BubbleLayout.Point startPoint;
    private final BubbleLayout.Point tipPoint;
    private final BubbleLayout.Point endPoint;
    private final Path path;
    private final float strokeWidth;
    private final Paint paint;
    private final RectF bounds;
    /**
     * Horn depth in pixels: 12 (25 / 2 in integer division) outside the isIReader mode, and 0
     * inside it, where the horn has no height.
     */
    private int hornOffset;

    public BubbleLayout(int dir, int childHeight, float hornR, Context context) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        this.viewCache = new LinkedHashMap<>();
        this.dir = dir;
        this.childHeight = childHeight;
        this.hornR = hornR;
        this.hornSize = 25;
        this.startPoint = new BubbleLayout.Point();
        this.tipPoint = new BubbleLayout.Point();
        this.endPoint = new BubbleLayout.Point();
        this.path = new Path();
        float dp1 = this.getResources().getDimension(R.dimen.dp_1);
        this.strokeWidth = dp1;
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        this.paint = paint;
        this.bounds = new RectF();
        if (PluginRely.isIReader()) {
            this.setPadding(0, 0, 0, 0);
        } else {
            this.hornOffset = this.hornSize / 2;
            // Padding on the horn side keeps children out of the horn strip; directions 3 and 4
            // get no padding.
            switch(dir) {
                case 1:
                    this.setPadding(0, hornOffset, 0, 0);
                    break;
                case 2:
                    this.setPadding(0, 0, 0, hornOffset);
            }
        }

    }

    private final void drawFill(Canvas canvas) {
        // The single Paint is shared with drawStroke, so each draw method sets its own style and
        // color before use.
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(ThemeHolder.Companion.getTheme().getFillColor());
        if (canvas != null) {
            canvas.drawPath(this.path, this.paint);
        }
    }

    private final void drawStroke(Canvas canvas) {
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(this.strokeWidth);
        this.paint.setColor(ThemeHolder.Companion.getTheme().getStrokeColor());
        if (canvas != null) {
            canvas.drawPath(this.path, this.paint);
        }
    }

    // Builds the rounded body and, for directions 1 (top) and 2 (bottom), the horn triangle.
    private final void buildPath() {
        // With width 200, the start x is 87.5, the tip x is 100 + 12 = 112 and the end x is 100,
        // so the horn's point sits at the center above or below a base running from 87.5 to 112.
        this.startPoint.setX((float)(this.width - this.hornSize) / 2.0F);
        this.tipPoint.setX((float)this.width / 2.0F + (float)this.hornOffset);
        this.endPoint.setX((float)this.width / 2.0F);
        switch(this.dir) {
            case 1:
                // With zero horn depth, only the rounded body from the top edge is added and the
                // horn lines are skipped.
                if (this.hornOffset == 0) {
                    this.bounds.set(0.0F, 0.0F, (float)this.width, this.childHeight == -1 ? (float)this.height : (float)this.childHeight);
                    this.path.addRoundRect(this.bounds, this.hornR, this.hornR, Path.Direction.CCW);
                    return;
                }

                this.startPoint.setY((float)this.hornOffset);
                this.tipPoint.setY(this.startPoint.getY());
                this.endPoint.setY(0.0F);
                // The body starts below the horn; with childHeight 40 it spans y 12 to 52.
                this.bounds.set(0.0F, (float)this.hornOffset, (float)this.width, this.childHeight == -1 ? (float)this.height : (float)this.hornOffset + (float)this.childHeight);
                this.path.moveTo(this.startPoint.getX(), this.startPoint.getY());
                this.path.lineTo(this.tipPoint.getX(), this.tipPoint.getY());
                this.path.lineTo(this.endPoint.getX(), this.endPoint.getY());
                break;
            case 2:
                // With height 100, the horn base lies at y 88 and its point at the bottom edge, y
                // 100.
                this.startPoint.setY((float)this.height - (float)this.hornOffset);
                this.tipPoint.setY(this.startPoint.getY());
                this.endPoint.setY((float)this.height);
                // With childHeight 40, the body spans y 48 to 88, ending where the horn begins.
                this.bounds.set(0.0F, this.childHeight == -1 ? 0.0F : (float)this.height - (float)this.childHeight - (float)this.hornOffset, (float)this.width, (float)this.height - (float)this.hornOffset);
                this.path.moveTo(this.startPoint.getX(), this.startPoint.getY());
                this.path.lineTo(this.tipPoint.getX(), this.tipPoint.getY());
                this.path.lineTo(this.endPoint.getX(), this.endPoint.getY());
                break;
            case 3:
                this.bounds.set(0.0F, 0.0F, (float)this.width, this.childHeight == -1 ? (float)this.height : (float)this.childHeight);
                break;
            case 4:
                float heightF = (float)this.height;
                int childH = this.childHeight;
                // The body is bottom-aligned with no horn gap; height 100 and childHeight 40 give
                // y 60 to 100.
                this.bounds.set(0.0F, childH == -1 ? 0.0F : heightF - (float)childH, (float)this.width, (float)this.height);
                break;
            // The bounds are set but the method returns before adding them, so the path stays
            // empty and only the children appear.
            default:
                this.bounds.set(0.0F, 0.0F, (float)this.width, this.childHeight == -1 ? (float)this.height : (float)this.childHeight);
                return;
        }

        // The rounded rectangle is added as its own closed contour after the open horn lines, so
        // the fill covers both shapes.
        this.path.addRoundRect(this.bounds, this.hornR, this.hornR, Path.Direction.CCW);
        this.path.close();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Fill comes before stroke so the border stays visible, and super runs last so the
        // children paint above the background.
        this.drawFill(canvas);
        this.drawStroke(canvas);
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
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;
        // buildPath only appends to the path, so it must be cleared first or old shapes would pile
        // up on each resize.
        this.path.reset();
        this.buildPath();
    }

    /**
     * The path is not rebuilt here; the new radius shows only after the next onSizeChanged.
     */
    public final void setHornR(float hornR) {
        this.hornR = hornR;
    }


    /**
     * A mutable coordinate pair that buildPath reuses on each rebuild instead of allocating new
     * objects.
     */
    public static final class Point {
        public final float getX() {
            return this.x;
        }

        public final float getY() {
            return this.y;
        }

        public final void setX(float x) {
            this.x = x;
        }

        public final void setY(float y) {
            this.y = y;
        }

        private float x;
        private float y;
    }


}
