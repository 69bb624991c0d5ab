/*
 * Turns raw touch events on the reader page into text selection and into taps on marks, notes,
 * images and links. ACTION_DOWN records the press in a capped history, saves the press point in
 * startOffset, endOffset and downRawY, and posts a LongPressTask. The state byte then decides what
 * ACTION_MOVE and ACTION_UP do: a long press accepted by readerView moves to LONG_DRAGGING,
 * lifting the finger shows the selection popup and moves to BEGIN_DRAGGING, and a later move
 * either grabs a selection cursor or gives up. pageView, touchPage, startOffset and endOffset are
 * shared with PageTouchHelper, and releaseView clears the first two. handleTouch claims events
 * only while ConfigManager.instance.sign is set and the state is not UNCLICK, apart from the early
 * returns for notes and images.
 */
package reader28

import android.content.Intent
import android.graphics.Bitmap
import android.view.MotionEvent
import android.view.View

import com.selmero.reader.dao.bean.Chapter_Sign
import com.selmero.reader.dao.bean.NotePageConfig
import com.selmero.reader.global.rely.PluginRely
import com.selmero.reader.util.Logger
import com.raldario.reader.ReaderFragment
import com.raldario.reader.model.bean.Touch
import com.raldario.reader.model.bean.TouchPosition
import com.raldario.reader.view.ReaderMenuHelper
import com.raldario.reader.view.ReaderView

import org.geometerplus.fbreader.fbreader.FBReaderApp
import org.geometerplus.zlibrary.core.application.ZLApplication
import org.geometerplus.zlibrary.core.library.ZLibrary
import org.geometerplus.zlibrary.text.view.ZLTextHyperlinkRegionSoul
import org.geometerplus.zlibrary.text.view.a0
import org.geometerplus.zlibrary.text.view.h0
import org.geometerplus.zlibrary.text.view.l0
import org.geometerplus.zlibrary.text.view.q
import org.geometerplus.zlibrary.text.view.u
import org.geometerplus.zlibrary.text.view.v
import org.geometerplus.zlibrary.text.view.y

import reader11.SelectDialogView
import reader12.ReaderUtils
import reader25.ConfigManager
import reader27.TouchMonitor
import reader29.PageTouchHelper
import reader30.BitmapPool
import reader31.PagerController
import reader42.NotePreviewDialog
import reader66.ImageOption
import readertouch.TouchInterceptor

import kotlin.math.abs

/**
 * Serves both as the PageTouchHelper of a ReaderView and as a TouchInterceptor, so intercepted
 * events and the helper's own callbacks share one state machine.
 */
class ReaderTouchController : PageTouchHelper, TouchInterceptor {
    /**
     * ACTION_DOWN creates a task only while this is null, and cancelLongPress removes its
     * callbacks and nulls it, so the next idle press builds a fresh one.
     */
    var longPressTask: LongPressTask? = null
    /**
     * A copy made with MotionEvent.obtain at ACTION_DOWN. It is recycled and nulled on up, cancel
     * and onTouchStart. While it is null, ACTION_MOVE never counts a move as a swipe.
     */
    var downEvent: MotionEvent? = null


    constructor(view: ReaderView) : super(view)

    /**
     * The long click counts only when canTurn accepts the element under the press, which covers
     * starting a selection and accepting an image or link.
     */
    override fun handleLongClick(view: View): Boolean = canTurn()

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean = handleTouch(event)

    // Ends the gesture as onTouchStart does (the selection released, the state left finished), so
    // the next press may start a long press again.
    override fun reset() = onTouchStart()

