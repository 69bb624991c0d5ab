/*
 * Computes page-curl geometry: from a touch point and a fixed page corner it derives fold-line
 * points, the fold and shadow outlines, gradient bounds, three angles and a mirroring matrix, all
 * kept in reused fields that the getters expose. setViewSize must run first, as it fixes the size,
 * clip rectangle and diagonal; startDrag or startFold then picks the corner and direction. Each
 * updateFrame or updateTouch runs calculateCurvePoints, then buildPaths and updateShadowLayout,
 * which both read its results.
 */
package reader40;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.drawable.GradientDrawable;
import android.os.Trace;

import reader36.ReaderViewHolder;

/**
 * 翻页渲染算法
 */
public class PageCurlRenderer {

    /**
     * 左右阴影
     */
    private int[] darkShadowColors = new int[]{-0xeeeeef, 0x111111};
    /**
     * 下面阴影
     */
    private int[] lightShadowColors = new int[]{0x33333333, 0x1333333};

    /**
     * 初始点
     */
    private CurlPoint origin = new CurlPoint();

    /**
     * 触摸引起的贝塞儿曲线左侧点
     */
    private CurlPoint controlPoint = new CurlPoint();

    /**
     * 触摸引起的贝塞儿曲线左侧最后与底部连接点
     */
    private CurlPoint curveEndPoint = new CurlPoint();

    /**
     * 触摸带下来的底部贝塞儿曲线中间点
     */
    private CurlPoint bottomMid = new CurlPoint();

    /**
     * 触摸带下去的底部贝塞儿曲线末尾点
     */
    private CurlPoint bottomCurveEnd = new CurlPoint();

    /**
     * 触摸引起的贝塞儿曲线右侧点
     */
    private CurlPoint rightControl = new CurlPoint();

    /**
     * 触摸引起的贝塞儿曲线右侧与右侧连接点
     */
    private CurlPoint rightCorner = new CurlPoint();

    /**
     * 触摸带下去的底部贝塞儿曲线控制点
     */
    private CurlPoint bottomCenter = new CurlPoint();

    /**
     * 翻转页面的变换矩阵（镜像变换 + 平移）
     */
    private Matrix foldMatrix;

    /**
     * 翻转页面的绘制区域
     */
    private Path foldPath = new Path();

    /**
     * 前阴影区域
     */
    private Path frontShadowPath = new Path();

    /**
     * 剪切区域
     */
    private Path clipPath = new Path();

    /*
     * 两边阴影区域
     */
    private Path shadowPathLeft = new Path();
    private Path shadowPathRight = new Path();

    /**
     * 用户手指触摸点
     */
    private CurlPoint touchPoint = new CurlPoint();

    /**
     * 右与底部连接点
     */
    private CurlPoint cornerPoint = new CurlPoint();

    /**
     * 辅助记录中点
     */
    private CurlPoint midPoint = new CurlPoint();

    /**
     * 从左开始卷起
     */
    private int direction = 0;

    /**
     * 对角线
     */
    private float diagonal = 0;

    private GradientDrawable foldShadowDrawable;
    private GradientDrawable bottomShadowDrawable;
    private GradientDrawable leftShadowDrawable;
    private GradientDrawable rightShadowDrawable;

    /**
     * Row-major 3x3 values for foldMatrix; only indices 0, 1, 3 and 4 are ever rewritten, so the
     * translation entries stay 0 and the bottom row stays 0, 0, 1.
     */
    private final float[] matrixValues;

    /**
     * 宽高
     */
    private int viewWidth;
    private int viewHeight;

    /**
     * 两边阴影宽度高度
     */
    private float foldWidth;
    private float foldHeight;

    /**
     * 两边阴影角度
     */
    private float horizontalAngle;
    private float verticalAngle;
    private float rightAngle;

    /**
     * 是否在拖拽
     */
    private boolean isDragging = false;

