/*
 * Vertical scroll-style page turning: a finger drag or fling moves the page content, and the page
 * changes once the travel passes a full page height. Touch events are turned into messages for a
 * main-looper handler, which keeps the drag as actualPosition plus scrollPosition and changes
 * turnState. Drags queue offsets for getScrollOffset, which hands them out one per frame. After
 * release an OverScroller fling advances one step each time onScrollEnd posts MSG_SCROLL. Crossing
 * pageSize calls the static turnPage, which rotates the pager contents and asks for a redraw.
 */
package reader15

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.ViewConfiguration
import android.view.animation.DecelerateInterpolator
import android.widget.OverScroller
import com.selmero.reader.main.update.ViewInvalidate
import com.selmero.reader.util.Logger
import com.raldario.reader.view.ReaderMenuHelper
import kotlin.math.abs
import reader12.ReaderUtils
import reader31.PagerController
import reader34.PagerViewHolder

class ScrollAnimation(container: PageTurnManager) : PageTurner(container) {

    /**
     * Upper cap, in pixels per second, passed to the velocity tracker when a gesture ends; set in
     * initScroller.
     */
    private var maxFlingVelocity = 0
    private var minFlingVelocity = 0
    /**
     * Offset carried over from earlier gestures, minus whole pages already turned; scrollPosition
     * adds the current gesture on top of it.
     */
    private var actualPosition = 0f
    /**
     * Created in initScroller, so flings and touches must not arrive before that call.
     */
    private lateinit var upScroller: OverScroller
    /**
     * Height of one page in pixels; a total offset of this size in either direction turns a page.
     */
    private var pageSize = 0
    /**
     * Set only on down, so each move measures its distance from the start of the gesture, not from
     * the previous move.
     */
    private var lastY = 0f
    private var lastX = 0f
    /**
     * Set on down when turnState is 8 or 9; move and up then return at once for the rest of that
     * gesture.
     */
    private var isForceStop = false
    /**
     * Becomes true once the finger has moved past touchSlop on either axis; an up without it is
     * handled as a tap.
     */
    private var isActived = false

    /**
     * Release velocity saved while a turn is held in state 8 or 9; startAnimate turns it into a
     * fling and then clears it.
     */
    private var pendingFling = 0

    /**
     * Clears the state first so that startAnimate can set the drag direction again from
     * pageChange.
     */
    override fun startTurn(pageChange: Int, toBottom: Boolean): Boolean {
        turnState = 0
        startAnimate(pageChange)
        return true
    }

    /**
     * pageChange 1 gives drag state 3 and pageChange 3 gives state 2, the same states
     * computeOffset picks for positive and negative offsets.
     */
    override fun startAnimate(pageChange: Int) {
        when (pageChange) {
            1 -> {
                turnState = 3
            }
            3 -> {
                turnState = 2
            }
        }

        // A fling saved from a held gesture is replayed from offset 0, and MSG_SCROLL then drives
        // it.
        if (pendingFling != 0) {
            upScroller.fling(0, 0, 0, pendingFling, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE)
            startManualFlip(false)
            pendingFling = 0
        } else {
            // Without a saved fling the page is turned at once; onTouchEnd sets turnState back to
            // 0 before that.
            onTouchEnd()
            turnPage(pageChange, true)
        }
    }

    /**
     * Gets events from move, up and cancel but not from down; it is cleared when each gesture
     * ends.
     */
    private val velocityTracker = VelocityTracker.obtain()
    /**
     * Offsets queued during a drag so that each one is drawn in its own frame.
     */
    private val pendingOffsets = ArrayList<Float>()

