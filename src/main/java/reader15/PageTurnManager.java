/*
 * Keeps one shared page-turn controller that owns the reader view, the active PageTurner animation
 * and the tap zones, and passes the view's touch, draw, layout and scroll calls to that animation,
 * returning neutral values when there is none. The constructor picks an animation before any view
 * or size is known. attachView and onSizeChanged later supply the view and the dimensions.
 * updateAnimation can swap the animation at any time and pushes the stored size and a layout
 * request to the new one. onSizeChanged rebuilds five rectangles from the configured click model,
 * and getTouchZone reduces a point to a code of 1, 2 or 3.
 */
package reader15;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.selmero.reader.global.rely.PluginRely;
import com.raldario.reader.view.PagerView;
import com.raldario.reader.view.ReaderView;
import reader25.ConfigManager;
import reader33.PageDrawer;
import reader31.PagerController;

public final class PageTurnManager {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object; stays
     * null until getInstance first runs.
     */
    public volatile static PageTurnManager instance;
    public ReaderView readerView;
    public PageTurner animation;
    public float viewWidth;
    public float viewHeight;

    /**
     * One third of the view's width and height, used as the unit for every zone rectangle.
     */
    public float zoneWidth;
    public float zoneHeight;

    /**
     * Starts at -1 so the first updateAnimation call never triggers the shadow refresh.
     */
    public int lastTurnType = -1;

    // touch zones, laid out per click model in onSizeChanged
    public final RectF topLeftZone = new RectF();
    public final RectF bottomLeftZone = new RectF();
    public final RectF bottomRightZone = new RectF();
    public final RectF topRightZone = new RectF();
    public final RectF bottomCenterZone = new RectF();

    /**
     * Runs updateAnimation while readerView is null and both sizes are 0, so only the animation
     * object is created here; the scroller and size come later from attachView and onSizeChanged.
     */
    public PageTurnManager() {
        updateAnimation();
    }

    /** The controller if one was made, without making one. */
    public static PageTurnManager current() {
        return instance;
    }

    public static PageTurnManager getInstance() {
        if (instance == null) {
            synchronized (PageTurnManager.class) {
                if (instance == null) {
                    instance = new PageTurnManager();
                }
            }
        }
        return instance;
    }

    /** The reader view the animations draw on and take their context from. */
    public void attachView(ReaderView view) {
        readerView = view;
        // The animation may already exist from the constructor, so its scroller is set up again
        // now that a view is available.
        if (animation != null) {
            animation.initScroller();
        }
    }

    /** Children are drawn by the view itself unless the animation draws the pages meanwhile. */
    public boolean isDrawingChildren() {
        return animation == null || animation.isPageTurnable();
    }

    public boolean handleTouchEvent(MotionEvent event) {
        // Returns false without an animation, leaving the event to the caller.
        return animation != null && animation.onTouch(event);
    }

    public void drawOverlay(Canvas canvas) {
        if (animation != null && canvas != null) {
            animation.drawPage(canvas);
        }
    }

    public void layoutContent(ReaderView view, int l, int t, int r, int b) {
        if (animation != null) {
            animation.layoutPages(view, l, t, r, b);
        }
    }

    public void onComputeScroll() {
        if (animation != null) {
            animation.computeScroll();
        }
    }

    public boolean turnPage(int type, boolean absolute) {
        if (animation != null) {
            return animation.startTurn(type, absolute);
        }
        return false;
    }

    public float getProgress() {
        if (animation != null) {
            return animation.getScrollOffset();
        }
        return 0f;
    }

    /**
     * A point inside a right, top-right or bottom-center rectangle gives 2, a point inside a left
     * rectangle gives 3, and any other point gives 1. The right-hand checks run first, so a point
     * in two rectangles gives 2. Zeroed rectangles are empty, and RectF.contains is false for
     * them. Example: at 1080x1920 with model 4, (100,1000) gives 3, (900,1000) gives 2 and
     * (540,300) gives 1.
     */
    public byte getTouchZone(float x, float y) {
        if (bottomRightZone.contains(x, y) || topRightZone.contains(x, y)
                || bottomCenterZone.contains(x, y))
            return 2;
        else if (topLeftZone.contains(x, y) || bottomLeftZone.contains(x, y))
            return 3;
        else
            return 1;
    }

    public void invalidateView() {
        if (readerView != null) {
            readerView.invalidate();
        }
    }

