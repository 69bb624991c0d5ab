/*
 * Shows a full-screen search overlay over the reader, with a top bar holding the searched keyword
 * and the chapter of the current result, and a bottom bar that opens the search menu. For type 0
 * items the bottom bar also has previous/next result buttons. The panel registers itself in
 * SearchCache while visible and reads SearchCache.results, noMoreData and paramsJson to drive
 * navigation. A click guard (clickState) blocks further prev/next taps until toggleCallback
 * reports the jump finished. On removal it clears chapter text caches and, for type 1, resets
 * SearchCache's paging state.
 */
package reader11

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.selmero.reader.global.rely.PluginRely
import com.selmero.reader.model.bean.TextPosition
import com.selmero.reader.ui.widget.IconView
import com.selmero.reader.util.StringUtil
import com.selmero.reader.util.Util
import com.selmero.reader.util.ViewUtil
import com.raldario.reader.R
import com.raldario.reader.ReaderFragment
import com.raldario.reader.model.bean.SearchItemInfo
import com.raldario.reader.model.bean.WaitReaderCursor
import com.raldario.reader.view.ReaderMenuHelper
import reader12.ToggleCallback
import reader14.PermissionChecker
import reader16.BookCache
import reader36.SearchCache
import reader38.StyleManager
import reader5.AnnotationManager

/**
 * searchItem is the result currently shown; closeCallback is used only by the right icon.
 */
class SearchPanel internal constructor(parent: FrameLayout?, val closeCallback: AnnotationManager, var searchItem: SearchItemInfo) : PopupPanel(parent), View.OnClickListener {
    /**
     * Assigned in createView; every lazy view below resolves against it, so none may be touched
     * before createView runs.
     */
    lateinit var rootView: ViewGroup
    private val rootTopBg by lazy { rootView.findViewById<RelativeLayout>(R.id.root_top_bg)!! }
    private val leftIcon by lazy { rootView.findViewById<IconView>(R.id.bt_iv_left)!! }
    private val mTvTitle0 by lazy { rootView.findViewById<TextView>(R.id.tv_title0)!! }
    private val mTvTitle1 by lazy { rootView.findViewById<TextView>(R.id.tv_title1)!! }
    private val rightIcon by lazy { rootView.findViewById<IconView>(R.id.bt_iv_right)!! }
    private val bottomRoot by lazy { rootView.findViewById<FrameLayout>(R.id.bottom_root)!! }
    private val bottomBg by lazy { rootView.findViewById<LinearLayout>(R.id.root_bottom_bg)!! }
    private val searchBt by lazy { rootView.findViewById<LinearLayout>(R.id.search_bt)!! }
    private val searchIv by lazy { rootView.findViewById<IconView>(R.id.search_iv)!! }
    private val searchTv by lazy { rootView.findViewById<TextView>(R.id.search_tv)!! }
    private val bottomLine1 by lazy { rootView.findViewById<View>(R.id.bottom_line1)!! }
    private val prevBt by lazy { rootView.findViewById<LinearLayout>(R.id.prev_bt)!! }
    private val prevIv by lazy { rootView.findViewById<IconView>(R.id.prev_iv)!! }
    private val prevTv by lazy { rootView.findViewById<TextView>(R.id.prev_tv)!! }
    private val bottomLine2 by lazy { rootView.findViewById<View>(R.id.bottom_line2)!! }
    private val nextBt by lazy { rootView.findViewById<LinearLayout>(R.id.next_bt)!! }
    private val nextIv by lazy { rootView.findViewById<IconView>(R.id.next_iv)!! }
    private val nextTv by lazy { rootView.findViewById<TextView>(R.id.next_tv)!! }

    override fun createView(): ViewGroup {
        // After inflating, the top bar's parent gets a top margin equal to the status bar height,
        // so the bar sits below it.
        rootView = LayoutInflater.from(this.context).inflate(R.layout.read_search_layout, null) as ViewGroup
        (rootTopBg!!.parent as FrameLayout).layoutParams.also { (it as FrameLayout.LayoutParams).topMargin = Util.getStatusBarHeight() }
        // Titles and buttons read searchItem and theme colors, so both must run after rootView is
        // inflated.
        updateTitles()
        updateButtons()
        // Register for chapter events from SearchCache; removeFromParent clears this again.
        SearchCache._searchPanel = this
        return rootView
    }

