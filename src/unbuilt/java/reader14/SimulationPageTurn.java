/*
 * Draws a curling page-turn animation on a Canvas, driven by touch events and a Scroller.
 * ACTION_DOWN records the down point and picks the folding corner. ACTION_MOVE updates a byte
 * direction code through updateDirection and moves the touch point, and ACTION_UP hands off to
 * startAutoScroll. updateScroll then feeds Scroller positions back into setTouchPoint until the
 * end point, where onScrollFinished asks PagerController to turn or reload pages. drawPage either
 * draws the current pager as is or recomputes the fold geometry from the shared touch and corner
 * fields and layers front page, revealed page, fold shadows and curled back face in a fixed order.
 */
package reader14;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Region;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.selmero.reader.util.Logger;
import com.raldario.reader.R;
import com.raldario.reader.app.ReaderApplication;
import com.raldario.reader.model.bean.PagerInfo;
import com.raldario.reader.view.PagerView;
import com.raldario.reader.view.ReaderView;
import reader30.PagerController;
import reader36.ReaderViewHolder;
import reader32.PagerManager;

public final class SimulationPageTurn extends PageAnimation {
    /**
     * Scroll length in milliseconds for direction codes 2 and 3; codes 6 and 7 scroll for a fixed
     * 200 ms instead.
     */
    private final int animDuration = 400;
    /**
     * Corner being folded; after updateCornerPosition each coordinate is either 0 or the view
     * width or height.
     */
    private float cornerX = 1.0F;
    private float cornerY = 1.0F;
    /**
     * Midpoint between the touch point and the corner, recomputed on every calculateBezierPoints
     * call.
     */
    private float midX;
    private float midY;
    /**
     * Distance from the touch point to the corner; drawBackPage uses a quarter of it as its shadow
     * width.
     */
    private float diagonal;
    /**
     * Diagonal of the view, set in setViewSize, used as the length of every rotated shadow strip.
     */
    private float foldLength;
    /**
     * Tip of the fold; setTouchPoint and the clamp in calculateBezierPoints may both overwrite
     * what the touch or Scroller supplied.
     */
    private float touchX;
    private float touchY;
    /**
     * Set in drawBackPage and read in drawBackPageShadow, so drawBackPage must run first in a
     * frame.
     */
    private float touchAngle;
    /**
     * True when the corner is bottom-left or top-right; picks which side of a line each shadow
     * gradient is placed.
     */
    private boolean isRightTurn;
    /**
     * Set on ACTION_DOWN while the direction is 8 or 9, making later MOVE and UP events return
     * false.
     */
    private boolean isTouchLocked;
    /**
     * Raw screen coordinates of the last ACTION_DOWN.
     */
    private float downX;
    private float downY;
    /**
     * Outline of the folded-away region, built in drawFrontPage and reused as a clip by the three
     * later draw steps.
     */
    private final Path pagePath = new Path();
    private final Path shadowPath = new Path();
    /**
     * Points with y equal to cornerY (startPoint, controlPoint) belong to the horizontal-edge
     * curve; endPoint and controlPoint2 sit on the vertical edge x equal to cornerX.
     */
    private PointF startPoint = new PointF();
    private PointF controlPoint = new PointF();
    private PointF bezierStart = new PointF();
    private PointF crossPoint1 = new PointF();
    private PointF endPoint = new PointF();
    private PointF controlPoint2 = new PointF();
    private PointF bezierEnd = new PointF();
    private PointF crossPoint2 = new PointF();
    /**
     * Reflection matrix that mirrors the page bitmap across the fold line for the curled back
     * face.
     */
    private final Matrix shadowMatrix = new Matrix();
    /**
     * A 3x3 matrix; entries 0, 1, 3 and 4 are overwritten each frame in drawBackPageShadow, and
     * entry 8 stays 1.
     */
    private float[] colorMatrixValues = new float[]{0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F};
    private int[] frontShadowColors = new int[]{Color.BLACK, Color.WHITE};
    private int[] backShadowColors = new int[]{Color.WHITE, Color.BLACK};
    /**
     * Single Paint shared by all draw steps; drawBackPageShadow sets and then clears its color
     * filter.
     */
    private final Paint paint = new Paint();
    private ColorMatrixColorFilter shadowColorFilter;
    private GradientDrawable rightFoldShadow;
    private GradientDrawable rightFoldShadowBack;
    private GradientDrawable leftFoldShadow;
    private GradientDrawable leftFoldShadowBack;
    private GradientDrawable currentShadowRight;
    private GradientDrawable currentShadowLeft;
    private GradientDrawable topFoldShadow;
    private GradientDrawable bottomFoldShadow;