    public void onSizeChanged(int w, int h) {
        viewWidth = w;
        viewHeight = h;
        zoneWidth = viewWidth / 3;
        zoneHeight = viewHeight / 3;

        ConfigManager config = ConfigManager.getInstance();
        // Model 4 is the fallback when no config exists. A model outside 1..6 matches no case and
        // keeps whatever rectangles an earlier call set.
        int clickModel = config != null ? config.getClickModel2() : 4;
        switch (clickModel) {
            case 1:
                topLeftZone.set(0, 0, viewWidth - zoneWidth, zoneHeight);
                bottomLeftZone.set(0, zoneHeight, zoneWidth, viewHeight);
                bottomRightZone.set(zoneWidth, viewHeight - zoneHeight, viewWidth, viewHeight);
                topRightZone.set(viewWidth - zoneWidth, 0, viewWidth, viewHeight - zoneHeight);
                bottomCenterZone.set(0, 0, 0, 0);
                break;
            case 2:
                topLeftZone.set(0, 0, zoneWidth, viewHeight);
                bottomLeftZone.set(0, 0, 0, 0);
                bottomRightZone.set(viewWidth - zoneWidth, 0, viewWidth, viewHeight);
                topRightZone.set(0, 0, 0, 0);
                bottomCenterZone.set(0, 0, 0, 0);
                break;
            case 3:
                topLeftZone.set(0, 0, viewWidth, zoneHeight);
                bottomLeftZone.set(0, zoneHeight, zoneWidth, viewHeight - zoneHeight);
                bottomRightZone.set(0, viewHeight - zoneHeight, viewWidth, viewHeight);
                topRightZone.set(viewWidth - zoneWidth, zoneHeight, viewWidth, viewHeight - zoneHeight);
                bottomCenterZone.set(0, 0, 0, 0);
                break;
            case 4:
                // Example at 1080x1920 (zones 360x640): left strip (0,640)-(360,1920), bottom band
                // (360,1280)-(1080,1920), right middle (720,640)-(1080,1280).
                topLeftZone.set(0, zoneHeight, zoneWidth, viewHeight);
                bottomLeftZone.set(0, 0, 0, 0);
                bottomRightZone.set(zoneWidth, viewHeight - zoneHeight, viewWidth, viewHeight);
                topRightZone.set(viewWidth - zoneWidth, zoneHeight, viewWidth, viewHeight - zoneHeight);
                bottomCenterZone.set(0, 0, 0, 0);
                break;
            case 5:
                topLeftZone.set(viewWidth - zoneWidth, zoneHeight, viewWidth, viewHeight);
                bottomLeftZone.set(0, 0, 0, 0);
                bottomRightZone.set(0, viewHeight - zoneHeight, viewWidth - zoneWidth, viewHeight);
                topRightZone.set(0, zoneHeight, zoneWidth, viewHeight - zoneHeight);
                bottomCenterZone.set(0, 0, 0, 0);
                break;
            case 6:
                topLeftZone.set(0, 0, 0, 0);
                bottomLeftZone.set(0, 0, 0, 0);
                bottomRightZone.set(0, zoneHeight, zoneWidth, viewHeight - zoneHeight);
                topRightZone.set(viewWidth - zoneWidth, zoneHeight, viewWidth, viewHeight - zoneHeight);
                bottomCenterZone.set(0, viewHeight - zoneHeight, viewWidth, viewHeight);
                break;
        }

        // The zones are laid out even when no animation exists; only the size hand-off needs one.
        if (animation == null) {
            return;
        }
        animation.setViewSize(viewWidth, viewHeight);
    }

    public void updateAnimation() {
        // The old animation is reset before it is replaced. If the type is outside 0..3, no case
        // matches and this reset instance stays in use.
        if (animation != null) {
            animation.resetState();
        }
        ConfigManager config = ConfigManager.getInstance();
        // Falls back to the static config's turn setting when the shared ConfigManager is missing.
        int animType = config != null ? config.getTurnAnimation() : ConfigManager.getConfig().getRead_turn_ani();

        switch (animType) {
            case 0:
                PageTurner slide = new SlideTurnAnimation(this);
                // Passes the new instance's own width and height fields to the static
                // PageTurner.updateSize before it becomes the active animation.
                PageTurner.updateSize(slide.viewWidth, slide.viewHeight);
                animation = slide;
                break;
            case 1:
                animation = new SlidePageTurner(this);
                break;
            case 2:
                animation = new ScrollAnimation(this);
                break;
            case 3:
                if (PluginRely.isBigScreen()) {
                    animation = new SimulationPageAnim(this);
                } else {
                    animation = new PageCurlAnimation(this);
                }
                break;
        }
        // switching between type 3 and types 0 or 2 refreshes the pager's views
        boolean updateShadow = false;
        // Pager shadows are refreshed only when moving between type 3 and type 0 or 2. For
        // example, 0 to 3 refreshes, 0 to 1 does not, and 1 to 3 does not.
        if (lastTurnType == 0 || lastTurnType == 2) {
            updateShadow = animType == 3;
        } else if (lastTurnType == 3) {
            updateShadow = animType == 0 || animType == 2;
        }
        lastTurnType = animType;
        if (updateShadow) {
            // Creates the shared PagerController with the same double-checked locking if it does
            // not exist yet, so both pagers can be reached.
            if (PagerController.instance == null) {
                synchronized (PagerController.class) {
                    if (PagerController.instance == null) {
                        PagerController.instance = new PagerController();
                    }
                }
            }
            PagerController controller = PagerController.instance;
            if (controller != null) {
                PageDrawer drawer = controller.pagerViews;
                PagerView.refreshShadow(drawer.getCurrentPager());
                PagerView.refreshShadow(drawer.getOtherPager());
            }
        }

        // Both sizes stay 0 until onSizeChanged runs, so an animation built before then gets its
        // size from that call instead.
        if (viewWidth != 0 && viewHeight != 0) {
            if (animation != null) {
                animation.setViewSize(viewWidth, viewHeight);
            }
            if (animation != null) {
                animation.initScroller();
            }
        }
        // Marks the view for layout and requests it, so layoutContent places the pages for the new
        // animation.
        if (readerView != null) {
            readerView.setLayout(true);
            readerView.requestLayout();
        }
    }

}