    public PageCurlRenderer() {

        leftShadowDrawable = new GradientDrawable();
        leftShadowDrawable.setColors(darkShadowColors);
        leftShadowDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        rightShadowDrawable = new GradientDrawable();
        rightShadowDrawable.setColors(darkShadowColors);
        rightShadowDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        foldShadowDrawable = new GradientDrawable();
        foldShadowDrawable.setColors(lightShadowColors);
        foldShadowDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        bottomShadowDrawable = new GradientDrawable();
        bottomShadowDrawable.setColors(lightShadowColors);
        bottomShadowDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        matrixValues = new float[]{
                0, 0, 0,
                0, 0, 0,
                0, 0, 1.0f
        };
        foldMatrix = new Matrix();
    }

    /**
     * Keeps the low 24 colour bits of argb and puts alpha in the top byte: withAlpha(0x80112233,
     * 0x40) gives 0x40112233; summing equals OR-ing because the shifted fields never overlap while
     * alpha stays in 0..255.
     */
    public static int withAlpha(int argb, int alpha) {
        short red = (short) ((argb >> 16) & 0xFF);
        short green = (short) ((argb >> 8) & 0xFF);
        short blue = (short) (argb & 0xFF);

        return (alpha << 24) + (red << 16) + (green << 8) + blue;
    }

    /**
     * Must run after calculateCurvePoints, since it reads the fresh points plus foldWidth,
     * foldHeight and the diagonal set by setViewSize.
     */
    private void updateShadowLayout() {
        // A quarter of the touch-to-corner distance: touch (200,800) and corner (500,900) give
        // 316.2 / 4 ≈ 79.1.
        float shadowSize = (float) Math.hypot(touchPoint.x - cornerPoint.x, touchPoint.y - cornerPoint.y) / 4.0f;
        float height = (float) Math.hypot(cornerPoint.x - origin.x, cornerPoint.y - bottomCurveEnd.y);

        // Both side gradients share one rectangle starting at origin.y, shadowSize wide to the
        // right of origin.x for direction 0 and to its left otherwise; only their orientation
        // differs.
        int sx = (int) (isLeftToRight() ? origin.x : origin.x - shadowSize);
        int sy = (int) origin.y;
        int ex = (int) (isLeftToRight() ? origin.x + shadowSize : origin.x);
        int ey = (int) (sy + height);
        //左侧阴影绘制
        leftShadowDrawable.setOrientation(isLeftToRight() ? GradientDrawable.Orientation.LEFT_RIGHT : GradientDrawable.Orientation.RIGHT_LEFT);
        leftShadowDrawable.setBounds(sx, sy, ex, ey);
        //右侧阴影绘制
        horizontalAngle = (float) Math.toDegrees(Math.atan2(controlPoint.x - cornerPoint.x, rightControl.y - cornerPoint.y));
        rightShadowDrawable.setOrientation(isLeftToRight() ? GradientDrawable.Orientation.RIGHT_LEFT : GradientDrawable.Orientation.LEFT_RIGHT);
        rightShadowDrawable.setBounds(sx, sy, ex, ey);

        //翻拍区域阴影绘制
        foldShadowDrawable.setOrientation(isLeftToRight() ? GradientDrawable.Orientation.RIGHT_LEFT : GradientDrawable.Orientation.LEFT_RIGHT);
        int shadowSY = (int) origin.y;
        int shadowEY = viewHeight + shadowSY;
        int shadowSX = (int) (isLeftToRight() ? controlPoint.x - foldWidth / 2.0f : controlPoint.x);
        int shadowEX = (int) (isLeftToRight() ? controlPoint.x : controlPoint.x + foldWidth / 2.0f);
        foldShadowDrawable.setBounds(shadowSX, shadowSY, shadowEX, shadowEY);

        verticalAngle = (float) Math.toDegrees(Math.atan2(controlPoint.x - touchPoint.x, touchPoint.y - controlPoint.y));

        bottomShadowDrawable.setOrientation(isLeftToRight() ? GradientDrawable.Orientation.TOP_BOTTOM : GradientDrawable.Orientation.BOTTOM_TOP);
        // Starts half of foldWidth left of the touch and runs one view diagonal wide; its height,
        // half of foldHeight, lies below the touch for direction 0 and above it otherwise.
        shadowSX = (int) (touchPoint.x - foldWidth / 2);
        shadowEX = (int) (shadowSX + diagonal);
        shadowSY = (int) (isLeftToRight() ? touchPoint.y : touchPoint.y - foldHeight / 2);
        shadowEY = (int) (isLeftToRight() ? touchPoint.y + foldHeight / 2 : touchPoint.y);
        bottomShadowDrawable.setBounds(shadowSX, shadowSY, shadowEX, shadowEY);

        rightAngle = (float) Math.toDegrees(Math.atan2(rightControl.y - touchPoint.y, rightControl.x - touchPoint.x));

        // Normalized offsets of the fold-line hits from the corner: controlPoint (333.3,900) and
        // rightControl (500,400) give 166.7 and -500, about 0.316 and -0.949, so m00 = m11 = 0.8
        // and m01 = m10 = -0.6, and the stored block becomes -0.8, -0.6 over -0.6, 0.8.
        float fx = cornerPoint.x - controlPoint.x;
        float fy = rightControl.y - cornerPoint.y;
        float s = (float) Math.hypot(fx, fy);
        fx /= s;
        fy /= s;

        float m00 = 1.0f - 2.0f * fx * fx;
        float m01 = 2.0f * fx * fy;
        float m10 = 2.0f * fx * fy;
        float m11 = 1.0f - 2.0f * fx * fx;

        matrixValues[0] = -m00;
        matrixValues[1] = m10;
        matrixValues[3] = m01;
        matrixValues[4] = m11;

        //先平移到0,0,镜像，然后再平移到当前位置
        foldMatrix.reset();
        foldMatrix.setValues(matrixValues);
        // Pre-translations act on a point first: it is moved by -controlPoint, then down by the
        // reader top from ReaderViewHolder, mapped by the 2x2 block, and finally moved back by
        // controlPoint.
        foldMatrix.preTranslate(0, ReaderViewHolder.instance.getReaderTop());
        foldMatrix.preTranslate(-controlPoint.x, -controlPoint.y);
        foldMatrix.postTranslate(controlPoint.x, controlPoint.y);
    }