    companion object {
        // Does nothing unless sign is a Chapter_Sign whose tag is a NotePageConfig. A missing
        // helper, reader info, presenter or activity returns quietly, but a null bookId throws
        // from its !!.
        fun showNoteDialog(sign: Any) {
            if (sign is Chapter_Sign && sign.tag is NotePageConfig) {
                val config = sign.tag as NotePageConfig

                val menuHelper = ReaderMenuHelper.instance ?: return
                val readerInfo = menuHelper.readerInfo ?: return

                val theInstance = ReaderMenuHelper.instance
                val bookId = readerInfo.bookId!!
                val presenter = theInstance!!.readerPresenter ?: return
                // The presenter's view must be a ReaderFragment; any other view type throws a
                // ClassCastException here.
                val context = (presenter.view as ReaderFragment).activity ?: return
                val dialog = NotePreviewDialog(context, bookId, config)
                dialog.show()
            }
        }
    }

    // 状态取值
    private object InnerState {
        // 空闲
        const val UNCLICK: Byte = 0
        // 长按后拖动选区
        const val LONG_DRAGGING: Byte = 1
        // 选区已显示，可拖动选区游标
        const val BEGIN_DRAGGING: Byte = 2
        // 移动时未命中选区游标
        const val DRAG_SELECTION_RELEASE: Byte = 3
        // 已结束
        const val LONG_DRAGGING_RELEASE: Byte = 4
        // 点击了类型为 1 的标记
        const val DOWN_DIALOG_RELEASE: Byte = 5
    }

    // 采用了辅助属性，用来记录页面的状态。
    var state: Byte = InnerState.UNCLICK

    /**
     * 按下时的 rawY，长按时使用
     */
    var downRawY = 0f


    /**
     * Resets the pager before dropping the pending long press and the saved down event. The
     * LONG_DRAGGING_RELEASE set here is turned back into UNCLICK by the next ACTION_DOWN.
     */
    override fun onTouchStart() {
        PagerController.instance?.initPager()

        cancelLongPress()
        downEvent?.recycle()
        downEvent = null
        releaseView()
        state = InnerState.LONG_DRAGGING_RELEASE
    }


    /**
     * Goes straight to UNCLICK without cancelling a posted long press or recycling downEvent,
     * unlike onTouchStart.
     */
    override fun onEnd() {
        pageView?.y = null
        pageView = null
        touchPage = null
        state = InnerState.UNCLICK
    }

    /**
     * Looks up the element at the saved press point with h0.H and returns false when there is no
     * pageView, no touchPage or no hit. For an l0 element, the ordinal of a_3 picks the case: 2
     * starts a selection and returns true, 1 and 3 fall through to updateView and true, and any
     * other value returns false. A v element returns false when its image action is doNothing. Any
     * other element returns false unless it is a ZLTextHyperlinkRegionSoul.
     */
    override fun canTurn(): Boolean {
        val pageView1 = pageView ?: return false
        val pageTouch: y? = touchPage
        // These are the raw X and the computeScrollOffset value that ACTION_DOWN stored, so the
        // lookup uses the press point, not the current finger.
        val startX: Int = startOffset
        val startY: Int = endOffset

        if (pageTouch != null) {
            Logger.I("长按", "longClickPerformed = onFingerLongPress，，x=" + startX + ",y=" + startY)
            val anchor: a0 = h0.H(pageTouch, startX, startY, pageView1.A()) ?: return false
            val soul = anchor.a
            if (soul is l0) {
                val def = pageView1.w.mMiscOptions.a_3.value.ordinal
                if (def != 1) {
                    if (def == 2) {
                        // Moves half of n.value above the press. For example, a press at y 500
                        // with n.value 40 probes y 480, and the anchor found there becomes both c
                        // and d of the selection.
                        val upY = startY - pageView1.x.b().a().n.value / 2
                        val selection = pageView1.h
                        selection.k()
                        val upAnchor = h0.H(pageTouch, startX, upY, selection.b.A())
                        if (upAnchor != null) {
                            selection.c = upAnchor.a
                            selection.d = selection.c
                        }
                        pageView1.I(pageTouch, startX, startY, Float.MAX_VALUE)?.let {
                            pageView1.V(pageTouch, it, startX, startY)
                        }

                        return true
                    }
                    if (def != 3) {
                        return false
                    }
                }
            } else if (if (soul is v) pageView1.w.mImageOptions.b_3.value == ImageOption.ImageAction.doNothing else soul !is ZLTextHyperlinkRegionSoul) {
                return false
            }
            pageView1.w.updateView()

            return true
        }

        return false
    }

