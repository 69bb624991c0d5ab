/*
 * Computes the geometry of a page-curl turn from the finger position and a fixed page corner, and
 * holds the paths, shadow gradients and matrix used to draw it. updateDragCorner must run first to
 * pick the drag direction and fixedPoint from where the touch starts. calcCurlPoints then derives
 * the fold's Bezier control points, vertices and the distances distanceA and distanceB from
 * touchPoint. The points are mutable fields reused across frames, but each calcCurlPoints call
 * replaces endPoint and control2 with new objects.
 */
package reader41;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.drawable.GradientDrawable;

public final class PageCurl {

    public static final class Point2 {
        public float x, y;

        @Override
        public final String toString() {
            return "Point{x=" + this.x + ", y=" + this.y + "}";
        }
    }

    // 直线 p1p2 与直线 p3p4 的交点
    public static Point2 intersect(Point2 p1, Point2 p2, Point2 p3, Point2 p4) {
        // Each line is put in slope-intercept form: for p1(0,0), p2(2,2), p3(0,2), p4(2,0) the
        // slopes are 1 and -1 and the intercepts 0 and 2, giving (1,1). A vertical line or
        // parallel lines divide by zero, which in float arithmetic yields infinity or NaN rather
        // than an exception.
        Point2 ret = new Point2();
        float m12 = (p1.y - p2.y) / (p1.x - p2.x);
        float b1 = (p1.x * p2.y - p2.x * p1.y) / (p1.x - p2.x);
        float m34 = (p3.y - p4.y) / (p3.x - p4.x);
        float b2 = (p3.x * p4.y - p4.x * p3.y) / (p3.x - p4.x);
        ret.x = (b2 - b1) / (m12 - m34);
        ret.y = m12 * ret.x + b1;
        return ret;
    }

    /**
     * Values of dragDirection; it starts at 0, which is DIR_UP, until updateDragCorner sets it.
     */
    private static final int DIR_UP = 0, DIR_DOWN = 1, DIR_RIGHT = 2;

    public int viewWidth;
    public int viewHeight;

    public int dragDirection = 0;
    public boolean moved = false;

    /** 当前手指的位置坐标 */
    public final Point2 touchPoint = new Point2();

    public float progress = 0F;

    /** 固定点 */
    public final Point2 fixedPoint = new Point2();

    /** touch与fixedPoint的中间点 **/
    public final Point2 midTouchPoint = new Point2();

    public final Point2 cornerPoint = new Point2();
    public final Point2 control1 = new Point2();
    public Point2 control2 = new Point2();
    public final Point2 control3 = new Point2();
    public final Point2 mid1 = new Point2();
    public final Point2 midPoint = new Point2();
    public final Point2 centerPoint = new Point2();

    public Point2 endPoint = new Point2();

    public float distanceA, distanceB;
    public float touchX, touchY;

    public float foldAngle;
    /** Rotations of the back shadows, set with the curl points by PageCurlAnimation. */
    public float foldShadowAngle, backShadowAngle;

    public final Path pathFront = new Path();
    public final Path pathBack = new Path();
    public final Path pathShadow = new Path();
    public final Path pathBackShadow = new Path();
    public final Path pathFold = new Path();

    public final GradientDrawable foldShadowTop;
    public final GradientDrawable foldShadowBottom;

    public final GradientDrawable backShadowTop;
    public final GradientDrawable backShadowBottom;

    /**
     * Nine entries in the row-major order Matrix.setValues takes, with the last fixed at 1.
     */
    public final float[] matrixValues = {0, 0, 0, 0, 0, 0, 0, 0, 1.0f};
    public final Matrix matrix = new Matrix();

    public PageCurl() {
        // 阴影的颜色
        int[] mShadowColors = new int[2];
        // Each gradient pair keeps the same RGB and lowers only the alpha byte from the first
        // color to the second.
        mShadowColors[0] = 0xFF111111;
        mShadowColors[1] = 0x00111111;

        foldShadowTop = new GradientDrawable();
        foldShadowTop.setColors(mShadowColors);
        foldShadowTop.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        foldShadowBottom = new GradientDrawable();
        foldShadowBottom.setColors(mShadowColors);
        foldShadowBottom.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        // 背面颜色组
        int[] mBackShadowColors = new int[2];
        mBackShadowColors[0] = 0x33333333;
        mBackShadowColors[1] = 0x01333333;

        backShadowTop = new GradientDrawable();
        backShadowTop.setColors(mBackShadowColors);
        backShadowTop.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        backShadowBottom = new GradientDrawable();
        backShadowBottom.setColors(mBackShadowColors);
        backShadowBottom.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    }