    private void buildPaths() {

        //绘制翻页区域，按顺时针方向绘制
        foldPath.reset();
        // Clockwise: origin, a curve toward controlPoint ending at curveEndPoint, the touch,
        // rightCorner, a curve toward rightControl ending at bottomCurveEnd, then the corner; for
        // touch (200,800) and corner (500,900) the listed points are (250,900), (266.7,850),
        // (200,800), (350,600), (500,150) and (500,900).
        foldPath.moveTo(origin.x, origin.y);
        foldPath.quadTo(controlPoint.x, controlPoint.y, curveEndPoint.x, curveEndPoint.y);
        foldPath.lineTo(touchPoint.x, touchPoint.y);
        foldPath.lineTo(rightCorner.x, rightCorner.y);
        foldPath.quadTo(rightControl.x, rightControl.y, bottomCurveEnd.x, bottomCurveEnd.y);

        foldPath.lineTo(cornerPoint.x, cornerPoint.y);
        foldPath.close();
        //区域不能超过底边，如果超过，可能就是底部超出屏幕了，直接相交取结果
        if (bottomCurveEnd.y > viewHeight || bottomCurveEnd.y < 0) {
            // clipPath spans -viewWidth..viewWidth by 0..viewHeight, so this trims only the part
            // above or below the view; with bottomCurveEnd.y = 150 and height 900 the step is
            // skipped.
            foldPath.op(clipPath, Path.Op.INTERSECT);
        }

        //绘制底边阴影区域
        frontShadowPath.reset();
        frontShadowPath.moveTo(touchPoint.x, touchPoint.y);
        frontShadowPath.lineTo(bottomMid.x, bottomMid.y);
        frontShadowPath.lineTo(bottomCenter.x, bottomCenter.y);
        frontShadowPath.close();
        frontShadowPath.op(foldPath, Path.Op.INTERSECT);

        /*
         * 绘制左右阴影
         * 有三个点是确定的，分别是对角线，触摸点，和控制点
         * 两边的两个角使用边长是短边的正方形，外点和控制点进行绘制
         */

        float length = Math.max(foldHeight, foldWidth) / 2;
        //左阴影
        shadowPathLeft.reset();
        // Each side triangle starts up and left of the touch by half the larger fold size, 18.75
        // in the example, runs to one fold-line point and back to the touch; removing foldPath
        // keeps only the part outside the fold.
        shadowPathLeft.moveTo(touchPoint.x - length, touchPoint.y - length);
        shadowPathLeft.lineTo(controlPoint.x, controlPoint.y);
        shadowPathLeft.lineTo(touchPoint.x, touchPoint.y);
        shadowPathLeft.close();
        shadowPathLeft.op(foldPath, Path.Op.DIFFERENCE);

        //右阴影
        shadowPathRight.reset();
        shadowPathRight.moveTo(touchPoint.x - length, touchPoint.y - length);
        shadowPathRight.lineTo(rightControl.x, rightControl.y);
        shadowPathRight.lineTo(touchPoint.x, touchPoint.y);
        shadowPathRight.close();
        shadowPathRight.op(foldPath, Path.Op.DIFFERENCE);

    }

