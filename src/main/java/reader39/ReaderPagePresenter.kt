/*
 * Drives a chapter reader built on a swipe pager of images. openBook binds the book to the cache
 * singletons, builds the pager, adapter and listeners inside the fragment's screen view, and then
 * either requests the start chapter or loads a saved record on a background thread. Page turns,
 * chapter-list picks and label jumps all ask the layout cache for the target chapter's status.
 * Status 0 replaces readerInfo.chapter, clears the cursor and moves the pager; status 1 hands off
 * to PermissionChecker. onRespond completes the load that openBook started, and the theme methods
 * repaint the pager children that openBook created.
 */
package reader39

import android.app.Activity
import android.view.ViewConfiguration
import android.view.ViewGroup
import com.selmero.reader.data.action.BuryingPointAPI
import com.selmero.reader.data.action.JsonObject
import com.selmero.reader.global.rely.PluginRely
import com.selmero.reader.model.bean.Chapter
import com.selmero.reader.model.bean.OpenReadInfo
import com.selmero.reader.ui.dialog.BaseDialog
import com.selmero.reader.util.Logger
import com.selmero.reader.util.ReaderTimeUtils
import com.raldario.reader.ReaderFragment
import com.raldario.reader.fetcher.StartReadFetcher
import com.raldario.reader.model.bean.ChapterRespondInfo
import com.raldario.reader.view.PagerView
import reader12.ReaderUtils
import reader14.PermissionChecker
import reader16.BookCache
import reader19.ChapterLoader
import reader25.ConfigManager
import reader26.BookSignManager
import reader30.ChapterImageViewer
import reader30.PagerHostListener
import reader30.ChapterSelectListener
import reader38.StyleManager
import kotlin.concurrent.thread

/**
 * All methods share the inherited readerInfo, so the chapter, cursor and chapterId set here are
 * what later callbacks compare against.
 */
class ReaderPagePresenter(mView: ReaderFragment) : ReaderPresenter2(mView) {

    // region Navigation

    override fun turnPage(direction: Int) {
        // Only directions 3 and 1 navigate. Any other value, such as 2, skips navigation but still
        // reaches the click tracking below, labelled "nextChapter".
        when (direction) {
            3 -> {
                val current = readerInfo.chapter
                if (current != null) {
                    val nextId = current.nextId
                    // A neighbour id that is null, empty, "0" or "-1" counts as no chapter. The
                    // early return shows a toast and also skips the click tracking at the end.
                    if (nextId.isNullOrEmpty() || nextId == "0" || nextId == "-1") {
                        PluginRely.showToast("没有章节了")
                        return
                    }

                    val cl = BookCache.getInstance()?.getLayoutCache(0, readerInfo.bookId)
                    // Without a layout cache the chapter is treated as refused (status 1)
                    val status = cl?.getNextStatus(0, current) ?: 1.toByte()

                    // Statuses other than 0 and 1 fall through silently, leaving the chapter
                    // unchanged.
                    when (status.toInt()) {
                        0 -> {
                            readerInfo.chapter = BookCache.getInstance()?.getLayoutCache(0, readerInfo.bookId)
                                ?.findChapterStrict(current.nextId)
                            // The cursor is cleared so that no position from the old chapter
                            // carries into the new one.
                            readerInfo.readerCursor = null
                            ChapterImageViewer.getInstance()?.turnPage(direction)
                        }
                        1 -> {
                            if (PermissionChecker.getInstance() != null) {
                                PermissionChecker.refuseAction(null)
                            }
                        }
                    }
                }
            }
            1 -> {
                val current = readerInfo.chapter
                if (current != null) {
                    val prevId = current.preId
                    if (prevId.isNullOrEmpty() || prevId == "0" || prevId == "-1") {
                        PluginRely.showToast("没有章节了")
                        return
                    }

                    val cl = BookCache.getInstance()?.getLayoutCache(0, readerInfo.bookId)
                    // Unlike the forward branch, any nonzero status here does nothing; no
                    // permission prompt is shown for earlier chapters.
                    val status = cl?.getPreStatus(current) ?: 1.toByte()

                    if (status.toInt() == 0) {
                        readerInfo.chapter = BookCache.getInstance()?.getLayoutCache(0, readerInfo.bookId)
                            ?.findChapterStrict(current.preId)
                        readerInfo.readerCursor = null
                        ChapterImageViewer.getInstance()?.turnPage(direction)
                    }
                }
            }
        }

        // Direction 1 gives "preChapter", and every other value, including 3, gives "nextChapter".
        // The event is sent even when the move was refused.
        val element = if (direction == 1) "preChapter" else "nextChapter"
        if (element == "popupMenu") return
        BuryingPointAPI.trackClick(
            JsonObject().put("page", ReaderUtils.lastKey).put("chainId", ReaderUtils.lastValue)
                .put("element", element))
    }

