/*
 * Turns pages by following a vertical drag and fling on a main-thread handler. onTouch converts
 * each MotionEvent into message 0, 1 or 2 carrying scaled raw coordinates, and scrollStep posts
 * message 3 to advance the OverScroller. The scroll position is offset plus touchY: offset holds
 * committed distance, and touchY the part from the current drag or fling. normalizeOffset moves a
 * page through PagerController whenever the position reaches pageSize in either direction.
 * Positions recorded during moves are queued and handed out one at a time by nextOffset, and
 * initialize must run before any touch because it creates upScroller and reads pageSize.
 */
package reader14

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
import reader30.PagerController
import reader36.ReaderViewHolder

class FlingTurnAnimation(manager: PageTurnManager) : PageAnimation(manager) {
    private var maxFlingVelocity: Int = 0
    private val velocityTracker: VelocityTracker = VelocityTracker.obtain()
    /**
     * Positions recorded on each accepted move, oldest first. nextOffset drains it, and the next
     * press clears it.
     */
    private val offsetQueue: MutableList<Float> =
        ArrayList()
    /**
     * Committed scroll distance. touchY is folded into it on a press and when a drag ends with a
     * fling.
     */
    private var offset: Float = 0f
    private var minFlingVelocity: Int = 0
    /**
     * Raw y of the last press. Moves measure their total travel from it, not from the previous
     * move.
     */
    private var lastPosition: Float = 0f
    private val handler: Handler
    private lateinit var upScroller: OverScroller
    /**
     * Distance after which normalizeOffset moves a page. It is 0 when initialize finds no
     * position.
     */
    private var pageSize: Int = 0
    private var stopped: Boolean = false
    /**
     * Whether the latest move is past the slop from the press point. A release without it in state
     * 2 or 3 is handled as a tap.
     */
    private var moving: Boolean = false
    /**
     * Fling velocity kept from a release in state 8 or 9, used and cleared by the next turnToEdge.
     */
    private var pendingFling: Int = 0
    /**
     * Set to 0 whenever resolveOffset leaves state 0. A nonzero value lets a drag back to offset 0
     * switch to state 4, 5, 8 or 9.
     */
    private var lastDirectionX: Int = 0
    private var lastDirectionY: Int = 0
    private var released: Boolean = false