    /**
     * 计算贝塞儿曲线相关的点
     */
    private void calculateCurvePoints() {
        //中点
        midPoint.x = (touchPoint.x + cornerPoint.x) / 2;
        // For touch (200,800) and corner (500,900) the midpoint is (350,850).
        midPoint.y = (touchPoint.y + cornerPoint.y) / 2;

        //控制点左
        controlPoint.x = midPoint.x - (cornerPoint.y - midPoint.y) * (cornerPoint.y - midPoint.y) / (cornerPoint.x - midPoint.x);
        // controlPoint is where the perpendicular bisector of touch and corner meets the row y =
        // corner.y, so it is equally far from both: x = 350 - 50² / 150 ≈ 333.3, 166.7 from each.
        controlPoint.y = cornerPoint.y;

        //初始点
        origin.x = controlPoint.x - (cornerPoint.x - controlPoint.x) / 2;
        // Half the control-to-corner gap further out on the same row: 333.3 - 83.3 = 250.
        origin.y = cornerPoint.y;

        // The same bisector's hit on the column x = corner.x: 850 - 150² / 50 = 400; when
        // updateFrame forces the touch to viewHeight - 1 with the corner at viewHeight, the
        // divisor here is 0.5 rather than 0.
        rightControl.x = cornerPoint.x;
        rightControl.y = midPoint.y - (cornerPoint.x - midPoint.x) * (cornerPoint.x - midPoint.x) / (cornerPoint.y - midPoint.y);

        // Half the corner-to-rightControl gap past rightControl: 400 - 500 / 2 = 150.
        bottomCurveEnd.x = cornerPoint.x;
        bottomCurveEnd.y = rightControl.y - (cornerPoint.y - rightControl.y) / 2;

        // Crossings of each touch-to-control line with the origin-to-bottomCurveEnd line,
        // (350,600) and (266.7,850) in the example; these two fields get new objects on each call
        // while the other points are updated in place.
        rightCorner = computeIntersection(touchPoint, rightControl, bottomCurveEnd, origin);
        curveEndPoint = computeIntersection(touchPoint, controlPoint, origin, bottomCurveEnd);

        // The t = 0.5 points of the two quadratic curves, (P0 + 2·P1 + P2) / 4: (295.8,887.5) and
        // (462.5,387.5) in the example.
        bottomMid.x = (origin.x + 2 * controlPoint.x + curveEndPoint.x) / 4;
        bottomMid.y = (origin.y + 2 * controlPoint.y + curveEndPoint.y) / 4;
        bottomCenter.x = (bottomCurveEnd.x + 2 * rightControl.x + rightCorner.x) / 4;
        bottomCenter.y = (bottomCurveEnd.y + 2 * rightControl.y + rightCorner.y) / 4;

        /*
         * 计算高度，以rightControl绘制与底部平行的线为分界
         */
        float dx = rightControl.x - touchPoint.x;
        float dy = touchPoint.y - rightControl.y;
        float c = touchPoint.x * rightControl.y - rightControl.x * touchPoint.y;
        float distance = (Math.abs(bottomCenter.x * dy + bottomCenter.y * dx + c)) / (float) Math.hypot(dx, dy);
        this.foldHeight = Math.abs(distance);

        /*
         * 计算高度，以controlPoint绘制与底部平行的线为分界
         */
        dx = controlPoint.x - touchPoint.x;
        dy = touchPoint.y - controlPoint.y;
        c = touchPoint.x * controlPoint.y - controlPoint.x * touchPoint.y;
        distance = (Math.abs(bottomMid.x * dy + bottomMid.y * dx + c)) / (float) Math.hypot(dx, dy);
        this.foldWidth = Math.abs(distance);
    }