    override fun onChapterSelected(index: Int, chapter: Chapter) {
        val fragment = view as ReaderFragment
        val cl = BookCache.getInstance()?.getLayoutCache(0, readerInfo.bookId) ?: return

        // The caller's index is used directly as the pager position, with no lookup in the layout
        // cache.
        when (cl.getStatus(chapter).toInt()) {
            0 -> {
                readerInfo.readerCursor = null
                readerInfo.chapter = chapter
                ChapterImageViewer.getInstance()?.pager?.currentItem = index
            }
            1 -> {
                if (PermissionChecker.getInstance() != null) {
                    PermissionChecker.refuseAction(null)
                }
            }
        }
    }

    override fun openChapterWithLabel(chapter: Chapter, chapterId: String) {
        val fragment = view as ReaderFragment
        val cl = BookCache.getInstance()?.getLayoutCache(0, readerInfo.bookId) ?: return

        // A label jump proceeds only on status 0; a refused chapter is ignored here without a
        // prompt.
        if (cl.getStatus(chapter).toInt() != 0) return

        readerInfo.readerCursor = null
        readerInfo.chapter = chapter

        // Here -1 means either the cache is gone or the chapter id is absent. In that case
        // readerInfo.chapter is already updated but the pager stays where it was.
        val pos = BookCache.getInstance()?.getLayoutCache(0, readerInfo.bookId)?.indexOfChapter(chapter.id) ?: -1
        if (pos != -1) {
            ChapterImageViewer.getInstance()?.pager?.currentItem = pos
        }
    }

    // endregion

    // region UI Management

    override fun clearPager() {
        val pc = ChapterImageViewer.getInstance() ?: return
        val count = pc.pager.childCount
        var i = 0
        while (i < count) {
            // Every child is cast to PagerView, so the pager may hold only that view type. The
            // theme bitmap takes precedence, and the plain read colour is used only when there is
            // none.
            val pager = pc.pager.getChildAt(i) as PagerView
            StyleManager.getThemeColor().bgBitmap?.let { pager.setBgBitmap(it) }
                ?: pager.setBg(StyleManager.getThemeColor().getReadBgColor())
            i++
        }
    }

    override fun resetPager() {
        val pc = ChapterImageViewer.getInstance() ?: return
        val count = pc.pager.childCount
        var i = 0
        while (i < count) {
            val pagerView = pc.pager.getChildAt(i) as PagerView
            val vh = pagerView.tag
            // Only children tagged with a PageViewHolder are re-themed; other children keep their
            // look, but the screen group background is still reset.
            if (vh is ChapterImageViewer.PageViewHolder) {
                vh.applyTheme()
            }
            i++
        }
        pc.screenGroup.setBackgroundColor(StyleManager.getThemeColor().getReadBgColor())
    }

    // endregion

    // region Callbacks

    override fun onRespond(response: ChapterRespondInfo?) {
        ReaderUtils.logElapsed("章节加载完成")

        val resultLabel = if (response!!.isSuccess) "请求成功" else "请求失败"
        Logger.I("章节",
            "${resultLabel}ChapterRespond==${response.chapter.name},id=${response.chapter.id},code=${response.code},msg=${response.msg}")

        // The first response after openBook performs the initial display, while later responses
        // are treated as background refreshes.
        if (readerInfo.firstOpen) {
            // Initial load - hide progress and show pages
            readerInfo.firstOpen = false
            (view as ReaderFragment).dismissProgress()

            val cl = BookCache.getInstance()?.getLayoutCache(0, readerInfo.bookId)
            // The permission check comes before the success check. A refused chapter opens the
            // dialog, with this presenter wired in through DialogClickHandler, and returns without
            // finishing even if the request failed.
            if (cl != null && cl.getStatus(response.chapter).toInt() == 1) {
                // Show permission dialog
                if (PermissionChecker.getInstance() != null) {
                    PermissionChecker.refuseAction(DialogClickHandler(this, 0))
                }
                return
            }

            // A failed first load closes the reader after showing the server message and code, for
            // example "msg(404)".
            if (!response.isSuccess) {
                PluginRely.showToast("${response.msg}(${response.code})")
                (view as ReaderFragment).finish()
                return
            }

            // Success - show pages
            readerInfo.chapter = response.chapter
            ChapterImageViewer.getInstance()?.loadChapters()
            showPageOrRefresh()
        } else {
            // Background refresh
            if (readerInfo.chapterId == response.chapterId) {
                (view as ReaderFragment).dismissProgress()
                if (!response.isSuccess) {
                    PluginRely.showToast("${response.msg}(${response.code})")
                }
                readerInfo.chapter = response.chapter
                // A failed refresh still assigns the response's chapter and reloads the pages
                // after the toast.
                ChapterImageViewer.getInstance()?.loadChapters()
            }
        }
    }

    override fun onError(errorMsg: String) {}

    // endregion

    // region Open Book

