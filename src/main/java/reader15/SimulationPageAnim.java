/*
 * Draws and drives a page-curl turn. A touch or a programmatic start sets turnState, updateCorner
 * picks the page corner to curl, updateTouch feeds the finger or Scroller position in as
 * touchX/touchY, and drawCurl rebuilds the fold geometry from those two points on each frame.
 * onTouch routes DOWN, MOVE and UP through updateDirection, which turns drag offsets into states,
 * and finishFlip, which either starts a Scroller animation or hands taps and blocked turns to
 * turnPage. computeScroll replays the Scroller into updateTouch and, at the end point, commits the
 * page change through the PagerController singleton and returns to state 0. That singleton also
 * supplies the current, other and previous page views and bitmaps, and drawPage shows only the
 * current page in non-curl states.
 */
package reader15;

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

import com.selmero.reader.util.Logger;
import com.raldario.reader.R;
import com.raldario.reader.app.ReaderApplication;
import com.raldario.reader.model.bean.PagerInfo;
import com.raldario.reader.view.ReaderView;
import com.raldario.reader.view.ScreenViewGroup;
import reader12.ReaderUtils;
import reader31.PagerController;
import reader33.PageDrawer;

/**
 * Every method shares per-gesture state through fields, with the inherited turnState selecting
 * behaviour: 2, 3, 6 and 7 are drawn as a curl, while 0, 4, 5, 8, 9, 41 and 51 are drawn as the
 * flat current page. State 3 comes from a drag toward positive x when canTurnPage(1) returns 0,
 * and state 2 from the other direction when canTurnPage(3) returns 0. States 7 and 6 are their
 * reversed-drag forms.
 */
public final class SimulationPageAnim extends PageTurner {
    /**
     * Current fold tip in view coordinates. updateTouch writes it, and drawCurl may pull it back
     * when the fold would leave the view, so after a draw it can differ from the last finger
     * position.
     */
    public float touchX;
    public float touchY;
    /**
     * Length of the view diagonal, refreshed in setViewSize and used as the long side of every
     * gradient strip.
     */
    public float diagonal;
    /**
     * Corner being curled. Once updateCorner has run, each coordinate is either 0 or the view
     * extent.
     */
    public float cornerX = 1.0F;
    public float cornerY = 1.0F;
    /**
     * Outline of the folded flap and the area it uncovers. drawCurl rebuilds it every frame and
     * uses it both to clip out and to clip in.
     */
    public final Path foldPath = new Path();
    /**
     * Scratch path, reused for four different clip shapes within one drawCurl call.
     */
    public final Path shadowPath = new Path();
    /**
     * anchorStart and controlPoint lie on the corner's horizontal edge; anchorEnd and controlEnd
     * lie on its vertical edge. The two crossPoints are where the flap's outer edges meet the line
     * between the anchors, and the two midPoints are the middles of the curves drawn through them.
     */
    public final PointF anchorStart = new PointF();
    public final PointF controlPoint = new PointF();
    public final PointF midPointTop = new PointF();
    /**
     * Not final because drawCurl replaces it on each frame with the new PointF that
     * computeIntersection returns.
     */
    public PointF crossPointTop = new PointF();
    public final PointF anchorEnd = new PointF();
    public final PointF controlEnd = new PointF();
    public final PointF midPointBottom = new PointF();
    public PointF crossPointBottom = new PointF();
    /**
     * Distance from the tip to the corner. A quarter of it gives the width of the shadow on the
     * revealed page.
     */
    public float cornerDistance;
    public final Matrix matrix = new Matrix();
    /**
     * Nine values for Matrix.setValues in row-major 3x3 order. drawCurl overwrites entries 0, 1, 3
     * and 4 each frame, while the translation and perspective entries keep their initial values,
     * so the array alone only reflects.
     */
    public final float[] colorMatrixValues = {0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F};
    public float degrees;
    /**
     * These initial colours are replaced in the constructor by colours read from resources.
     */
    public int[] nextShadowColors = {-16777216, -1};
    public int[] currentShadowColors = {-1, -16777216};
    /**
     * True when the corner is bottom-left or top-right. It decides on which side of each fold line
     * the shadow strips are placed.
     */
    public boolean isRightFlip;
    public final Paint paint = new Paint();
    /**
     * Raw screen coordinates of the last accepted ACTION_DOWN. They fix which corner curls and,
     * through updateTouch, whether the tip is pinned to an edge.
     */
    public float startX;
    public float startY;
    /**
     * Set when ACTION_DOWN arrives in state 8 or 9, so the rest of that gesture returns false
     * without touching any state.
     */
    public boolean touchLocked;
    /**
     * Duration passed to startScroll when finishing a turn in state 2 or 3; reversed drags pass
     * 200 instead.
     */
    public final int scrollDuration = 400;
    /**
     * Gradients along the flap edges on the turning page, fading from the current-shadow colour to
     * transparent.
     */
    public final GradientDrawable currentBottomShadow;
    public final GradientDrawable currentTopShadow;
    public final GradientDrawable currentRightShadow;
    public final GradientDrawable currentLeftShadow;
    /**
     * rightShadow and leftShadow run from transparent to the background-shadow colour and are
     * drawn on the page back. nextLeftShadow and nextRightShadow fall on the revealed page beside
     * the fold.
     */
    public final GradientDrawable rightShadow;
    public final GradientDrawable leftShadow;
    public final GradientDrawable nextLeftShadow;
    public final GradientDrawable nextRightShadow;
    /**
     * Built from an identity colour matrix, so drawing the page back through it leaves colours
     * unchanged.
     */
    public final ColorMatrixColorFilter colorFilter;

