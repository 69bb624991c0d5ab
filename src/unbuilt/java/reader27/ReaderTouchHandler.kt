/*
 * Turns touch events on a ReaderView into long-press text selection, sign menus, footnote popups,
 * note pages and image viewing, using a small byte state machine. A down event stores a copy of
 * the event and posts LongPressTask. If the view accepts the long click, state becomes 1: moves
 * then drag the selection through pageView and the PagerManager indicator, and the up event ends
 * the drag and shows the sign menu. A tap without movement looks up the region under the finger
 * and acts on its type. The state field, downEvent and the posted task are shared across calls,
 * and reset, cancel and a dismissing tap all return state to 4.
 */
package reader27

import android.content.Intent
import android.view.MotionEvent
import android.view.View
import com.selmero.reader.dao.bean.Chapter_Sign
import com.selmero.reader.dao.bean.NotePageConfig
import com.selmero.reader.global.rely.PluginRely
import com.raldario.reader.view.ReaderView
import org.geometerplus.fbreader.fbreader.FBReaderApp
import org.geometerplus.zlibrary.core.application.ZLApplication
import org.geometerplus.zlibrary.text.view.ZLTextHyperlinkRegionSoul
import org.geometerplus.zlibrary.text.view.f0
import org.geometerplus.zlibrary.text.view.u
import org.geometerplus.zlibrary.text.view.y
import reader24.AppConfig
import reader26.ReadingTracker
import reader28.BaseTouchHandler
import reader29.BitmapCache
import reader30.PagerManager
import reader41.ReaderController

class ReaderTouchHandler(view: ReaderView) : BaseTouchHandler(view) {
    /**
     * Copy made with MotionEvent.obtain; it is recycled and nulled on up, cancel and reset, so
     * move compares against it only while a gesture is live.
     */
    private var downEvent: MotionEvent? = null
    /**
     * Raw Y of the down event, which LongPressTask pairs with topOffset (the raw X) to place the
     * indicator.
     */
    private var downY: Float = 0f

    // Gesture phase; 0 means no gesture is being tracked
    private var state: Byte = 0

    /**
     * Ends any gesture: the pending long press is removed, the stored event recycled and the
     * selection cleared; state 4 rather than 0 lets the next down rearm it.
     */
    override fun reset() {
        PagerManager.getInstance()?.hideIndicator()
        cancelLongPress()
        downEvent?.recycle()
        downEvent = null
        clearSelection()
        state = 4
    }

    /**
     * Removes the posted task before dropping the reference, so a delayed run cannot fire after
     * the finger has moved or lifted.
     */
    private fun cancelLongPress() {
        longPressTask?.let { handler.removeCallbacks(it) }
        longPressTask = null
    }

    /**
     * Clears M, calls a0 on the page view and drops the base class view and temp page; it always
     * returns true.
     */
    fun clearSelection(): Boolean {
        pageView?.M = null
        pageView?.a0()
        setView(null)
        setTempPage(null)
        return true
    }

    /**
     * Only type -1 acts; it clears the same references as clearSelection but skips a0 and sets
     * state 0 instead of 4.
     */
    override fun onScrollChanged(type: Int) {
        if (type == -1) {
            pageView?.M = null
            setView(null)
            setTempPage(null)
            state = 0
        }
    }