    /**
     * Every event is consumed, and the work is done on the main looper in order.
     */
    override fun onTouch(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Drops any moves, ups or fling steps still queued from the previous gesture.
                handler.removeCallbacksAndMessages(null)
                val msg = handler.obtainMessage(MSG_DOWN)
                // Raw coordinates are stored as ints scaled by 10000 to keep four decimals, so
                // 123.4567 becomes 1234567; the handler divides them back.
                msg.arg1 = (event.rawX * 10000).toInt()
                msg.arg2 = (event.rawY * 10000).toInt()
                handler.sendMessage(msg)
            }
            MotionEvent.ACTION_UP -> {
                velocityTracker.addMovement(event)
                val msg = handler.obtainMessage(MSG_UP)
                msg.arg1 = (event.rawX * 10000).toInt()
                msg.arg2 = (event.rawY * 10000).toInt()
                handler.sendMessage(msg)
            }
            // Cancel is treated as a finger lift.
            MotionEvent.ACTION_CANCEL -> {
                velocityTracker.addMovement(event)
                val msg = handler.obtainMessage(MSG_UP)
                msg.arg1 = (event.rawX * 10000).toInt()
                msg.arg2 = (event.rawY * 10000).toInt()
                handler.sendMessage(msg)
            }
            MotionEvent.ACTION_MOVE -> {
                velocityTracker.addMovement(event)
                val msg = handler.obtainMessage(MSG_MOVE)
                msg.arg1 = (event.rawX * 10000).toInt()
                msg.arg2 = (event.rawY * 10000).toInt()
                handler.sendMessage(msg)
            }
        }
        return true
    }

    /**
     * Each call moves the running fling forward by one step.
     */
    override fun onScrollEnd() {
        handler.sendEmptyMessage(MSG_SCROLL)
    }

    /**
     * Both velocity limits come from the view's context, which is cast to Activity.
     */
    override fun initScroller() {
        super.initScroller()
        maxFlingVelocity =
            ViewConfiguration.get(container.readerView?.context as Activity).scaledMaximumFlingVelocity
        minFlingVelocity =
            ViewConfiguration.get(container.readerView?.context as Activity).scaledMinimumFlingVelocity
        upScroller = OverScroller(container.readerView?.context, DecelerateInterpolator())

        // pageSize stays 0 when no cached entry exists.
        pageSize = ReaderUtils.getCacheByType(2)?.let { (it.second as Number).toInt() } ?: 0
        actualPosition = 0f
        lastY = 0f
        turnState = 0
    }

    /**
     * Also triggers a redraw so the page is drawn back at offset zero.
     */
    override fun resetState() {
        super.resetState()
        onTouchEnd()
        startManualFlip(false)
    }

    /**
     * Drops the whole offset and returns to idle; it does not touch pendingOffsets.
     */
    override fun onTouchEnd() {
        actualPosition = 0f
        scrollPosition = actualPosition
        turnState = 0
    }

    /**
     * With offsets in the queue, the oldest is returned. If more remain, a new invalidate is asked
     * for so the next frame reads the next one. For example, a queue of [10, 25] returns 10 and
     * then 25 on the next frame, and after that it returns the live sum again.
     */
    override fun getScrollOffset(): Float {
        if (pendingOffsets.size == 0) {
            return actualPosition + scrollPosition
        } else {
            val result = pendingOffsets.removeAt(0)
            if (pendingOffsets.size > 0)
                startManualFlip(false)
            return result
        }
    }

    /**
     * All gesture state is read and written only here on the main thread, in the order the
     * messages were posted.
     */
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            val positions = pendingOffsets
            val velocityTracker = velocityTracker
            when (msg.what) {
                MSG_DOWN -> {
                    // Stops any fling still running so that a new touch takes over the page.
                    upScroller.abortAnimation()
                    // States 8 and 9 mean a turn is blocked. The whole gesture is then ignored
                    // until a down after the state was cleared (resetState, or the held turn going on).
                    isForceStop = false
                    if (turnState == 9.toByte() || turnState == 8.toByte()) {
                        isForceStop = true
                    } else if (turnState == 4.toByte() || turnState == 5.toByte() ||
                        turnState == 41.toByte() || turnState == 51.toByte()
                    ) {
                        // Turn requests that were not used are dropped when a new touch starts.
                        turnState = 0
                    }
                    lastY = (msg.arg2).toFloat() / 10000
                    lastX = (msg.arg1).toFloat() / 10000
                    // One invalidate is sent for each offset still queued, and then the queue is
                    // emptied.
                    positions.forEach {
                        startManualFlip(false)
                    }
                    positions.clear()
                    // Moves the last gesture's offset into actualPosition so the new drag begins
                    // from where the page is now.
                    actualPosition += scrollPosition
                    scrollPosition = 0f
                    isActived = false
                }
                MSG_MOVE -> {
                    if (isForceStop) return
                    val rawY = (msg.arg2).toFloat() / 10000
                    // Positive when the finger has moved down since the down event.
                    val offset = rawY - lastY
                    // 判断手指移动距离是否超过触摸阈值
                    isActived = isActived || abs((msg.arg1).toFloat() / 10000 - lastX) > touchSlop || abs(lastY - rawY) > touchSlop
                    // On the first move after idle this also sets turnState from the sign of the
                    // offset.
                    var pos = computeOffset(offset)
                    if (turnState == 2.toByte() || turnState == 3.toByte()) {
                        scrollPosition = pos
                        // Checks the page edge before queueing, so the queued value is already
                        // reduced by any page that was turned.
                        checkPageEdge()
                        startManualFlip(true)
                    } else {
                        // In states that cannot scroll, the content stays at zero offset.
                        actualPosition = 0f
                        scrollPosition = actualPosition
                    }
                }
                MSG_UP -> {
                    if (isForceStop) return
                    val rawX = (msg.arg1).toFloat() / 10000
                    val rawY = (msg.arg2).toFloat() / 10000
                    // Velocity is in pixels per second, limited to maxFlingVelocity in either
                    // direction.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity.toFloat())
                    val velocity = velocityTracker.yVelocity
                    velocityTracker.clear()
                    // A gesture that never passed the slop leaves the drag state, so it falls
                    // through to the tap handling below.
                    if (!isActived) {
                        if (turnState == 2.toByte() || turnState == 3.toByte()) {
                            turnState = 0
                        }
                    }

                    if (turnState == 2.toByte() || turnState == 3.toByte()) {
                        actualPosition += scrollPosition
                        scrollPosition = 0f
                        if (velocity == 0f) {
                            // 阻止翻页，回滚回来
                            turnState = 0
                        } else {
                            // The fling starts from 0, so currY in MSG_SCROLL is the distance
                            // moved since release, and computeOffset treats it like a drag offset.
                            upScroller.fling(
                                0, 0, 0, velocity.toInt(),
                                0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE
                            )
                            startManualFlip(false)
                        }
                        return
                    } else if (turnState == 0.toByte()) {
                        val clickZone = container.getTouchZone(rawX, rawY)
                        if (clickZone == 1.toByte()) {
                            turnPage(clickZone, true)
                        }
                    } else if (turnState == 4.toByte() || turnState == 5.toByte()
                        || turnState == 41.toByte() || turnState == 51.toByte()
                    ) {
                        // The stored state value is passed as pageChange; values other than 1 and
                        // 3 skip the content rotation in turnPage.
                        scrollPosition = 0f
                        turnPage(turnState, true)
                        turnState = 0
                    } else if (turnState == 8.toByte() || turnState == 9.toByte()) {
                        // Slow releases, at or below minFlingVelocity, save no fling.
                        pendingFling = if (abs(velocity) > minFlingVelocity) velocity.toInt() else 0
                    }
                }
                MSG_SCROLL -> {
                    if (upScroller.computeScrollOffset()) {
                        // checkPageEdge sets the state to 0 after a turn, so computeOffset checks
                        // the new page's neighbour on the next step.
                        var pos = computeOffset(upScroller.currY.toFloat())
                        if (turnState == 2.toByte() || turnState == 3.toByte()) {
                            scrollPosition = pos
                            checkPageEdge()
                            startManualFlip(false)
                        } else {
                            // If the state is no longer a drag, for example because the next page
                            // cannot be turned, the fling stops and the offset resets.
                            upScroller.abortAnimation()
                            actualPosition = 0f
                            scrollPosition = 0f
                            handler.removeCallbacksAndMessages(null)
                        }
                    }
                }
            }
        }
    }

    /**
     * When true, the current total is queued for getScrollOffset. Either way the current pager's
     * content view is invalidated, unless no PagerController exists.
     */
    private fun startManualFlip(updateBookView: Boolean) {
        if (updateBookView)
            pendingOffsets.add(actualPosition + scrollPosition)
        val pagerViews = PagerController.getInstance()?.pagerViews ?: return
        val viewHolder =
            pagerViews.pagerCache.get(pagerViews.getCurrentPager()) as PagerViewHolder?
        viewHolder?.let {
            ViewInvalidate.invalidate(it.contentView)
        }
    }

    /**
     * 检测是否需要翻页
     *
     */
    private fun checkPageEdge() {
        // With pageSize 1000, actual 200 and scroll 850 the total is 1050. actualPosition becomes
        // -800, so the total drops to 50 and page change 1 runs.
        if (actualPosition + scrollPosition >= pageSize) {
            actualPosition -= pageSize

            // Passes false, so the draw does not set isUpdateBookView.
            ScrollAnimation.turnPage(1, false)
            turnState = 0
        }
        // Same as above for negative totals, which use page change 3.
        if (actualPosition + scrollPosition <= -pageSize) {
            actualPosition += pageSize

            ScrollAnimation.turnPage(3, false)
            turnState = 0
        }
    }


    /**
     * 计算偏移量
     *
     * @param offset
     */
    private fun computeOffset(offset: Float): Float {
        // The first call after idle picks the direction: a positive offset tries page change 1 and
        // a zero or negative offset tries 3. canTurnPage returning 1 gives state 5 or 4. Any other
        // nonzero result asks getTurnMode, where mode 1 gives 9 or 8 and other nonzero modes give
        // 51 or 41. In all of these the offset is zeroed. A result of 0, or mode 0, keeps drag
        // state 3 or 2.
        var offsetNew = offset
        Log.e("测试长按点击", "" + offset)
        // 如果没有触发
        if (turnState == 0.toByte()) {
            if (offset > 0) {
                // 向下滑动，查看前一页
                var state = 3
                val left = canTurnPage(1)
                if (left == 1.toByte()) {
                    state = 5
                    offsetNew = 0f
                } else if (left != 0.toByte()) {
                    val mode = PageTurner.getTurnMode(1)
                    if (mode != 0) {
                        state = if (mode == 1) 9 else 51
                        offsetNew = 0f
                    }
                }
                turnState = state.toByte()
            } else {
                // 向上滑动，查看下一页
                var state = 2
                val right = canTurnPage(3)
                if (right == 1.toByte()) {
                    state = 4
                    offsetNew = 0f
                } else if (right != 0.toByte()) {
                    val mode = PageTurner.getTurnMode(3)
                    if (mode != 0) {
                        state = if (mode == 1) 8 else 41
                        offsetNew = 0f
                    }
                }
                turnState = state.toByte()
            }
        } else if (turnState != 2.toByte() && turnState != 3.toByte()) {
            // Blocked or pending states keep the content still.
            offsetNew = 0f
        }

        return offsetNew
    }

    companion object {
        /**
         * What codes for the handler messages sent from onTouch and onScrollEnd.
         */
        private const val MSG_DOWN = 0
        private const val MSG_MOVE = 1
        private const val MSG_UP = 2
        private const val MSG_SCROLL = 3

        /**
         * Static so that checkPageEdge can turn pages without a touch. It does nothing when no
         * PagerController exists.
         */
        @JvmStatic
        fun turnPage(pageChange: Int, updateBookView: Boolean) {
            var pagerController = PagerController.getInstance()
            pagerController?.apply {

                pagerAdapter.navigatePage(pageChange)

                // The three content slots in pagerInfoPrev rotate forward: prev gets the old
                // current, current gets the old next, and the old prev is reused as next.
                if (pageChange == 3) {
                    val prev = pagerInfoPrev.prevPagerContent
                    // 把display改为当前的page
                    pagerInfoPrev.prevPagerContent = pagerInfoPrev.pagerContent
                    pagerInfoPrev.pagerContent = pagerInfoPrev.nextPagerContent
                    // 把下个页面赋值为剩下的page
                    pagerInfoPrev.nextPagerContent = prev

                    // The new prev and next contents are also set into pagerInfoCurrent and
                    // pagerInfoNext before the copy calls.
                    pagerInfoCurrent.pagerContent = pagerInfoPrev.prevPagerContent
                    pagerInfoNext.pagerContent = pagerInfoPrev.nextPagerContent

                    pagerInfoPrev.copy(pagerInfoCurrent)
                    pagerInfoNext.copy(pagerInfoPrev)
                } else if (pageChange == 1) {
                    val next = pagerInfoPrev.nextPagerContent
                    // 把display改为当前的page
                    pagerInfoPrev.nextPagerContent = pagerInfoPrev.pagerContent
                    pagerInfoPrev.pagerContent = pagerInfoPrev.prevPagerContent
                    // 把上个页面赋值为剩下的page
                    pagerInfoPrev.prevPagerContent = next

                    pagerInfoCurrent.pagerContent = pagerInfoPrev.prevPagerContent
                    pagerInfoNext.pagerContent = pagerInfoPrev.nextPagerContent

                    pagerInfoPrev.copy(pagerInfoNext)
                    pagerInfoCurrent.copy(pagerInfoPrev)
                }

                // Values other than 1 and 3 still prepare the page, send it to be drawn and notify
                // the menu.
                val info = getPagerInfo(pageChange)
                pagerAdapter.preparePage(pageChange, info, pagerViews.getCurrentPager())

                Logger.I(
                    "绘制bitmap",
                    "发消息：位置=${info.index},bitmap=${info.pagerContent.hashCode()},chapterId=${info.chapter?.id}"
                )
                // What 0 carries the prepared page info to the pager's draw handler.
                pagerViews.drawHandler.apply {
                    sendMessage(obtainMessage(0, info))
                }

                // Set before drawPager so the draw sees the caller's choice.
                pagerInfoPrev.isUpdateBookView = updateBookView
                pagerViews.drawPager(pagerInfoPrev)
                // Tells the menu helper whether the change was 3.
                ReaderMenuHelper.getInstance()
                    ?.onPageFlipped(pageChange == 3)
            }
        }
    }
}
