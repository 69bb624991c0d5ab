/*
 * A reader overlay shows the current search hit: a header with the keyword and chapter name, and a
 * bottom bar that can step to the previous or next match. Every view is looked up lazily from the
 * inflated layout, so createView must run before any binding. bindHeader and updateBottomBar paint
 * both bars from the shared searchInfo and StyleManager theme colors, and updateInfo repeats them
 * when the hit changes. Prev and next taps go through SearchManager, whose ResultListener
 * refreshes the buttons and unlocks further taps.
 */
package reader10

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.selmero.reader.ui.widget.IconView
import com.selmero.reader.util.StringUtil
import com.selmero.reader.util.Util
import com.selmero.reader.util.ViewUtil
import com.raldario.reader.R
import com.raldario.reader.ReaderFragment
import com.raldario.reader.model.bean.SearchItemInfo
import reader11.ResultListener
import reader15.BookCache
import reader35.SearchManager
import reader37.StyleManager
import reader4.PopupManager
import reader41.ReaderHost

class SearchPopup(
    root: FrameLayout,
    private val control: PopupManager,
    searchInfo: SearchItemInfo
) : PopupBase(root), View.OnClickListener {
    var searchInfo: SearchItemInfo = searchInfo
        private set

    /**
     * Set only in createView; each lazy view below reads it on first access, so touching any of
     * them earlier throws because the lateinit is still unset.
     */
    private lateinit var rootView: ViewGroup

    private val topBgLayout: RelativeLayout by lazy { findChild(R.id.root_top_bg) }
    private val leftIcon: IconView by lazy { findChild(R.id.bt_iv_left) }
    private val title0: TextView by lazy { findChild(R.id.tv_title0) }
    private val title1: TextView by lazy { findChild(R.id.tv_title1) }
    private val rightIcon: IconView by lazy { findChild(R.id.bt_iv_right) }

    private val bottomRoot: FrameLayout by lazy { findChild(R.id.bottom_root) }
    private val bottomBgLayout: LinearLayout by lazy { findChild(R.id.root_bottom_bg) }
    private val searchButton: LinearLayout by lazy { findChild(R.id.search_bt) }
    private val searchIcon: IconView by lazy { findChild(R.id.search_iv) }
    private val searchText: TextView by lazy { findChild(R.id.search_tv) }

    private val bottomLine1:View by lazy { findChild(R.id.bottom_line1) }
    private val prevButton: LinearLayout by lazy { findChild(R.id.prev_bt) }
    private val prevIcon: IconView by lazy { findChild(R.id.prev_iv) }
    private val prevText: TextView by lazy { findChild(R.id.prev_tv) }
    private val bottomLine2:View by lazy { findChild(R.id.bottom_line2) }
    private val nextButton: LinearLayout by lazy { findChild(R.id.next_bt) }
    private val nextIcon: IconView by lazy { findChild(R.id.next_iv) }
    private val nextText: TextView by lazy { findChild(R.id.next_tv) }

    private val tag = "SearchPopup"
    // -1 while moving to the previous result, 1 while moving to the next one, 0 when idle
    private var scrollDirection = 0

    /**
     * Gets the outcome of a showPrevious or showNext request. On success the buttons are repainted
     * for the new position. scrollDirection is cleared on either outcome, so a failed move does
     * not lock the buttons.
     */
    private val callback = object: ResultListener {
        override fun onResult(result: Boolean) {
            if (result) {
                updateNavButtons()
            }
            scrollDirection = 0
        }

        override fun onFinish() {
        }
    }

    private fun <T : View> findChild(id: Int): T {
        return rootView.findViewById<T>(id)
    }

    /**
     * A button with no match in its direction is greyed out and loses its click listener, so
     * onClick never receives taps from it.
     */
    private fun updateNavButtons() {
        val styleManager = StyleManager
        val searchManager = SearchManager
        if (searchManager.hasPrevious(searchInfo.index)) {
            prevIcon.setTextColor(styleManager.themeColor.primaryTextColor)
            prevText.setTextColor(styleManager.themeColor.secondaryTextColor)
            prevButton.setOnClickListener(this)
        } else {
            prevIcon.setTextColor(styleManager.themeColor.disabledTextColor)
            prevText.setTextColor(styleManager.themeColor.disabledTextColor)
            prevButton.setOnClickListener(null)
        }

        if (searchManager.hasNext(searchInfo.index)) {
            nextIcon.setTextColor(styleManager.themeColor.primaryTextColor)
            nextText.setTextColor(styleManager.themeColor.secondaryTextColor)
            nextButton.setOnClickListener(this)
        } else {
            nextIcon.setTextColor(styleManager.themeColor.disabledTextColor)
            nextText.setTextColor(styleManager.themeColor.disabledTextColor)
            nextButton.setOnClickListener(null)
        }
    }

    /**
     * Type 0 gets the full bar with prev and next spread to parent width. Any other type shows
     * only the search button in a bar narrowed to dp_200. The safe call skips the width change
     * while the bar has no layout params.
     */
    private fun updateBottomBar() {
        val styleManager = StyleManager
        val bg = ViewUtil.frameDrawable2(
            0.5f, 8f,
            styleManager.themeColor.strokeColor, styleManager.themeColor.fillColor
        )
        bottomBgLayout.setBackground(bg)

        if (searchInfo.type == 0) {
            searchIcon.setTextColor(styleManager.themeColor.primaryTextColor)
            searchText.setTextColor(styleManager.themeColor.secondaryTextColor)
            bottomLine1.visibility = View.VISIBLE
            bottomLine2.visibility = View.VISIBLE
            prevButton.visibility = View.VISIBLE
            nextButton.visibility = View.VISIBLE
            bottomRoot.layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
            updateNavButtons()
        } else {
            bottomLine1.visibility = View.GONE
            bottomLine2.visibility = View.GONE
            prevButton.visibility = View.GONE
            nextButton.visibility = View.GONE
            bottomRoot.layoutParams?.width =
                rootView.resources.getDimensionPixelSize(R.dimen.dp_200)
        }
        searchButton.setOnClickListener(this)
    }

    /**
     * The chapter name is filled in from BookCache only when it is empty, and it is written back
     * into searchInfo so later binds skip the lookup. If the book or chapter is not found, title1
     * shows whatever chapterName already holds.
     */
    private fun bindHeader(){
        val styleManager = StyleManager
        val bg = ViewUtil.frameDrawable2(
            0.5f, 8f,
            styleManager.themeColor.strokeColor, styleManager.themeColor.fillColor
        )
        topBgLayout.setBackground(bg)

        leftIcon.setTextColor(styleManager.themeColor.primaryTextColor)
        rightIcon.setTextColor(styleManager.themeColor.primaryTextColor)
        title0.setTextColor(styleManager.themeColor.primaryTextColor)
        title1.setTextColor(styleManager.themeColor.secondaryTextColor)


        title0.text = "本书包含“${StringUtil.userName(5, searchInfo.keyword)}”的结果"
        if (TextUtils.isEmpty(searchInfo.chapterName)) {
            val bookCache = BookCache.getInstance()
            val chapterInfo =
                bookCache?.getBook(searchInfo.bookId)?.findChapterById(searchInfo.chapterId)
            if (chapterInfo != null) {
                searchInfo.chapterName = chapterInfo.name
            }
        }
        title1.text = searchInfo.chapterName

        // Type 0 shows a more icon that opens the menu, and other types show a back arrow that
        // closes the reader; onClick makes the same split.
        val icon =
            if (searchInfo.type == 0) R.string.icon_more else R.string.icon_arrow_left
        leftIcon.setText(rootView.resources.getString(icon))
        rightIcon.setOnClickListener(this)
        leftIcon.setOnClickListener(this)
    }

    /**
     * Rebinds only when type, keyword or index differ. An info that matches on those three is
     * dropped, so a new chapterName alone never reaches the header.
     */
    fun updateInfo(info:SearchItemInfo){
        if(info.type != searchInfo.type ||
            info.keyword != searchInfo.keyword ||
            info.index != searchInfo.index) {
            searchInfo = info
            bindHeader()
            updateBottomBar()
        }
    }

    override fun createView(): ViewGroup {
        // Inflated with no parent; the popup's own layout params are supplied by
        // createLayoutParams.
        rootView = LayoutInflater.from(context).inflate(R.layout.read_search_layout, null) as ViewGroup
        val lp = (topBgLayout.parent as FrameLayout).layoutParams as FrameLayout.LayoutParams
        // Moves the header below the status bar by setting a top margin on its FrameLayout parent.
        lp.topMargin = Util.getStatusBarHeight()

        bindHeader()
        updateBottomBar()

        // Registers this popup with SearchManager, which is the same object the prev and next
        // requests are later sent to.
        SearchManager.setReaderCallback(this)
        return rootView
    }

    override fun createLayoutParams(): ViewGroup.LayoutParams {
        return ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * After the content is removed, SearchManager gets this popup's type and index for
     * updateHighlight.
     */
    override fun removeContent() {
        super.removeContent()
        SearchManager.updateHighlight(searchInfo.type, searchInfo.index)
    }

    override fun onClick(v: View?) {
        // scrollDirection acts as a lock. For example, tapping next sets it to 1, and a second tap
        // on either button returns at once until the callback resets it to 0.
        if (v == prevButton) {
            if (scrollDirection != 0) {
                return
            }
            scrollDirection = -1
            SearchManager.showPrevious(searchInfo.index, callback)
        } else if (v == nextButton) {
            if (scrollDirection != 0) {
                return
            }
            scrollDirection = 1
            SearchManager.showNext(searchInfo.index, callback)
        } else if(v == leftIcon){
            if(searchInfo.type == 0) {
                ReaderHost.getInstance()?.presenter?.showMenu(1)
            }
            else{
                // When the host, its presenter or its view is null, nothing is finished.
                val fragment = ReaderHost.getInstance()?.presenter?.view as ReaderFragment? ?:return
                fragment.finish()
            }
        } else if (v == rightIcon) {
            control.removeSearchPopups()
        } else if(v == searchButton){
            ReaderHost.getInstance()?.presenter?.showMenu(1)
        }
    }
}
