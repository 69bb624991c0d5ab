/*
 * Implements a sliding page turn in which a drag or tap moves pagers horizontally through
 * PagerController translations, and release either completes the turn or slides back. onTouch and
 * startTurn pass offsets to updateOffset, which chooses a turnState code from the drag direction
 * and canTurnPage. startAnimate and ACTION_UP start the Scroller, and computeScroll posts to a
 * main-thread Handler that copies the scroller position into scrollPosition, translates a pager
 * and, at the final x, applies the end-of-turn pager update. cancelAnimation applies those same
 * end updates when a running animation is interrupted, so its branches mirror the handler's end
 * cases.
 */
package reader15

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.MotionEvent
import com.selmero.reader.util.Logger
import com.raldario.reader.view.ReaderView
import reader31.PagerController

/**
 * The !! throws when container is null.
 */
class SlidePageTurner (container: PageTurnManager?) : PageTurner(container!!)
{
    override fun startTurn(turnPager: Int, isClick: Boolean): Boolean
    {
        // Clears any drag and lets cancelAnimation settle an interrupted turn, so updateOffset
        // chooses a fresh state from idle.
        downX = 0f
        scrollPosition = 0f
        cancelAnimation()
        turnState = 0
        // A ±1 offset acts as a minimal drag: direction 1 gives state 3 and any other value state
        // 2 when turnable, or an end or refusal code that turnPage handles.
        if (turnPager == 1)
        {
            updateOffset(1f)
            turnPage(turnState, isClick)
        }
        else
        {
            updateOffset(-1f)
            turnPage(turnState, isClick)
        }
        return true
    }

    override fun startAnimate(turnPager: Int)
    {
        when (turnPager)
        {
            1 ->
            {
                turnState = 3
                prepareTurn(turnPager)
                // With viewWidth 1080 the previous page scrolls from 0 to 1080 in 300 ms;
                // direction 3 mirrors this to -1080, and other values start nothing.
                startScrollAnim(0, viewWidth.toInt(), 300)
                container.invalidateView()
            }
            3 ->
            {
                turnState = 2
                prepareTurn(turnPager)
                startScrollAnim(0, -viewWidth.toInt(), 300)
                container.invalidateView()
            }
        }
    }

    override fun onTouch(event: MotionEvent): Boolean
    {
        // States 8 and 9 come from updateOffset when getTurnMode returns 1; because this check
        // precedes ACTION_DOWN, every later event stays unconsumed until startTurn, startAnimate
        // or resetState changes the state.
        if (turnState == 8.toByte() || turnState == 9.toByte())
            return false
        when (event.action)
        {
            MotionEvent.ACTION_DOWN  ->
            {
                downX = event.rawX
                scrollPosition = 0f
                // A new touch ends any running animation at once, applying its end-of-turn updates
                // before returning to idle.
                cancelAnimation()
                turnState = 0
                return true
            }
            MotionEvent.ACTION_UP    ->
            {
                val x = event.rawX
                val y = event.rawY
                Log.e("测试翻页", "action=" + turnState)
                when
                {
                    turnState == 2.toByte()  ->
                    {
                        // Completes the next-page slide to -viewWidth: width 1080 and offset -300
                        // give a distance of -780.
                        val off = scrollPosition.toInt()
                        startScrollAnim(off, -(viewWidth.toInt() + off), 300)
                        container.invalidateView()
                        return true
                    }
                    turnState == 6.toByte()    ->
                    {
                        // States 6 and 7 mean the finger reversed, so the page returns to 0 in 200
                        // ms instead of turning.
                        val off = scrollPosition.toInt()
                        startScrollAnim(off, -off, 200)
                        container.invalidateView()
                        return true
                    }
                    turnState == 3.toByte()   ->
                    {
                        val off = scrollPosition.toInt()
                        // Mirrors state 2: offset 300 with width 1080 scrolls 780 further to 1080.
                        startScrollAnim(off, viewWidth.toInt() - off, 300)
                        container.invalidateView()
                        return true
                    }
                    turnState == 7.toByte() -> {
                        val off = scrollPosition.toInt()
                        startScrollAnim(off, -off, 200)
                        container.invalidateView()
                        return true
                    }
                    turnState == 0.toByte() -> {
                        // No move exceeded the slop, so this is a tap: zone 3 turns back, zone 2
                        // forward, zone 1 opens the menu via turnPage, and other zones do nothing.
                        val zone = container.getTouchZone(x, y)
                        if (zone == 3.toByte())
                        {
                            updateOffset(1f)
                            turnPage(turnState, true)
                            return true
                        }
                        else if (zone == 2.toByte())
                        {
                            updateOffset(-1f)
                            turnPage(turnState, true)
                            return true
                        }
                        else if (zone == 1.toByte())
                        {
                            turnPage(zone, true)
                            return true
                        }
                    }
                    // End and refusal codes set during a drag are acted on only at release.
                    turnState == 4.toByte()
                        || turnState == 5.toByte()
                        || turnState == 41.toByte()
                        || turnState == 51.toByte() -> turnPage(turnState, true)
                }
                return true
            }
            MotionEvent.ACTION_MOVE ->
            {
                // Moves within the touch slop leave the state alone, so a short wobble still
                // counts as a tap on release.
                var offset = event.rawX - downX
                if (isBeyondTouchSlop(offset))
                {
                    updateOffset(offset)
                    when (turnState)
                    {
                        2.toByte(), 6.toByte() ->
                        {
                            // A next-page drag is clamped at 0 and a previous-page drag at
                            // viewWidth; the literals 3 and 1 equal HANDLE_TURN_PAGER and
                            // HANDLE_BACK_PAGER.
                            if (scrollPosition > 0)
                                offset = 0f
                            scrollPosition = offset
                            // Sent without obj, so the handler only translates the pager and never
                            // runs its end step during a drag.
                            handler.sendEmptyMessage(3)
                            return true
                        }
                        3.toByte(), 7.toByte() ->
                        {
                            if (scrollPosition > viewWidth)
                                offset = viewWidth
                            scrollPosition = offset
                            handler.sendEmptyMessage(1)
                            return true
                        }
                    }
                }
                return true
            }
        }
        return true
    }