    public SimulationPageTurn(PageTurnManager manager) {
        super(manager);
        //设置画笔的绘制样式
        paint.setStyle(Paint.Style.FILL);
        //初始化阴影
        initShadowDrawables();
        //设置阴影的色彩效果
        ColorMatrix tempMatrix = new ColorMatrix();
        // These 20 values form the identity 4x5 color matrix, so the resulting filter leaves
        // colors unchanged.
        tempMatrix.set(new float[]{
                1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F,
                0.0F, 0.0F, 0.0F, 1.0F, 0.0F
        });
        shadowColorFilter = new ColorMatrixColorFilter(tempMatrix);
        //初始触摸点
        touchX = 0.01F;
        touchY = 0.01F;
    }

    /**
     * If a scroll is still running when a new touch arrives, stops it and performs the same page
     * turn onScrollFinished would have done for directions 2 and 3; other directions are only
     * stopped, and onTouch clears the direction right after.
     */
    private void abortScrollAndNotify() {
        if (!getScroller().isFinished()) {
            getScroller().abortAnimation();
            switch (getTurnDirection()) {
                case 2: {
                    PagerController controller = PagerController.Companion.getInstance();
                    if (controller != null) {
                        controller.turnPage(3, 2);
                    }
                    break;
                }
                case 3: {
                    PagerController controller = PagerController.Companion.getInstance();
                    if (controller != null) {
                        controller.turnPage(1, 2);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Snaps the corner to the nearest of the four view corners; a point exactly on a half line
     * goes to 0. With width 1080, splitX 540 gives cornerX 0 and splitX 541 gives 1080.
     */
    private void updateCornerPosition(float splitX, float splitY) {
        cornerX = (splitX <= getViewWidth() / 2) ? 0.0F : getViewWidth();
        cornerY = (splitY <= getViewHeight() / 2) ? 0.0F : getViewHeight();
        //对八个点所成的四个象限进行判定 ：确认是否需要进行对不同象限进行翻转
        //true为翻转，如果对角点在同一象限则为false
        isRightTurn = (cornerX == 0.0F && cornerY == getViewHeight())
                || (cornerX == getViewWidth() && cornerY == 0.0F);
    }

    /**
     * The fold line is the perpendicular bisector of the touch-to-corner segment; controlPoint is
     * where it meets the horizontal edge and controlPoint2 where it meets the vertical edge. With
     * a 1000x1000 view, corner (1000,1000) and touch (600,800): mid (800,900), controlPoint.x =
     * 800 - 100²/200 = 750, controlPoint2.y = 900 - 200²/100 = 500, startPoint.x = 750 - 250/2 =
     * 625, endPoint.y = 500 - 500/2 = 250.
     */
    private void calculateBezierPoints() {
        // 触摸点与页角的中点
        midX = (touchX + cornerX) / 2;
        midY = (touchY + cornerY) / 2;
        controlPoint.x = midX - (cornerY - midY) * (cornerY - midY) / (cornerX - midX);
        controlPoint.y = cornerY;
        controlPoint2.x = cornerX;
        // 防止除以0
        controlPoint2.y = cornerY - midY == 0.0F
                ? midY - (cornerX - midX) * (cornerX - midX) / 0.1F
                : midY - (cornerX - midX) * (cornerX - midX) / (cornerY - midY);
        // 第一条贝塞尔曲线 起始点
        startPoint.x = controlPoint.x - (cornerX - controlPoint.x) / 2;
        startPoint.y = cornerY;
        // 这里有个小小的处理防止开始拖动基点时 发生异常点的问题
        if (touchX > 0 && touchX < getViewWidth()) {
            if (startPoint.x < 0 || startPoint.x > getViewWidth()) {
                if (startPoint.x < 0) {
                    startPoint.x = getViewWidth() - startPoint.x;
                }
                float f1 = Math.abs(cornerX - touchX);
                float f2 = getViewWidth() * f1 / startPoint.x;
                touchX = Math.abs(cornerX - f2);
                float f3 = Math.abs(cornerX - touchX) * Math.abs(cornerY - touchY) / f1;
                touchY = Math.abs(cornerY - f3);
                midX = (touchX + cornerX) / 2;
                midY = (touchY + cornerY) / 2;
                // 获取新的控制点
                controlPoint.x = midX - (cornerY - midY) * (cornerY - midY) / (cornerX - midX);
                controlPoint.y = cornerY;
                controlPoint2.x = cornerX;
                controlPoint2.y = cornerY - midY == 0.0F
                        ? midY - (cornerX - midX) * (cornerX - midX) / 0.1F
                        : midY - (cornerX - midX) * (cornerX - midX) / (cornerY - midY);
                startPoint.x = controlPoint.x - (cornerX - controlPoint.x) / 2;
            }
        }
        endPoint.x = cornerX;
        endPoint.y = controlPoint2.y - (cornerY - controlPoint2.y) / 2;
        diagonal = (float) Math.hypot(touchX - cornerX, touchY - cornerY);
        // 获取第一条贝塞尔曲线和页面翻转部分的交点1
        crossPoint1 = computeIntersection(new PointF(touchX, touchY), controlPoint, startPoint, endPoint);
        // 获取第二条贝塞尔曲线和页面翻转部分的交点2
        crossPoint2 = computeIntersection(new PointF(touchX, touchY), controlPoint2, startPoint, endPoint);
        // (S + 2C + P) / 4 is the quadratic Bezier point at t = 0.5, so bezierStart and bezierEnd
        // are the middles of the two curved edges.
        bezierStart.x = (startPoint.x + 2 * controlPoint.x + crossPoint1.x) / 4;
        bezierStart.y = (2 * controlPoint.y + startPoint.y + crossPoint1.y) / 4;
        bezierEnd.x = (endPoint.x + 2 * controlPoint2.x + crossPoint2.x) / 4;
        bezierEnd.y = (2 * controlPoint2.y + endPoint.y + crossPoint2.y) / 4;
    }

    /**
     * Starts the Scroller from the current touch point. For 7 it ends at x = -width; for 6 it ends
     * at the corner; for 2 and 3 it ends at x = -width or 2*width. The y target is cornerY, or 1
     * when the corner is at the top for 2 and 3. A tap (direction 0) resolves its target from the
     * tapped area via updateDirection, and codes 4, 5, 41 and 51 go straight to turnPager.
     */
    private void startAutoScroll(float touchDownX, float touchDownY) {
        byte direction = getTurnDirection();
        if (direction == 7 || direction == 6) {
            int dx;
            if (getTurnDirection() != 6) {
                dx = -(int) (getViewWidth() + touchX);
            } else {
                dx = cornerX > 0.0F ? (int) (getViewWidth() - touchX) : -(int) touchX;
            }
            int dy = cornerY > 0.0F ? (int) (getViewHeight() - touchY) : -(int) touchY;
            getScroller().startScroll((int) touchX, (int) touchY, dx, dy, 200);
        } else if (direction == 2 || direction == 3) {
            int dx = cornerX > 0.0F && getTurnDirection() == 2
                    ? -(int) (getViewWidth() + touchX)
                    : (int) (getViewWidth() - touchX + getViewWidth());
            int dy = (int) ((cornerY > 0.0F ? getViewHeight() : 1) - touchY);
            getScroller().startScroll((int) touchX, (int) touchY, dx, dy, animDuration);
        } else if (direction == 0) {
            // 点击：按点击区域决定翻页方向
            byte target = managePosition(touchDownX, touchDownY);
            // updateDirection(±1) runs from direction 0 here, so it assigns a fresh code from the
            // adjacent page's type, and that code becomes the turn target; target 1 is passed on
            // unchanged.
            if (target == 3) {
                updateDirection(1.0F);
                target = getTurnDirection();
            } else if (target == 2) {
                updateDirection(-1.0F);
                target = getTurnDirection();
            } else if (target != 1) {
                return;
            }
            turnPager(target);
        } else if (direction == 4 || direction == 5 || direction == 41 || direction == 51) {
            turnPager(getTurnDirection());
        }
    }

    /**
     * Builds eight linear gradients, each running between a resource color and transparent, in
     * pairs that differ only in orientation. It needs ReaderApplication's context at construction
     * time and replaces the two default color arrays.
     */
    private void initShadowDrawables() {
        ReaderApplication.Companion companion = ReaderApplication.Companion;
        int transparent = companion.getContext().getResources().getColor(R.color.transparent);
        int[] bgShadowColors = {transparent,
                companion.getContext().getResources().getColor(R.color.simulation_bg_shadow)};
        rightFoldShadowBack = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, bgShadowColors);
        rightFoldShadowBack.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        rightFoldShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, bgShadowColors);
        rightFoldShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        frontShadowColors = new int[]{
                companion.getContext().getResources().getColor(R.color.simulation_next_shadow), transparent};
        leftFoldShadowBack = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, frontShadowColors);
        leftFoldShadowBack.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        leftFoldShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, frontShadowColors);
        leftFoldShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        backShadowColors = new int[]{
                companion.getContext().getResources().getColor(R.color.simulation_current_shadow), transparent};
        currentShadowRight = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, backShadowColors);
        currentShadowRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        currentShadowLeft = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, backShadowColors);
        currentShadowLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        topFoldShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, backShadowColors);
        topFoldShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        bottomFoldShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, backShadowColors);
        bottomFoldShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    }

    /**
     * Draws the curled back face inside both pagePath and the polygon
     * bezierEnd-bezierStart-crossPoint1-touch-crossPoint2. The page bitmap is mirrored across the
     * fold line, tinted, and then a gradient is laid along the fold.
     */
    private void drawBackPageShadow(Canvas canvas, Bitmap bitmap) {
        // 背面
        float shadowWidth = Math.min(
                Math.abs((int) (startPoint.x + controlPoint.x) / 2 - controlPoint.x),
                Math.abs((int) (endPoint.y + controlPoint2.y) / 2 - controlPoint2.y));
        shadowPath.reset();
        shadowPath.moveTo(bezierEnd.x, bezierEnd.y);
        shadowPath.lineTo(bezierStart.x, bezierStart.y);
        shadowPath.lineTo(crossPoint1.x, crossPoint1.y);
        shadowPath.lineTo(touchX, touchY);
        shadowPath.lineTo(crossPoint2.x, crossPoint2.y);
        shadowPath.close();
        int shadowRec;
        int shadowRecEnd;
        GradientDrawable shadowDrawable;
        if (isRightTurn) {
            shadowRec = (int) (startPoint.x - 1);
            shadowRecEnd = (int) (startPoint.x + shadowWidth + 1);
            shadowDrawable = rightFoldShadow;
        } else {
            shadowRec = (int) (startPoint.x - shadowWidth - 1);
            shadowRecEnd = (int) (startPoint.x + 1);
            shadowDrawable = rightFoldShadowBack;
        }
        canvas.save();
        try {
            canvas.clipPath(pagePath);
            canvas.clipPath(shadowPath);
        } catch (Exception e) {}
        paint.setColorFilter(shadowColorFilter);
        //当前点的颜色
        int color = bitmap.getPixel(1, 1);
        //当前点颜色加上固定透明度
        int colorDither = Color.argb(200, (0xff0000 & color) >> 16, (0xff00 & color) >> 8, color & 0xff);

        // Despite its name this is the length of the controlPoint-to-controlPoint2 vector; f1 and
        // f2 are its unit components. Because f1² + f2² = 1, the four entries below form the
        // reflection across a line with direction (f1, f2).
        float mDegrees = (float) Math.hypot(cornerX - controlPoint.x, controlPoint2.y - cornerY);
        float f1 = (cornerX - controlPoint.x) / mDegrees;
        float f2 = (controlPoint2.y - cornerY) / mDegrees;
        colorMatrixValues[0] = 1 - 2 * f2 * f2;
        colorMatrixValues[1] = 2 * f1 * f2;
        colorMatrixValues[3] = colorMatrixValues[1];
        colorMatrixValues[4] = 1 - 2 * f1 * f1;

        shadowMatrix.reset();
        shadowMatrix.setValues(colorMatrixValues);
        // Applied to a point in order: shift by -controlPoint, shift down by getReaderTop(),
        // reflect, shift back by +controlPoint. The bitmap is therefore offset by the reader's top
        // and mirrored about the fold line through controlPoint.
        shadowMatrix.preTranslate(0.0F, ReaderViewHolder.instance.getReaderTop());
        shadowMatrix.preTranslate(-controlPoint.x, -controlPoint.y);
        shadowMatrix.postTranslate(controlPoint.x, controlPoint.y);

        canvas.drawBitmap(bitmap, shadowMatrix, paint);
        canvas.drawColor(colorDither);

        // Cleared so the gradient, and anything drawn with this Paint later, is unfiltered.
        paint.setColorFilter(null);
        // Rotating about startPoint turns the vertical strip set below, foldLength long, so it
        // lies along the fold line.
        canvas.rotate(touchAngle, startPoint.x, startPoint.y);
        shadowDrawable.setBounds(
                shadowRec,
                (int) startPoint.y,
                shadowRecEnd,
                (int) (startPoint.y + foldLength));
        shadowDrawable.draw(canvas);
        canvas.restore();
    }

    /**
     * Outlines the folded region: curve from startPoint to crossPoint1, straight to the touch, to
     * crossPoint2, curve to endPoint, then to the corner. The given view is drawn everywhere
     * outside it. This must run before the other draw steps because they clip with pagePath.
     */
    private void drawFrontPage(Canvas canvas, View commingPageView) {
        // 第一层的页面
        pagePath.reset();
        pagePath.moveTo(startPoint.x, startPoint.y);
        pagePath.quadTo(controlPoint.x, controlPoint.y, crossPoint1.x, crossPoint1.y);
        pagePath.lineTo(touchX, touchY);
        pagePath.lineTo(crossPoint2.x, crossPoint2.y);
        pagePath.quadTo(controlPoint2.x, controlPoint2.y, endPoint.x, endPoint.y);
        pagePath.lineTo(cornerX, cornerY);
        pagePath.close();
        canvas.save();
        // clipOutPath exists from API 28; below it, XOR against the full clip gives the same
        // outside-the-path region.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            canvas.clipOutPath(pagePath);
        } else {
            canvas.clipPath(pagePath, Region.Op.XOR);
        }
        commingPageView.draw(canvas);
        try {
            canvas.restore();
        } catch (Exception e) {}
    }

    /**
     * Draws two 25-pixel gradient strips along the straight edges of the curled flap (touch to
     * controlPoint and touch to controlPoint2), clipped to lie outside the folded region and
     * inside a quadrilateral next to each edge.
     */
    private void drawFoldShadows(Canvas canvas) {
        //阴影的宽度
        int shadowWidth = 25;
        //右侧折叠部分阴影起点X和终点X
        int rightShadowX;
        int rightShadowX2;
        //右侧阴影的绘制图形
        GradientDrawable rightShadowDrawable;
        //对右侧折叠的阴影角度进行计算
        double originRightDegree;
        if (isRightTurn) {
            originRightDegree = Math.atan2(controlPoint.y - touchY, touchX - controlPoint.x);
        } else {
            originRightDegree = Math.atan2(touchY - controlPoint.y, touchX - controlPoint.x);
        }
        //进行右侧绘阴影的绘制
        double originRVector = Math.PI / 4 - originRightDegree;
        double offsetX = Math.cos(originRVector) * 35.35;
        double offsetY = Math.sin(originRVector) * 35.35;
        //投影X
        float originRightShadowX = (float) (touchX + offsetX);
        //投影Y
        float originRightShadowY = (float) (isRightTurn ? touchY + offsetY : touchY - offsetY);
        //绘制阴影
        shadowPath.reset();
        shadowPath.moveTo(originRightShadowX, originRightShadowY);
        shadowPath.lineTo(touchX, touchY);
        shadowPath.lineTo(controlPoint.x, controlPoint.y);
        shadowPath.lineTo(startPoint.x, startPoint.y);
        shadowPath.close();
        canvas.save();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                canvas.clipOutPath(pagePath);
            } else {
                canvas.clipPath(pagePath, Region.Op.XOR);
            }
            canvas.clipPath(shadowPath);
        } catch (Exception ignored) {
        }
        if (isRightTurn) {
            // A vertical strip beside controlPoint.x reaching foldLength above controlPoint.y, on
            // the side chosen by isRightTurn; the rotation below lays it along the
            // touch-controlPoint edge.
            rightShadowX = (int) controlPoint.x;
            rightShadowX2 = (int) controlPoint.x + shadowWidth;
            rightShadowDrawable = currentShadowRight;
        } else {
            rightShadowX = (int) (controlPoint.x - shadowWidth);
            rightShadowX2 = (int) controlPoint.x + 1;
            rightShadowDrawable = currentShadowLeft;
        }
        // atan2(dx, -dy) gives the angle of the controlPoint-to-touch vector measured from
        // straight up, in degrees, which is the rotation that turns an upward strip onto that
        // edge.
        float mDegrees = (float) Math.toDegrees(
                Math.atan2(touchX - controlPoint.x, controlPoint.y - touchY));
        canvas.rotate(mDegrees, controlPoint.x, controlPoint.y);
        rightShadowDrawable.setBounds(
                rightShadowX,
                (int) (controlPoint.y - foldLength),
                rightShadowX2,
                (int) controlPoint.y);
        rightShadowDrawable.draw(canvas);
        canvas.restore();

        //左侧折叠阴影的角度进行计算
        shadowPath.reset();
        shadowPath.moveTo(originRightShadowX, originRightShadowY);
        shadowPath.lineTo(touchX, touchY);
        shadowPath.lineTo(controlPoint2.x, controlPoint2.y);
        shadowPath.lineTo(endPoint.x, endPoint.y);
        shadowPath.close();
        canvas.save();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                canvas.clipOutPath(pagePath);
            } else {
                canvas.clipPath(pagePath, Region.Op.XOR);
            }
            canvas.clipPath(shadowPath);
        } catch (Exception ignored) {
        }
        int leftShadowX;
        int leftShadowX2;
        GradientDrawable leftShadowDrawable;
        if (isRightTurn) {
            // Although named as x values, these are y bounds: a horizontal strip 25 pixels tall at
            // controlPoint2.y.
            leftShadowX = (int) controlPoint2.y;
            leftShadowX2 = (int) (controlPoint2.y + shadowWidth);
            leftShadowDrawable = topFoldShadow;
        } else {
            leftShadowX = (int) (controlPoint2.y - shadowWidth);
            leftShadowX2 = (int) (controlPoint2.y + 1);
            leftShadowDrawable = bottomFoldShadow;
        }
        mDegrees = (float) Math.toDegrees(
                Math.atan2(controlPoint2.y - touchY, controlPoint2.x - touchX));
        canvas.rotate(mDegrees, controlPoint2.x, controlPoint2.y);
        // When controlPoint2 is above the view, its y is shifted down by the view height before
        // measuring its distance from the origin. If that distance exceeds foldLength, the strip
        // is moved left by it; otherwise the strip spans foldLength left of controlPoint2.x.
        float mTemp = controlPoint2.y < 0 ? controlPoint2.y - getViewHeight() : controlPoint2.y;
        int mHypotenuse = (int) Math.hypot(controlPoint2.x, mTemp);
        if (mHypotenuse > foldLength) {
            leftShadowDrawable.setBounds(
                    (int) (controlPoint2.x - shadowWidth) - mHypotenuse,
                    leftShadowX,
                    (int) (controlPoint2.x + foldLength) - mHypotenuse,
                    leftShadowX2);
        } else {
            leftShadowDrawable.setBounds(
                    (int) (controlPoint2.x - foldLength),
                    leftShadowX,
                    (int) controlPoint2.x,
                    leftShadowX2);
        }
        leftShadowDrawable.draw(canvas);
        canvas.restore();
    }

    /**
     * Draws the page being revealed inside pagePath but outside the flap, bounded by startPoint,
     * both curve middles, endPoint and the corner. A shadow of width diagonal/4 is placed along
     * the fold base.
     */
    private void drawBackPage(Canvas canvas, View currentPageView) {
        shadowPath.reset();
        shadowPath.moveTo(startPoint.x, startPoint.y);
        shadowPath.lineTo(bezierStart.x, bezierStart.y);
        shadowPath.lineTo(bezierEnd.x, bezierEnd.y);
        shadowPath.lineTo(endPoint.x, endPoint.y);
        shadowPath.lineTo(cornerX, cornerY);
        shadowPath.close();
        canvas.save();
        try {
            canvas.clipPath(pagePath);
            canvas.clipPath(shadowPath);
        } catch (Exception e) {}
        // In the earlier 1000x1000 example, atan2(750 - 1000, 500 - 1000) = atan2(-250, -500),
        // about -153.4 degrees; rotating about startPoint by it aligns a vertical strip with the
        // fold base. drawBackPageShadow reuses this value.
        touchAngle = (float) Math.toDegrees(
                Math.atan2(controlPoint.x - cornerX, controlPoint2.y - cornerY));
        int shadowStartX;
        int shadowEndX;
        GradientDrawable shadowDrawable;
        if (isRightTurn) {
            shadowStartX = (int) startPoint.x;
            shadowEndX = (int) (startPoint.x + diagonal / 4);
            shadowDrawable = leftFoldShadow;
        } else {
            shadowStartX = (int) (startPoint.x - diagonal / 4);
            shadowEndX = (int) startPoint.x;
            shadowDrawable = leftFoldShadowBack;
        }
        shadowDrawable.setBounds(
                shadowStartX,
                (int) startPoint.y,
                shadowEndX,
                (int) (foldLength + startPoint.y));
        // The page is drawn before the rotation so its content stays upright; only the gradient is
        // rotated.
        currentPageView.draw(canvas);
        canvas.rotate(touchAngle, startPoint.x, startPoint.y);
        shadowDrawable.draw(canvas);
        canvas.restore();
    }

    /**
     * Intersects line p1p2 with line p3p4 using slope-intercept form y = a x + b, where b = (x1 y2
     * - x2 y1) / (x1 - x2). For example, (0,0)-(2,2) and (0,2)-(2,0) give a1 = 1, b1 = 0, a2 = -1,
     * b2 = 2, meeting at (1,1). Float division means a vertical or parallel pair yields infinite
     * or NaN coordinates rather than an exception.
     */
    private PointF computeIntersection(PointF p1, PointF p2, PointF p3, PointF p4) {
        PointF intersectionPoint = new PointF();

        float a1 = (p2.y - p1.y) / (p2.x - p1.x);
        float b1 = ((p1.x * p2.y) - (p2.x * p1.y)) / (p1.x - p2.x);
        float a2 = (p4.y - p3.y) / (p4.x - p3.x);
        float b2 = ((p3.x * p4.y) - (p4.x * p3.y)) / (p3.x - p4.x);

        intersectionPoint.x = (b2 - b1) / (a1 - a2);
        intersectionPoint.y = (a1 * intersectionPoint.x) + b1;

        return intersectionPoint;
    }

    /**
     * Supplies the bitmap source for the back face: the left pager for directions 7 and 3,
     * otherwise the current pager; null when no controller exists.
     */
    private PagerInfo getPagerInfo() {
        byte direction = getTurnDirection();
        PagerInfo info = null;
        PagerController controller = PagerController.Companion.getInstance();
        if (direction == 7 || direction == 3) {
            if (controller != null) {
                info = controller.getLeftPager();
            }
        } else {
            if (controller != null) {
                info = controller.getPagerView();
            }
        }
        return info;
    }

    /**
     * Target 1 loads pager 1 and disables scrolling; target 3 loads pager 3 and enables it; any
     * other target does nothing.
     */
    private void resetView(int target) {
        Logger.I("测试仿真动画", "resetView=" + target);
        switch (target) {
            case 1: {
                PagerController controller = PagerController.Companion.getInstance();
                if (controller != null) {
                    controller.loadPager(1);
                }
                controller = PagerController.Companion.getInstance();
                if (controller != null) {
                    controller.setScrollEnabled(false);
                }
                break;
            }
            case 3: {
                PagerController controller = PagerController.Companion.getInstance();
                if (controller != null) {
                    controller.loadPager(3);
                }
                controller = PagerController.Companion.getInstance();
                if (controller != null) {
                    controller.setScrollEnabled(true);
                }
                break;
            }
        }
    }

    /**
     * Completes the turn once the Scroller reaches its end. Direction 6 turns nothing and 7
     * reloads pager 3. The direction is then reset to 0, so drawPage returns to static drawing.
     */
    private void onScrollFinished() {
        switch (getTurnDirection()) {
            case 2: {
                PagerController controller = PagerController.Companion.getInstance();
                if (controller != null) {
                    controller.turnPage(3, 2);
                }
                break;
            }
            case 3: {
                PagerController controller = PagerController.Companion.getInstance();
                if (controller != null) {
                    controller.turnPage(1, 2);
                }
                break;
            }
            case 7:
                resetView(3);
                break;
        }
        setTurnDirection((byte) 0);
    }

    // 根据偏移量移动方向
    private void updateDirection(float boreMove) {
        byte direction = getTurnDirection();
        //当前点击点为未确定状态
        if (direction == 0) {
            // Zero offset also lands here, so a pure vertical drag is treated like a leftward one.
            if (!(boreMove > 0)) {
                int newDirection = 2;
                byte pageType = pageTypeAt(3);
                if (pageType == 0) {
                    resetView(3);
                } else if (pageType == 1) {
                    newDirection = 4;
                } else {
                    int zone = getTurnZone(3);
                    if (zone == 0) {
                        resetView(3);
                    } else {
                        newDirection = zone != 1 ? 41 : 8;
                    }
                }
                setTurnDirection((byte) newDirection);
            } else {
                int newDirection = 3;
                byte pageType = pageTypeAt(1);
                if (pageType == 0) {
                    resetView(1);
                } else if (pageType == 1) {
                    newDirection = 5;
                } else {
                    int zone = getTurnZone(1);
                    if (zone == 0) {
                        resetView(1);
                    } else {
                        newDirection = zone != 1 ? 51 : 9;
                    }
                }
                setTurnDirection((byte) newDirection);
            }
        } else if (direction == 3 || direction == 7) {
            setTurnDirection((byte) (boreMove < getMoveOffset() ? 7 : 3));
        } else if (direction == 2) {
            // From 2, the move switches to 6 only when the offset increased and changed in size by
            // more than 20. Example: previous -300, now -250 gives a difference of 50, so the code
            // becomes 6.
            setTurnDirection((byte) (boreMove > getMoveOffset() && isBeyondThreshold(boreMove) ? 6 : 2));
        } else if (direction == 6) {
            setTurnDirection((byte) (!(boreMove < getMoveOffset()) || !isBeyondThreshold(boreMove) ? 6 : 2));
        }
        setMoveOffset(boreMove);
    }

    /**
     * Recomputes the fold geometry, then draws in a fixed order: front page, revealed page, fold
     * shadows, and the back face only when a page bitmap exists. For codes 2 and 6 the current
     * pager is drawn outside the fold and the other pager inside; the roles are swapped otherwise.
     */
    public final void drawTurnPages(Canvas canvas) {
        //创建阴影及具体内容绘制过程
        PagerController manager = PagerController.Companion.getInstance();
        if (manager != null) {
            calculateBezierPoints();
            byte direction = getTurnDirection();
            boolean isFF = direction == 2 || direction == 6;
            PagerManager bookView = manager.getBookView();
            PagerView pagerView;
            PagerView nextPageView;
            //从当前区域获取页面渲染
            if (isFF) {
                pagerView = bookView.getCurrentPager();
                nextPageView = manager.getBookView().getOtherPager();
            } else {
                pagerView = bookView.getOtherPager();
                nextPageView = manager.getBookView().getCurrentPager();
            }
            drawFrontPage(canvas, pagerView);
            drawBackPage(canvas, nextPageView);
            drawFoldShadows(canvas);
            PagerInfo info = getPagerInfo();
            if (info != null) {
                Bitmap pagerContent = info.getPagerContent();
                if (pagerContent != null) {
                    drawBackPageShadow(canvas, pagerContent);
                }
            }
        }
    }

    public final void drawStaticPage(Canvas canvas) {
        PagerController controller = PagerController.Companion.getInstance();
        if (controller != null) {
            PagerManager bookView = controller.getBookView();
            if (bookView != null) {
                RelativeLayout currentPager = bookView.getCurrentPager();
                if (currentPager != null) {
                    Logger.I("测试仿真动画", "静态绘制=" + currentPager);
                    currentPager.draw(canvas);
                }
            }
        }
    }

    /**
     * Compares magnitudes only: with a stored offset of -300, -250 gives 50 (true) while -290
     * gives 10 (false).
     */
    public final boolean isBeyondThreshold(float boreMove) {
        return Math.abs(Math.abs(boreMove) - Math.abs(getMoveOffset())) > 20.0F;
    }

    /**
     * For 3, the corner is forced to the bottom and, unless downX is exactly half the width, to
     * the right edge, because a left-half downX is mirrored. For 2 with a left-half down point, x
     * is mirrored to the right while downY keeps the top or bottom choice. Otherwise the corner
     * from touch-down stays.
     */
    public final void updateCornerOnMove() {
        byte direction = getTurnDirection();
        if (direction == 3) {
            float cornerX = downX > getViewWidth() / 2 ? downX : getViewWidth() - downX;
            float cornerY = getViewHeight();
            updateCornerPosition(cornerX, cornerY);
        } else if (direction == 2 && getViewWidth() / 2 > downX) {
            updateCornerPosition(getViewWidth() - downX, downY);
        }
    }

    public final void onTouchDown(float downX, float downY) {
        this.downX = downX;
        this.downY = downY;
        updateCornerPosition(downX, downY);
    }

    /**
     * Starts a turn without a drag: source 1 sets code 3 and source 3 sets code 2, and the last
     * down point serves as the start. The zero coordinates passed on only matter when the
     * direction is still 0.
     */
    @Override
    public void onStateChanged(int source) {
        if (source == 1) {
            setTurnDirection((byte) 3);
        } else if (source == 3) {
            setTurnDirection((byte) 2);
        }
        setTouchPoint(downX, downY);
        updateCornerOnMove();
        startAutoScroll(0.0F, 0.0F);
        getManager().invalidateView();
    }

    /** 设置触摸点的坐标*/
    public final void setTouchPoint(float x, float y) {
        touchX = x;
        touchY = y;
        if ((downY > getViewHeight() / 3 && downY < getViewHeight() * 2 / 3) || getTurnDirection() == 3) {
            touchY = getViewHeight();
        }
        if (downY > getViewHeight() / 3 && downY < getViewHeight() / 2 && getTurnDirection() == 2) {
            touchY = 1.0F;
        }
    }

    /**
     * All positions are raw screen coordinates, matching downX and downY.
     */
    @Override
    public boolean onTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getTurnDirection() == 8 || getTurnDirection() == 9) {
                    isTouchLocked = true;
                    return false;
                }
                isTouchLocked = false;
                //设置起始点
                onTouchDown(event.getRawX(), event.getRawY());
                //再次点击时停止前次动画
                abortScrollAndNotify();
                setMoveOffset(0.0F);
                setTurnDirection((byte) 0);
                return true;
            case MotionEvent.ACTION_MOVE: {
                if (isTouchLocked) return false;
                float moveX = event.getRawX() - downX;
                // Moves within the touch slop on both axes are consumed without redrawing; the
                // vertical check uses downY minus the current y.
                if (!exceedsTouchSlop(moveX) && !exceedsTouchSlop(downY - event.getRawY())) return true;
                updateDirection(moveX);
                // 更新触摸点坐标
                setTouchPoint(event.getRawX(), event.getRawY());
                updateCornerOnMove();
                break;
            }
            // Starts the release scroll, or treats the gesture as a tap when no direction was set.
            case MotionEvent.ACTION_UP:
                //触摸区域限制
                if (isTouchLocked) return false;
                startAutoScroll(event.getRawX(), event.getRawY());
                break;
            // Other actions are consumed without a redraw.
            default:
                return true;
        }
        getManager().invalidateView();
        return true;
    }

    /**
     * Advances the Scroller each frame. For codes 2, 3, 6 and 7 the scroll position becomes the
     * touch point, still subject to setTouchPoint's vertical pinning. On reaching the final
     * position, the scroll is stopped and the turn completed.
     */
    @Override
    public void updateScroll() {
        if (getScroller().computeScrollOffset()) {
            byte direction = getTurnDirection();
            boolean isLeftOrRight = direction == 2 || direction == 3;
            boolean isZone = direction == 6 || direction == 7;
            if (isLeftOrRight || isZone) {
                int currentX = getScroller().getCurrX();
                int currentY = getScroller().getCurrY();
                setTouchPoint(currentX, currentY);
                // 发起重绘
                getManager().invalidateView();
                if (getScroller().getFinalX() == currentX && getScroller().getFinalY() == currentY) {
                    //直接终止滑动动画
                    getScroller().abortAnimation();
                    //滑动动画结束的回调
                    onScrollFinished();
                }
            }
            getManager().invalidateView();
        }
    }

    /**
     * Codes 0, 4, 5, 8 and 9 draw only the current pager; every other code draws the fold.
     */
    @Override
    public void drawPage(Canvas canvas) {
        if (canvas != null) {
            byte direction = getTurnDirection();
            boolean isStaticPage = direction == 0
                    || direction == 4
                    || direction == 5
                    || direction == 8
                    || direction == 9;
            if (isStaticPage) {
                drawStaticPage(canvas);
            } else {
                drawTurnPages(canvas);
            }
        }
    }

    /**
     * Gives every child the same bounds, so the pages lie stacked on one another.
     */
    @Override
    public void layoutPages(ReaderView view, int l, int t, int r, int b) {
        int childCount = view.getChildCount();
        for (int i = 0; i < childCount; i++) {
            view.getChildAt(i).layout(l, t, r, b);
        }
    }

    /**
     * foldLength becomes the view diagonal, the longest straight line on the page, so a rotated
     * strip of that length spans the page at any angle.
     */
    @Override
    public void setViewSize(float width, float height) {
        super.setViewSize(width, height);
        foldLength = (float) Math.hypot(getViewWidth(), getViewHeight());
    }
}
