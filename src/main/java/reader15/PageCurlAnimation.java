/*
 * Implements a page-curl turn. Touch events, scroller ticks and programmatic turns all write one
 * touch point, and calculateCurl turns it, through the shared PageCurl state, into clip paths,
 * shadow bounds and a reflection matrix that drawPage then paints with. The inherited byte
 * turnState holds the phase: 0 is idle, 3 and 7 follow a rightward drag, 2 and 6 follow a leftward
 * one, and 4, 5, 41 and 51 are passed to turnPage on release. setViewSize must run before any curl
 * is computed, since the geometry reads viewWidth, viewHeight and pathShadow.
 */
package reader15;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.drawable.GradientDrawable;
import android.os.Trace;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.selmero.reader.util.Logger;
import com.raldario.reader.model.bean.PagerInfo;
import com.raldario.reader.view.PagerView;
import com.raldario.reader.view.ReaderView;
import com.raldario.reader.view.ScreenViewGroup;
import reader12.ReaderUtils;
import reader31.PagerController;
import reader33.PageDrawer;
import reader38.StyleManager;
import reader41.PageCurl;
import reader41.PageCurl.Point2;

/**
 * 实体卷曲
 */
public final class PageCurlAnimation extends PageTurner {

    /**
     * Geometry shared by calculateCurl, the draw methods and startScroll2; control points, paths,
     * shadows and the matrix all live here.
     */
    public final PageCurl state = new PageCurl();
    /**
     * Working point in raw screen coordinates; (-1, -1) marks that no touch or animation is
     * active, which startAnimate checks.
     */
    public final Point2 touchPoint = new Point2();
    /**
     * Point of ACTION_DOWN; only its x is used, to measure horizontal drag distance in
     * ACTION_MOVE.
     */
    public final Point2 downPoint = new Point2();

    public PageCurlAnimation(PageTurnManager container) {
        super(container);
    }