    override fun computeScroll()
    {
        // The animation step runs on the main-looper handler rather than inside this call.
        handler.sendEmptyMessage(HANDLE_SCROLL_ANIMATE)
    }

    val handler = object : Handler(Looper.getMainLooper())
    {
        override fun handleMessage(msg: Message)
        {
            when (msg.what)
            {
                HANDLE_SCROLL_ANIMATE ->
                {
                    when
                    {
                        // computeScrollOffset returns false once the animation has already
                        // finished, ending the loop; otherwise each frame updates the pager and
                        // invalidates the view, which leads to the next computeScroll.
                        scroller.computeScrollOffset() ->
                        {
                            // obj true marks a committed turn (states 2 and 3), false a slide back
                            // (6 and 7); both share the translation handlers.
                            when
                            {
                                turnState == 2.toByte() -> {
                                    scrollPosition = scroller.currX.toFloat()
                                    sendMessage(obtainMessage(HANDLE_TURN_PAGER, true))
                                }
                                turnState == 3.toByte() -> {
                                    scrollPosition = scroller.currX.toFloat()
                                    sendMessage(obtainMessage(HANDLE_BACK_PAGER, true))
                                }
                                turnState == 6.toByte() -> {
                                    scrollPosition = scroller.currX.toFloat()
                                    sendMessage(obtainMessage(HANDLE_TURN_PAGER, false))
                                }
                                turnState == 7.toByte() -> {
                                    scrollPosition = scroller.currX.toFloat()
                                    sendMessage(obtainMessage(HANDLE_BACK_PAGER, false))
                                }
                            }
                            this@SlidePageTurner.container.invalidateView()
                            return
                        }
                    }
                }
                HANDLE_BACK_PAGER ->
                {
                    // The previous pager sits at scrollPosition - viewWidth: offset 300 with width
                    // 1080 places it at -780, and it reaches 0 at 1080.
                    PagerController.getInstance()?.setPagerTranslationX(1, scrollPosition - viewWidth)
                    // Only animation frames carry a Boolean obj; the end step runs once the
                    // scroller reports its final x.
                    if (msg.obj is Boolean && scroller.currX == scroller.finalX)
                    {
                        this.sendMessage(obtainMessage(HANDLE_SCROLL_END, msg.obj))
                    }
                }
                HANDLE_TURN_PAGER ->
                {
                    // The current pager follows scrollPosition directly, sliding left toward
                    // -viewWidth.
                    PagerController.getInstance()?.setPagerTranslationX(2, scrollPosition)
                    if (msg.obj is Boolean && scroller.currX == scroller.finalX)
                    {
                        this.sendMessage(obtainMessage(HANDLE_SWITCH_SWAP, msg.obj))
                    }
                }
                HANDLE_SCROLL_END     ->
                {
                    scroller.abortAnimation()
                    val back = msg.obj as Boolean
                    // A committed previous turn clears the translation and updates toward
                    // direction 1; a slide back parks pager 1 at -viewWidth as prepareTurn placed
                    // it.
                    if (back)
                    {
                        PagerController.getInstance()?.setPagerTranslationX(1, 0f)
                        PagerController.getInstance()?.updatePager(1, 1)
                    }
                    else
                    {
                        PagerController.getInstance()?.setPagerTranslationX(1, -viewWidth)
                        PagerController.getInstance()?.switchLayout(true)
                    }
                }
                HANDLE_SWITCH_SWAP    ->
                {
                    scroller.abortAnimation()
                    val back = msg.obj as Boolean
                    // A committed next turn updates toward direction 3 and clears pager 1's
                    // translation; a slide back only returns pager 2 to 0.
                    if (back)
                    {
                        PagerController.getInstance()?.updatePager(3, 1)
                        PagerController.getInstance()?.setPagerTranslationX(1, 0f)
                    }
                    else
                    {
                        PagerController.getInstance()?.setPagerTranslationX(2, 0f)
                    }
                }
            }
        }
    }

