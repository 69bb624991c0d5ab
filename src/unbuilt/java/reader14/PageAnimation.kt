/*
 * Throttles touch input and routes page turns for the reader view, with open hooks that subclasses
 * override for drawing, animation and page events. init() has to run before any scrolling or slop
 * check: it casts the manager's context to an Activity, reads the platform touch slop and creates
 * the lateinit Scroller with an accelerating interpolator. Touch events enter through filterTouch,
 * which drops gestures that start too soon after the previous one before passing the rest to
 * handleTouch. turnPager maps a page-type byte to a toast, a navigation, a menu, or an animated or
 * instant turn. downX, downY and direction hold per-gesture state that reset() clears.
 */
package reader14

import android.app.Activity
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.animation.AccelerateInterpolator
import android.widget.Scroller

import com.selmero.reader.global.rely.PluginRely
import com.selmero.reader.util.Logger
import com.raldario.reader.view.ReaderView

import kotlin.math.abs

import reader13.Router2
import reader30.PagerManager
import reader41.ReaderController

open class PageAnimation(
    val manager: ReaderModeManager,
) {
    /**
     * Gesture direction for the current touch; reset() sets it back to 0.
     */
    var direction: Byte = 0
    var viewWidth = 0f
        private set
    /**
     * Platform touch slop in pixels, filled in by init(). Until then it stays 0, so any nonzero
     * movement counts as beyond the slop.
     */
    private var touchSlop = 0
    var downX = 0f
    var downY = 0f
    var viewHeight = 0f
        private set

    // 防重复点击
    private var lastEventTime = 0L
    /**
     * Decided once on each ACTION_DOWN and kept for the rest of that gesture, so a rejected down
     * also drops the MOVE and UP events that follow it.
     */
    private var touchAllowed = true

    lateinit var mScroller: Scroller

    open fun init() {
        val activity: Activity = manager.getContext() as Activity
        touchSlop = ViewConfiguration.get(activity).scaledTouchSlop
        mScroller = Scroller(manager.getContext(), AccelerateInterpolator())
    }

    open fun setViewSize(w: Float, h: Float) {
        viewWidth = w
        viewHeight = h
        Logger.I("测量宽高", "readerView:w=" + viewWidth + ",h=" + viewHeight)
    }

    open fun onStart() {
    }

    open fun onStop() {
    }

    open fun drawPage(c: Canvas) {
    }

    open fun handleTouch(e: MotionEvent): Boolean {
        throw NullPointerException()
    }

    fun updateScrollPosition(x: Float, y: Float,downX:Float,downY:Float) {
        // A position is forwarded only when both coordinates are nonzero, so a point exactly on
        // the left or top edge is not sent to PagerManager.
        if (x != 0f && y != 0f) {
            PagerManager.getInstance()?.updateScroll(x,y,downX,downY)
        }
    }

    open fun onRelease() {
    }

    open fun animateTurn(dir: Int) {
        throw NullPointerException()
    }

    open fun turnPager(pageType: Byte, withAni: Boolean = true) {
        Logger.I("测试仿真动画","turnPager=$pageType")
        // Page types 2 and 3 use different direction numbers on the way out: type 2 turns with
        // direction 3 and type 3 with direction 1, either animated or instant depending on
        // withAni. Types not listed do nothing.
        when (pageType.toInt()) {
            5 -> PluginRely.showToast("当前第一页！")
            4 -> ReaderController.getInstance()?.openCommentPage()
            51, 41 ->
                // 跳转全本页
                Router2.getInstance()?.navigate("meta_home/readerAll")

            1 -> ReaderController.getInstance()?.openNextMenu()
            2 -> if(withAni) animateTurn(3) else jumpToPage(3)
            3 -> if(withAni) animateTurn(1) else jumpToPage(1)
            else -> {}
        }
    }

    open fun onPageEvent(event: Int, smooth: Boolean): Boolean {
        throw NullPointerException()
    }

    // 获取滚动偏移
    open fun getScrollOffset(): Float {
        return 0f
    }

    open fun canTurn(): Boolean {
        return true
    }

    open fun reset() {
        downY = 0f
        downX = 0f
        direction = 0
    }

    /**
     * Uses the lateinit mScroller, so calling this before init() throws.
     */
    fun startScroll2(
        startX: Int,
        startY: Int,
        dx: Int,
        dy: Int,
        duration: Int,
    ) {
        mScroller.startScroll(startX, startY, dx, dy, duration)
    }

    fun pageTypeAt(index: Int): Byte {
        return manager.getPageType(index)
    }

    fun isHorizontalMove(dx: Float): Boolean {
        return abs(dx) > touchSlop
    }

    /**
     * Example: with a slop of 8, moving from (100,100) to (105,109) counts as beyond the slop
     * because dy = 9 > 8, even though dx = 5 is within it.
     */
    fun isMovedBeyondSlop(currentX: Float, currentY: Float, downX: Float, downY: Float): Boolean {
        val dx = abs(currentX - downX)
        val dy = abs(currentY - downY)
        return dx > touchSlop || dy > touchSlop
    }

    fun tapRegion(x: Float, y: Float): Byte {
        return manager.getTapRegion(x, y)
    }

    open fun jumpToPage(direction: Int) {
        PagerManager.getInstance()?.turnToPage(direction, 0)
    }

    /**
     * Every child gets the same bounds, so all pages overlap in the same rectangle.
     */
    open fun layoutChildren(view: ReaderView, l: Int, t: Int, r: Int, b: Int) {
        var i = 0
        val count: Int = view.getChildCount()
        while (i < count) {
            val child: View = view.getChildAt(i)
            child.layout(l, t, r, b)
            i++
        }
    }

    fun filterTouch(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            val currentTime = System.currentTimeMillis()
            // The gap is measured from the previous down, whether or not that down was accepted.
            // Example: downs at 1000, 1250 and 1500 ms each have a 250 ms gap, so the second and
            // third gestures are both dropped.
            touchAllowed = (currentTime - lastEventTime) > 300 // 限制间隔 < 300ms
            lastEventTime = currentTime
        }
        return if (touchAllowed) {
            handleTouch(event) // ✅ 真正处理事件
        } else {
            true // 丢弃事件，防止连点
        }
    }

    fun getPageCount(direction: Int): Int {
        // Falls back to 2 when the controller or its page layout is not available.
        return ReaderController.getInstance()?.getPageLayout()?.getPageCount(direction)?:2
    }
}