    public final void calcCurlPoints() {
        // 计算当前触摸点(touchPoint)与fixedPoint的中点
        float midTouchX = midTouchPoint.x = (touchPoint.x + fixedPoint.x) / 2.0f;
        float midTouchY = midTouchPoint.y = (touchPoint.y + fixedPoint.y) / 2.0f;

        // 中垂线与固定点所在水平线的交点
        control1.x = midTouchX - (fixedPoint.y - midTouchY) * (fixedPoint.y - midTouchY) / (fixedPoint.x - midTouchX);
        control1.y = fixedPoint.y;

        mid1.x = control1.x - (fixedPoint.x - control1.x) / 2.0f;
        mid1.y = fixedPoint.y;

        // 中垂线与固定点所在竖直线的交点
        cornerPoint.x = fixedPoint.x;
        cornerPoint.y = midTouchY - (fixedPoint.x - midTouchX) * (fixedPoint.x - midTouchX) / (fixedPoint.y - midTouchY);

        control3.x = cornerPoint.x;
        control3.y = cornerPoint.y - (fixedPoint.y - cornerPoint.y) / 2.0f;

        // 相交
        endPoint = intersect(touchPoint, cornerPoint, control3, mid1);
        control2 = intersect(touchPoint, control1, mid1, control3);

        // 贝塞尔曲线的顶点
        centerPoint.x = (control1.x * 2 + mid1.x + control2.x) / 4f;
        centerPoint.y = (control1.y * 2 + mid1.y + control2.y) / 4f;
        midPoint.x = (cornerPoint.x * 2 + control3.x + endPoint.x) / 4f;
        midPoint.y = (cornerPoint.y * 2 + control3.y + endPoint.y) / 4f;

        // midPoint 到直线 touchPoint-cornerPoint 的距离
        float dyB = touchPoint.y - cornerPoint.y;
        float dxB = cornerPoint.x - touchPoint.x;
        // The line's implicit form through the two points is evaluated at midPoint and divided by
        // the segment length from Math.hypot; touchPoint equal to cornerPoint makes that length
        // zero.
        distanceB = Math.abs((midPoint.y * dxB + midPoint.x * dyB + (touchPoint.x * cornerPoint.y - cornerPoint.x * touchPoint.y)) / (float) Math.hypot(dyB, dxB));

        // centerPoint 到直线 touchPoint-control1 的距离
        float dyA = touchPoint.y - control1.y;
        float dxA = control1.x - touchPoint.x;
        float partA = centerPoint.x * dyA;
        distanceA = Math.abs((centerPoint.y * dxA + partA + (touchPoint.x * control1.y - control1.x * touchPoint.y)) / (float) Math.hypot(dyA, dxA));
    }

    public final void updateDragCorner(Point2 point) {
        dragDirection = -1;

        // A touch in the left third always drags from the bottom-right corner; elsewhere the top
        // third pins the top-right corner and the rest the bottom-right. With a 900×1500 view,
        // (400,200) passes 400 ≥ 300 and 200 < 500, giving DIR_UP and fixedPoint (900,0).
        if (point.x < viewWidth * 0.33333334F) {
            // 点击左面
            dragDirection = DIR_RIGHT;
            fixedPoint.x = viewWidth;
            fixedPoint.y = viewHeight;
        } else {
            if (point.y < viewHeight * 0.33333334F) {
                dragDirection = DIR_UP;
                fixedPoint.x = viewWidth;
                fixedPoint.y = 0;
            } else if (point.y > viewHeight * 0.6666667F) {
                dragDirection = DIR_DOWN;
                fixedPoint.x = viewWidth;
                fixedPoint.y = viewHeight;
            } else {
                // 右侧
                dragDirection = DIR_RIGHT;
                fixedPoint.x = viewWidth;
                fixedPoint.y = viewHeight;
            }
        }

        // Clears moved so each new drag starts as not yet moved.
        moved = false;
    }

    public final boolean isDragTop() {
        return dragDirection == DIR_UP;
    }

}