    init
    {
        // The width passed is 20 larger than viewWidth, matching the 20 extra pixels layoutPages
        // gives each child.
        updateSize(viewWidth + 20, viewHeight)
    }

    override fun layoutPages(readerView: ReaderView?, l: Int, t: Int, r: Int, b: Int)
    {
        val children = readerView!!.childCount
        Logger.I("测试动画", "覆盖平移--onLayout，20")
        for (i in 0 until children)
        {
            // Each child extends 20 px past the right edge r.
            readerView.getChildAt(i).layout(l, t, r + 20, b)
        }
    }

    fun cancelAnimation()
    {
        // Only an unfinished animation is cut short; the handler's end-of-turn pager updates are
        // applied here, keyed by the same state codes.
        if (!scroller.isFinished)
        {
            scroller.abortAnimation()
            if (turnState == 2.toByte())
            {
                PagerController.getInstance()?.updatePager(3, 1)
                PagerController.getInstance()?.setPagerTranslationX(1, 0f)
            }
            else if (turnState == 3.toByte())
            {
                PagerController.getInstance()?.setPagerTranslationX(1, 0f)
                PagerController.getInstance()?.updatePager(1, 1)
            }
            else if (turnState == 6.toByte())
            {
                PagerController.getInstance()?.setPagerTranslationX(2, 0f)
            }
            else if (turnState == 7.toByte())
            {
                PagerController.getInstance()?.setPagerTranslationX(1, -viewWidth)
                PagerController.getInstance()?.switchLayout(true)
            }
        }
    }

    // 更新背景位移，起始处理
    private fun updateOffset(newOffset: Float)
    {
        Log.e("测试翻页", "offset=" + newOffset + ",this=" + scrollPosition)

        if (turnState == 0.toByte()) // 初始状态
        {
            // From idle the drag sign picks the direction: positive (finger moving right) means
            // previous, otherwise next, so an offset of exactly 0 counts as next.
            if (newOffset > 0)
            {
                val direction = canTurnPage(1)
                if (direction == 0.toByte())
                {
                    prepareTurn(1)
                }

                // canTurnPage 0 gives the sliding state and 1 the end code (5 here, 4 for next);
                // chapter-boundary results defer to getTurnMode, where 0 proceeds normally, 1
                // blocks touches with 9 or 8, and anything else gives 51 or 41.
                turnState = when (direction)
                {
                    0.toByte() -> 3
                    1.toByte() -> 5
                    else ->
                    {
                        when (getTurnMode(1))
                        {
                            0    ->
                            {
                                prepareTurn(1)
                                3
                            }
                            1    -> 9
                            else -> 51
                        }
                    }
                }
            }
            else
            {
                val direction = canTurnPage(3)
                if (direction == 0.toByte())
                {
                    prepareTurn(3)
                }

                turnState = when (direction)
                {
                    0.toByte() -> 2
                    1.toByte() -> 4
                    else ->
                    {
                        when (getTurnMode(3))
                        {
                            0 -> {
                                prepareTurn(3)
                                2
                            }
                            1    -> 8
                            else -> 41
                        }
                    }
                }
            }
        }
        else if (turnState == 3.toByte()
            || turnState == 7.toByte())
        {
            // Each move compares with the previous offset: in state 3 at 200, a move to 180 gives
            // 7 (slide back on release) and 220 gives 3.
            turnState = if (newOffset < scrollPosition)
                7
            else
                3
        }
        else if (turnState == 2.toByte()
            || turnState == 6.toByte())
        {
            // For next-page drags, moving further left or staying put keeps 2 and any rightward
            // move gives 6; end, refusal and blocked codes are left unchanged.
            turnState = if (newOffset <= scrollPosition)
                2
            else
                6
        }
        // Stored in every state, so the next call compares against this value.
        scrollPosition = newOffset
    }

    fun prepareTurn(turnPager: Int)
    {
        // Direction 1 readies the previous page with pager 1 off-screen at -viewWidth to slide in;
        // direction 3 sets pager 1 at 0 while pager 2 later slides away; other values do nothing.
        when (turnPager)
        {
            1 ->
            {
                PagerController.getInstance()?.runPagerUpdate(1, true)
                PagerController.getInstance()?.switchLayout(false)
                PagerController.getInstance()?.setPagerTranslationX(1, -viewWidth)
            }
            3 ->
            {
                PagerController.getInstance()?.runPagerUpdate(3, true)
                PagerController.getInstance()?.switchLayout(true)
                PagerController.getInstance()?.setPagerTranslationX(1, 0f)
            }
        }
    }

    companion object
    {
        // Handler message codes; 3 and 1 are also sent as literals from onTouch.
        private val HANDLE_SCROLL_ANIMATE: Int = 100
        private val HANDLE_TURN_PAGER: Int = 3
        private val HANDLE_BACK_PAGER: Int = 1
        private val HANDLE_SWITCH_SWAP: Int = 4
        private val HANDLE_SCROLL_END = 5
    }
}