    override fun createLayoutParams(): ViewGroup.LayoutParams? {
        return ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun removeFromParent() {
        super.removeFromParent()
        // Unregisters before clearing caches, so chapter events stop reaching a detached panel.
        SearchCache._searchPanel = null

        //唯一搜索结果,或者当前点击的是最后一个结果,则不清理
        val type = searchItem.type
        val index = searchItem.index
        // The index must be a valid, non-last slot; e.g. with 3 results, index 1 clears the
        // chapter of result 1, while index 2 clears nothing.
        if (type == 0 && index >= 0 && index < SearchCache.results.size - 1) {
            val readerInfo = ReaderMenuHelper.instance?.readerInfo
            if (readerInfo != null) {
                BookCache.instance?.getLayoutCache(0, readerInfo.bookId)?.let {
                    val chapter = it.findChapter(((SearchCache.results[index]) as SearchItemInfo).chapterId)
                    chapter?.let { c ->
                        BookCache.instance?.getTextCache(0, c.bookId)?.let {
                            it.getChapterCache(c)?.clearCache(true)
                        }
                    }
                }
            }
        }

        // For type 1 every chapter in the text cache is cleared.
        if (type == 1) {
            val readerMenuHelper = ReaderMenuHelper.instance
            readerMenuHelper?.readerInfo?.apply {
                BookCache.instance?.getTextCache(0, bookId)?.also { textCache ->
                    val chapterId = this.chapterId
                    if (chapterId != null) {
                        var clearCurrent = false
                        // Iterates a toList snapshot of chapterIds, so changes to the set during
                        // clearCache do not affect the loop; the reader's current chapter is
                        // deferred.
                        textCache.chapterIds.toList().forEach {
                            if (it != chapterId) {
                                textCache.findCache(it)?.clearCache(false)
                            } else {
                                clearCurrent = true
                            }
                        }
                        // The current chapter is cleared last and with true, unlike the others,
                        // which get false.
                        if (clearCurrent) {
                            textCache.findCache(chapterId)?.clearCache(true)
                        }
                    }
                }
            }

            // Drops the pending load listener and restarts paging at page 1 with no results, so
            // the next search starts fresh.
            SearchCache.loadCallback = null
            SearchCache.currentPage = 1
            SearchCache.results.clear()
        }
    }


    /** Rebinds the panel only when type, keyword or index differs. */
    fun updateInfo(info: SearchItemInfo) {
        // Reusing the same item keeps the views untouched; any differing field replaces searchItem
        // and redraws titles and buttons.
        if (info.type != searchItem.type || info.keyword != searchItem.keyword || info.index != searchItem.index) {
            searchItem = info
            updateTitles()
            updateButtons()
        }
    }

    private fun updateNavigation() {
        // Prev is tappable only past index 0; removing the listener at index 0 means onClick never
        // reads results[-1].
        if (searchItem.index > 0) {
            prevIv.setTextColor(StyleManager.getThemeColor().getMenuOneText())
            prevTv.setTextColor(StyleManager.getThemeColor().getMenuTwoText())
            prevBt.setOnClickListener(this)
        } else {
            prevIv.setTextColor(StyleManager.getThemeColor().getMenuThreeText())
            prevTv.setTextColor(StyleManager.getThemeColor().getMenuThreeText())
            prevBt.setOnClickListener(null)
        }

        //没有更多数据且下一个索引 > 最大索引
        if (SearchCache.noMoreData && searchItem.index + 1 > SearchCache.results.size - 1) {
            // Next is disabled only when no more data is flagged and the index is the last slot;
            // e.g. 5 results, index 4: 5 > 4, disabled; index 3: 4 > 4 fails, enabled. While
            // noMoreData is false, next stays enabled even at the last index.
            nextIv.setTextColor(StyleManager.getThemeColor().getMenuThreeText())
            nextTv.setTextColor(StyleManager.getThemeColor().getMenuThreeText())
            nextBt.setOnClickListener(null)
        } else {
            nextIv.setTextColor(StyleManager.getThemeColor().getMenuOneText())
            nextTv.setTextColor(StyleManager.getThemeColor().getMenuTwoText())
            nextBt.setOnClickListener(this)
        }
    }

    private fun updateButtons() {
        // Bottom bar gets the same framed background as the top bar.
        bottomBg!!.background = ViewUtil.frameDrawable2(0.5f, 8f, StyleManager.getThemeColor().getMenuLine(), StyleManager.getThemeColor().getMenuBg())

        // Only type 0 shows the prev/next buttons and their divider lines; navigation state is
        // computed just for that case.
        if (searchItem.type == 0) {
            searchIv.setTextColor(StyleManager.getThemeColor().getMenuOneText())
            searchTv.setTextColor(StyleManager.getThemeColor().getMenuTwoText())

            bottomLine1.visibility = View.VISIBLE
            bottomLine2.visibility = View.VISIBLE
            prevBt.visibility = View.VISIBLE
            nextBt.visibility = View.VISIBLE

            bottomRoot.layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
            updateNavigation()
        } else {
            bottomLine1.visibility = View.GONE
            bottomLine2.visibility = View.GONE
            prevBt.visibility = View.GONE
            nextBt.visibility = View.GONE

            // Without prev/next the bar shrinks from full width to the dp_200 dimension.
            bottomRoot.layoutParams?.width = rootView.resources.getDimensionPixelSize(R.dimen.dp_200)
        }

        searchBt.setOnClickListener(this)
    }

    private fun updateTitles() {
        //设置背景色
        rootTopBg!!.background = ViewUtil.frameDrawable2(0.5f, 8f, StyleManager.getThemeColor().getMenuLine(), StyleManager.getThemeColor().getMenuBg())
        // Theme colors are re-read on each call, so a theme change shows on the next rebind.
        leftIcon.setTextColor(StyleManager.getThemeColor().getMenuOneText())
        rightIcon.setTextColor(StyleManager.getThemeColor().getMenuOneText())
        mTvTitle0.setTextColor(StyleManager.getThemeColor().getMenuOneText())
        mTvTitle1.setTextColor(StyleManager.getThemeColor().getMenuTwoText())

        // Title embeds the keyword after passing it through StringUtil.userName with 5.
        mTvTitle0.text = "本书包含“" + StringUtil.userName(5, searchItem.keyword) + "”的结果"

        //补全章节名
        if (TextUtils.isEmpty(searchItem.chapterName)) {
            // An empty chapterName is looked up in the layout cache by chapterId and written back
            // into searchItem; if the chapter is missing the title stays empty.
            BookCache.instance?.getLayoutCache(0, searchItem.bookId)?.let {
                val chapter = it.findChapter(searchItem.chapterId)
                if (chapter != null)
                    searchItem.chapterName = chapter.name
            }
        }

        mTvTitle1.text = searchItem.chapterName
        // Type 0 shows the more icon (opens the menu); other types show a back arrow (finishes the
        // reader).
        leftIcon.text = rootView.resources.getString(if (searchItem.type == 0) R.string.icon_more else R.string.icon_arrow_left)
        rightIcon.setOnClickListener(this)
        leftIcon.setOnClickListener(this)
    }

    /**
     * 0 means idle, -1 a previous jump in progress, 1 a next request in progress; any non-zero
     * value makes prev/next taps no-ops until reset to 0.
     */
    private var clickState = 0
    override fun onClick(v: View?) {
        if (v === prevBt) {
            if (clickState == 0) {
                clickState = -1
                //查看上一条搜索结果
                val index = searchItem.index
                // While a progress dialog is up the tap is dropped and the guard released at once.
                if (ReaderMenuHelper.instance?.isProgressDialogShowing == true) {
                    clickState = 0
                    return
                }
                var item = SearchCache.results[index - 1] as SearchItemInfo
                // A result in state 1 is not opened; PermissionChecker.refuseAction runs instead,
                // if a checker instance exists.
                if (item.state == 1) {
                    if (PermissionChecker.getInstance() != null) {
                        PermissionChecker.refuseAction(null)
                    }
                    clickState = 0
                    return
                } else {//跳转到上一条结果所在的章节
                    // If the presenter, the layout cache or the chapter is missing, no chapter
                    // opens and the guard is reset in the fallback branches, or further taps would
                    // stay blocked.
                    ReaderMenuHelper.instance?.readerPresenter?.let {
                        BookCache.instance?.getLayoutCache(0, it.readerInfo.bookId)?.findChapter(item.chapterId)?.also { ch ->
                            val cursor = WaitReaderCursor()
                            cursor.chapterId = ch.id
                            // The keyword comes from the active search parameters, not from the
                            // item, and is used both to locate the text position and to stamp the
                            // item.
                            val j = SearchCache.paramsJson
                            cursor.textPosition = TextPosition.toTextPosition(item.content, j["keyword"] as String?)
                            cursor.highlighting = true
                            // The item carries its new index (one less) and rides on the cursor as
                            // ext, so the opened chapter can hand it back for updateInfo.
                            item.keyword = j["keyword"] as String?
                            item.index = index - 1
                            cursor.ext = item
                            cursor.listener = toggleCallback
                            // clickState stays -1 here; toggleCallback releases it when the jump
                            // completes.
                            it.openChapter(ch, cursor)
                        } ?: run {
                            PluginRely.showToast("数据异常，目录中找不到章节")
                            clickState = 0
                        }
                    } ?: run {
                        clickState = 0
                    }
                }
            }
        } else if (v === nextBt) {
            if (clickState == 0) {
                clickState = 1
                // SearchCache resolves the result after the current index and answers through
                // toggleCallback, which resets the guard.
                SearchCache.requestResultAt(searchItem.index, toggleCallback)
            }
        } else if (v === leftIcon) {
            // Type 0 opens reader menu 1; other types close the whole reader fragment.
            if (searchItem.type == 0) {
                ReaderMenuHelper.instance?.readerPresenter?.apply {
                    this.showMenu(1)
                }
            } else {
                ReaderMenuHelper.instance?.readerPresenter?.apply {
                    (this.view as ReaderFragment?)?.finish()
                }
            }
        } else if (v === rightIcon) {
            closeCallback.close()
        } else if (v === searchBt) {
            // The search button opens the same menu as the type 0 left icon.
            ReaderMenuHelper.instance?.readerPresenter?.apply {
                this.showMenu(1)
            }
        }
    }

    /**
     * Shared by prev and next jumps as the completion signal.
     */
    private val toggleCallback: ToggleCallback = object : ToggleCallback {
        override fun onResult(isClick: Boolean) {
            // Navigation buttons are refreshed only when isClick is true.
            if (isClick) {
                updateNavigation()
            }
            // The guard is released on every result, so a failed jump does not lock the buttons.
            clickState = 0
        }
    }
}