    //调整限制角度
    private void adjustCorner(CurlPoint pt, CurlPoint cornerPoint) {
        // Scales pt's offsets from the corner by viewWidth / (viewWidth - origin.x) and writes
        // them back into pt: width 500, origin.x -100, pt (100,850) and corner (500,900) turn
        // offset 400 into 333.3, giving (166.7,858.3).
        float totalWidth = viewWidth - origin.x;
        float diffCxWidth = Math.abs(cornerPoint.x - pt.x);
        float newWidth = (float) viewWidth * diffCxWidth / totalWidth;
        pt.x = Math.abs(cornerPoint.x - newWidth);
        float newHeight = newWidth * Math.abs(cornerPoint.y - pt.y) / diffCxWidth;
        pt.y = Math.abs(cornerPoint.y - newHeight);
    }

    /**
     * Solves y = a1·x + b1 against y = a2·x + b2, so neither line may be vertical and the two may
     * not be parallel: a1 ≈ -1.333, b1 ≈ 1066.7 and a2 = -3, b2 = 1650 meet at x = 350, y = 600.
     */
    private static CurlPoint computeIntersection(CurlPoint line1Start, CurlPoint line1Stop, CurlPoint line2Start, CurlPoint line2Stop) {
        CurlPoint intersection = new CurlPoint();
        float ym = line1Stop.y;
        float yn = line1Start.y;
        float yr = line2Stop.y;
        float yl = line2Start.y;
        float xm = line1Stop.x;
        float xn = line1Start.x;
        float xr = line2Stop.x;
        float xl = line2Start.x;

        float a1 = (ym - yn) / (xm - xn);
        float b1 = (ym * xn - yn * xm) / (xn - xm);
        float a2 = (yr - yl) / (xr - xl);
        float b2 = (yr * xl - yl * xr) / (xl - xr);
        float x = (b2 - b1) / (a1 - a2);
        float y = a1 * x + b1;

        intersection.x = x;
        intersection.y = y;

        return intersection;
    }

    private boolean isLeftToRight() {
        return direction == 0;
    }

    /**
     * 设置视图大小
     */
    public void setViewSize(int width, int height) {
        // For a 500x900 view the clip runs -500..500 by 0..900 and the diagonal is about 1029.6.
        this.viewWidth = width;
        this.viewHeight = height;
        this.clipPath.reset();
        this.clipPath.moveTo(-width, 0);
        this.clipPath.lineTo(width, 0);
        this.clipPath.lineTo(width, height);
        this.clipPath.lineTo(-width, height);
        this.clipPath.close();

        this.diagonal = (float) Math.hypot(viewWidth, viewHeight);
    }

    /**
     * 开始拖拽
     */
    public void startDrag() {
        // Dragging always uses direction 2 and the bottom-right corner.
        isDragging = true;
        direction = 2;
        cornerPoint.x = viewWidth;
        cornerPoint.y = viewHeight;
    }

    /**
     * 停止拖拽
     */
    public void stopDrag() {
        isDragging = false;
    }

