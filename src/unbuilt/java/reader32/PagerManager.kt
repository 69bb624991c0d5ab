/*
 * Keeps two PagerViews stacked in a ReaderView and renders each page's text into a bitmap.
 * drawPage paints a PagerInfo through its chapter entry's paint context after applying that
 * chapter's highlights and bookmarks. postPage queues this work on a background HandlerThread,
 * while updatePager runs it on the calling thread. A page turn swaps the views by detaching child
 * 1 and reattaching a view at index 0, and the isSwapped and pendingFlip flags record the current
 * order. init must run before any other instance method, because the lateinit views and adapter
 * are set there.
 */
package reader32

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.widget.RelativeLayout

import com.selmero.reader.dao.bean.Chapter_Sign
import com.selmero.reader.global.rely.PluginRely
import com.selmero.reader.main.update.ViewInvalidate
import com.selmero.reader.util.Logger
import com.raldario.reader.model.bean.PagerInfo
import com.raldario.reader.view.PagerView
import com.raldario.reader.view.ReaderView

import org.geometerplus.zlibrary.text.view.b0
import org.geometerplus.zlibrary.text.view.c0
import org.geometerplus.zlibrary.text.view.t

import reader14.PageTurnManager
import reader15.BookCache
import reader24.ReaderOptions
import reader30.PagerController
import reader31.PagerAdapter2
import reader33.PagerViewHolder
import reader36.ReaderViewHolder
import reader37.StyleManager
import reader64.ChapterData
import reader81.AndroidPaintContext

class PagerManager {

    companion object {
        /**
         * Set when each draw starts so the elapsed time can be logged; drawPage is synchronized,
         * so another draw cannot reset it midway.
         */
        var drawTime: Long = 0
        /**
         * The lock is the companion object, so draws from draw_thread and from updatePager run one
         * at a time over the shared paint context and drawTime.
         */
        @Synchronized
        fun drawPage(pageInfo: PagerInfo) {
            Logger.I("绘制bitmap", "位置=${pageInfo.index},bitmap=${pageInfo.pagerContent.hashCode()},chapterId=${pageInfo.chapter?.id}")
            drawTime = System.currentTimeMillis()
            // pagerContent must not be null; if it is, !! throws before any pager_state is set.
            // The canvas wraps the bitmap, so painting writes straight into it.
            Canvas(pageInfo.pagerContent!!).apply {
                //先清空画布
                drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                // A missing cache, book or chapter entry anywhere in this chain reaches the run
                // block and marks the page state 1.
                BookCache.getInstance()
                    ?.getBook(pageInfo.chapter?.bookId)
                    ?.getChapterEntry(pageInfo.chapter)
                    ?.let {
                        try {
                            // pager_state becomes 0 only after prepareChapter returns; a missing
                            // paint context or text page, any exception, or a missing entry sets
                            // it to 1.
                            if (it.paintContext() != null && pageInfo.zlTextPage != null) {
                                (it.paintContext() as AndroidPaintContext).setCanvas(this)
                                it.setTextPage(pageInfo.zlTextPage)
                                //准备章节内容
                                prepareChapter(pageInfo, it, pageInfo.zlTextPage)
                                pageInfo.pager_state = 0
                                Logger.I(
                                    "绘制",
                                    "1绘制页面获取状态=${pageInfo.pager_state}，index=${pageInfo.index}，id=${pageInfo.chapter?.name}"
                                )
                            } else {
                                pageInfo.pager_state = 1
                                Logger.I(
                                    "绘制",
                                    "0绘制页面获取状态=${pageInfo.pager_state}，index=${pageInfo.index}，id=${pageInfo.chapter?.name},,${it.paintContext() == null},,${pageInfo.zlTextPage == null}"
                                )
                            }
                        } catch (e: Exception) {
                            pageInfo.pager_state = 1
                            Logger.I(
                                "绘制",
                                "2绘制页面获取状态=${pageInfo.pager_state}，index=${pageInfo.index}，id=${pageInfo.chapter?.name}"
                            )
                            e.printStackTrace()
                        }
                    }
                    ?: run {
                        pageInfo.pager_state = 1
                    }
            }
            Logger.I("绘制页面时间", "其他页面绘制=${System.currentTimeMillis() - drawTime}")
        }

        /**
         * 准备章节内容，包括Mark更新
         */
        private fun prepareChapter(pageInfo: PagerInfo, currentView: ChapterData, textPage: c0?) {
            // Old highlights are cleared so that marks from the entry's previous page do not carry
            // over; the signs are then added again.
            currentView.clearHighlightings()
            pageInfo.chapter?.let { chapter ->
                BookCache.getInstance()?.getBook(chapter.bookId)?.let { book ->

                    book.getSigns(-1, chapter.id)?.let {
                        applySigns(it, currentView, textPage, pageInfo)
                    }
                }
            }
            // Highlights are registered before preparePage and paintPage so that they are drawn
            // with the text.
            currentView.preparePage(textPage)
            currentView.paintPage(textPage, currentView.paintContext())
        }

        /**
         * 添加划线等相关内容
         */
        private fun applySigns(
            signs: MutableList<Chapter_Sign>, currentView: ChapterData,
            textPage: c0?, pageInfo: PagerInfo
        ) {
            for (sign in signs) {
                // Each sign's stored paragraph and index are converted into cursor positions
                // within this chapter entry before use.
                val startParagraphCursor = currentView.toParagraphIndex(sign.startParagraph)
                val startOffset =
                    currentView.toElementIndex(startParagraphCursor, sign.startIndex)
                val endParagraphCursor = currentView.toParagraphIndex(sign.endParagraph)
                val endOffset = currentView.toElementIndex(endParagraphCursor, sign.endIndex)

                // Types 1, 3 and 500 become highlights; type 1 keeps the sign's own style, while 3
                // and 500 use fixed styles 3 and 7. Type 2 is a bookmark, and any other type is
                // ignored.
                when (sign.type) {
                    1 -> currentView.addHighlighting(
                        false,
                        b0(
                            currentView,
                            t(startParagraphCursor, startOffset, 0),
                            t(endParagraphCursor, endOffset, 0)
                        )
                            .apply { o(sign); e = sign.style })
                    2 -> {
                        if (textPage != null) {
                            // Only the bookmark's start position is checked, so a bookmark
                            // starting on this page is recorded even if its end lies elsewhere.
                            if (ChapterData.isOnPage(
                                    textPage,
                                    startParagraphCursor,
                                    startOffset
                                )
                            ) {
                                pageInfo.sign_bookmark.add(sign)
                            }
                            //满足条件时生成新的bookmark
                            if (pageInfo.exitBookmark() && PageTurnManager.instance!!.turnType == ReaderOptions.features.clickModel2) {
                                currentView.createBookmark()
                            }
                        }
                    }
                    3 -> currentView.addHighlighting(
                        false,
                        b0(
                            currentView,
                            t(startParagraphCursor, startOffset, 0),
                            t(endParagraphCursor, endOffset, 0)
                        )
                            .apply { o(sign); e = 3 })
                    500 -> currentView.addHighlighting(
                        false,
                        b0(
                            currentView,
                            t(startParagraphCursor, startOffset, 0),
                            t(endParagraphCursor, endOffset, 0)
                        )
                            .apply { o(sign); e = 7 })
                }
            }
        }
    }

