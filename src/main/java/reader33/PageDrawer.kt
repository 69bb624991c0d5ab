/*
 * Renders page bitmaps and hands them to the two PagerViews the reader shows. renderPage runs on a
 * dedicated draw_thread through DrawHandler. It clears the PagerInfo's bitmap, finds the chapter's
 * ReaderTextView in BookCache, and calls drawContent to rebuild and paint the chapter's signs,
 * cursors and page sides. It records success as pager_state 0 and failure as 1. drawPager then
 * lets PagerAdapter2 bind the PagerInfo to the current pager (direction 2) or the other pager,
 * using the holder kept in pagerCache.
 */
package reader33

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Path
import android.graphics.PorterDuff
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.widget.RelativeLayout
import com.selmero.reader.dao.UserDataManager
import com.selmero.reader.dao.bean.Chapter_Sign
import com.selmero.reader.global.rely.PluginRely
import com.selmero.reader.main.update.ViewInvalidate
import com.selmero.reader.util.Logger
import com.selmero.reader.util.Util
import com.raldario.reader.model.bean.PagerInfo
import com.raldario.reader.view.PagerView
import com.raldario.reader.view.ReaderView
import java.util.concurrent.ConcurrentSkipListMap
import org.geometerplus.zlibrary.core.options.ZLBooleanOption
import org.geometerplus.zlibrary.text.view.p
import org.geometerplus.zlibrary.text.view.q
import org.geometerplus.zlibrary.text.view.x
import org.geometerplus.zlibrary.text.view.y
import reader15.PageTurnManager
import reader16.BookCache
import reader17.ChapterSignCache
import reader25.ConfigManager
import reader30.BookmarkBitmap
import reader32.PagerAdapter2
import reader34.PagerViewHolder
import reader38.StyleManager
import reader65.ReaderTextView
import reader76.IPath
import reader77.PageSide
import reader82.PaintContextExt

/**
 * 绘制管理器。
 *
 * - [renderPage]    ：将页面内容绘制到页面的bitmap上
 * - [drawPager]     ：将页面信息绑定到对应方向的PagerView中；
 * - [drawTouchCircle]：在触摸位置绘制圆形区域；
 */
class PageDrawer {