    /**
     * 处理选区拖动以及对标记、图片和链接的点击
     */
    override fun handleTouch(e: MotionEvent): Boolean {
        // With sign off, every action falls through to return false and the event is left to
        // others.
        if (ConfigManager.instance.sign) {
            when (e.action) {
                MotionEvent.ACTION_DOWN -> {
                    PagerController.instance?.initPager()
                    // The history is written only when pagerInfoPrev exists; chapterId falls back
                    // to an empty id when the chapter or its id is null.
                    PagerController.instance?.pagerInfoPrev?.let { pagerInfo ->
                        val touchX = e.x
                        val touchY = e.y
                        val chapterId = pagerInfo.chapter?.id ?: ""
                        val index = pagerInfo.index

                        // 记录按下位置，最多保留 30 条，被挤出的记录下次复用
                        var touch = TouchMonitor.lastTouch
                        // Refills the Touch parked in lastTouch and clears lastTouch so the object
                        // is added once. Its position is updated only if it already has one.
                        if (touch != null) {
                            touch.x = touchX
                            touch.y = touchY
                            touch.time = System.currentTimeMillis()
                            touch.position?.let {
                                it.id = chapterId
                                it.index = index
                            }
                            TouchMonitor.lastTouch = null
                        } else {
                            touch = Touch()
                            touch.x = touchX
                            touch.y = touchY
                            touch.time = System.currentTimeMillis()
                            val position = TouchPosition()
                            position.id = chapterId
                            position.index = index
                            touch.position = position
                        }
                        val history = TouchMonitor.touches
                        // The history is capped at 30 entries: once it is full, the oldest entry
                        // is removed and kept in TouchMonitor.lastTouch, so the next ACTION_DOWN
                        // refills that object instead of allocating a new Touch.
                        TouchMonitor.lastTouch = if (history.size == 30) history.pollFirst() else null
                        history.addLast(touch)
                    }

                    // Only a finished gesture is turned back into UNCLICK here; other states are
                    // kept, and the long press below is armed only from UNCLICK.
                    if (state == InnerState.LONG_DRAGGING_RELEASE) {
                        state = InnerState.UNCLICK
                    }
                    // obtain makes a copy that stays valid after this event is reused; ACTION_MOVE
                    // measures the slop against its raw coordinates.
                    downEvent = MotionEvent.obtain(e)

                    // A press beside a shown footnote popup only closes it (resetState): like the
                    // popup of a type 1 sign, it holds the gesture until ACTION_UP releases it.
                    val footnote = ReaderMenuHelper.instance?.readerPresenter?.highlighter?.panels
                        ?.any { it is SelectDialogView && it.popupView?.isShown == true } == true
                    resetState()
                    if (footnote) state = InnerState.DOWN_DIALOG_RELEASE

                    dispatchChapterTurn(e.rawY)

                    // canTurn reads these two back as its x and y. endOffset holds the
                    // computeScrollOffset result, not the screen y.
                    startOffset = e.rawX.toInt()
                    endOffset = computeScrollOffset(e)
                    // Kept apart from endOffset because LongPressTask draws its touch circle in
                    // raw screen coordinates.
                    downRawY = e.rawY

                    // 空闲时延迟触发长按
                    if (state == InnerState.UNCLICK) {
                        if (longPressTask == null) {
                            longPressTask = LongPressTask()
                        }
                        // Fires after longPressTimeout unless a move past touchSlop, ACTION_UP,
                        // ACTION_CANCEL or onTouchStart cancels it first.
                        handler.postDelayed(longPressTask!!, longPressTimeout)
                    }
                }
                MotionEvent.ACTION_UP -> {
                    // Cancelling first means a long press whose timeout has not yet passed cannot
                    // start a selection after the finger is up.
                    cancelLongPress()
                    downEvent?.recycle()
                    downEvent = null
                    when (state) {
                        // The finger leaves after a long press or a cursor drag. Any active e of
                        // the selection is cleared and its timer task g removed, the popup is
                        // placed at the selection bounds, and the state becomes BEGIN_DRAGGING so
                        // the next move may grab a cursor.
                        InnerState.LONG_DRAGGING -> {
                            // Called only for its effect; the returned offset is not used here.
                            computeScrollOffset(e)

                            pageView?.let { view ->
                                val selection = view.h
                                if (selection.e != null) {
                                    selection.e = null
                                    val scroller = selection.g
                                    if (scroller != null) {
                                        ZLApplication.Instance().removeTimerTask(scroller)
                                        selection.g = null
                                    }
                                    view.w.updateView()
                                }
                            }

                            // 计算选区在屏幕上的上下边界，noPage 表示当前页不属于选区
                            val noPage: Any = 0
                            val bounds: IntArray?
                            val view = pageView
                            if (view != null) {
                                val pageTouch = touchPage
                                // Decides which page the selection bounds come from. If the
                                // touched page is neither currPage nor prevPage, the result is
                                // noPage and no popup is shown. If both pages are involved, target
                                // is null and the else branch merges both pages.
                                val target: Any? = if (pageTouch == currPage) {
                                    // Worked cases: touching currPage with no prevPage gives
                                    // currPage. Touching currPage while prevPage exists gives
                                    // null, so both pages are merged.
                                    if (prevPage == null) currPage else null
                                } else if (pageTouch != prevPage) {
                                    noPage
                                } else if (currPage == null) {
                                    prevPage
                                } else {
                                    null
                                }

                                bounds = if (target != noPage) {
                                    // The second argument of adjustOffset is true only when the
                                    // bounds come from currPage; prevPage values are adjusted with
                                    // false.
                                    if (target is y) {
                                        intArrayOf(
                                            PageTouchHelper.adjustOffset(view.P(target), target == currPage),
                                            PageTouchHelper.adjustOffset(view.O(target), target == currPage)
                                        )
                                    } else {
                                        val startTop = view.P(currPage)
                                        val startBottom = view.O(currPage)
                                        val endTop = view.P(prevPage)
                                        val endBottom = view.O(prevPage)
                                        val top = PageTouchHelper.adjustOffset(startTop, true)
                                        val bottom = PageTouchHelper.adjustOffset(startBottom, true)
                                        val top2 = PageTouchHelper.adjustOffset(endTop, false)
                                        val bottom2 = PageTouchHelper.adjustOffset(endBottom, false)
                                        // Zero counts as absent. The first value takes the smaller
                                        // nonzero top (300 and 120 give 120, 0 and 120 give 120,
                                        // 300 and 0 give 300). The second takes the larger nonzero
                                        // bottom (400 and 900 give 900).
                                        intArrayOf(
                                            if (top == 0 || top2 != 0 && top >= top2) top2 else top,
                                            if (bottom == 0 || bottom2 != 0 && bottom < bottom2) bottom2 else bottom
                                        )
                                    }
                                } else {
                                    null
                                }
                            } else {
                                bounds = null
                            }

                            if (bounds != null) {
                                // With no bounds the popup is skipped, but the state still becomes
                                // BEGIN_DRAGGING below.
                                showPopup(bounds[0], bounds[1], null, false)
                            }
                            PagerController.instance?.initPager()
                            state = InnerState.BEGIN_DRAGGING
                        }
                        // Lifting the finger in any of these states only ends the gesture, so this
                        // tap is never looked up as a mark, image or link.
                        InnerState.BEGIN_DRAGGING, InnerState.DRAG_SELECTION_RELEASE, InnerState.DOWN_DIALOG_RELEASE -> {
                            releaseView()
                            PagerController.instance?.initPager()
                            state = InnerState.LONG_DRAGGING_RELEASE
                        }
                        else -> {
                            // consumed is set by ACTION_MOVE once the finger passed touchSlop,
                            // so a swipe is never treated as a tap on a mark, image or link.
                            if (!consumed) {
                                val view = pageView
                                if (view != null) {
                                    val pageTouch = touchPage
                                    val x = e.rawX.toInt()
                                    // A var because a miss retries the lookup 20 higher; for
                                    // example, a tap at 520 is probed again at 500.
                                    var touchY = computeScrollOffset(e)
                                    var region: Any? = null

                                    if (pageTouch != null) {
                                        val anchor = h0.H(pageTouch, x, touchY, view.A())
                                        if (anchor == null) {
                                            // 未命中时上移后只查找笔记标记
                                            touchY -= 20
                                            val upAnchor = h0.H(pageTouch, x, touchY, view.A())
                                            if (upAnchor != null) {
                                                // The list is locked while it is scanned, and the
                                                // first region that matches wins.
                                                synchronized(view.i) {
                                                    for (region1 in view.i) {
                                                        // Only regions whose b() is 7 are accepted in this
                                                        // retry.
                                                        if (region1.b() != 7 || !region1.i(upAnchor)) {
                                                            continue
                                                        }
                                                        region = region1
                                                        break
                                                    }
                                                }
                                            }
                                        } else {
                                            Logger.e("当前元素=" + anchor.a)
                                            val soul = anchor.a
                                            // A v element yields its d, and a hyperlink soul
                                            // yields the anchor itself, which reaches
                                            // handleHyperlink as an a0. Any other element takes
                                            // the first region whose b() is not 7, so type 7
                                            // regions are found only by the shifted retry.
                                            if (soul is v) {
                                                region = soul.d
                                            } else if (soul !is ZLTextHyperlinkRegionSoul) {
                                                synchronized(view.i) {
                                                    for (region1 in view.i) {
                                                        if (region1.b() == 7 || !region1.i(anchor)) {
                                                            continue
                                                        }
                                                        region = region1
                                                        break
                                                    }
                                                }
                                            } else {
                                                region = anchor
                                            }
                                        }
                                    }

                                    val found = region
                                    if (found != null) {
                                        // A q region with b() 7 opens the note dialog and returns
                                        // at once with the state unchanged. Other q regions are
                                        // stored in pageView.p and get a popup placed by
                                        // computeBounds, which is drawn under the anchor when the
                                        // sign type is 3.
                                        if (found is q) {
                                            // 笔记
                                            if (found.b() == 7) {
                                                showNoteDialog(found.tag)
                                                return true
                                            }

                                            pageView?.p = found

                                            // Stays 0 when the region has no tag, which leads to
                                            // LONG_DRAGGING_RELEASE below.
                                            var type = 0
                                            val sign = found.tag
                                            if (sign != null) {
                                                type = sign.getType()
                                                val computeBounds = computeBounds(found)
                                                if (computeBounds != null) {
                                                    showPopup(computeBounds[0], computeBounds[1], sign, sign.getType() == 3)
                                                }
                                            }

                                            // Type 1 keeps the gesture in DOWN_DIALOG_RELEASE, so
                                            // the next ACTION_UP only releases the view.
                                            if (type == 1) {
                                                state = InnerState.DOWN_DIALOG_RELEASE
                                            } else {
                                                state = InnerState.LONG_DRAGGING_RELEASE
                                            }
                                        } else {
                                            // 图片
                                            if (found is u) {
                                                // When s is set the event is not claimed and the
                                                // state stays as it is.
                                                if (found.s) {
                                                    return false
                                                }
                                                val pool = BitmapPool.getInstance()
                                                // The bitmap is read from the pool cache by r, and a
                                                // missing entry passes null through the nullable
                                                // cast.
                                                PluginRely.setPhotoBitmap(pool.cache.get(found.r) as Bitmap?)
                                                PluginRely.jump(112, Intent())

                                                return true
                                            }
                                            // After the link is handled the gesture is finished,
                                            // and the next press resets it to UNCLICK.
                                            if (found is a0) {
                                                handleHyperlink(found)
                                                state = InnerState.LONG_DRAGGING_RELEASE
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Runs the same steps as onTouchStart, so an aborted gesture cannot leave a
                // selection or a posted long press behind.
                MotionEvent.ACTION_CANCEL -> {
                    PagerController.instance?.initPager()

                    cancelLongPress()
                    downEvent?.recycle()
                    downEvent = null
                    releaseView()
                    state = InnerState.LONG_DRAGGING_RELEASE

                }
                MotionEvent.ACTION_MOVE -> {
                    val motionDownX: Float? = downEvent?.rawX
                    val motionDownY: Float? = downEvent?.rawY
                    val currentX: Float = e.rawX
                    val currentY: Float = e.rawY
                    val slop: Int = touchSlop
                    // Reset on every move, so ACTION_UP sees only the last move. With slop 8 and a
                    // press at rawX 100, a move to 105 leaves this false, 110 sets it, and
                    // drifting back to 104 clears it again.
                    consumed = false

                    // 移动超过 touchSlop 才算滑动
                    if (motionDownX != null && motionDownY != null) {
                        if (abs(motionDownX - currentX) > slop || abs(motionDownY - currentY) > slop) {
                            consumed = true
                        }
                    }

                    if (consumed) {
                        // Any swipe cancels the long press; in UNCLICK and the released states
                        // nothing else happens.
                        cancelLongPress()

                        when (state) {
                            // Draws touch circle type 2 at the finger and passes the finger
                            // position and the selection's e to V, followed by a redraw.
                            InnerState.LONG_DRAGGING -> {
                                PagerController.instance?.run {
                                    pagerViews.drawTouchCircle(pagerInfoPrev, 2, e.rawX, e.rawY)
                                }

                                val x: Int = e.rawX.toInt()
                                val touchY = computeScrollOffset(e)
                                pageView?.let { view ->
                                    val pageTouch = touchPage
                                    val selectionEnd = view.h.e
                                    if (selectionEnd != null) {
                                        view.V(pageTouch, selectionEnd, x, touchY)
                                        view.w.updateView()
                                    }
                                }
                            }
                            InnerState.BEGIN_DRAGGING -> {
                                val view = pageView
                                if (view != null) {
                                    val pageTouch = touchPage
                                    val startX: Int = e.rawX.toInt()
                                    val startY = computeScrollOffset(e)
                                    val maxDistance = (ZLibrary.Instance().b() / 4).toFloat()
                                    val cursor = view.I(pageTouch, startX, startY, maxDistance * maxDistance)

                                    // 触摸点在选区游标附近
                                    if (cursor != null) {
                                        view.V(pageTouch, cursor, startX, startY)
                                        view.w.updateView()
                                        state = InnerState.LONG_DRAGGING

                                        val x: Int = e.rawX.toInt()
                                        val touchY = computeScrollOffset(e)
                                        pageView?.let { view2 ->
                                            val pageTouch2 = touchPage
                                            val selectionEnd = view2.h.e
                                            if (selectionEnd != null) {
                                                view2.V(pageTouch2, selectionEnd, x, touchY)
                                                view2.w.updateView()
                                            }
                                        }

                                        PagerController.instance?.run {
                                            pagerViews.drawTouchCircle(pagerInfoPrev, 1, e.rawX, e.rawY)
                                        }
                                    } else {
                                        // A miss, or no pageView, gives up the drag: later moves
                                        // do nothing and ACTION_UP releases the view.
                                        state = InnerState.DRAG_SELECTION_RELEASE
                                    }
                                } else {
                                    state = InnerState.DRAG_SELECTION_RELEASE
                                }
                            }
                            else -> {
                            }
                        }
                    }
                }
            }

            // Every action that leaves a state other than UNCLICK is claimed, including an
            // ACTION_UP that ended in LONG_DRAGGING_RELEASE; a plain tap with no hit returns
            // false.
            if (state != InnerState.UNCLICK) {
                return true
            }
        }

        return false
    }

    /**
     * Redraws only when h.k() returns true, then clears pageView and touchPage, which canTurn and
     * handleTouch then treat as no page.
     */
    fun releaseView() {
        val view = pageView
        view?.y = null

        if (view != null) {
            if (view.h.k()) {
                view.w.updateView()
            }

            view.y?.onEnd()
        }
        pageView = null
        touchPage = null
    }

    /**
     * Removing the callbacks before dropping the reference stops a posted task from running later.
     */
    fun cancelLongPress() {
        val task = longPressTask
        if (task != null) {
            handler.removeCallbacks(task)
            longPressTask = null
        }
    }

    /**
     * The same getReaderTop value, or 0 without a screenGroup, is added to both values before they
     * reach showSignDialog. A null ReaderMenuHelper.instance throws from the !!.
     */
    fun showPopup(left: Int, top: Int, tag: Chapter_Sign?, drawUnderAnchor: Boolean) {
        val menuHelper = ReaderMenuHelper.instance!!
        menuHelper.readerPresenter?.showSignDialog(
            direction,
            tag,
            left + (ReaderUtils.screenGroup?.getReaderTop() ?: 0),
            top + (ReaderUtils.screenGroup?.getReaderTop() ?: 0),
            drawUnderAnchor
        )
    }

    /**
     * Runs on handler after longPressTimeout. Only a true result from performLongClick moves to
     * LONG_DRAGGING and draws circle type 1 at the saved press point, using startOffset and
     * downRawY.
     */
    inner class LongPressTask : Runnable {
        override fun run() {
            val handled = readerView.performLongClick()

            if (handled) {
                state = InnerState.LONG_DRAGGING

                PagerController.instance?.run { pagerViews.drawTouchCircle(pagerInfoPrev, 1, startOffset.toFloat(), downRawY) }
            }
        }
    }

    /**
     * 点击链接：类型 1、2 的链接在满足条件时弹出脚注窗口，否则跳转到链接目标。
     */
    fun handleHyperlink(hyperlink: a0) {
        val pageView = pageView
        val pageCursor = touchPage

        if (pageView == null || pageCursor == null) {
            return
        }

        // The cast throws unless hyperlink.a is a ZLTextHyperlinkRegionSoul.
        val qRegion = (hyperlink.a as ZLTextHyperlinkRegionSoul).d
        when (qRegion.a.toInt()) {
            1, 2 -> {
                var showPopup = qRegion.a.toInt() == 2

                if (!showPopup) {
                    showPopup = hyperlink.c().all { it.m.r() }
                }

                if (!showPopup) {
                    showPopup = hyperlink.c().size < 2
                }

                if (showPopup) {
                    // ZLApplication.Instance() must be an FBReaderApp. If there is no footnote
                    // data or computeBounds returns null, no popup is shown and there is no jump
                    // either.
                    val footnoteData = (ZLApplication.Instance() as FBReaderApp).getFootnoteData(pageView.m.e(), qRegion.Id)
                    if (footnoteData != null) {
                        val popupFontHeight = computeBounds(hyperlink)
                        if (popupFontHeight != null) {
                            val menuHelper = ReaderMenuHelper.instance!!
                            // As in showPopup, both coordinates are shifted by the same reader
                            // top.
                            val popupX = popupFontHeight[0] + (ReaderUtils.screenGroup?.getReaderTop() ?: 0)
                            val popupY = popupFontHeight[1] + (ReaderUtils.screenGroup?.getReaderTop() ?: 0)
                            menuHelper.readerPresenter?.highlighter?.addHyperlinkPopup(
                                qRegion.Id,
                                popupX,
                                popupY,
                                footnoteData
                            )
                        }
                    }
                } else {
                    ReaderMenuHelper.instance?.onChapterSelected(qRegion.Id)
                }
            }
        }
    }

}