    /**
     * After init, currentPager is child 1 and drawn on top, and otherPager is child 0 beneath it.
     */
    lateinit var currentPager: PagerView
    lateinit var otherPager: PagerView
    lateinit var readerView: ReaderView // View的父布局
    private lateinit var adapter: PagerAdapter2
    private val layoutParams = RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT,
        RelativeLayout.LayoutParams.MATCH_PARENT
    )
    private val handler: PagerHandler
    private val pagerHolders = mutableMapOf<PagerView, PagerViewHolder>()
    /**
     * Both flags start true, matching the order left by init with currentPager on top.
     */
    private var isSwapped = true
    private var pendingFlip = true

    init {
        val thread = HandlerThread("draw_thread").apply { start() }
        handler = PagerHandler(thread.looper)
    }


    /**
     * 创建一个Pager的Holder并缓存
     *
     * @param view 要附加的View
     */
    private fun createHolder(view: ReaderView, id: Int): PagerViewHolder {
        // Holders are cached only here, keyed by their view, and createHolder is called only from
        // init.
        return adapter.onCreateViewHolder(view, id).also {
            pagerHolders[it.pagerView] = it
        }
    }


    /**
     * 根据方向返回对应的View
     */
    fun selectPager(direction: Int): PagerView {
        // Direction 2 maps to currentPager, and every other value maps to otherPager.
        return if (direction == 2) currentPager else otherPager
    }


    fun refreshCurrent() {
        // Does nothing if currentPager has no cached holder, for example after clearHolders.
        pagerHolders[currentPager]?.release()
    }

    fun switchPosition(newPosition: Boolean) {
        // Repeating the same value does nothing, so the children are never reordered twice.
        if (newPosition == isSwapped) return
        isSwapped = newPosition
        // Starting from init's order, false moves child 1 (currentPager) to index 0, leaving
        // otherPager on top. A later true moves otherPager back to index 0, which restores
        // currentPager on top.
        if (!newPosition) {
            pendingFlip = false
            Logger.I("view位置确定", "交换位置=false")
            readerView.detachViewFromParent(1)
            readerView.attachViewToParent(currentPager, 0, layoutParams)
        } else {
            pendingFlip = true
            Logger.I("view位置确定", "交换位置=true")
            readerView.detachViewFromParent(1)
            readerView.attachViewToParent(otherPager, 0, layoutParams)
        }
    }

    class PagerHandler(looper: Looper) : Handler(looper) {
        fun handlePage(pageInfo: PagerInfo) {
            drawPage(pageInfo)
        }

        override fun handleMessage(msg: Message) {
            // msg.obj must be a PagerInfo or the cast throws. Messages are handled one after
            // another on draw_thread.
            handlePage(msg.obj as PagerInfo)
        }
    }

    fun postPage(pageInfo: PagerInfo) {
        // Returns without waiting; the page is drawn later on draw_thread.
        handler.sendMessage(handler.obtainMessage(0, pageInfo))
    }

    fun updatePagerMargins(left: Float, top: Float, right: Float, bottom: Float) {
        currentPager.updateMargins(left, top, right, bottom)
        otherPager.updateMargins(left, top, right, bottom)
    }

    fun updatePager(pagerInfo: PagerInfo, isInvalidate: Boolean) {
        // Draws on the caller's thread and waits for the lock if draw_thread is already drawing.
        drawPage(pagerInfo)
        if (isInvalidate) {
            refreshPager(pagerInfo)
        }
    }

    fun layoutPager(pagerInfo: PagerInfo, state: Int, left: Int, top: Float = 0f, offset: Float = 0f) {
        if (PluginRely.isIReader()) return
        selectPager(pagerInfo.direction).layoutContent(left, top, offset)
    }

    fun clearBackground() {
        readerView.background = null
    }

    fun init(rootView: ReaderView, height: Int) {

        // The adapter must exist before createHolder uses it.
        adapter = PagerAdapter2(rootView.context)

        readerView = rootView
        //第一次生成resourcePosition为0的放正面
        currentPager = createHolder(rootView, 0).pagerView
        rootView.addView(currentPager, 0, this.layoutParams)

        //第一次生成resourcePosition为1的放背面
        otherPager = createHolder(rootView, 1).pagerView
        rootView.addView(otherPager, 0, this.layoutParams)

        // Pagers are resized only when ReaderViewHolder has a position for direction 2.
        ReaderViewHolder.instance.getPosition(2)
            ?.let { position ->
                PagerController.getInstance()?.apply { resizePagers(position,height) }
            }
    }

    /**
     * 背景
     */
    fun updateBackground() {
        // A theme bitmap is used when there is one; otherwise a plain background is set and the
        // view invalidated.
        StyleManager.instance.themeColor.backgroundBitmap()?.let {
            currentPager.setBgBitmap(it)
            otherPager.setBgBitmap(it)
        } ?: applyBackground()
    }

    fun refreshPager(pagerInfo: PagerInfo) {
        try {
            // The direction picks the view and also serves as the pager index for PagerController.
            // A missing holder makes !! throw, and the exception is only printed.
            adapter.onBindViewHolder(pagerHolders[selectPager(pagerInfo.direction)]!!, pagerInfo.direction)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun clearHolders() {
        // After this, the holder lookups find nothing until init creates new holders.
        pagerHolders.clear()
    }

    private fun applyBackground() {
        currentPager.setBg(StyleManager.instance.themeColor.background())
        otherPager.setBg(StyleManager.instance.themeColor.background())

        ViewInvalidate.invalidate(readerView)
    }


    /**
     * 变换页面
     * 翻页时直接调换两个View的位置
     */
    fun flipPage(order: Int) {
        // When pendingFlip is set, currentPager is still on top and moves beneath otherPager. When
        // switchPosition(false) has already done that, only the references need swapping.
        if (pendingFlip) {
            Logger.I("view位置确定", "交换位置=翻页")
            readerView.detachViewFromParent(1)
            readerView.attachViewToParent(currentPager, 0, layoutParams)
        }


        // Only the references swap, so the view now on top becomes currentPager, and the flags
        // reset to the state left by init.
        val swap = currentPager
        currentPager = otherPager
        otherPager = swap
        isSwapped = true
        pendingFlip = true
    }

    fun bindPagerInfos(direction: Int) {
        // 更正currentPager
        pagerHolders[currentPager]?.let { holder ->
            holder.updateContent(PagerController.getInstance()?.getPager(2))
        }
        pagerHolders[otherPager]?.let { holder ->
            holder.updateContent(PagerController.getInstance()?.getPager(direction))
        }
    }


}