    companion object PageRenderer {
        /**
         * Set at the start of each renderPage and read at its end to log the render time. It is
         * shared by all PageDrawer instances.
         */
        var lastDrawTime: Long = 0

        @JvmStatic
        fun renderPage(vertPage: PagerInfo) {

            val position = vertPage.index
            Logger.I("绘制bitmap", "位置=$position,bitmap=${vertPage.pagerContent?.hashCode() ?: 0},chapterId=" + vertPage.chapter?.id)
            lastDrawTime = System.currentTimeMillis()
            val bitmap = vertPage.pagerContent

            // Throws IllegalStateException when the PagerInfo has no bitmap. This happens before
            // the try block, so the exception reaches DrawHandler.handleMessage instead of
            // becoming pager_state 1.
            val canvas = Canvas(checkNotNull(bitmap))


            // 绘制文本前，将背景先清空
            canvas.drawColor(0, PorterDuff.Mode.CLEAR)

            val onBookCache = BookCache.getInstance()
            // Becomes Unit once the chapter's ReaderTextView is found. If BookCache, the book's
            // text cache or the chapter cache is missing, it stays null and the page is marked
            // failed below.
            var isDone: Unit? = null
            if (null != onBookCache) {
                val chapterTextCache = onBookCache.getTextCache(0, vertPage.chapter?.getBookId())
                if (null != chapterTextCache) {
                    val onChapterCache = chapterTextCache.getChapterCache(vertPage.chapter)
                    if (null != onChapterCache) {
                        try {
                            // Both are needed: the canvas is handed to the paint context, and
                            // setPage selects the page layout before drawContent paints through
                            // them.
                            if (onChapterCache.paintContext != null && vertPage.zlTextPage != null) {
                                // 绘制本章节的文字和保存的笔记界限等
                                onChapterCache.paintContext.canvas = canvas

                                onChapterCache.setPage(vertPage.zlTextPage)

                                //draw Content
                                drawContent(vertPage, onChapterCache, vertPage.zlTextPage)
                                // 0 makes PagerAdapter2 hide the retry button; the 1 set in the
                                // other branches makes it visible.
                                vertPage.pager_state = 0
                                Logger.I(
                                    "绘制",
                                    "1绘制页面获取状态=" + vertPage.pager_state + "，index=" + vertPage.index + "，id=" + vertPage.chapter?.name
                                )
                            } else {
                                vertPage.pager_state = 1
                                Logger.I(
                                    "绘制",
                                    "0绘制页面获取状态=" + vertPage.pager_state + "，index=" + vertPage.index + "，id=" + vertPage.chapter?.name +
                                            ",," + (onChapterCache.paintContext == null) + ",," + (vertPage.zlTextPage == null)
                                )
                            }
                        } catch (throwable: Exception) {
                            // Any exception while drawing, including one from drawContent, marks
                            // the page failed; the bitmap may then hold a partly drawn page.
                            vertPage.pager_state = 1
                            Logger.I(
                                "绘制",
                                "2绘制页面获取状态=" + vertPage.pager_state + "，index=" + vertPage.index + "，id=" + vertPage.chapter?.name
                            )
                            throwable.printStackTrace()
                        }
                        isDone = Unit
                    }
                }
            }


            if (null == isDone) vertPage.pager_state = 1

            Logger.I("绘制页面时间", "其他页面绘制=" + (System.currentTimeMillis() - lastDrawTime))
        }

        /**
         * Re-registers the chapter's stored signs as elements of the ReaderTextView. It then
         * paints onto the paint context's canvas the elements and cursors for which h(fromPage) is
         * true, and finally both page sides. The canvas must already be set on the paint context,
         * as renderPage does. When fromPage is null, type 2 signs are neither collected nor drawn
         * as an icon.
         */
        fun drawContent(
            vertPage: PagerInfo,
            onChapterCache: ReaderTextView,
            fromPage: y?
        ) {
            // Elements from the previous render are dropped, so each call registers the chapter's
            // signs afresh.
            onChapterCache.elements.clear()
            // The page's bookmarks are gathered again below, like its highlights.
            vertPage.sign_bookmark.clear()

            val chapter = vertPage.chapter
            if (null != chapter) {
                val onBookCache = BookCache.getInstance()
                if (null != onBookCache) {
                    val chapterTextCache = onBookCache.getTextCache(0, chapter.getBookId())
                    if (null != chapterTextCache) {

                        val chapterId = chapter.id
                        // All four maps are keyed by chapter id; each cast throws
                        // ClassCastException if the cache holds another map type.
                        val type1Signs: ConcurrentSkipListMap<String, List<Chapter_Sign>> = chapterTextCache.type1Signs as ConcurrentSkipListMap<String, List<Chapter_Sign>>
                        val type2Signs: ConcurrentSkipListMap<String, List<Chapter_Sign>> = chapterTextCache.type2Signs as ConcurrentSkipListMap<String, List<Chapter_Sign>>
                        val type3Signs: ConcurrentSkipListMap<String, List<Chapter_Sign>> = chapterTextCache.type3Signs as ConcurrentSkipListMap<String, List<Chapter_Sign>>
                        val type500Signs: ConcurrentSkipListMap<String, List<Chapter_Sign>> = chapterTextCache.type500Signs as ConcurrentSkipListMap<String, List<Chapter_Sign>>
                        // 合并笔记：type1中与已收集笔记范围相同的跳过，其余直接加入
                        var sons = ArrayList<Chapter_Sign>()
                        for (sign in type3Signs[chapterId] ?: emptyList<Chapter_Sign>()) {
                            sons.add(sign)
                        }
                        // Duplicates among type1 signs are dropped too, because each added type1
                        // sign joins sons and later ones are compared against it. For example, one
                        // type3 sign and two type1 signs on the same range leave only the type3
                        // sign.
                        type1Signs[chapterId]?.forEach { type1Sign ->
                            var isRepeat = false
                            for (type3Sign in sons) {
                                if (ChapterSignCache.sameRange(
                                        type3Sign,
                                        type1Sign
                                    )
                                ) {
                                    isRepeat = true
                                    break
                                }
                            }
                            if (!isRepeat) {
                                sons.add(type1Sign)
                            }
                        }
                        // Type 2 and type 500 signs are appended without a range check, so sons
                        // ends up ordered type3, type1, type2, type500.
                        type2Signs[chapterId]?.forEach { sons.add(it) }
                        type500Signs[chapterId]?.forEach { sons.add(it) }
                        //如果不显示全部笔记，只保留当前用户的笔记
                        val isShowAllSign = ConfigManager.getInstance() != null &&
                                ZLBooleanOption("Options", "read_showAllSigns", true).value
                        // The filter also runs when ConfigManager has no instance, because
                        // isShowAllSign is then false without reading the option. Signs with a
                        // null commentUserId are always removed by it.
                        if (!isShowAllSign) {
                            val filterSigns = ArrayList<Chapter_Sign>()
                            sons.forEach { sign ->
                                val userId: Long = UserDataManager.getInstance().userId
                                val commentUserId: Long? = sign.commentUserId
                                if (commentUserId != null && userId == commentUserId) {
                                    filterSigns.add(sign)
                                }
                            }
                            sons = filterSigns
                        }

                        // Each sign's start and end are mapped from model paragraph and offset to
                        // this view's indices by mapIndexFromModel and mapOffsetFromModel.
                        if (sons.size > 0) {
                            sons.forEach {
                                var startParNum =
                                    onChapterCache.mapIndexFromModel(it.startParagraph);
                                var startElmIdx: Int =
                                    onChapterCache.mapOffsetFromModel(
                                        startParNum,
                                        it.startIndex
                                    );
                                var endParNum =
                                    onChapterCache.mapIndexFromModel(it.endParagraph);
                                var endElmIdx =
                                    onChapterCache.mapOffsetFromModel(endParNum, it.endIndex);

                                // The value set as e differs per type: the sign's style for type
                                // 1, 3 for type 3 and 7 for type 500. Type 2 registers no element
                                // at all.
                                when (it.type) {
                                    1 -> {// 划线
                                        val zcCursor =
                                            p(
                                                startParNum,
                                                startElmIdx,
                                                0,
                                                0
                                            )
                                        val zcCursor2 =
                                            p(
                                                endParNum,
                                                endElmIdx,
                                                0,
                                                0
                                            )
                                        val textAddUnderLine =
                                            x(
                                                onChapterCache,
                                                zcCursor,
                                                zcCursor2
                                            )
                                        textAddUnderLine.a = it
                                        textAddUnderLine.e = it.style

                                        onChapterCache.registerElement(
                                            textAddUnderLine
                                        )
                                    }
                                    2 -> {// 书签
                                        // Only the start position is tested against fromPage, so a
                                        // bookmark belongs to the page that holds its start.
                                        if (fromPage != null) {
                                            // 书签位于本页时记入sign_bookmark
                                            val render_page =
                                                ReaderTextView.isPositionInRange(fromPage, startParNum, startElmIdx)
                                            if (render_page) {
                                                vertPage.sign_bookmark.add(it)
                                            }
                                            // 翻页方式为2时，旋转90度后绘制书签图标
                                            if (vertPage.exitBookmark()) {
                                                val mPageTurnManager =
                                                    PageTurnManager.getInstance()
                                                val last_turn_type =
                                                    mPageTurnManager!!.lastTurnType
                                                // The icon is drawn into the bitmap only for turn
                                                // type 2; PagerAdapter2 turns the PagerView's own
                                                // bookmark off for the same type.
                                                if (last_turn_type == 2) {
                                                    val bookmarkBitmap =
                                                        BookmarkBitmap.getInstance().getBookmarkBitmap()
                                                    if (bookmarkBitmap != null && !bookmarkBitmap.isRecycled) {
                                                        val matrix = Matrix()
                                                        // The rotated copy has width and height swapped and
                                                        // is drawn at the top right. x is the paint context
                                                        // width minus the rotated width, and y is
                                                        // Util.dipToPixel2(5f). For a 1080 wide context and
                                                        // a rotated width of 60, x is 1020.
                                                        matrix.setRotate(90f)
                                                        val bookmark =
                                                            Bitmap.createBitmap(
                                                                bookmarkBitmap,
                                                                0,
                                                                0,
                                                                bookmarkBitmap.width,
                                                                bookmarkBitmap.height,
                                                                matrix,
                                                                true
                                                            )
                                                        val paintContext: PaintContextExt = onChapterCache.paintContext
                                                        val bookmarkX: Int =
                                                            paintContext.getWidth() - bookmark.width
                                                        val bookmarkY: Int =
                                                            Util.dipToPixel2(5f)
                                                        val bookmarkPaint =
                                                            PagerView.bookmarkPaint
                                                        paintContext.canvas.drawBitmap(
                                                            bookmark,
                                                            bookmarkX.toFloat(),
                                                            bookmarkY.toFloat(),
                                                            bookmarkPaint
                                                        )
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    3 -> {
                                        val zcCursor =
                                            p(
                                                startParNum,
                                                startElmIdx,
                                                0,
                                                0
                                            )
                                        val zcCursor2 =
                                            p(endParNum, endElmIdx, 0, 0)
                                        val zcHiddenPrePage =
                                            x(
                                                onChapterCache,
                                                zcCursor,
                                                zcCursor2
                                            )
                                        zcHiddenPrePage.a = it
                                        zcHiddenPrePage.e = 3

                                        onChapterCache.registerElement(
                                            zcHiddenPrePage
                                        )
                                    }
                                    500 -> {
                                        val zcCursor =
                                            p(
                                                startParNum,
                                                startElmIdx,
                                                0,
                                                0
                                            )
                                        val zcCursor2 =
                                            p(endParNum, endElmIdx, 0, 0)
                                        val textAddUnderLine =
                                            x(
                                                onChapterCache,
                                                zcCursor,
                                                zcCursor2
                                            )
                                        textAddUnderLine.a = it
                                        textAddUnderLine.e = 7

                                        onChapterCache.registerElement(
                                            textAddUnderLine
                                        )
                                    }
                                    else -> {}
                                }
                            }
                        }
                    }
                }
            }

            // An interrupt of draw_thread stops the work here, after the elements are registered
            // but before anything is painted. renderPage then still sets pager_state 0.
            if (Thread.currentThread().isInterrupted) {
                return
            }
            val paintContext: PaintContextExt = onChapterCache.paintContext

            // 绘制本页可见的元素区域
            val highlights: MutableList<q> = onChapterCache.highlights
            // Rebuilt on each call from the registered elements for which h(fromPage) is true.
            highlights.clear()
            for (element in onChapterCache.elements) {
                if (element.h(fromPage)) {
                    highlights.add(element)
                }
            }
            for (element in highlights) {
                val kind: Int = element.b()
                val path: IPath = element.a()
                // b() decides the painting. Kinds 1 to 3 draw the outline with a 3 pixel stroke,
                // and 5 draws it with whatever stroke outlinePaint last had. Kinds 0 and 6 fill
                // with 128. Kind 7 fills with 255 and then sets fillPaint to opaque white (-0x1 is
                // 0xFFFFFFFF). Any other kind draws no path.
                when (kind) {
                    1, 2, 3 -> {
                        paintContext.outlinePaint.setStrokeWidth(3f)
                        paintContext.drawOutline(path)
                    }

                    5 -> paintContext.drawOutline(
                        path
                    )

                    6 -> paintContext.fillArea(
                        path,
                        128
                    )

                    7 -> {
                        paintContext.fillArea(
                            path,
                            255
                        )
                        paintContext.fillPaint.setColor(-0x1)
                    }

                    0 -> paintContext.fillArea(
                        path,
                        128
                    )
                }
                // Every kind except 4, including those that drew no path, also gets g(fromPage,
                // kind).a(paintContext, kind).
                if (kind != 4) {
                    element.g(fromPage, kind).a(paintContext, kind)
                }
            }


            // 绘制本页可见的光标
            if (Thread.currentThread().isInterrupted) {
                return
            }
            val visibleCursors: MutableList<q> =
                onChapterCache.visibleCursors
            // Holds the single cursorElement plus any entries of cursorElements, each filtered by
            // h(fromPage). They are painted with the same kind rules as the highlights.
            visibleCursors.clear()
            val cursorElement: q =
                onChapterCache.cursorElement
            if (cursorElement.h(fromPage)) {
                visibleCursors.add(cursorElement)
            }
            val cursorElements: Set<q>? =
                onChapterCache.cursorElements
            if (cursorElements != null) {
                for (element in cursorElements) {
                    if (element.h(fromPage)) {
                        visibleCursors.add(element)
                    }
                }
            }
            for (element in visibleCursors) {
                val kind: Int = element.b()
                val path: IPath = element.a()
                when (kind) {
                    1, 2, 3 -> {
                        paintContext.outlinePaint.setStrokeWidth(3f)
                        paintContext.drawOutline(path)
                    }

                    5 -> paintContext.drawOutline(
                        path
                    )

                    6 -> paintContext.fillArea(
                        path,
                        128
                    )

                    7 -> {
                        paintContext.fillArea(
                            path,
                            255
                        )
                        paintContext.fillPaint.setColor(-0x1)
                    }

                    0 -> paintContext.fillArea(
                        path,
                        128
                    )
                }
                if (kind != 4) {
                    element.g(fromPage, kind).a(paintContext, kind)
                }
            }

            // 绘制左右两侧
            onChapterCache.drawSide(paintContext, fromPage, PageSide.Left)
            onChapterCache.drawSide(paintContext, fromPage, PageSide.Right)
        }
    }

    /**
     * Assigned from outside before use. Until then, any read throws
     * UninitializedPropertyAccessException; drawPager catches it, but refreshBackground and
     * drawTouchCircle do not.
     */
    lateinit var dAdapter: PagerAdapter2
    lateinit var dReaderView: ReaderView
    lateinit var dCurrtPager: PagerView // 当前页面
    lateinit var dOtherPager: PagerView // 其他页面,当前的下一页面或上一页面
    @JvmField
    val layoutParams = RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT,
        RelativeLayout.LayoutParams.MATCH_PARENT
    )
    /**
     * Runs renderPage on draw_thread for each message carrying a PagerInfo in obj.
     */
    val drawHandler: DrawHandler

    init {
        /** 绘制线程*/
        val drawThread = HandlerThread("draw_thread")
        // The thread is started before its looper is requested; HandlerThread.getLooper waits
        // until the started thread has prepared it.
        drawThread.start()
        drawHandler = DrawHandler(drawThread.looper)
    }

    @JvmField
    val pagerCache = LinkedHashMap<PagerView, PagerViewHolder>()

    @JvmField
    var ready = true
    @JvmField
    var active = true

    /** 取出指定方向的PagerView，并将页面信息绑定到它的holder上 */
    fun drawPager(pagerInfo: PagerInfo) {
        // Direction 2 selects the current pager, any other the other pager. The direction is also
        // passed as the position, which PagerAdapter2 resolves back to a PagerInfo through
        // PagerController. So pagerInfo is read here only for its direction. A missing holder
        // throws from checkNotNull and is only printed.
        try {
            val scrlView =
                if (pagerInfo.getDirection() == 2) getCurrentPager() else getOtherPager()
            val holder = pagerCache[scrlView]
            dAdapter.onBindViewHolder(checkNotNull(holder), pagerInfo.getDirection())
        } catch (ec: Exception) {
            ec.printStackTrace()
        }
    }

    fun getCurrentPager(): PagerView = dCurrtPager
    fun getOtherPager(): PagerView = dOtherPager
    fun getReaderView(): ReaderView = dReaderView

    /** 刷新两个页面的背景 */
    fun refreshBackground() {
        // Stays null when the theme has no background bitmap; both pagers then fall back to the
        // read background color.
        var isDone: Unit? = null
        // The background style kept by the menu (StyleManager.setBackgroundStyle) is applied to
        // the current theme first, so it shows from the start and after a theme change.
        StyleManager.getThemeColor().applyBackground(org.geometerplus.zlibrary.core.options.ZLStringOption("Options", "BgStyleName", ""), null)
        // Only the color branch below calls ViewInvalidate on the reader view.
        val bitmap = StyleManager.getThemeColor().bgBitmap
        if (bitmap != null) {
            getCurrentPager().setBgBitmap(bitmap)
            getOtherPager().setBgBitmap(bitmap)
            isDone = Unit
        }
        if (null == isDone) {
            getCurrentPager().setBg(StyleManager.getThemeColor().getReadBgColor())
            getOtherPager().setBg(StyleManager.getThemeColor().getReadBgColor())
            ViewInvalidate.invalidate(getReaderView())
        }
    }

    /** 在触摸位置用Path绘制圆形区域；action为1或2时绘制，其他值时清除 */
    fun drawTouchCircle(pagerInfo: PagerInfo, action: Int, x: Float, y: Float) {
        if (!PluginRely.isIReader()) {
            // Direction 2 maps to the current pager, as in drawPager.
            val forward: Boolean = (pagerInfo.getDirection() == 2)
            val bookView: PagerView = if (forward) getCurrentPager()
                else getOtherPager()
            val shadow = bookView.circleMargin
            val curlRadius = bookView.radius
            val path: Path = bookView.curlPath
            when (action) {
                1, 2 -> {
                    bookView.dragging = true
                    path.reset()
                    bookView.touchX = x
                    // The circle is centered radius plus circleMargin above the touch. It moves
                    // the same distance below when the touch is closer than 2 * radius + margin to
                    // the top. With radius 40 and margin 10, y 200 gives circleY 150 and offset
                    // -50. y 60, which is below 90, gives circleY 110 and offset 50.
                    bookView.circleY = y - (curlRadius + shadow)
                    bookView.circleOffset = -(curlRadius + shadow).toFloat()
                    if (y < 2 * curlRadius + shadow) {
                        bookView.circleY = (y + curlRadius + shadow)
                        bookView.circleOffset = (curlRadius + shadow).toFloat()
                    }
                    path.addCircle(x, bookView.circleY, curlRadius.toFloat(), Path.Direction.CW)
                    bookView.invalidate()
                    return
                }

                else -> {
                    // Any other action clears the circle only while a drag is in progress, so
                    // repeated release events redraw nothing.
                    if (bookView.dragging) {
                        bookView.dragging = false
                        bookView.touchX = 0f
                        path.reset()
                        bookView.invalidate()
                    }
                    return
                }
            }
        }
    }

    class DrawHandler(Looper: Looper) : Handler(Looper) {
        override fun handleMessage(msg: Message) {
            // msg.obj must be a PagerInfo; anything else throws ClassCastException on draw_thread.
            val pagerInfo: PagerInfo = msg.obj as PagerInfo
            PageDrawer.renderPage(pagerInfo)
        }
    }
}
