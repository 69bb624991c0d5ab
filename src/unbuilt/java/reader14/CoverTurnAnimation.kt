/*
 * Drives a cover-style page turn by moving pager views sideways. Drag moves in onTouch and taps in
 * onRelease set turnDirection through updateStateForOffset, and touchY holds the current
 * horizontal offset. Both feed the main-thread handler, which positions pager 1 or 2 through
 * PagerController. On release or turnToEdge a scroller animates touchY. computeScroll posts
 * message 100, which copies the scroller position into touchY and forwards it to message 1 or 3;
 * when the scroller reaches its end, message 4 or 5 snaps the pagers into their final layout.
 * settle does the same snap when a new gesture interrupts a running animation.
 */
package reader14

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.MotionEvent
import com.selmero.reader.util.Logger
import com.raldario.reader.view.ReaderView
import reader30.PagerController

class CoverTurnAnimation(manager: PageTurnManager) : PageAnimation(manager) {
    /**
     * Messages 1 and 3 position the pagers, 4 and 5 finish an animation, and 100 steps the
     * scroller. A Boolean obj on 1 or 3 marks a scroller step: true for states 3 and 2, false for
     * the return states 7 and 6. Drags send 1 and 3 with no obj, so the end check is skipped for
     * them.
     */
    private val handler: Handler =
        object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    1 ->
                    {
                        // Pager 1 sits touchY - viewWidth away, so touchY 0 puts it at -viewWidth
                        // and touchY equal to viewWidth puts it at 0.
                        PagerController.instance?.setPagerTranslationX(  1,touchY - viewWidth)
                        // Reaching finalX ends the step chain, and the obj is passed on to message
                        // 5, which picks the end layout.
                        if (msg.obj is Boolean && scroller.currX == scroller.finalX) {
                            sendMessage(obtainMessage(5, msg.obj))
                        }
                    }
                    3 ->
                    {
                        // Pager 2 follows touchY directly; during drags in states 2 and 6 touchY
                        // is kept at or below 0.
                        PagerController.instance?.setPagerTranslationX(  2,touchY)
                        if (msg.obj is Boolean && scroller.currX == scroller.finalX) {
                            sendMessage(obtainMessage(4, msg.obj))
                        }
                    }
                    4 ->
                    {
                        scroller.abortAnimation()
                        // true means the turn in state 2 completed, so the pager mode is updated
                        // and pager 1 reset to 0. false means state 6 returned, and only pager 2
                        // is put back at 0.
                        if (msg.obj as Boolean) {
                            PagerController.instance?.updatePagerMode(  3,1)
                            PagerController.instance?.setPagerTranslationX(  1,0.0f)
                        } else {
                            PagerController.instance?.setPagerTranslationX(  2,0.0f)
                        }
                    }
                    5 ->
                    {
                        scroller.abortAnimation()
                        // true means state 3 completed with pager 1 at 0. false means state 7
                        // returned, so pager 1 goes back to -viewWidth and scrolling is
                        // re-enabled, undoing applyDirection(1).
                        if (msg.obj as Boolean) {
                            PagerController.instance?.setPagerTranslationX(  1,0.0f)
                            PagerController.instance?.updatePagerMode(  1,1)
                        } else {
                            PagerController.instance?.setPagerTranslationX(  1,-viewWidth)
                            PagerController.instance?.setScrollEnabled(true)
                        }
                    }
                    // Advances the running scroll and forwards the position to the pager
                    100 ->
                    {
                        // Nothing is posted once the scroller has finished, so the step chain
                        // stops here.
                        if (scroller.computeScrollOffset()) {
                            when (turnDirection) {
                                3.toByte() -> {
                                    touchY = scroller.currX.toFloat()
                                    sendMessage(obtainMessage(1, true))
                                }
                                2.toByte() -> {
                                    touchY = scroller.currX.toFloat()
                                    sendMessage(obtainMessage(3, true))
                                }
                                7.toByte() -> {
                                    touchY = scroller.currX.toFloat()
                                    sendMessage(obtainMessage(1, false))
                                }
                                6.toByte() -> {
                                    touchY = scroller.currX.toFloat()
                                    sendMessage(obtainMessage(3, false))
                                }
                            }
                            manager.invalidateView()
                        }
                        return
                    }
                    else -> return
                }
            }
        }

    init {
        // The first width is 20 more than the view width, matching the 20 extra pixels each child
        // gets in layoutChildren.
        initScroller(
            viewWidth + 20,
            viewHeight,
            viewWidth,
            viewHeight
        )
    }

    /**
     * Cuts a running animation short and applies the same end layout that message 4 or 5 gives
     * with a true obj, so a new touch or startTurn starts from a settled pager. In return states 6
     * and 7 the scroller is only stopped.
     */
    private fun settle() {
        if (!scroller.isFinished) {
            scroller.abortAnimation()
            if (turnDirection == 2.toByte()) {
                PagerController.instance?.updatePagerMode(  3,1)
                PagerController.instance?.setPagerTranslationX(  1,0.0f)
            } else if (turnDirection == 3.toByte()) {
                PagerController.instance?.setPagerTranslationX(  1,0.0f)
                PagerController.instance?.updatePagerMode(  1,1)
            }
        }
    }

    /**
     * Starts the release animation for a drag, or handles a tap when no drag state was set. Each
     * scroll leaves touchY at a resting value: state 2 ends at -viewWidth, state 3 at viewWidth,
     * and states 6 and 7 back at 0. Example in state 2 with viewWidth 1080 and touchY -400: dx is
     * -(1080 - 400) = -680, ending at -1080.
     */
    private fun onRelease(x: Float, y: Float) {

        Log.e("测试翻页","action=${turnDirection.toInt()}")
        when (turnDirection) {
            2.toByte() -> startScroll2(
                touchY.toInt(),
                0,
                -(viewWidth.toInt() + touchY.toInt()),
                0,
                300
            )
            3.toByte() -> startScroll2(
                touchY.toInt(),
                0,
                viewWidth.toInt() - touchY.toInt(),
                0,
                300
            )
            6.toByte() -> startScroll2(touchY.toInt(), 0, -touchY.toInt(), 0, 200)
            7.toByte() -> startScroll2(touchY.toInt(), 0, -touchY.toInt(), 0, 200)
            else -> {
                // State 0 means the pointer never passed the touch slop. Regions 3 and 2 start a
                // turn as if a drag of +1 or -1 had been seen, while region 1 goes to turnPager
                // directly.
                if (turnDirection == 0.toByte()) {
                    val region = regionAt(x, y)
                    if (region == 3.toByte()) {
                        updateStateForOffset(1.0f)
                        turnPager(turnDirection)
                    } else if (region == 2.toByte()) {
                        updateStateForOffset(-1.0f)
                        turnPager(turnDirection)
                    } else if (region == 1.toByte()) {
                        turnPager(region)
                    }
                    return
                }
                // Only the states set when pageTypeOf or regionTypeOf refuse a normal turn reach
                // turnPager here. States 8 and 9 return without invalidating.
                if (turnDirection != 4.toByte() && turnDirection != 5.toByte() && turnDirection != 41.toByte() && turnDirection != 51.toByte()) {
                    return
                }
                turnPager(turnDirection)
                return
            }
        }
        manager.invalidateView()
    }

    /**
     * Direction 1 loads pager 1, parks it at -viewWidth and disables scrolling, so message 1 can
     * slide it in. Direction 3 loads pager 3 and leaves pager 1 at 0 with scrolling on. Other
     * values do nothing.
     */
    private fun applyDirection(direction: Int) {
        when (direction) {
            1 -> {
                PagerController.instance?.loadPager(1)
                PagerController.instance?.setScrollEnabled(false)
                PagerController.instance?.setPagerTranslationX(  1,-viewWidth)
            }
            3 -> {
                PagerController.instance?.loadPager(3)
                PagerController.instance?.setScrollEnabled(true)
                PagerController.instance?.setPagerTranslationX(  1,0.0f)
            }
        }
    }

    /**
     * Chooses turnDirection from the drag offset, then stores the offset in touchY. In state 0 a
     * positive offset asks pageTypeOf(1) and a zero or negative one asks pageTypeOf(3). Cases that
     * allow a turn give 3 or 2 after applyDirection; the others give 4, 5, 8, 9, 41 or 51 without
     * it. Once moving, comparing the new offset with the last one picks the forward or return
     * state: in state 3 with touchY 500, an offset of 450 gives 7.
     */
    private fun updateStateForOffset(offset: Float) {
        Log.e("测试翻页","offset=${offset},this=$touchY")
        if (turnDirection == 0.toByte()) {
            if (offset > 0.0f) {
                turnDirection = when (pageTypeOf(1)) {
                    0.toByte() -> {
                        applyDirection(1)
                        3.toByte()
                    }
                    1.toByte() -> 5.toByte()
                    else -> when (regionTypeOf(1)) {
                        0 -> {
                            applyDirection(1)
                            3.toByte()
                        }
                        1 -> 9.toByte()
                        else -> 51.toByte()
                    }
                }
            } else {
                turnDirection = when (pageTypeOf(3)) {
                    0.toByte() -> {
                        applyDirection(3)
                        2.toByte()
                    }
                    1.toByte() -> 4.toByte()
                    else -> when (regionTypeOf(3)) {
                        0 -> {
                            applyDirection(3)
                            2.toByte()
                        }
                        1 -> 8.toByte()
                        else -> 41.toByte()
                    }
                }
            }
        } else if (turnDirection == 3.toByte() || turnDirection == 7.toByte()) {
            turnDirection = if (offset < touchY) 7.toByte() else 3.toByte()
        } else if (turnDirection == 2.toByte() || turnDirection == 6.toByte()) {
            turnDirection = if (offset <= touchY) 2.toByte() else 6.toByte()
        }
        touchY = offset
    }

    /**
     * A fake offset of +1 for direction 1, or -1 for anything else, runs the same state choice as
     * a drag. turnPager then acts on the result.
     */
    override fun startTurn(direction: Int, animate: Boolean): Boolean {
        touchX = 0.0f
        touchY = 0.0f
        settle()
        turnDirection = 0
        updateStateForOffset(if (direction == 1) 1.0f else -1.0f)
        turnPager(turnDirection, animate)
        return true
    }

    /**
     * Animates a full page width from 0 for direction 1 or 3. Any other direction returns without
     * changing state.
     */
    override fun turnToEdge(direction: Int) {
        if (direction == 1) {
            turnDirection = 3
            applyDirection(direction)
            startScroll2(0, 0, viewWidth.toInt(), 0, 300)
        } else if (direction == 3) {
            turnDirection = 2
            applyDirection(direction)
            startScroll2(0, 0, -viewWidth.toInt(), 0, 300)
        } else {
            return
        }
        manager.invalidateView()
    }

    override fun onTouch(event: MotionEvent): Boolean {
        // States 8 and 9 block the rest of the gesture, so the view does not consume these
        // events. A new down event still passes and resets the state.
        if (event.action != 0 && (turnDirection == 8.toByte() || turnDirection == 9.toByte())) {
            return false
        }
        when (event.action) {
            0 -> {
                // rawX becomes the drag anchor, and later moves measure their offset from it.
                touchX = event.rawX
                touchY = 0.0f
                settle()
                turnDirection = 0
            }
            1 -> onRelease(event.rawX, event.rawY)
            2 -> {
                val offset = event.rawX - touchX
                if (exceedsTouchSlop(offset)) {
                    updateStateForOffset(offset)
                    if (turnDirection == 2.toByte() || turnDirection == 6.toByte()) {
                        // The clamp runs after updateStateForOffset, so the next move is compared
                        // with the clamped value.
                        if (touchY > 0.0f) {
                            touchY = 0.0f
                        }
                        handler.sendEmptyMessage(3)
                    } else if (turnDirection == 3.toByte() || turnDirection == 7.toByte()) {
                        // Capped at viewWidth, where message 1 puts pager 1 at 0.
                        if (touchY > viewWidth) {
                            touchY = viewWidth
                        }
                        handler.sendEmptyMessage(1)
                    }
                }
            }
        }
        return true
    }

    override fun computeScroll() {
        // The scroller is advanced on the handler, after any messages already queued.
        handler.sendEmptyMessage(100)
    }

    /**
     * Each child is laid out 20 pixels past the given right edge, the same margin added to the
     * scroller width in the init block.
     */
    override fun layoutChildren(view: ReaderView, left: Int, top: Int, right: Int, bottom: Int) {
        var i = 0
        val childCount = view.childCount
        Logger.I(
            "测试动画",
            "覆盖平移--onLayout，20"
        )
        while (i < childCount) {
            view.getChildAt(i).layout(left, top, right + 20, bottom)
            i++
        }
    }
}