    override fun openBook(info: OpenReadInfo, isFromSD: Boolean) {
        ReaderUtils.lastTimeMillis = System.currentTimeMillis()

        // The reader config is loaded before the book is bound.
        ConfigManager.prepare()

        // setInfo must run before the cache calls, because they read bookId from readerInfo. The
        // non-null assertions throw if info carries no bookId.
        this.readerInfo.setInfo(info)

        // Setup book cache key
        BookCache.getInstance()?.updateKey(0, readerInfo.bookId!!)

        // Configure layout cache
        val cache = BookCache.getInstance()?.getLayoutCache(0, readerInfo.bookId)
        if (cache != null) {
            cache.setBook(
                readerInfo.bookId,
                readerInfo.isGratis,
                readerInfo.gratisChapter,
                readerInfo.bookSource)
        }

        BookCache.getInstance()?.getTextCache(0, readerInfo.bookId!!)
            ?.switchBook(0, info.bookId)

        // Build pager controller
        val pagerController = ChapterImageViewer.getInstance()
        if (pagerController != null) {
            val currentInfo = readerInfo
            val screenGroup = (view as ReaderFragment).screenView
            pagerController.readerInfo = currentInfo
            pagerController.screenGroup = screenGroup
            // Clearing the screen group first keeps a repeated openBook from stacking a second
            // pager on top of the old one.
            screenGroup.removeAllViews()

            val pager = ChapterImageViewer.SwipePager(screenGroup.context).apply {
                // The context is cast to Activity, so the screen view must be hosted directly by
                // an Activity.
                slop = ViewConfiguration.get(screenGroup.context as Activity).scaledTouchSlop
                // -1 means no position has been seen yet, so the first touch takes currentItem.
                current = -1
                downIndex = -1
                addOnPageChangeListener(PagerHostListener(this))
            }

            pagerController.pager = pager
            // Passing -1 for both dimensions is MATCH_PARENT, so the pager fills the screen group.
            pager.layoutParams = ViewGroup.LayoutParams(-1, -1)

            val adapter = ChapterImageViewer.ImageAdapter(screenGroup.context, pagerController.clickListener)
            pagerController.imgAdapter = adapter
            pagerController.pager.adapter = adapter
            screenGroup.addView(pagerController.pager)
            // The pager carries two page-change listeners: PagerHostListener, added while building
            // the pager, and this ChapterSelectListener, which shares readerInfo with the
            // controller.
            pagerController.pager.addOnPageChangeListener(ChapterSelectListener(currentInfo, pagerController))

            // Apply theme
            screenGroup.setBackgroundColor(StyleManager.getThemeColor().getReadBgColor())
        }

        // Load chapter
        if (!info.chapterId.isNullOrEmpty()) {
            // The cursor is applied from the saved paragraph and element indices before the
            // chapter request, so the response opens at that position.
            applyCursor(info.chapterId, info.paraIndex, info.elemIndex, info.showContent)
            this.readerInfo.chapterId = info.chapterId

            BookSignManager.getInstance()?.insertReadRecord(
                readerInfo.bookId!!,
                readerInfo.bookName,
                readerInfo.bookType,
                readerInfo.bookVersion,
                readerInfo.bookSource,
                readerInfo.wordCount,
                readerInfo.cove)

            ReaderUtils.logElapsed("开始请求")
            val loader = ChapterLoader.getInstance()
            if (loader != null) {
                // The neighbour request is skipped entirely when ChapterLoader has no instance,
                // and then no onRespond will arrive.
                ChapterLoader.requestNeighborChapter(loader, readerInfo, 2)
            }
        } else {
            // Without a chapter id, the start position comes from the reading record, which is
            // loaded off the main thread.
            this.readerInfo.setReaderCursor(null)
            thread { BookRecordLoader(this).invoke() }
        }

        // Start reading
        StartReadFetcher.sendStartRead(readerInfo, false)

        // Track analytics
        val bookId = readerInfo.bookId
        if (bookId != null) {
            ReaderTimeUtils.getInstance().start(
                bookId, readerInfo.bookVersion, readerInfo.bookType, readerInfo.bookSource, readerInfo.chainId)

            val pageTag = (view as ReaderFragment).pageTag
            val bookType = readerInfo.bookType
            val chainId = readerInfo.chainId
            // These stored values are read back by turnPage's click tracking, so page-turn events
            // carry this page tag and chainId only after openBook has run.
            ReaderUtils.lastKey = pageTag
            ReaderUtils.lastValue = chainId

            // The show event is sent only when the fragment has a page tag, although lastKey is
            // updated even when it is null.
            if (pageTag != null) {
                val params = JsonObject()
                params.put("page", ReaderUtils.lastKey)
                params.put("bid", bookId)
                params.put("book_type", bookType)
                params.put("chainId", chainId)
                BuryingPointAPI.trackShow(params)
            }
        }
    }

    // endregion

    companion object {
        @JvmStatic
        fun onExitDialogClick(handler: ReaderPagePresenter, dialog: BaseDialog?, button: Int): Boolean {
            // Button 1 finishes the reader without dismissing the dialog and returns false. Any
            // other button dismisses the dialog first, then finishes and returns true.
            if (button == 1) {
                (handler.view as ReaderFragment).finish()
                return false
            } else {
                dialog?.dismiss()
                (handler.view as ReaderFragment).finish()
                return true
            }
        }
    }
}