    init {
        // Touch events and scroll steps run through this handler in posting order.
        this.handler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                onMessage(msg)
            }
        }
    }

    /**
     * Appends the current position only when record is true, and always refreshes the book view.
     */
    private fun recordOffset(record: Boolean) {
        if (record) {
            offsetQueue.add(offset + touchY)
        }
        PagerController.instance?.refreshBookView()
    }

    /**
     * Pulls the position back by one pageSize once it reaches a page in either direction. Example
     * with pageSize 1000, offset 800 and touchY 250: 1050 reaches 1000, so offset becomes -200,
     * the position becomes 50, the pager moves with target 1 and the state returns to 0. The
     * second check sees the updated offset.
     */
    private fun normalizeOffset() {
        if (offset + touchY >= pageSize.toFloat()) {
            offset -= pageSize.toFloat()
            notifyScrollState(1, false)
            turnDirection = 0
        }
        if (offset + touchY <= (-pageSize).toFloat()) {
            offset += pageSize.toFloat()
            notifyScrollState(3, false)
            turnDirection = 0
        }
    }

    /**
     * Filters a displacement through the turn state and returns the part that may be applied. In
     * state 0 a positive delta asks pageTypeOf(1), and a zero or negative one asks pageTypeOf(3).
     * A blocked page gives 4, 5, 8, 9, 41 or 51 and drops the delta to 0. States 2 and 3 pass the
     * delta on, and every other state returns 0.
     */
    private fun resolveOffset(delta: Float): Float {
        var delta = delta
        Log.e("测试长按点击",""+delta)
        if (turnDirection == 0.toByte()) {
            lastDirectionY = 0
            lastDirectionX = 0
            if (delta > 0.0f) {
                when (pageTypeOf(1)) {
                    0.toByte() -> turnDirection = 3
                    1.toByte() -> {
                        delta = 0.0f
                        turnDirection = 5
                    }
                    else -> {
                        val regionType = regionTypeOf(1)
                        if (regionType == 0) {
                            turnDirection = 3
                        } else {
                            delta = 0.0f
                            turnDirection = if (regionType == 1) {
                                9.toByte()
                            } else {
                                51.toByte()
                            }
                        }
                    }
                }
            } else {
                when (pageTypeOf(3)) {
                    0.toByte() -> turnDirection = 2
                    1.toByte() -> {
                        delta = 0.0f
                        turnDirection = 4
                    }
                    else -> {
                        val regionType = regionTypeOf(3)
                        if (regionType == 0) {
                            turnDirection = 2
                        } else {
                            delta = 0.0f
                            turnDirection = if (regionType == 1) {
                                8.toByte()
                            } else {
                                41.toByte()
                            }
                        }
                    }
                }
            }
        } else if (turnDirection == 2.toByte() || turnDirection == 3.toByte()) {
            if (lastDirectionX != 0 && (offset + delta).toInt() == 0) {
                turnDirection = if (lastDirectionX < 0) 5.toByte() else 4.toByte()
            }
            if (lastDirectionY != 0 && (offset + delta).toInt() == 0) {
                turnDirection = if (lastDirectionY < 0) 9.toByte() else 8.toByte()
            }
        } else {
            delta = 0.0f
        }
        return delta
    }

    private fun notifyScrollState(target: Int, animate: Boolean) {
        PagerController.instance?.movePager(  target, animate)
    }

    /**
     * Returns the oldest queued position, or the live position when the queue is empty. While
     * entries remain after the removal, it refreshes the book view again.
     */
    override fun nextOffset(): Float {
        if (offsetQueue.size == 0) {
            return offset + touchY
        }
        val delta = offsetQueue.removeAt(0)
        if (offsetQueue.size > 0) {
            recordOffset(false)
        }
        return delta
    }

    fun onMessage(msg: Message) {
        when (msg.what) {
            0 -> {
                // A press stops any fling, commits touchY into offset and takes rawY as the new
                // anchor. States 8 and 9 stay and set stopped, while 4, 5, 41 and 51 start over
                // from 0. Queued positions get one refresh each and are then discarded.
                upScroller.abortAnimation()
                stopped = false
                if (turnDirection == 9.toByte() || turnDirection == 8.toByte()) {
                    stopped = true
                } else if (turnDirection == 4.toByte() || turnDirection == 5.toByte() || turnDirection == 41.toByte() || turnDirection == 51.toByte()) {
                    turnDirection = 0
                }
                lastPosition = msg.arg2 / 10000.0f
                for (i in offsetQueue) {
                    recordOffset(false)
                }
                offsetQueue.clear()
                released = true
                offset += touchY
                touchY = 0f
                moving = false
                return
            }
            1 -> {
                // stopped is set on a press in state 8 or 9 and cleared on a press in any other
                // state. Moves and releases are ignored while it is set.
                if (stopped) {
                    return
                }
                val position = msg.arg2 / 10000.0f
                // Recomputed on each move from the press point, so it reflects only the latest
                // position.
                moving = exceedsTouchSlop2D(0f, lastPosition, 0f, position)
                // The delta is the total travel since the press, so touchY is replaced rather than
                // added to.
                val delta = resolveOffset(position - lastPosition)
                if (turnDirection == 2.toByte() || turnDirection == 3.toByte()) {
                    touchY = delta
                    normalizeOffset()
                    recordOffset(true)
                    return
                }
                // Blocked states keep the page at rest.
                offset = 0f
                touchY = offset
                return
            }
            2 -> {
                if (stopped) {
                    return
                }
                val position = msg.arg2 / 10000.0f
                // Velocity in pixels per second, capped at the system maximum. The tracker is
                // cleared so the next gesture starts fresh.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity.toFloat())
                val yVelocity = velocityTracker.yVelocity
                velocityTracker.clear()
                // A release within the slop falls through to the tap handling in the state 0
                // branch below.
                if (!moving && (turnDirection == 2.toByte() || turnDirection == 3.toByte())) {
                    turnDirection = 0
                }
                if (turnDirection == 2.toByte() || turnDirection == 3.toByte()) {
                    offset += touchY
                    touchY = 0f
                    if (yVelocity == 0.0f) {
                        turnDirection = 0
                        return
                    }
                    // Flings on the y axis from 0 with no bounds. Message 3 later reads currY as
                    // the new touchY.
                    upScroller.fling(
                        0,
                        0,
                        0,
                        yVelocity.toInt(),
                        0,
                        0,
                        Int.MIN_VALUE,
                        Int.MAX_VALUE
                    )
                } else if (turnDirection == 0.toByte()) {
                    // On a tap, only region 1 acts.
                    val region = regionAt(msg.arg1 / 10000.0f, position)
                    if (region == 1.toByte()) {
                        turnPager(region)
                    }
                    return
                } else if (turnDirection == 4.toByte() || turnDirection == 5.toByte() || turnDirection == 41.toByte() || turnDirection == 51.toByte()) {
                    touchY = 0f
                    turnPager(turnDirection)
                    turnDirection = 0
                    return
                } else if (turnDirection == 8.toByte() || turnDirection == 9.toByte()) {
                    // Velocities at or below the system minimum are dropped.
                    pendingFling =
                        if (Math.abs(yVelocity) > minFlingVelocity) yVelocity.toInt() else 0
                    return
                } else {
                    return
                }
            }
            3 -> {
                // Once the fling ends, nothing changes and no refresh is made.
                if (!upScroller.computeScrollOffset()) {
                    return
                }
                // currY is the distance from the fling start, applied on top of the committed
                // offset.
                val delta = resolveOffset(upScroller.currY.toFloat())
                if (turnDirection == 2.toByte() || turnDirection == 3.toByte()) {
                    touchY = delta
                    normalizeOffset()
                } else {
                    // If resolveOffset leaves any state other than 2 or 3, the fling stops, the
                    // position resets to 0 and all queued messages are removed.
                    upScroller.abortAnimation()
                    offset = 0f
                    touchY = offset
                    handler.removeCallbacksAndMessages(null)
                    return
                }
            }
            else -> return
        }
        recordOffset(false)
    }

    override fun startTurn(direction: Int, animate: Boolean): Boolean {
        turnDirection = 0
        turnToEdge(direction)
        return true
    }

    /**
     * Sets state 3 for direction 1 and state 2 for direction 3. A fling saved from a blocked
     * release takes priority: it is started and the pager is not moved. Otherwise the position is
     * reset and the pager moves to the direction with animation.
     */
    override fun turnToEdge(direction: Int) {
        if (direction == 1) {
            turnDirection = 3
        } else if (direction == 3) {
            turnDirection = 2
        }
        if (pendingFling != 0) {
            upScroller.fling(0, 0, 0, pendingFling, 0, 0, Int.MIN_VALUE, Int.MAX_VALUE)
            recordOffset(false)
            pendingFling = 0
            return
        }
        reset()
        notifyScrollState(direction, true)
    }

    override fun onTouch(event: MotionEvent): Boolean {
        // A press drops pending messages, so a new gesture is not mixed with the old moves or
        // fling steps, and it is not added to the velocity tracker. Cancel is handled like a
        // release.
        val message = when (event.action) {
            0 -> {
                handler.removeCallbacksAndMessages(null)
                handler.obtainMessage(0)
            }
            1 -> {
                velocityTracker.addMovement(event)
                handler.obtainMessage(2)
            }
            2 -> {
                velocityTracker.addMovement(event)
                handler.obtainMessage(1)
            }
            3 -> {
                velocityTracker.addMovement(event)
                handler.obtainMessage(2)
            }
            else -> return true
        }
        // Coordinates travel in the message as ints scaled by 10000
        message.arg1 = (event.rawX * 10000.0f).toInt()
        // For example, rawY 512.25 becomes 5122500 here and is divided back by 10000 in onMessage.
        message.arg2 = (event.rawY * 10000.0f).toInt()
        handler.sendMessage(message)
        return true
    }

    override fun scrollStep() {
        // Fling steps go through the handler after any queued touch messages.
        handler.sendEmptyMessage(3)
    }

    override fun initialize() {
        super.initialize()
        // The cast requires manager.context to be an Activity.
        maxFlingVelocity =
            ViewConfiguration.get(manager.context as Activity).scaledMaximumFlingVelocity
        minFlingVelocity =
            ViewConfiguration.get(manager.context as Activity).scaledMinimumFlingVelocity
        // upScroller is lateinit and is first created here, so messages 0, 2 and 3 need initialize
        // to have run.
        upScroller = OverScroller(
            manager.context,
            DecelerateInterpolator()
        )
        val pinfo = ReaderViewHolder.instance.getPosition(2)
        // A null pair leaves pageSize at 0, and a null second value throws.
        pageSize = if (pinfo != null) pinfo.second!! else 0
        offset = 0.0f
        lastPosition = 0.0f
        turnDirection = 0
    }

    /**
     * Clears the position and state, then refreshes once.
     */
    override fun finish() {
        super.finish()
        reset()
        recordOffset(false)
    }

    override fun reset() {
        offset = 0f
        touchY = 0f
        turnDirection = 0
    }
}