    /**
     * Reads every shadow colour from resources through ReaderApplication's context, then builds
     * the gradients in pairs with opposite orientations, so one of each pair suits either side of
     * a fold.
     */
    public SimulationPageAnim(PageTurnManager pageTurnManager) {
        super(pageTurnManager);
        this.paint.setStyle(Paint.Style.FILL);

        int[] currentColors = new int[2];
        int[] nextColors = new int[2];
        int[] bgShadowColors = new int[2];
        int transparentColor = ReaderApplication.Companion.getContext().getResources().getColor(R.color.transparent);
        bgShadowColors[0] = transparentColor;
        bgShadowColors[1] = ReaderApplication.Companion.getContext().getResources().getColor(R.color.simulation_bg_shadow);
        this.leftShadow = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, bgShadowColors);
        // Gradient type 0 is GradientDrawable.LINEAR_GRADIENT.
        this.leftShadow.setGradientType(0);
        this.rightShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, bgShadowColors);
        this.rightShadow.setGradientType(0);
        nextColors[0] = ReaderApplication.Companion.getContext().getResources().getColor(R.color.simulation_next_shadow);
        nextColors[1] = transparentColor;
        // The field now refers to the new array, and the next-page drawables below are built from
        // it.
        this.nextShadowColors = nextColors;
        this.nextLeftShadow = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, this.nextShadowColors);
        this.nextLeftShadow.setGradientType(0);
        this.nextRightShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, this.nextShadowColors);
        this.nextRightShadow.setGradientType(0);
        currentColors[0] = ReaderApplication.Companion.getContext().getResources().getColor(R.color.simulation_current_shadow);
        currentColors[1] = transparentColor;
        this.currentShadowColors = currentColors;
        this.currentRightShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, this.currentShadowColors);
        this.currentRightShadow.setGradientType(0);
        this.currentLeftShadow = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, this.currentShadowColors);
        this.currentLeftShadow.setGradientType(0);
        this.currentTopShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, this.currentShadowColors);
        this.currentTopShadow.setGradientType(0);
        this.currentBottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, this.currentShadowColors);
        this.currentBottomShadow.setGradientType(0);
        ColorMatrix colorMatrix = new ColorMatrix();
        // Row-major 4x5 identity matrix: ones on the diagonal and zero offsets.
        colorMatrix.set(new float[]{1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F,
                0.0F, 0.0F, 0.0F, 1.0F, 0.0F});
        this.colorFilter = new ColorMatrixColorFilter(colorMatrix);
        this.touchX = 0.01F;
        this.touchY = 0.01F;
    }

    /**
     * Intersects two infinite lines, one through pointF1 and pointF2 and one through pointF3 and
     * pointF4, using y = kx + b form. Example: (0,0)-(2,2) gives k = 1 and b = 0; (0,2)-(2,0)
     * gives k = -1 and b = (0·0 - 2·2)/(0 - 2) = 2; so x = (2 - 0)/(1 + 1) = 1 and y = 1. Float
     * division does not throw, so a vertical line or parallel lines give infinite or NaN
     * coordinates.
     */
    public static PointF computeIntersection(PointF pointF1, PointF pointF2, PointF pointF3, PointF pointF4) {
        PointF resultPoint = new PointF();
        float slope1 = (pointF2.y - pointF1.y) / (pointF2.x - pointF1.x);
        // This is y1 - k·x1 rewritten over the common denominator x1 - x2.
        float intercept1 = (pointF2.y * pointF1.x - pointF1.y * pointF2.x) / (pointF1.x - pointF2.x);
        float slope2 = (pointF4.y - pointF3.y) / (pointF4.x - pointF3.x);
        float intercept2 = (pointF4.y * pointF3.x - pointF3.y * pointF4.x) / (pointF3.x - pointF4.x);
        resultPoint.x = (intercept2 - intercept1) / (slope1 - slope2);
        resultPoint.y = slope1 * resultPoint.x + intercept1;
        return resultPoint;
    }

    /**
     * Prepares PagerController for a turn. Direction 1 runs runPagerUpdate(1, true) and then
     * switchLayout(false); direction 3 runs runPagerUpdate(3, true) and then switchLayout(true).
     * Any other value only logs. The direction 3 branch creates the singleton if it is absent,
     * while the direction 1 branch goes through getInstance.
     */
    public static void resetView(int direction) {
        Logger.I("测试仿真动画", "resetView=" + direction);
        PagerController pagerController;
        if (direction != 1) {
            if (direction == 3) {
                // Lazily creates the singleton, re-checking the static field under the class lock.
                if (PagerController.instance == null) {
                    synchronized (PagerController.class) {
                        if (PagerController.instance == null) {
                            PagerController.instance = new PagerController();
                        }
                    }
                }
                pagerController = PagerController.instance;
                if (pagerController != null) {
                    pagerController.runPagerUpdate(3, true);
                }

                if (PagerController.instance == null) {
                    synchronized (PagerController.class) {
                        if (PagerController.instance == null) {
                            PagerController.instance = new PagerController();
                        }
                    }
                }
                pagerController = PagerController.instance;
                if (pagerController != null) {
                    pagerController.switchLayout(true);
                }
            }
        } else {
            pagerController = PagerController.getInstance();
            if (pagerController != null) {
                pagerController.runPagerUpdate(1, true);
            }

            pagerController = PagerController.getInstance();
            if (pagerController != null) {
                pagerController.switchLayout(false);
            }
        }

    }

    /**
     * Re-chooses the curled corner once the state is known. In state 3 both branches pass an x
     * right of centre (width 1080 and startX 200 pass 880), so the corner is bottom-right; only a
     * start at exactly 540 gives bottom-left. In state 2, a start left of centre is mirrored the
     * same way with its own y, which puts the corner on the right. Any other start keeps the
     * corner chosen on ACTION_DOWN.
     */
    public final void startAutoFlip() {
        if (this.turnState == 3) {
            if (this.startX > this.viewWidth / 2f) {
                this.updateCorner(this.startX, this.viewHeight);
            } else {
                this.updateCorner(this.viewWidth - this.startX, this.viewHeight);
            }
        } else if (this.turnState == 2) {
            float mirroredX;
            if (this.viewWidth / 2f > this.startX) {
                mirroredX = this.viewWidth - this.startX;
                this.updateCorner(mirroredX, this.startY);
            }
        }
    }

    /**
     * Stores the tip and may pin its y to an edge, which flattens the fold toward a vertical
     * crease. With height 1800, a start between 600 and 1200, or any call in state 3, forces
     * touchY to 1800. In state 2, a start between 600 and 900 then overrides that with 1. The test
     * uses startY, not y, so where the gesture began decides pinning, and it also applies to
     * Scroller positions.
     */
    public final void updateTouch(float x, float y) {
        this.touchX = x;
        this.touchY = y;
        float upperLimit = 2 * this.viewHeight / 3f;
        float lowerLimit = this.viewHeight / 3f;
        if (this.startY > lowerLimit && this.startY < upperLimit || this.turnState == 3) {
            this.touchY = this.viewHeight;
        }

        lowerLimit = this.viewHeight / 3f;
        upperLimit = this.viewHeight / 2f;
        if (this.startY > lowerLimit && this.startY < upperLimit && this.turnState == 2) {
            this.touchY = 1.0F;
        }

    }

    /**
     * Turns the horizontal offset from the touch-down point into a state. From idle, a positive
     * offset asks canTurnPage(1) and anything else asks canTurnPage(3). A result of 0 calls
     * resetView and starts a curl (3 or 2), and 1 blocks the turn (5 or 4). Other results defer to
     * getTurnMode, where 0 also curls, 1 gives 9 or 8, and anything else gives 51 or 41.
     * scrollPosition always ends as offsetX, so the next call compares against it.
     */
    public final void updateDirection(float offsetX) {
        if (this.turnState == 0) {
            if (offsetX > 0.0F) {
                byte canTurn = this.canTurnPage(1);
                if (canTurn == 0) {
                    resetView(1);
                    this.turnState = 3;
                } else if (canTurn == 1) {
                    this.turnState = 5;
                } else {
                    switch (PageTurner.getTurnMode(1)) {
                        case 0:
                            resetView(1);
                            this.turnState = 3;
                            break;
                        case 1:
                            this.turnState = 9;
                            break;
                        default:
                            this.turnState = 51;
                            break;
                    }
                }
            } else {
                byte canTurn = this.canTurnPage(3);

                if (canTurn == 0) {
                    resetView(3);
                    this.turnState = 2;
                } else {
                    if (canTurn == 1) {
                        this.turnState = 4;
                    } else {
                        int turnMode = PageTurner.getTurnMode(3);
                        if (turnMode == 1) {
                            this.turnState = 8;
                        } else if (turnMode == 0) {
                            resetView(3);
                            this.turnState = 2;
                        } else {
                            this.turnState = 41;
                        }
                    }
                }
            }
        } else if (this.turnState == 3 || this.turnState == 7) {
            // There is no threshold here: any step toward smaller x, even one pixel, switches to
            // 7.
            if (offsetX < this.scrollPosition) {
                this.turnState = 7;
            } else {
                this.turnState = 3;
            }
        } else if (this.turnState == 2) {
            // Reversing needs the magnitude to change by more than 20. With scrollPosition -300,
            // offsetX -270 gives a difference of 30 and becomes 6, while offsetX -290 gives 10 and
            // stays 2.
            if (offsetX > this.scrollPosition && Math.abs(Math.abs(offsetX) - Math.abs(this.scrollPosition)) > 20.0F) {
                this.turnState = 6;
            } else {
                this.turnState = 2;
            }
        } else if (this.turnState == 6) {
            // The same 20-unit hysteresis applies in the other direction to return from 6 to 2.
            if (offsetX < this.scrollPosition && Math.abs(Math.abs(offsetX) - Math.abs(this.scrollPosition)) > 20.0F) {
                this.turnState = 2;
            } else {
                this.turnState = 6;
            }
        }

        this.scrollPosition = offsetX;
    }

    /**
     * Programmatic turn: position 1 selects state 3 and position 3 selects state 2, while any
     * other position keeps the current state. turnPage receives the result, and the method always
     * returns true.
     */
    @Override
    public final boolean startTurn(int pos, boolean flag) {
        if (pos != 1) {
            if (pos == 3) {
                this.turnState = 2;
            }
        } else {
            this.turnState = 3;
        }

        this.turnPage(this.turnState, flag);
        return true;
    }

    /**
     * Runs a full curl without a drag. It sets state 3 or 2 from the direction, puts the tip at
     * the last touch-down point, re-chooses the corner, and lets finishFlip start the Scroller
     * that computeScroll then drives. The 0, 0 passed to finishFlip only matter if the state is
     * still 0 or a blocked state.
     */
    @Override
    public final void startAnimate(int direction) {
        if (direction != 1) {
            if (direction == 3) {
                this.turnState = 2;
            }
        } else {
            this.turnState = 3;
        }

        this.updateTouch(this.startX, this.startY);
        this.startAutoFlip();
        this.finishFlip(0.0F, 0.0F);
        this.container.invalidateView();
    }

    /**
     * Works in raw screen coordinates. DOWN in any state but 8 and 9 returns to idle, MOVE updates
     * the direction and tip once past the touch slop, and UP gives the release point to
     * finishFlip. After a locked DOWN, both MOVE and UP return false.
     */
    @Override
    public final boolean onTouch(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (this.turnState != 8 && this.turnState != 9) {
                    this.touchLocked = false;
                    this.startX = e.getRawX();
                    this.startY = e.getRawY();
                    this.updateCorner(this.startX, this.startY);
                    // A new touch during an animation ends it early. The page change computeScroll
                    // would have committed is committed now, with the same call for each state. A
                    // reverse running in state 6 is dropped without any call.
                    if (!this.getScroller().isFinished()) {
                        this.getScroller().abortAnimation();
                        if (this.turnState == 2) {
                            if (PagerController.instance == null) {
                                synchronized (PagerController.class) {
                                    if (PagerController.instance == null) {
                                        PagerController.instance = new PagerController();
                                    }
                                }
                            }
                            PagerController pagerController = PagerController.instance;
                            if (pagerController != null) {
                                pagerController.updatePager(3, 2);
                            }
                        } else if (this.turnState == 3) {
                            PagerController pagerController = PagerController.getInstance();
                            if (pagerController != null) {
                                pagerController.updatePager(1, 2);
                            }
                        } else if (this.turnState == 7) {
                            SimulationPageAnim.resetView(3);
                        }
                    }

                    // Idle with zero offset, so the next MOVE's updateDirection takes the state 0
                    // decision.
                    this.scrollPosition = 0.0F;
                    this.turnState = 0;
                    return true;
                } else {
                    touchLocked = true;
                    return false;
                }
            case MotionEvent.ACTION_MOVE: {
                if (this.touchLocked) {
                    return false;
                } else {
                    float deltaX = e.getRawX() - this.startX;
                    // Either axis passing the slop starts tracking, but only deltaX drives the
                    // direction. A vertical drag with deltaX of 0 or less therefore goes the same
                    // way as a leftward one.
                    if (this.isBeyondTouchSlop(deltaX) || this.isBeyondTouchSlop(this.startY - e.getRawY())) {
                        this.updateDirection(deltaX);
                        // Blocked states 4, 5, 41 and 51 leave the tip and screen unchanged.
                        // States 8 and 9 still redraw, though drawPage shows them flat.
                        if (this.turnState != 4 && this.turnState != 5 && this.turnState != 41 && this.turnState != 51) {
                            this.updateTouch(e.getRawX(), e.getRawY());
                            this.startAutoFlip();
                            this.container.invalidateView();
                        }
                    }
                    return true;
                }
            }
            case MotionEvent.ACTION_UP:
                // finishFlip chooses, from the current state, between animating the curl out and
                // handling a tap.
                if (!this.touchLocked) {
                    this.finishFlip(e.getRawX(), e.getRawY());
                    this.container.invalidateView();
                    return true;
                } else {
                    return false;
                }
        }

        // Actions other than DOWN, MOVE and UP, such as cancel, are consumed without changing
        // state.
        return true;
    }

    /**
     * Called each frame. While the Scroller runs in a curl state, its position becomes the tip
     * through updateTouch, so edge pinning from the start point still applies. At the final
     * position, state 2 calls updatePager(3, 2), state 3 calls updatePager(1, 2), state 7 calls
     * resetView(3), and state 6 makes no call; every curl state then returns to 0.
     */
    @Override
    public final void computeScroll() {
        if (this.getScroller().computeScrollOffset()) {
            if (this.turnState == 2 || this.turnState == 3 || this.turnState == 6 || this.turnState == 7) {
                int currX = this.getScroller().getCurrX();
                int currY = this.getScroller().getCurrY();
                this.updateTouch((float) currX, (float) currY);
                this.container.invalidateView();
                // Compares integer positions, so the commit happens on the frame that lands
                // exactly on the end point.
                if (this.getScroller().getFinalX() == currX && this.getScroller().getFinalY() == currY) {
                    this.getScroller().abortAnimation();
                    if (this.turnState == 2) {
                        if (PagerController.instance == null) {
                            synchronized (PagerController.class) {
                                if (PagerController.instance == null) {
                                    PagerController.instance = new PagerController();
                                }
                            }
                        }
                        PagerController pagerController = PagerController.instance;
                        if (pagerController != null) {
                            pagerController.updatePager(3, 2);
                        }
                    } else if (this.turnState == 3) {
                        PagerController pagerController = PagerController.getInstance();
                        if (pagerController != null) {
                            pagerController.updatePager(1, 2);
                        }
                    } else if (this.turnState == 7) {
                        SimulationPageAnim.resetView(3);
                    }

                    this.turnState = 0;
                }
            }

            // Also redraws outside curl states, so any running scroll keeps invalidating until it
            // finishes.
            this.container.invalidateView();
        }

    }

    /**
     * Non-curl states draw only the current page view. Every state outside the listed ones, which
     * covers 2, 3, 6 and 7, goes through drawCurl.
     */
    @Override
    public final void drawPage(Canvas canvas) {
        if (this.turnState == 0 || this.turnState == 4 || this.turnState == 5 || this.turnState == 8 || this.turnState == 9 || this.turnState == 51 || this.turnState == 41) {
            if (PagerController.instance == null) {
                synchronized (PagerController.class) {
                    if (PagerController.instance == null) {
                        PagerController.instance = new PagerController();
                    }
                }
            }
            PagerController pagerController = PagerController.instance;
            if (pagerController != null) {
                PageDrawer pagerViews = pagerController.pagerViews;
                if (pagerViews != null) {
                    View curPagerView = pagerViews.getCurrentPager();

                    Logger.I("测试仿真动画", "静态绘制=" + curPagerView);
                    curPagerView.draw(canvas);
                }
            }
        } else {
            this.drawCurl(canvas);
        }

    }

    /**
     * Gives every child the same bounds, so the page views stack and drawCurl can draw any of them
     * over the full area.
     */
    @Override
    public final void layoutPages(ReaderView readerView, int left, int top, int right, int bottom) {
        int childCount = readerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            readerView.getChildAt(i).layout(left, top, right, bottom);
        }
    }

    /**
     * Keeps diagonal in step with the size. Example: 1080 by 1920 gives about 2203.
     */
    @Override
    public final void setViewSize(float width, float height) {
        super.setViewSize(width, height);
        this.diagonal = (float) Math.hypot(this.viewWidth, this.viewHeight);
    }

    /**
     * Snaps a point to the nearest corner, treating exactly half the width or height as the low
     * side. With 1080 by 1920, (540, 1000) gives corner (0, 1920) and sets isRightFlip. (600,
     * 1000) gives (1080, 1920) and clears it.
     */
    public final void updateCorner(float touchX, float touchY) {
        if (touchX <= this.viewWidth / 2) {
            this.cornerX = 0f;
        } else {
            this.cornerX = this.viewWidth;
        }
        if (touchY <= this.viewHeight / 2) {
            this.cornerY = 0f;
        } else {
            this.cornerY = this.viewHeight;
        }
        if (this.cornerX == 0.0F && this.cornerY == this.viewHeight || this.cornerX == this.viewWidth && this.cornerY == 0.0F) {
            this.isRightFlip = true;
        } else {
            this.isRightFlip = false;
        }
    }

    /**
     * Ends a gesture. In the four curl states it starts a Scroller from the tip to a point past
     * the page, or back to the corner's edge. From idle it treats the release as a tap and maps
     * the container's touch zone to a turn. In states 4, 5, 41 and 51 it forwards the state to
     * turnPage, and states 8 and 9 do nothing.
     */
    public final void finishFlip(float x, float y) {
        int dx;
        if (this.turnState == 7 || this.turnState == 6) {
            // Reversed drags: state 6 ends at x equal to the width when the corner is on the
            // right, and at 0 otherwise. State 7 uses scrollDx and ends at minus the width. Both
            // end on the corner's horizontal edge, at y 0 or the height, over 200.
            dx = this.cornerX > 0.0F && this.turnState == 6 ? (int) (this.viewWidth - touchX) : -(int) touchX;
            int scrollDx = this.turnState != 6 ? -(int) (this.viewWidth + touchX) : dx;
            int dy = this.cornerY > 0.0F ? (int) (this.viewHeight - touchY) : -(int) touchY;
            this.getScroller().startScroll((int) touchX, (int) touchY, scrollDx, dy, 200);
        } else if (this.turnState == 2 || this.turnState == 3) {
            // Completing a turn: state 2 with a right corner ends at minus the width, and every
            // other case ends at twice the width. Example: width 1080 and tip x 700 give dx -1780
            // in state 2 (ending at -1080), and 1460 in state 3 (ending at 2160).
            if (this.cornerX > 0.0F && this.turnState == 2) {
                dx = (int) (-(this.viewWidth + touchX));
            } else {
                dx = (int) (this.viewWidth - touchX + this.viewWidth);
            }

            int dy;
            // The end y is the height for a bottom corner and 1 for a top one, the same edge
            // values updateTouch pins to.
            if (this.cornerY > 0.0F) {
                dy = (int) (this.viewHeight - touchY);
            } else {
                dy = (int) (1 - touchY);
            }

            this.getScroller().startScroll((int) touchX, (int) touchY, dx, dy, this.scrollDuration);
        } else {
            byte touchZone;
            if (this.turnState == 0) {
                touchZone = this.container.getTouchZone(x, y);
                // Taps: zone 3 acts like a drag toward positive x and zone 2 like one toward
                // negative x. Both go through updateDirection, so availability is checked before
                // turnPage. Zone 1 passes 1 straight to turnPage.
                if (touchZone == 3) {
                    this.updateDirection(1.0F);
                    this.turnPage(this.turnState, true);
                } else if (touchZone == 2) {
                    this.updateDirection(-1.0F);
                    this.turnPage(this.turnState, true);
                } else if (touchZone == 1) {
                    this.turnPage(touchZone, true);
                }
            } else if (this.turnState == 4 || this.turnState == 5 || this.turnState == 41 || this.turnState == 51) {
                this.turnPage(this.turnState, true);
            }
        }

    }

    /**
     * Draws one curl frame in layers: the turning page outside the flap; then the revealed page
     * inside the flap with a fold shadow; then two shadows along the flap edges; and finally the
     * mirrored page back. It may move touchX and touchY, and stores every fold point in fields.
     * Nothing is drawn when getInstance returns null.
     */
    public final void drawCurl(Canvas canvas) {
        PagerController pagerController = PagerController.getInstance();
        if (pagerController != null) {
            View curPagerView;
            View nextBitmapView;
            // Fold geometry from the touch point and the dragged corner.
            float middleX = (this.touchX + this.cornerX) / 2.0F;
            float middleY = (this.touchY + this.cornerY) / 2.0F;
            float distanceY = this.cornerY - middleY;
            float distanceX = this.cornerX - middleX;
            // controlPoint is where the perpendicular bisector of the tip-to-corner segment meets
            // the corner's horizontal edge. Example: corner (1000, 1000) and tip (600, 800) give
            // middle (800, 900) and distances 200 and 100, so x = 800 - 10000/200 = 750. Both the
            // tip and the corner are 250 from (750, 1000).
            this.controlPoint.x = middleX - distanceY * distanceY / distanceX;
            this.controlPoint.y = this.cornerY;
            this.controlEnd.x = this.cornerX;
            // controlEnd is the same bisector meeting the vertical edge (y = 900 - 40000/100 = 500
            // in the example). When distanceY is 0 the code divides by 0.1 instead, which throws
            // the point far away and makes the fold nearly vertical.
            if (distanceY == 0.0F) {
                this.controlEnd.y = middleY - distanceX * distanceX / 0.1F;
            } else {
                this.controlEnd.y = middleY - distanceX * distanceX / distanceY;
            }

            // anchorStart lies half the corner-to-controlPoint distance beyond controlPoint: 750 -
            // 250/2 = 625 in the example.
            this.anchorStart.x = this.controlPoint.x - (this.cornerX - this.controlPoint.x) / 2.0F;
            this.anchorStart.y = this.cornerY;
            // Keep the fold's start point inside the view by pulling the touch point back.
            if (this.touchX > 0.0F && this.touchX < this.viewWidth && (this.anchorStart.x < 0.0F || this.anchorStart.x > this.viewWidth)) {
                // A negative start is reflected to width minus it, so both cases divide by a value
                // above the width.
                if (this.anchorStart.x < 0.0F) {
                    this.anchorStart.x = this.viewWidth - this.anchorStart.x;
                }

                // Scales the tip toward the corner while keeping the drag direction. Example:
                // width 1000, corner x 1000, tip x 100 and anchorStart.x -200, which becomes 1200.
                // The x distance 900 scales by 1000/1200 to 750, so touchX becomes 250, and the y
                // distance shrinks by the same ratio.
                float oldDistanceX = Math.abs(this.cornerX - this.touchX);
                float scaledDistanceX = this.viewWidth * oldDistanceX / this.anchorStart.x;
                this.touchX = Math.abs(this.cornerX - scaledDistanceX);
                float newDistanceX = Math.abs(this.cornerX - this.touchX);
                float newDistanceY = Math.abs(this.cornerY - this.touchY) * newDistanceX / oldDistanceX;
                this.touchY = Math.abs(this.cornerY - newDistanceY);
                // Everything derived from the tip is recomputed; anchorStart.y still equals
                // cornerY from before.
                middleX = (this.touchX + this.cornerX) / 2.0F;
                middleY = (this.touchY + this.cornerY) / 2.0F;
                distanceY = this.cornerY - middleY;
                distanceX = this.cornerX - middleX;
                this.controlPoint.x = middleX - distanceY * distanceY / distanceX;
                this.controlPoint.y = this.cornerY;
                this.controlEnd.x = this.cornerX;
                if (distanceY == 0.0F) {
                    this.controlEnd.y = middleY - distanceX * distanceX / 0.1F;
                } else {
                    this.controlEnd.y = middleY - distanceX * distanceX / distanceY;
                }

                this.anchorStart.x = this.controlPoint.x - (this.cornerX - this.controlPoint.x) / 2.0F;
            }

            // anchorEnd is placed like anchorStart, on the vertical edge: 500 - 500/2 = 250 in the
            // example.
            this.anchorEnd.x = this.cornerX;
            this.anchorEnd.y = this.controlEnd.y - (this.cornerY - this.controlEnd.y) / 2.0F;
            this.cornerDistance = (float) Math.hypot(this.touchX - this.cornerX, this.touchY - this.cornerY);
            // Each crossPoint is where the line from the tip through a control point meets the
            // anchorStart–anchorEnd line. These points end the two curved flap edges.
            this.crossPointTop = SimulationPageAnim.computeIntersection(new PointF(this.touchX, this.touchY), this.controlPoint, this.anchorStart, this.anchorEnd);
            this.crossPointBottom = SimulationPageAnim.computeIntersection(new PointF(this.touchX, this.touchY), this.controlEnd, this.anchorStart, this.anchorEnd);
            // (P0 + 2·P1 + P2) / 4 is the quadratic Bezier at t = 0.5, so the midPoints lie on the
            // middles of the curves foldPath draws.
            this.midPointTop.x = (this.anchorStart.x + 2.0F * this.controlPoint.x + this.crossPointTop.x) / 4.0F;
            this.midPointTop.y = (this.anchorStart.y + 2.0F * this.controlPoint.y + this.crossPointTop.y) / 4.0F;
            this.midPointBottom.x = (this.anchorEnd.x + 2.0F * this.controlEnd.x + this.crossPointBottom.x) / 4.0F;
            this.midPointBottom.y = (this.anchorEnd.y + 2.0F * this.controlEnd.y + this.crossPointBottom.y) / 4.0F;
            // States 2 and 6 curl the current page over the other one; states 3 and 7 curl the
            // other page over the current one.
            if (this.turnState != 2 && this.turnState != 6) {
                curPagerView = pagerController.pagerViews.getOtherPager();
                nextBitmapView = pagerController.pagerViews.getCurrentPager();
            } else {
                curPagerView = pagerController.pagerViews.getCurrentPager();
                nextBitmapView = pagerController.pagerViews.getOtherPager();
            }

            // Flap outline: a curve from anchorStart to crossPointTop, straight lines to the tip
            // and crossPointBottom, a curve to anchorEnd, and then the corner.
            this.foldPath.reset();
            this.foldPath.moveTo(this.anchorStart.x, this.anchorStart.y);
            this.foldPath.quadTo(this.controlPoint.x, this.controlPoint.y, this.crossPointTop.x, this.crossPointTop.y);
            this.foldPath.lineTo(this.touchX, touchY);
            this.foldPath.lineTo(this.crossPointBottom.x, this.crossPointBottom.y);
            this.foldPath.quadTo(this.controlEnd.x, this.controlEnd.y, this.anchorEnd.x, this.anchorEnd.y);
            this.foldPath.lineTo(this.cornerX, this.cornerY);
            this.foldPath.close();
            canvas.save();
            // From API 28 clipPath with Region.Op.XOR throws, so clipOutPath is used there.
            if (Build.VERSION.SDK_INT >= 28) {
                canvas.clipOutPath(this.foldPath);
            } else {
                canvas.clipPath(this.foldPath, Region.Op.XOR);
            }

            // Clipped outside the flap, the turning page shows only where it is not yet folded.
            curPagerView.draw(canvas);

            // Exceptions from restore are swallowed, so drawing continues with whatever save stack
            // remains.
            try {
                canvas.restore();
            } catch (Exception ignored) {
            }

            // Band from anchorStart through both curve middles to anchorEnd and the corner.
            // Intersected with foldPath, it limits where the revealed page and its fold shadow are
            // drawn.
            this.shadowPath.reset();
            this.shadowPath.moveTo(this.anchorStart.x, this.anchorStart.y);
            this.shadowPath.lineTo(this.midPointTop.x, this.midPointTop.y);
            this.shadowPath.lineTo(this.midPointBottom.x, this.midPointBottom.y);
            this.shadowPath.lineTo(this.anchorEnd.x, this.anchorEnd.y);
            this.shadowPath.lineTo(this.cornerX, this.cornerY);
            this.shadowPath.close();
            canvas.save();

            // If either clip throws, the drawing below uses the clip state reached so far.
            try {
                canvas.clipPath(this.foldPath);
                canvas.clipPath(this.shadowPath);
            } catch (Exception ignored) {
            }

            // Fold-line angle in degrees from the corner's edges. The example gives atan2(-250,
            // -500), about -153.4. Rotating about anchorStart by it lines the next-page shadow up
            // with the fold.
            this.degrees = (float) Math.toDegrees(Math.atan2(this.controlPoint.x - this.cornerX, this.controlEnd.y - this.cornerY));
            int left;
            int right;
            GradientDrawable curNextShadow;
            // Before rotation, the gradient is a quarter of cornerDistance wide and diagonal long.
            // It starts at anchorStart and extends right for isRightFlip, or left otherwise.
            if (this.isRightFlip) {
                left = (int) this.anchorStart.x;
                right = (int) (this.anchorStart.x + this.cornerDistance / 4.0F);
                curNextShadow = this.nextRightShadow;
            } else {
                left = (int) (this.anchorStart.x - this.cornerDistance / 4.0F);
                right = (int) this.anchorStart.x;
                curNextShadow = this.nextLeftShadow;
            }

            curNextShadow.setBounds(left, (int) this.anchorStart.y, right, (int) (this.anchorStart.y + this.diagonal));
            // The page is drawn before the rotation, so it stays upright and only the shadow
            // turns.
            nextBitmapView.draw(canvas);
            canvas.rotate(this.degrees, this.anchorStart.x, this.anchorStart.y);
            curNextShadow.draw(canvas);
            canvas.restore();

            // Shadows along both folded edges of the current page.
            double angle = 0.7853981633974483
                    - (this.isRightFlip
                    ? Math.atan2(this.controlPoint.y - this.touchY, this.touchX - this.controlPoint.x)
                    : Math.atan2(this.touchY - this.controlPoint.y, this.touchX - this.controlPoint.x));
            // angle is π/4 minus the direction from controlPoint to the tip, with the y sense
            // flipped between the two corner groups. Offsetting the tip by 35.35 along it gives
            // the outer point shared by both edge-shadow quads.
            double offsetX = Math.cos(angle) * 35.35;
            double offsetY = Math.sin(angle) * 35.35;
            float edgeX = (float) (this.touchX + offsetX);
            float edgeY = (float) (this.isRightFlip ? this.touchY + offsetY : this.touchY - offsetY);
            // Quad from the offset point through the tip, controlPoint and anchorStart. Clipped
            // outside the flap, it marks the strip of the turning page beside the flap edge that
            // runs toward controlPoint.
            this.shadowPath.reset();
            this.shadowPath.moveTo(edgeX, edgeY);
            this.shadowPath.lineTo(this.touchX, this.touchY);
            this.shadowPath.lineTo(this.controlPoint.x, this.controlPoint.y);
            this.shadowPath.lineTo(this.anchorStart.x, this.anchorStart.y);
            this.shadowPath.close();
            canvas.save();

            try {
                if (Build.VERSION.SDK_INT >= 28) {
                    canvas.clipOutPath(this.foldPath);
                } else {
                    canvas.clipPath(this.foldPath, Region.Op.XOR);
                }

                canvas.clipPath(this.shadowPath);
            } catch (Exception ignored) {
            }

            // A 25-wide gradient with one side at controlPoint.x, reaching up by diagonal from
            // controlPoint.y. It sits on the right for isRightFlip and on the left otherwise.
            GradientDrawable edgeShadow;
            if (this.isRightFlip) {
                left = (int) this.controlPoint.x;
                right = left + 25;
                edgeShadow = this.currentRightShadow;
            } else {
                left = (int) (this.controlPoint.x - 25);
                right = (int) this.controlPoint.x + 1;
                edgeShadow = this.currentLeftShadow;
            }

            // Rotating about controlPoint by the angle of the tip-to-controlPoint line lays the
            // strip along that flap edge.
            canvas.rotate((float) Math.toDegrees(Math.atan2(this.touchX - this.controlPoint.x, this.controlPoint.y - this.touchY)), this.controlPoint.x, this.controlPoint.y);
            float controlY = this.controlPoint.y;
            edgeShadow.setBounds(left, (int) (controlY - this.diagonal), right, (int) controlY);
            edgeShadow.draw(canvas);
            canvas.restore();

            // Same construction for the flap edge running to controlEnd.
            this.shadowPath.reset();
            this.shadowPath.moveTo(edgeX, edgeY);
            this.shadowPath.lineTo(this.touchX, this.touchY);
            this.shadowPath.lineTo(this.controlEnd.x, this.controlEnd.y);
            this.shadowPath.lineTo(this.anchorEnd.x, this.anchorEnd.y);
            this.shadowPath.close();
            canvas.save();

            try {
                if (Build.VERSION.SDK_INT >= 28) {
                    canvas.clipOutPath(this.foldPath);
                } else {
                    canvas.clipPath(this.foldPath, Region.Op.XOR);
                }

                canvas.clipPath(this.shadowPath);
            } catch (Exception ignored) {
            }

            // Here the strip is horizontal and 25 tall at controlEnd.y, and the rotation follows
            // the tip-to-controlEnd direction.
            int top;
            int bottom;
            if (this.isRightFlip) {
                top = (int) this.controlEnd.y;
                bottom = (int) (this.controlEnd.y + 25);
                edgeShadow = this.currentTopShadow;
            } else {
                top = (int) (this.controlEnd.y - 25);
                bottom = (int) (this.controlEnd.y + 1);
                edgeShadow = this.currentBottomShadow;
            }

            canvas.rotate((float) Math.toDegrees(Math.atan2(this.controlEnd.y - this.touchY, this.controlEnd.x - this.touchX)), this.controlEnd.x, this.controlEnd.y);
            float endY = this.controlEnd.y;
            // endDistance measures controlEnd from the origin, with a negative y moved a further
            // view height away. When it exceeds diagonal, the strip (25 plus diagonal long) is
            // shifted left by endDistance. Otherwise it spans diagonal to the left of
            // controlEnd.x.
            float adjustedEndY = endY < 0.0F ? endY - this.viewHeight : endY;
            int endDistance = (int) Math.hypot(this.controlEnd.x, adjustedEndY);
            if (endDistance > this.diagonal) {
                edgeShadow.setBounds((int) (this.controlEnd.x - 25) - endDistance, top, (int) (this.controlEnd.x + this.diagonal) - endDistance, bottom);
            } else {
                edgeShadow.setBounds((int) (this.controlEnd.x - this.diagonal), top, (int) this.controlEnd.x, bottom);
            }

            edgeShadow.draw(canvas);
            canvas.restore();

            // The flap back shows pagerInfoCurrent's bitmap in states 3 and 7 and pagerInfoPrev's
            // otherwise. Without a bitmap, the back keeps what was drawn so far.
            PagerInfo backPagerInfo;
            if (this.turnState == 7 || this.turnState == 3) {
                PagerController currentController = PagerController.getInstance();
                if (currentController != null) {
                    backPagerInfo = currentController.pagerInfoCurrent;
                } else {
                    backPagerInfo = null;
                }
            } else {
                if (PagerController.instance == null) {
                    synchronized (PagerController.class) {
                        if (PagerController.instance == null) {
                            PagerController.instance = new PagerController();
                        }
                    }
                }

                PagerController currentController = PagerController.instance;
                if (currentController != null) {
                    backPagerInfo = currentController.pagerInfoPrev;
                } else {
                    backPagerInfo = null;
                }
            }

            if (backPagerInfo != null) {
                Bitmap pagerBitmap = backPagerInfo.getPagerContent();
                if (pagerBitmap != null) {
                    float[] matrixValues = this.colorMatrixValues;
                    Paint paint = this.paint;
                    Matrix backMatrix = this.matrix;
                    // shadowWidth is the smaller of the two anchor-to-control half distances. The
                    // int cast truncates before halving: anchorStart.x 625 and controlPoint.x 750
                    // give 1375/2 = 687 and width 63, while the vertical pair gives 125, so 63
                    // wins.
                    float startWidth = Math.abs((int) (this.anchorStart.x + this.controlPoint.x) / 2 - this.controlPoint.x);
                    float shadowWidth = Math.min(startWidth, Math.abs((int) (this.anchorEnd.y + this.controlEnd.y) / 2 - this.controlEnd.y));
                    // Back region from midPointBottom through midPointTop, crossPointTop, the tip
                    // and crossPointBottom. Intersected with foldPath, it is the part of the flap
                    // outside the revealed-page band.
                    this.shadowPath.reset();
                    this.shadowPath.moveTo(this.midPointBottom.x, this.midPointBottom.y);
                    this.shadowPath.lineTo(this.midPointTop.x, this.midPointTop.y);
                    this.shadowPath.lineTo(this.crossPointTop.x, this.crossPointTop.y);
                    this.shadowPath.lineTo(this.touchX, this.touchY);
                    this.shadowPath.lineTo(this.crossPointBottom.x, this.crossPointBottom.y);
                    this.shadowPath.close();
                    GradientDrawable backShadow;
                    if (this.isRightFlip) {
                        left = (int) (this.anchorStart.x - 1);
                        right = (int) (this.anchorStart.x + shadowWidth + 1);
                        backShadow = this.rightShadow;
                    } else {
                        backShadow = this.leftShadow;
                        right = (int) (this.anchorStart.x + 1);
                        left = (int) (this.anchorStart.x - shadowWidth - 1);
                    }

                    canvas.save();

                    try {
                        canvas.clipPath(this.foldPath);
                        canvas.clipPath(this.shadowPath);
                    } catch (Exception ignored) {
                    }

                    paint.setColorFilter(this.colorFilter);
                    // Pixel (1, 1) is taken as the page background. Bitmap.getPixel throws outside
                    // the bitmap, so the bitmap must be at least 2 by 2. The overlay repeats that
                    // RGB at alpha 200 over the clip, washing out most of the mirrored content.
                    int pixel = pagerBitmap.getPixel(1, 1);
                    int overlayColor = Color.argb(200, (pixel & 0xff0000) >> 16, (pixel & 0xff00) >> 8, pixel & 0xff);
                    // Reflect the back of the page across the fold line.
                    float foldLength = (float) Math.hypot(this.cornerX - this.controlPoint.x, this.controlEnd.y - this.cornerY);
                    // cosine and sine form the unit direction from controlPoint to controlEnd,
                    // along the fold. Entries 0, 1, 3 and 4 then form the reflection [[c² - s²,
                    // 2cs], [2cs, s² - c²]], written using c² + s² = 1.
                    float cosine = (this.cornerX - this.controlPoint.x) / foldLength;
                    float sine = (this.controlEnd.y - this.cornerY) / foldLength;
                    matrixValues[0] = 1 - 2 * sine * sine;
                    float doubleCosine = 2 * cosine;
                    matrixValues[3] = matrixValues[1] = sine * doubleCosine;
                    matrixValues[4] = 1 - doubleCosine * cosine;
                    backMatrix.reset();
                    backMatrix.setValues(matrixValues);
                    ScreenViewGroup screenGroup = ReaderUtils.screenGroup;
                    // With the pre- and post-translations, a bitmap point p lands at controlPoint
                    // + R(p - controlPoint + (0, readerTop)). The mirror line therefore passes
                    // through controlPoint, and readerTop (0 without a screen group) shifts the
                    // bitmap before mirroring.
                    backMatrix.preTranslate(0.0F, screenGroup != null ? screenGroup.getReaderTop() : 0);
                    backMatrix.preTranslate(-this.controlPoint.x, -this.controlPoint.y);
                    backMatrix.postTranslate(this.controlPoint.x, this.controlPoint.y);
                    canvas.drawBitmap(pagerBitmap, backMatrix, paint);
                    canvas.drawColor(overlayColor);
                    // The filter is cleared so the shared paint does not carry it into later
                    // draws.
                    paint.setColorFilter(null);
                    // Back-side fold shadow, shadowWidth plus one on each side, rotated about
                    // anchorStart by the same fold angle as the next-page shadow.
                    canvas.rotate(this.degrees, this.anchorStart.x, this.anchorStart.y);
                    backShadow.setBounds(left, (int) this.anchorStart.y, right, (int) (this.anchorStart.y + this.diagonal));
                    backShadow.draw(canvas);
                    canvas.restore();
                }
            }
        }
    }
}