    /**
     * Created lazily in postLongPress and reused for later gestures.
     */
    private var longPressTask: LongPressTask? = null
    /**
     * Returns false without touching state when the sign setting is off; otherwise the result is
     * state != 0, so an event counts as handled while any selection or menu phase is active.
     */
    override fun handleTouchEvent(event: MotionEvent): Boolean {
        if (!AppConfig.getSettings().sign) {
            return false
        }
        when (event.action) {
            // Down: the touch is recorded with the chapter id (an empty id when the chapter is
            // null) and the page index.
            0 -> {
                PagerManager.getInstance()?.hideIndicator()
                PagerManager.getInstance()?.currentPagerInfo()?.let {
                    ReadingTracker.recordTouch(
                        event.x,
                        event.y,
                        it.chapter?.id ?: "",
                        it.index
                    )
                }
                // A finished gesture (4) rearms to 0, while states 1, 2, 3 and 5 survive the down,
                // so postLongPress skips posting and move can pick up a shown selection in state
                // 2.
                if (state.toInt() == 4) {
                    state = 0
                }
                downEvent = MotionEvent.obtain(event)
                cancelMove()
                handleScroll(event.rawY)
                // topOffset keeps the raw X and bottomOffset the Y from computeDeltaY;
                // onInterceptTouch starts the selection from these two.
                topOffset = event.rawX.toInt()
                bottomOffset = computeDeltaY(event)
                downY = event.rawY
                postLongPress()
            }

            2 -> {
                // Move: isMoved, set by updateMovedState from the down and current positions,
                // gates every step below.
                updateMovedState(downEvent?.rawX, downEvent?.rawY, event.rawX, event.rawY)
                if (isMoved) {
                    // Any movement cancels the pending long press, so a drag before the timeout
                    // never starts a selection.
                    cancelLongPress()
                    if (state.toInt() == 1) {
                        PagerManager.getInstance()?.moveIndicator(event.rawX, event.rawY)
                        updateDrag(event.rawX.toInt(), computeDeltaY(event))
                    } else if (state.toInt() == 2) {
                        // From state 2 the shown selection is taken up again at the touch point;
                        // success moves to drag state 1, failure to 3, which the next up treats as
                        // a dismiss.
                        if (pageView?.startSelectionDrag(tempPage, event.rawX.toInt(), computeDeltaY(event)) == true) {
                            state = 1
                            updateDrag(event.rawX.toInt(), computeDeltaY(event))
                            PagerManager.getInstance()?.showIndicator(event.rawX, event.rawY)
                        } else {
                            state = 3
                        }
                    }
                }
            }

            1 -> {
                cancelLongPress()
                downEvent?.recycle()
                downEvent = null
                // Up after a drag: endSelectionDrag at the lift point, then the sign menu at
                // pageBounds; state 2 keeps the selection for a later move or tap.
                if (state.toInt() == 1) {
                    dispatchTap(event.rawX.toInt(), computeDeltaY(event))
                    applySelection()
                    PagerManager.getInstance()?.hideIndicator()
                    state = 2
                } else if (state.toInt() == 2 || state.toInt() == 3 || state.toInt() == 5) {
                    clearSelection()
                    PagerManager.getInstance()?.hideIndicator()
                    state = 4
                } else if (!isMoved) {
                    val view = pageView
                    if (view != null) {
                        val region = view.p0(tempPage, event.rawX.toInt(), computeDeltaY(event))
                        if (region != null) {
                            when (region) {
                                is u -> {
                                    // Type 7 marks a note page entry
                                    if (region.c() == 7) {
                                        handleNoteTag(region.tag)
                                        return true
                                    }
                                    // handleSignTap returns the sign type: type 1 sets 5, so the
                                    // next up dismisses its menu; any other type, or a tag that is
                                    // not a Chapter_Sign, sets 4.
                                    pageView?.g1(region)
                                    state =
                                        if (handleSignTap(region) == 1) 5 else 4
                                }

                                is y -> {
                                    // When s is set the tap is not consumed; otherwise the cached
                                    // bitmap for r goes to PluginRely before jump 112.
                                    if (region.s) return false
                                    val imageInfo = region
                                    PluginRely.setPhotoBitmap(BitmapCache.getInstance().getBitmap(imageInfo.r))
                                    PluginRely.jump(112, Intent())
                                    return true
                                }

                                is f0 -> {
                                    state =
                                        if (handleHyperlink(region)) 5 else 4
                                }
                            }
                        }
                    }
                }
            }

            // Cancel undoes the gesture the same way reset does, also hiding the indicator.
            3 -> {
                PagerManager.getInstance()?.hideIndicator()
                cancelLongPress()
                downEvent?.recycle()
                downEvent = null
                clearSelection()
                state = 4
            }
        }
        return state.toInt() != 0
    }