    /**
     * 用户触摸引起点更新
     *
     * @param touch    触摸点或自动滑动轨迹点
     * @param dragging 是否跟随触摸点
     */
    public void updateTouch(CurlPoint touch, boolean dragging) {
        // Copied here, but the correction below also writes the adjusted position into the
        // caller's object.
        touchPoint.copyFrom(touch);
        calculateCurvePoints();

        if (!dragging) {
            // A negative origin.x puts the fold start left of the view; adjustCorner shrinks the
            // touch offset and the points are recomputed once, without checking origin.x again.
            if (origin.x < 0) {
                adjustCorner(touch, cornerPoint);
                touchPoint.copyFrom(touch);
                calculateCurvePoints();
            }
        }

        buildPaths();
        updateShadowLayout();
    }

    /**
     * 点击翻转
     */
    public void startFold(CurlPoint point) {

        // Picks the corner by tap thirds, testing the left third first: in a 600x900 view
        // (150,100) gives 2, (400,100) gives 0 with corner (600,0), (400,700) gives 1 and
        // (400,450) gives 2, so the -1 never survives.
        direction = -1;
        //最左侧
        if (point.x < viewWidth * 0.33333334f) {
            direction = 2;
            cornerPoint.x = viewWidth;
            cornerPoint.y = viewHeight;
        } else if (point.y < viewHeight * 0.33333334f) {// 最顶侧
            direction = 0;
            cornerPoint.x = viewWidth;
            cornerPoint.y = 0;
        } else if (point.y > viewHeight * 0.6666667f) {// 最底
            direction = 1;
            cornerPoint.x = viewWidth;
            cornerPoint.y = viewHeight;
        } else {
            direction = 2;
            cornerPoint.x = viewWidth;
            cornerPoint.y = viewHeight;
        }

        stopDrag();
    }

    public boolean updateFrame(CurlPoint pt, boolean dragging) {

        // For direction 2 or while dragging, the caller's point gets y = viewHeight - 1, e.g. 899
        // for height 900; the method always returns true.
        pt.y = 2 == direction || isDragging ? viewHeight - 1 : pt.y;
        Trace.beginSection("测量性能");
        updateTouch(pt, dragging);
        Trace.endSection();
        return true;
    }

    /**
     * Getters return live fields that the next update rewrites in place.
     */
    public CurlPoint getControlPoint() {
        return controlPoint;
    }

    public CurlPoint getOrigin() {
        return origin;
    }

    public GradientDrawable getFoldShadowDrawable() {
        return foldShadowDrawable;
    }

    public GradientDrawable getBottomShadowDrawable() {
        return bottomShadowDrawable;
    }

    public GradientDrawable getLeftShadowDrawable() {
        return leftShadowDrawable;
    }

    public GradientDrawable getRightShadowDrawable() {
        return rightShadowDrawable;
    }

    public Matrix getFoldMatrix() {
        return foldMatrix;
    }

    public Path getFoldPath() {
        return foldPath;
    }

    public Path getFrontShadowPath() {
        return frontShadowPath;
    }

    public Path getShadowPathLeft() {
        return shadowPathLeft;
    }

    public Path getShadowPathRight() {
        return shadowPathRight;
    }

    public int getDirection() {
        return direction;
    }

    public float getVerticalAngle() {
        return verticalAngle;
    }

    public float getRightAngle() {
        return rightAngle;
    }

    public float getHorizontalAngle() {
        return horizontalAngle;
    }

    public CurlPoint getTouchPoint() {
        return touchPoint;
    }

    /**
     * Mutable point; reset sets the (-1,-1) marker that isInvalid detects, while a new instance is
     * (0,0) and counts as valid.
     */
    public static class CurlPoint {

        public float x;
        public float y;

        public void copyFrom(CurlPoint another) {
            this.x = another.x;
            this.y = another.y;
        }

        public boolean isInvalid() {
            return x == -1 && y == -1;
        }

        public void reset() {
            x = y = -1;
        }

        @Override
        public String toString() {
            return "Point{" +
                    "x=" + x +
                    ", y=" + y +
                    '}';
        }
    }
}