    @Override
    public final boolean onTouch(MotionEvent event) {
        // Raw coordinates are used, so all curl geometry is in screen space rather than view
        // space.
        touchPoint.x = event.getRawX();
        touchPoint.y = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a running animation first; abortScroll commits a half-finished 2 or 3
                // turn, so the new drag starts from a settled page.
                abortScroll();
                // Back to idle so the first move past the slop lets updateDirection choose a
                // direction again.
                turnState = 0;

                downPoint.x = touchPoint.x;
                downPoint.y = touchPoint.y;

                /*
                * 计算裁剪线部分
                * */
                state.updateDragCorner(touchPoint);
                break;
            case MotionEvent.ACTION_UP:
                // Release either finishes the curl animation or, while still idle, is treated as a
                // tap by screen zone.
                startScroll2(touchPoint.x, touchPoint.y);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = touchPoint.x - downPoint.x;
                // Only horizontal displacement counts; once a curl is running every move is
                // handled, even inside the slop.
                if (isBeyondTouchSlop(dx) || isScrolling()) {
                    updateDirection(dx);
                    if (isScrolling()) {
                        // Only the four curl phases redraw during the drag; phases 4, 5, 41 and 51
                        // wait for release.
                        calculateCurl(false);
                    }
                }
                break;
        }
        return true;
    }

    public final void calculateCurl(final boolean isScrollEvent) {
        /*翻前一页时Y固定在底边*/
        touchPoint.y = state.dragDirection == 2 || state.moved ? state.viewHeight - 1 : touchPoint.y;
        Trace.beginSection("测量性能");
        Point2 p6 = state.control3;
        Point2 p5 = state.cornerPoint;
        Point2 p1 = state.control1;
        Point2 p3 = state.fixedPoint;
        Point2 p0 = state.mid1;
        Point2 touch = state.touchPoint;
        touch.x = touchPoint.x;
        touch.y = touchPoint.y;

        // Derives every control point from state.touchPoint, so the copy above must come first.
        state.calcCurlPoints();

        // For drag input only, if mid1 falls left of 0 the touch point is pulled toward fixedPoint
        // along the same line and the points recomputed. Example: viewWidth 1000, mid1.x -250
        // gives l 1250; fixed x 1000 and touch x 200 give x 800, w0 640, new touch x 360, and the
        // y offset is scaled by 640/800.
        if (!isScrollEvent && p0.x < 0) {
            float l = state.viewWidth - p0.x;
            float x = Math.abs(p3.x - touchPoint.x);
            float w0 = state.viewWidth * x / l;
            touchPoint.x = Math.abs(p3.x - w0);
            float w1 = Math.abs(p3.y - touchPoint.y) * w0 / x;
            touchPoint.y = Math.abs(p3.y - w1);

            touch.x = touchPoint.x;
            touch.y = touchPoint.y;
            state.calcCurlPoints();
        }

        Path pathFold = state.pathFold;
        Path pathBackShadow = state.pathBackShadow;
        Path pathBack = state.pathBack;
        Path pathFront = state.pathFront;
        /*裁剪前卷*/
        pathFront.reset();
        pathFront.moveTo(p0.x, p0.y);
        Point2 p2 = state.control2;
        pathFront.quadTo(p1.x, p1.y, p2.x, p2.y);
        pathFront.lineTo(touch.x, touch.y);
        Point2 p4 = state.endPoint;
        pathFront.lineTo(p4.x, p4.y);
        pathFront.quadTo(p5.x, p5.y, p6.x, p6.y);
        pathFront.lineTo(p3.x, p3.y);
        pathFront.close();

        // When control3 leaves the vertical range, the region is trimmed by pathShadow, the
        // rectangle from setViewSize spanning -width..width and the full height.
        if (p6.y > state.viewHeight || p6.y < 0) {
            pathFront.op(state.pathShadow, Path.Op.INTERSECT);
        }
        /*裁剪后卷*/
        pathBack.reset();
        pathBack.moveTo(touch.x, touch.y);
        Point2 p7 = state.centerPoint;
        pathBack.lineTo(p7.x, p7.y);
        Point2 p8 = state.midPoint;
        pathBack.lineTo(p8.x, p8.y);
        pathBack.close();
        // The back of the page is the triangle touch-centerPoint-midPoint, limited to the curled
        // front region.
        pathBack.op(pathFront, Path.Op.INTERSECT);
        /*裁剪后卷阴影*/
        float f = (Math.max(state.distanceB, state.distanceA)) / 2;
        pathBackShadow.reset();
        pathBackShadow.moveTo(touch.x - f, touch.y - f);
        pathBackShadow.lineTo(p1.x, p1.y);
        pathBackShadow.lineTo(touch.x, touch.y);
        pathBackShadow.close();
        pathBackShadow.op(pathFront, Path.Op.DIFFERENCE);
        /*裁剪前卷阴影*/
        pathFold.reset();
        pathFold.moveTo(touch.x - f, touch.y - f);
        pathFold.lineTo(p5.x, p5.y);
        pathFold.lineTo(touch.x, touch.y);
        pathFold.close();
        pathFold.op(pathFront, Path.Op.DIFFERENCE);

        float[] values = state.matrixValues;
        GradientDrawable backShadow = state.backShadowBottom;
        GradientDrawable backShadow2 = state.backShadowTop;
        GradientDrawable foldShadow = state.foldShadowBottom;
        GradientDrawable foldShadow2 = state.foldShadowTop;
        Matrix matrix = state.matrix;

        // Fold shadow band: width is a quarter of the touch-to-fixedPoint distance, height is
        // distance32.
        float fold1Width = (float) (Math.hypot(touch.x - p3.x, touch.y - p3.y)) / 4;
        float distance32 = (float) (Math.hypot(p3.x - p0.x, p3.y - p6.y));

        // The band sits right of mid1 when dragging a top corner and left of it otherwise.
        int left = (int) (state.isDragTop() ? p0.x : p0.x - fold1Width);
        int top = (int) (p0.y);
        int right = (int) (state.isDragTop() ? p0.x + fold1Width : p0.x);
        int bottom = (int) (top + distance32);

        // foldShadowTop and foldShadowBottom share bounds with opposite gradients; both are
        // rotated by foldAngle about mid1 when drawn.
        foldShadow2.setOrientation(state.isDragTop() ? GradientDrawable.Orientation.LEFT_RIGHT : GradientDrawable.Orientation.RIGHT_LEFT);
        foldShadow2.setBounds(left, top, right, bottom);
        // atan2 gets the x difference first, so the angle is measured from vertical; p1.x equal to
        // p3.x gives 0 degrees and no rotation.
        state.foldAngle = (float) Math.toDegrees(Math.atan2(p1.x - p3.x, p5.y - p3.y));

        foldShadow.setOrientation(state.isDragTop() ? GradientDrawable.Orientation.RIGHT_LEFT : GradientDrawable.Orientation.LEFT_RIGHT);
        foldShadow.setBounds(left, top, right, bottom);

        backShadow2.setOrientation(state.isDragTop() ? GradientDrawable.Orientation.RIGHT_LEFT : GradientDrawable.Orientation.LEFT_RIGHT);
        top = (int)(p0.y);
        bottom = (int)(top + state.viewHeight);
        // backShadowTop is a full-height strip distanceA/2 wide beside control1, rotated about
        // control1 by foldShadowAngle when drawn.
        left = (int) (state.isDragTop() ? p1.x - state.distanceA / 2 : p1.x);
        right = (int) (state.isDragTop() ? p1.x : p1.x + state.distanceA / 2);
        backShadow2.setBounds(left, top, right, bottom);
        state.foldShadowAngle = (float) Math.toDegrees(Math.atan2(p1.x - touch.x, touch.y - p1.y));

        backShadow.setOrientation(state.isDragTop() ? GradientDrawable.Orientation.TOP_BOTTOM : GradientDrawable.Orientation.BOTTOM_TOP);
        left = (int) (touch.x - state.distanceA / 2);
        // Its width is state.progress, the view diagonal from setViewSize, so it covers the page
        // at any rotation.
        right = (int) (left + state.progress);
        top = (int) (state.isDragTop() ? touch.y : touch.y - state.distanceB / 2);
        bottom = (int) (state.isDragTop() ? touch.y + state.distanceB / 2 : touch.y);
        backShadow.setBounds(left, top, right, bottom);

        state.backShadowAngle = (float) Math.toDegrees(Math.atan2(p5.y - touch.y, p5.x - touch.x));

        float progress = (float) Math.hypot(p3.x - p1.x, p5.y - p3.y);

        // (h, v) is the unit direction from control1 to the fold line; the four entries form
        // [[2h²-1, 2hv], [2hv, 1-2h²]], a mirror across that direction. Example: h 1, v 0 gives
        // scale x 1, scale y -1 and zero skew.
        float h = (p3.x - p1.x) / progress;
        float v = (p5.y - p3.y) / progress;
        float f0 = 2 * h * v;
        float f1 = 1 - 2 * h * h;
        values[Matrix.MSCALE_X] = -f1;
        values[Matrix.MSKEW_X] = f0;
        values[Matrix.MSKEW_Y] = f0;
        values[Matrix.MSCALE_Y] = f1;
        matrix.reset();
        matrix.setValues(values);

        int readTop = 0;
        ScreenViewGroup screenGroup = ReaderUtils.screenGroup;
        if (screenGroup != null) {
            readTop = screenGroup.getReaderTop();
        }
        // Pre-translations apply to points first: a bitmap point is moved down by readTop (0
        // without a screen group), moved so control1 is the origin, mirrored, then moved back by
        // postTranslate.
        matrix.preTranslate(0, readTop);
        /*注意计算方式，矩阵变换*/
        matrix.preTranslate(-p1.x, -p1.y);
        matrix.postTranslate(p1.x, p1.y);

        Trace.endSection();

        // Asks the container to redraw with the new paths and matrix.
        container.invalidateView();
    }

    /**
     * 更新卷边方向
     */
    public final void updateDirection(final float dx) {
        // Direction is chosen only from idle: rightward drags (dx > 0) try canTurnPage(1),
        // anything else, including dx 0, tries canTurnPage(3).
        int nextState = 2;
        int prevState = 3;
        if (turnState == 0) {
            if (dx > 0) {
                byte targetMode = canTurnPage(1);
                if (targetMode == 0) {
                    // Result 0 restores the pages for direction 1, pins the fixed corner to the
                    // bottom-right and marks the drag, giving phase 3.
                    resetView(1);
                    state.moved = true;
                    state.dragDirection = 2;
                    Point2 fixedPoint = state.fixedPoint;
                    fixedPoint.x = state.viewWidth;
                    fixedPoint.y = state.viewHeight;
                } else if (targetMode == 1) {
                    prevState = 5;
                } else {
                    // Other results ask getTurnMode: 0 acts as result 0, 1 gives 9, anything else
                    // gives 51.
                    int action = getTurnMode(1);
                    if (action != 0) {
                        if (action != 1) {
                            prevState = 51;
                        } else {
                            prevState = 9;
                        }
                    } else {
                        resetView(1);
                        state.moved = true;
                        state.dragDirection = 2;
                        Point2 fixedPoint = state.fixedPoint;
                        fixedPoint.x = state.viewWidth;
                        fixedPoint.y = state.viewHeight;
                    }
                }
                turnState = (byte) prevState;
            } else {
                // Mirror of the rightward branch, giving 2, 4, 8 or 41, without moving the fixed
                // corner.
                byte targetMode = canTurnPage(3);
                if (targetMode == 0) {
                    resetView(3);
                } else if (targetMode == 1) {
                    nextState = 4;
                } else {
                    int action = getTurnMode(3);
                    if (action != 0) {
                        if (action != 1) {
                            nextState = 41;
                        } else {
                            nextState = 8;
                        }
                    } else {
                        resetView(3);
                    }
                }
                turnState = (byte) nextState;
            }
        } else if (turnState == 3 || turnState == 7) {
            // During a rightward curl, a total drag that becomes negative switches to 7, and a
            // positive one returns to 3.
            turnState = dx < 0 ? (byte) 7 : (byte) prevState;
        } else if (turnState == 2) {
            // During a leftward curl, moving right of the last position switches to 6; 6 holds
            // until the drag moves left again.
            turnState = dx > scrollPosition ? (byte) 6 : (byte) nextState;
        } else if (turnState == 6) {
            turnState = !(dx < scrollPosition) ? (byte) 6 : (byte) nextState;
        }
        // Remembered for the comparisons above on the next move.
        scrollPosition = dx;
    }

    @Override
    public final boolean startTurn(int direction, boolean scrollAnimation) {
        abortScroll();
        turnState = 0;
        if (direction == 1) {
            touchPoint.x = 10;
            touchPoint.y = viewHeight / 2;
            state.updateDragCorner(touchPoint);
            updateDirection(1);
            turnPage(turnState, scrollAnimation);
        } else {
            touchPoint.x = viewWidth - 10;
            touchPoint.y = viewHeight - 10;
            state.updateDragCorner(touchPoint);
            updateDirection(-1);
            turnPage(turnState, scrollAnimation);
        }

        return true;
    }

    /*
     * 开始动画
     * */
    @Override
    public final void startAnimate(int direction) {
        Log.e("仿真测试", "updateView==" + direction);
        // (-1, -1) means no earlier touch, so the curl starts from a fixed point near the right
        // edge.
        boolean start = touchPoint.x == -1 && touchPoint.y == -1;
        // Sets the phase directly without updateDirection and starts the scroll; directions other
        // than 1 and 3 do nothing.
        switch (direction) {
            case 1: {
                touchPoint.x = start ? viewWidth - 10 : touchPoint.x;
                touchPoint.y = start ? 50 : touchPoint.y;
                Point2 touch = state.touchPoint;
                touch.x = touchPoint.x;
                touch.y = touchPoint.y;
                turnState = 3;
                startScroll2(touchPoint.x, touchPoint.y);
                break;
            }
            case 3: {
                touchPoint.x = start ? viewWidth - 10 : touchPoint.x;
                touchPoint.y = start ? viewHeight - 10 : touchPoint.y;
                Point2 touch = state.touchPoint;
                touch.x = touchPoint.x;
                touch.y = touchPoint.y;
                turnState = 2;
                startScroll2(touchPoint.x, touchPoint.y);
                break;
            }
        }
    }

    @Override
    public final void computeScroll() {
        // Each scroller tick becomes the touch point; calculateCurl(true) skips the left-edge
        // clamp so the corner can leave the screen.
        if (getScroller().computeScrollOffset()) {
            int x = getScroller().getCurrX();
            int y = getScroller().getCurrY();
            Log.e("测试坐标体系的", "x=" + x + ",y=" + y);

            touchPoint.x = x;
            touchPoint.y = y;
            calculateCurl(true);
            if (getScroller().getFinalX() == x && getScroller().getFinalY() == y) {
                /*完成翻页*/
                getScroller().abortAnimation();
                // On arrival, 2 and 3 commit the turn to the pager, 7 restores the pages for
                // direction 3, and 6 changes nothing; all end idle with the (-1, -1) marker.
                if (turnState == 2) {
                    PagerController pagerController = PagerController.getInstance();
                    if (pagerController != null) {
                        pagerController.updatePager(3, 2);
                    }
                } else if (turnState == 3) {
                    PagerController pagerController = PagerController.getInstance();
                    if (pagerController != null) {
                        pagerController.updatePager(1, 2);
                    }
                } else if (turnState == 7) {
                    resetView(3);
                }

                turnState = 0;
                touchPoint.x = -1;
                touchPoint.y = -1;
            }
        }
    }

    @Override
    public final void layoutPages(ReaderView line, int i, int i1, int i2, int i3) {
        // Every child gets the same bounds, so the pages are stacked.
        int childCount = line.getChildCount();
        for (int j = 0; j < childCount; j++) {
            line.getChildAt(j).layout(i, i1, i2, i3);
        }
    }

    @Override
    public final void setViewSize(float w, float h) {
        super.setViewSize(w, h);
        // Sizes are truncated to whole pixels for the curl state.
        int i0w = (int) w;
        int i0h = (int) h;

        state.viewWidth = i0w;
        state.viewHeight = i0h;
        Path shadow = state.pathShadow;
        shadow.reset();
        // The clip rectangle reaches to -width so a corner swept past the left edge stays inside
        // it.
        shadow.moveTo(-i0w, 0);
        shadow.lineTo(i0w, 0);
        shadow.lineTo(i0w, i0h);
        shadow.lineTo(-i0w, i0h);
        shadow.close();
        /*整个视图的对角线距离*/
        state.progress = (float) Math.hypot(state.viewWidth, state.viewHeight);
    }

    @Override
    public final boolean isPageTurnable() {
        // New turns are refused while any of the four curl phases is active.
        return !isScrolling();
    }

    /**
     * 判断正在滚动中
     * 实体动画滚动的状态
     */
    public final boolean isScrolling() {
        // 2 and 3 are the curl phases, 6 and 7 their reversed forms.
        return turnState == 2 || turnState == 6
                || turnState == 3 || turnState == 7;
    }

    public final void abortScroll() {
        // Acts only on an unfinished animation and commits 2 or 3 as computeScroll would;
        // turnState is left for the caller to reset.
        if (!getScroller().isFinished()) {
            getScroller().abortAnimation();
            touchPoint.x = -1;
            touchPoint.y = -1;
            if (turnState == 2) {
                PagerController pagerController = PagerController.getInstance();
                if (pagerController != null) {
                    pagerController.updatePager(3, 2);
                }
            } else if (turnState == 3) {
                PagerController pagerController = PagerController.getInstance();
                if (pagerController != null) {
                    pagerController.updatePager(1, 2);
                }
            }
        }
    }

    public final void startScroll2(float startX, float startY) {
        int dx;
        int dy;
        if (turnState == 7) {
            // 7 animates to x -viewWidth on the bottom row in 200 ms: start plus dx is always
            // -viewWidth.
            dx = -(int) (viewWidth + startX);
            dy = (int) (viewHeight - startY - 1);
            getScroller().startScroll((int) startX, (int) startY, dx, dy, 200);
            container.invalidateView();
            return;
        }

        if (turnState == 6) {
            // 6 starts from the curl's own touch point and returns to x viewWidth, ending on the
            // top row when dragDirection is 0 and on the bottom row otherwise.
            Point2 touch = state.touchPoint;
            float x = touch.x;
            float y = touch.y;
            dx = (int) (viewWidth - x);
            if (state.dragDirection == 0) {
                dy = -(int) y;
            } else {
                dy = (int) (viewHeight - y - 1);
            }
            getScroller().startScroll((int) x, (int) y, dx, dy, 200);
            container.invalidateView();
            return;
        }

        if (turnState == 2) {
            Point2 touch = state.touchPoint;
            float x = touch.x;
            float y = touch.y;
            int totalDuration;
            // A release whose vertical offset from the curl point exceeds three times the
            // horizontal one cancels into 6. Example: 10 across and 40 down gives 4, so it
            // cancels. Equal x gives infinity and cancels unless y is equal too, which gives NaN
            // and does not.
            if (state.dragDirection != 2 && Math.abs(startY - y) / Math.abs(startX - x) > 3) {
                dx = (int) (viewWidth - x);
                if (state.dragDirection == 0) {
                    dy = -(int) y;
                } else {
                    dy = (int) (viewHeight - y - 1);
                }
                turnState = 6;
                totalDuration = 200;
            } else {
                // Otherwise the corner is carried to x -viewWidth over 300 ms.
                dx = -(int) (viewWidth + x);
                if (state.dragDirection == 0) {
                    dy = -(int) y;
                } else {
                    dy = (int) (viewHeight - y - 1);
                }
                totalDuration = 300;
            }

            getScroller().startScroll((int) x, (int) y, dx, dy, totalDuration);
            container.invalidateView();
            return;
        }

        if (turnState == 3) {
            // 3 finishes at the bottom-right over 300 ms.
            dx = (int) (viewWidth - startX);
            dy = (int) (viewHeight - startY - 1);
            getScroller().startScroll((int) startX, (int) startY, dx, dy, 300);
            container.invalidateView();
            return;
        }

        if (turnState == 0) {
            // A tap while idle: zone 3 acts as a rightward drag, zone 2 as a leftward drag, and
            // zone 1 goes straight to turnPage.
            byte zone = container.getTouchZone(startX, startY);
            if (zone == 3) {
                updateDirection(1);
                turnPage(turnState, true);
            } else if (zone == 2) {
                Log.e("仿真测试", "UP:下一页");
                updateDirection(-1);
                turnPage(turnState, true);
            } else if (zone == 1) {
                turnPage(zone, true);
            }
        } else if (turnState == 4 || turnState == 5 || turnState == 41 || turnState == 51) {
            // Pending phases are handed to turnPage on release; 8 and 9 fall through with no
            // action.
            turnPage(turnState, true);
        }
    }

    /*
     * 绘制卷起页的背面
     * */
    public final void drawBackground(Canvas canvas) {
        // Everything here is clipped to the back region until restore.
        canvas.save();
        canvas.clipPath(state.pathBack);
        canvas.drawColor(StyleManager.getThemeColor().getReadBgColor());

        PagerInfo pagerInfo;
        // Phases 3 and 7 mirror the current page onto the back; the others use the previous page.
        if (turnState == 7 || turnState == 3) {
            PagerController pagerController = PagerController.getInstance();
            pagerInfo = pagerController != null ? pagerController.pagerInfoCurrent : null;
        } else {
            PagerController pagerController = PagerController.getInstance();
            pagerInfo = pagerController != null ? pagerController.pagerInfoPrev : null;
        }
        if (pagerInfo != null) {
            Bitmap p0 = pagerInfo.getPagerContent();
            if (p0 != null) {
                // The matrix mirrors the bitmap across the fold, so the back shows the page
                // reversed.
                canvas.drawBitmap(p0, state.matrix, null);
            }
        }

        /*在背面叠加半透明的背景色*/
        int j2 = StyleManager.getThemeColor().getReadBgColor();
        short cB, cG, cR;
        // The theme color's RGB channels are combined with a fixed constant to make the overlay
        // color.
        cR = (short) (j2 >> 16 & 0xff);
        cG = (short) (j2 >> 8 & 0xff);
        cB = (short) (j2 & 0xff);

        canvas.drawColor(-939524096 + (cR << 16) + (cG << 8) + cB);

        float foldAngle = state.foldAngle;
        Point2 p0 = state.mid1;
        float x = p0.x;
        float y = p0.y;

        // Rotation about mid1 aligns the bottom fold shadow with the fold; restore undoes it and
        // the clip.
        canvas.rotate(foldAngle, x, y);
        state.foldShadowBottom.draw(canvas);
        canvas.restore();
    }

    @Override
    public final void drawPage(Canvas canvas) {
        // Draws nothing unless a curl phase is active; layers go underlying page, clipped front
        // page with its shadow, page back, then two back shadows.
        if (isScrolling()) {
            Trace.beginSection("测量性能1");
            View unfoldPage = null;
            // The underlying page and getPagerView swap roles between the 3/7 phases and the 2/6
            // phases.
            if (turnState == 7 || turnState == 3) {
                PagerController pagerController = PagerController.getInstance();
                PageDrawer pagerViews = pagerController != null ? pagerController.pagerViews : null;
                unfoldPage = pagerViews != null ? pagerViews.getOtherPager() : null;
            } else {
                PagerController pagerController = PagerController.getInstance();
                PageDrawer pagerView = pagerController != null ? pagerController.pagerViews : null;
                unfoldPage = pagerView != null ? pagerView.getCurrentPager() : null;
            }
            if (unfoldPage != null) unfoldPage.draw(canvas);
            canvas.save();

            // The front page is painted only inside the curled region.
            canvas.clipPath(state.pathFront);

            View content = getPagerView();

            if (content != null) {
                content.draw(canvas);
            }

            /*绘制前卷阴影*/
            PageCurl pageCurl0 = this.state;
            float t0 = pageCurl0.foldAngle;
            Point2 p0 = pageCurl0.mid1;
            canvas.rotate(t0, p0.x, p0.y);
            state.foldShadowTop.draw(canvas);

            canvas.restore();

            Trace.endSection();
            Trace.beginSection("测量性能2");
            drawBackground(canvas);
            Trace.endSection();

            Trace.beginSection("测量性能3");

            canvas.save();

            PageCurl cache = this.state;
            // Each back shadow is clipped to its triangle and rotated about its anchor before
            // drawing.
            canvas.clipPath(cache.pathBackShadow);

            float t = cache.foldShadowAngle;
            Point2 p1 = cache.control1;
            canvas.rotate(t, p1.x, p1.y);
            cache.backShadowTop.draw(canvas);
            canvas.restore();

            canvas.save();

            canvas.clipPath(cache.pathFold);

            float t2 = cache.backShadowAngle;
            Point2 touch = cache.touchPoint;
            float f3 = touch.x;
            float f4 = touch.y;
            canvas.rotate(t2, f3, f4);
            cache.backShadowBottom.draw(canvas);

            canvas.restore();

            Trace.endSection();
        }
    }

    public final PagerView getPagerView() {
        // Returns the current pager for phases 3 and 7 and the other pager otherwise, the opposite
        // of the underlying page in drawPage.
        if (turnState == 7 || turnState == 3) {
            PagerController pagerController = PagerController.getInstance();
            PageDrawer pagerViews = pagerController != null ? pagerController.pagerViews : null;
            return pagerViews != null ? pagerViews.getCurrentPager() : null;
        } else {
            PagerController pagerController = PagerController.getInstance();
            PageDrawer pagerView = pagerController != null ? pagerController.pagerViews : null;
            return pagerView != null ? pagerView.getOtherPager() : null;
        }
    }

    /**
     * Only directions 1 and 3 reach the pager; a missing controller or any other value does
     * nothing.
     */
    public static void resetView(int direction) {
        Logger.I("测试仿真动画", "resetView=" + direction);
        switch (direction) {
            default:
                break;
            case 1:
                PagerController pagerController = PagerController.getInstance();
                if (pagerController != null) {
                    pagerController.runPagerUpdate(1, true);
                }
                break;
            case 3:
                PagerController pagerController2 = PagerController.getInstance();
                if (pagerController2 != null) {
                    pagerController2.runPagerUpdate(3, true);
                }
                break;
        }
    }

}