    inner class LongPressTask : Runnable {
        override fun run() {
            // Runs after longPressTimeout unless a move, up or cancel removed it; state 1 is set
            // only when performLongClick reports it was handled.
            if (readerView.performLongClick()) {
                state = 1
                PagerManager.getInstance()?.showIndicator(topOffset.toFloat(), downY)
            }
        }
    }

    private fun postLongPress() {
        // Posts only from state 0, so a down while a selection is shown (state 2) starts no second
        // long press.
        if (state.toInt() != 0) return
        if (longPressTask == null) {
            longPressTask = LongPressTask()
        }
        handler.postDelayed(longPressTask as Runnable, longPressTimeout.toLong())
    }

    private fun applySelection() {
        // No menu when pageBounds is null; otherwise its first two values become the menu position
        // after applyOffset.
        val arr = pageBounds ?: return
        applySign(null, arr[0], arr[1], false)
    }

    private fun handleSignTap(region: u): Int {
        val item = region.tag
        // Returns 0 for a null or non-Chapter_Sign tag. Type 3 opens the menu in copy mode, and
        // the type is returned even when getHighlightBounds gives null and no menu shows.
        if (item == null || item !is Chapter_Sign) return 0
        val type: Int = item.type
        val arr = getHighlightBounds(region)
        if (null != arr) {
            applySign(item, arr[0], arr[1], item.type == 3)
        }
        return type
    }

    private fun handleNoteTag(obj: Any?) {
        // Does nothing unless obj is a Chapter_Sign whose tag is a NotePageConfig and current
        // reader info exists; bookId is forced non-null.
        val sign = obj as? Chapter_Sign ?: return
        val tag = sign.tag as? NotePageConfig ?: return
        ReaderController.getInstance()?.currentReaderInfo()?.let {
            ReaderController.getInstance()!!.openNotePage(it.bookId!!, tag)
        }
    }


    private fun handleHyperlink(region: f0): Boolean {
        if (null == pageView || null == tempPage) {
            return false
        }
        // The link kind is read from the soul's element: kind 3 is ignored, 1 and 2 can open a
        // footnote, and other kinds fall through to false.
        val element = (region.f() as ZLTextHyperlinkRegionSoul).d
        if (element.a.toInt() == 3) {
            return false
        }

        if (element.a.toInt() == 1 || element.a.toInt() == 2) {
            val isExternal = element.a.toInt() == 2
            // Footnote popup unless the link is internal, not simple and spans several parts
            if (!isExternal && !region.k() && region.m().size >= 2) {
                // Such links are opened by id through the controller instead of a popup.
                val item = ReaderController.getInstance()
                item?.openLink(element.Id)
                return false
            }
            val thisView = pageView!!
            // Footnote data comes from FBReaderApp for z0().c() and the link id; null data or null
            // bounds shows nothing.
            val footnoteData = (ZLApplication.Instance() as FBReaderApp).getFootnoteData(
                thisView.z0().c(),
                element.Id
            ) ?: return false
            val hotspotBounds = getHighlightBounds(region) ?: return false
            ReaderController.getInstance()!!.showFootnote(
                element.Id,
                applyOffset(hotspotBounds[0]),
                applyOffset(hotspotBounds[1]),
                footnoteData
            )
        }
        return false
    }


    override fun onInterceptTouch(view: View): Boolean {
        // Starts a selection at the down coordinates stored in topOffset and bottomOffset; false
        // when pageView is null.
        return pageView?.startSelection(tempPage, topOffset, bottomOffset) ?: false
    }


    private fun dispatchTap(x: Int, y: Int): Boolean {
        return pageView?.endSelectionDrag(x, y) ?: false
    }

    private fun updateDrag(x: Int, y: Int) {
        pageView?.dragSelection(tempPage, x, y)
    }

    /**
     * Both coordinates pass through applyOffset before the controller shows the menu for the base
     * class direction; the controller instance is forced non-null.
     */
    private fun applySign(sign: Chapter_Sign?, x: Int, y: Int, copyMode: Boolean) {
        val controller = ReaderController.getInstance()!!
        controller.showSignMenu(direction, sign, applyOffset(x), applyOffset(y), copyMode)
    }
}
