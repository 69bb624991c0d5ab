/*
 * Base class for horizontal page-turn effects. It holds the view size, touch slop, a Scroller and
 * the byte turnState that subclasses update during a gesture. canTurnPage checks page and chapter
 * bounds through PagerController. turnPage maps a final turnState code to a turn, a toast, the
 * reader end screen, the menu or a PermissionChecker refusal. The companion helpers return quietly
 * when their singletons are absent.
 */
package reader15

import android.app.Activity
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.animation.AccelerateInterpolator
import android.widget.Scroller
import com.selmero.reader.global.rely.PluginRely
import com.selmero.reader.util.Logger
import com.raldario.reader.view.ReaderMenuHelper
import com.raldario.reader.view.ReaderView
import reader14.PermissionChecker
import reader16.BookCache
import reader31.PagerController

abstract class PageTurner (@JvmField val container: PageTurnManager)
{
    companion object
    {
        @JvmStatic
        fun updateSize(w: Float, h: Float)
        {
            // A zero width or height, or a missing controller or pagerViews, leaves both pagers'
            // widths unchanged.
            if (w != 0f && h != 0f)
            {
                val p = PagerController.getInstance()?.pagerViews ?: return
                p.getCurrentPager().setPageWidth(w)
                p.getOtherPager().setPageWidth(w)
            }
        }

        @JvmStatic
        fun getTurnMode(direction: Int): Int
        {
            // Falls back to 2 when no presenter is reachable; SlidePageTurner treats any value
            // other than 0 or 1 as a refused turn (states 41/51).
            return ReaderMenuHelper.getInstance()?.readerPresenter?.checkTurnStatus(direction) ?: 2
        }

        @JvmStatic
        fun sendTurn(direction: Int)
        {
            // Turns at once without animation, passing 0 where SlidePageTurner's animation-end
            // steps pass 1.
            val adapter = PagerController.getInstance() ?: return
            adapter.updatePager(direction, 0)
        }
    }

    @JvmField
    var viewWidth: Float = 0f
    @JvmField
    var viewHeight: Float = 0f
    /**
     * initScroller must run before startScrollAnim or SlidePageTurner.cancelAnimation, or reading
     * this throws UninitializedPropertyAccessException.
     */
    lateinit var scroller: Scroller
    @JvmField
    var touchSlop: Int = 0

    @JvmField
    var downX: Float = 0f
    /**
     * Horizontal offset in pixels; positive leans toward the previous page, negative toward the
     * next.
     */
    @JvmField
    var scrollPosition: Float = 0f
    @JvmField
    var turnState: Byte = 0
    @JvmField
    var timestamp: Long = 0L
    @JvmField
    var isEnabled: Boolean = true

    open fun isPageTurnable(): Boolean
    {
        return true
    }

    open fun getScrollOffset(): Float
    {
        return 0f
    }

    // 1 = previous page, 3 = next page; returns 0 when the page can be turned, 1 when there is nothing to turn to
    fun canTurnPage(direction: Int): Byte
    {
        // Besides 0 and 1, returns 3 on the first page when a previous chapter exists and 2 on the
        // last page when a next chapter exists, so callers can handle chapter crossings apart.
        val c = PagerController.getInstance() ?: return 1
        val r = c.pagerAdapter
        when (direction)
        {
            1 ->
            {
                if (!r.hasPrevChapter)
                {
                    if (r.pageIndex == 0)
                        return 1
                }
                else if (r.isFirstPage)
                    return 3
            }
            3 ->
            {
                if (!r.hasNextChapter)
                {
                    // With no next chapter, refuses when there is no current chapter, no chapter
                    // cache, or pageIndex equals T() - 1 (T() of 10 and pageIndex 9 give 1); the
                    // !! calls throw on a null readerInfo, bookId or text cache.
                    val chapter = r.currentChapter ?: return 1
                    val textCache = BookCache.getInstance()?.getTextCache(0, r.readerInfo!!.bookId!!)
                    val chapterCache = textCache!!.getChapterCache(chapter)
                    if (chapterCache == null || r.pageIndex == chapterCache.T() - 1) // 当前章节已经读完了
                        return 1
                }
                else if (r.isLastPage)
                    return 2
            }
        }
        return 0
    }

    open fun initScroller()
    {
        // The cast throws when readerView or its context is null or the context is not an
        // Activity.
        val c = ViewConfiguration.get(container.readerView?.context as Activity)
        touchSlop = c.scaledTouchSlop
        scroller = Scroller(container.readerView?.context, AccelerateInterpolator())
    }

    fun isBeyondTouchSlop(x: Float): Boolean
    {
        // Strictly greater: with a slop of 16, an offset of -20 passes and 16 does not.
        return Math.abs(x) > touchSlop
    }

    open fun onScrollEnd()
    {

    }

    open fun drawPage(canvas: Canvas)
    {

    }

    open fun layoutPages(readerView: ReaderView?, l: Int, t: Int, r: Int, b: Int)
    {
        for (i in 0 until readerView!!.childCount)
        {
            val view = readerView.getChildAt(i)
            view.layout(l, t, r, b)
        }
    }

    open fun setViewSize(w: Float, h: Float)
    {
        viewWidth = w
        viewHeight = h
        Logger.I("测量宽高", "readerView:w=" + w + ",h=" + h)
    }

    open fun resetState()
    {
        downX = 0f
        scrollPosition = 0f
        turnState = 0
    }

    open fun onTouchEnd()
    {

    }

    fun startScrollAnim(startX: Int, distance: Int, duration: Int)
    {
        // Vertical position stays 0; distance is relative, so the scroll ends at startX +
        // distance.
        scroller.startScroll(startX, 0, distance, 0, duration)
    }

    abstract fun startTurn(turnPager: Int, isClick: Boolean): Boolean

    abstract fun startAnimate(turnPager: Int)

    abstract fun onTouch(event: MotionEvent): Boolean

    open fun computeScroll()
    {
    }

    fun turnPage(action: Byte, isClick: Boolean)
    {
        // Codes: 5 and 4 are the no-previous and no-next outcomes, 51 and 41 refused chapter
        // crossings, 1 the menu zone, 2 and 3 real turns; any other code, such as 0, does nothing.
        Logger.I("测试仿真动画", "turnPager=" + action)
        if (action == 5.toByte()) // 当前第一页！
        {
            PluginRely.showToast("当前第一页！")
        }
        else if (action == 4.toByte())
        {
            ReaderMenuHelper.getInstance()?.readerPresenter?.openReaderEnd()
        }
        else if (action == 51.toByte() || action == 41.toByte())
        {
            if (PermissionChecker.getInstance() != null)
                PermissionChecker.refuseAction(null)
        }
        else if (action == 1.toByte())
        {
            ReaderMenuHelper.getInstance()?.readerPresenter?.showMenu(0)
        }
        else if (action == 2.toByte())
        {
            // State 2 goes to the next page (direction 3) and 3 to the previous (direction 1);
            // clicks animate, other callers turn at once through sendTurn.
            if (isClick)
                startAnimate(3)
            else sendTurn(3)
        }
        else if (action == 3.toByte())
        {
            if (isClick)
                startAnimate(1)
            else sendTurn(1)
        }
    }


}
