/*
 * Builds the reader's search panel, which shows one of three states: history or a hint, a loading,
 * empty or error message, or the list of hits. Requests and results go through SearchCache. search
 * writes the keyword and book id into its params and asks for page 1, and pages come back to the
 * callback that bindEdit installs as SearchCache.resultView. bindEdit must run before any result
 * can show, and it also replays cached results. Attaching registers that callback again; detaching
 * unregisters it and clears the list, and may drop the cached results.
 */
package com.raldario.reader.view

import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selmero.reader.global.rely.PluginRely
import com.selmero.reader.model.bean.TextPosition
import com.selmero.reader.ui.widget.EmptyViewGroup
import com.selmero.reader.ui.widget.IconView
import com.selmero.reader.ui.widget.SuperRecycleView
import com.selmero.reader.ui.widget.TabStreamLayout
import com.selmero.reader.util.Util
import com.selmero.reader.util.ViewUtil
import com.raldario.reader.R
import com.raldario.reader.model.bean.SearchItemInfo
import reader10.MenuClickHandler
import reader11.SearchCallback
import reader36.SearchCache
import reader38.StyleManager
import reader42.LazyPageView
import reader42.PageLoadMoreListener
import reader42.SearchItemClickListener
import reader42.SearchTabCallback
import reader42.SearchViewFinder

class SearchViewGroup(context: Context, var dialog: DialogInterface?) : LazyPageView(context) {

    /**
     * Each lookup is lazy, so it runs on first use in init, after the layout has been inflated; an
     * eager lookup in declaration order would run before the inflate.
     */
    private val recycleView: SuperRecycleView by lazy { SearchViewFinder(this, 0).invoke() as SuperRecycleView }
    private val defaultEmptyView: EmptyViewGroup by lazy { SearchViewFinder(this, 2).invoke() as EmptyViewGroup }
    private val historyTitle: TextView by lazy { SearchViewFinder(this, 5).invoke() as TextView }
    private val historyClear: IconView by lazy { SearchViewFinder(this, 3).invoke() as IconView }
    private val historyContent: TabStreamLayout<String> by lazy { SearchViewFinder(this, 4).invoke() as TabStreamLayout<String> }
    private val defaultScroll: NestedScrollView by lazy { SearchViewFinder(this, 1).invoke() as NestedScrollView }
    private val adapter: SearchAdapter = SearchAdapter()

    /**
     * Used to highlight hits and stamped onto each bound item; it stays empty until bindEdit or
     * search sets it.
     */
    private var keyword: String = ""
    /** The result listener bindEdit installs; registered again each time the page is re-attached. */
    private var resultCallback: SearchCallback? = null
    /** Set to false once a result row opens a chapter (SearchItemClickListener). */
    @JvmField
    var expanded = true

    init {
        // attachToRoot true makes the inflated views children of this group.
        LayoutInflater.from(context).inflate(R.layout.side_view_serarch_layout, this, true)
        (defaultScroll.getChildAt(0) as TextView).apply {
            setTextColor(StyleManager.getThemeColor().getMenuTwoText())
            background = ViewUtil.normalDrawable(
                16f,
                StyleManager.getThemeColor().getWindowBg()
            )
        }
        historyClear.setTextColor(StyleManager.getThemeColor().getMenuTwoText())
        historyTitle.setTextColor(StyleManager.getThemeColor().getMenuOneText())

        recycleView.layoutManager = LinearLayoutManager(context)
        recycleView.adapter = adapter

        // Further pages arrive through the same result listener installed in bindEdit.
        recycleView.setLoadMoreListener(PageLoadMoreListener())
        historyClear.setOnClickListener(MenuClickHandler(5, this))
    }

    /**
     * When recentKeywords has entries this shows the title, clear icon and tags and returns true;
     * otherwise it hides all three and returns false.
     */
    private fun updateHistoryVisibility():Boolean{
        val queue = SearchCache.recentKeywords
        return if (!queue.isEmpty()) {
            historyTitle.visibility = View.VISIBLE
            historyClear.visibility = View.VISIBLE
            historyContent.apply {
                visibility = View.VISIBLE
                // The tags get a snapshot list of the queue as it is at this moment.
                keywords = queue.toList()
            }
            true
        } else {
            historyTitle.visibility = View.GONE
            historyClear.visibility = View.GONE
            historyContent.visibility = View.GONE
            false
        }
    }

    private fun showNoResultView(){
        Util.hideViews(defaultScroll, historyClear, historyTitle, historyContent, recycleView)
        // Everything but the empty view is hidden, and the message names the keyword that found
        // nothing.
        defaultEmptyView.handleEmptyView(-2, "未找到关于“$keyword”的相关内容\n请换一下关键词试试？")
    }


    private fun showResultList(add:List<SearchItemInfo>){
        // Zero with no message is passed to clear the empty, error or loading state before the
        // list is shown.
        defaultEmptyView.handleEmptyView(0, null)
        Util.hideViews(defaultScroll, historyClear, historyTitle, historyContent)
        recycleView.visibility = View.VISIBLE
        // The adapter takes the given list as its whole content; the list is not merged with
        // earlier rows.
        adapter.setItems(add)
        recycleView.notifyMoreFinish(true)
    }

    /**
     * Drops the adapter's rows, while the cached results in SearchCache stay.
     */
    fun clearResults(){
        adapter.setItems(null)
        recycleView.notifyMoreFinish(true)
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Nothing is registered if bindEdit has not run yet.
        resultCallback?.let { SearchCache.resultView = it }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Passes true only after a result row was clicked to open a chapter; otherwise false.
        // Results are kept while the reader search popup is still registered, so closing the list
        // view does not empty the reader's next/previous navigation.
        SearchCache.resultView = null
        // Otherwise the page counter returns to 1 and the results are cleared, so a later bindEdit
        // has nothing to replay.
        if (expanded && SearchCache._searchPanel == null) {
            SearchCache.currentPage = 1
            SearchCache.results.clear()
        }
        // The list is emptied on every detach, whether or not the cache was kept.
        clearResults()
    }

    /**
     * Returns this so the call can be chained; the history tags get a callback tied to the given
     * edit field.
     */
    fun bindEdit(edit: EditText):SearchViewGroup{
        historyContent.setCallback(SearchTabCallback(edit, this))
        refreshHistory()
        // Takes over the cache's current keyword, so rows delivered for an earlier search are
        // highlighted with the same term.
        this.keyword = SearchCache.paramsJson.getString("keyword") ?: ""
        val callback = object : SearchCallback {
            override fun onSearchResult(page: Int, data: List<SearchItemInfo>, noMoreData: Boolean) {
                // Set before either branch so the load-more footer reflects the latest page
                // even when the no-result view is shown.
                recycleView.setIsNoMoreData(noMoreData)
                // Only an empty first page counts as no result; an empty later page still goes
                // to the list path.
                if (page == 1 && data.isEmpty()) {
                    showNoResultView()
                    return
                }else{
                    showResultList(data)
                }
            }

            override fun onSearchError(type: Int, msg: String?) {
                showSearchError(type, msg)
            }
        }
        // The callback is kept so onAttachedToWindow can register it again after a detach has
        // cleared it.
        resultCallback = callback
        SearchCache.resultView = callback
        // 已有缓存结果时直接回调
        if (SearchCache.results.isNotEmpty()) {
            // Replays the cache at once. For example, with 45 rows cached after page 3, the
            // callback gets page 3 and all 45 rows, which showResultList sets as the whole list,
            // and noMoreData sets the footer.
            callback.onSearchResult(SearchCache.currentPage.toInt(), SearchCache.results as List<SearchItemInfo>, SearchCache.noMoreData)
        }
        return this
    }
    fun search(value:String){
        // Empty input does nothing: no history entry, no loading state, no request.
        if (TextUtils.isEmpty(value))return
        keyword = value
        SearchCache.recentKeywords.apply {
            if (toList().contains(this@SearchViewGroup.keyword)) toList().remove(this@SearchViewGroup.keyword)
            // The keyword is enqueued on every search, so the newest term is added after any
            // earlier entries.
            enqueue(this@SearchViewGroup.keyword)
        }
        // Every other panel is hidden first so only the loading message is visible while the first
        // page loads.
        Util.hideViews(defaultScroll, historyClear, historyTitle, historyContent, recycleView)
        defaultEmptyView.handleEmptyView(-3, "正在搜索...")
        // Re-enables paging, which a previous search may have switched off.
        recycleView.setIsNoMoreData(false)
        // The keyword is set before the first page is requested, so the request uses the new term.
        SearchCache.paramsJson["keyword"] = value
        // The book id comes from the open reader and is null when there is no reader info.
        SearchCache.paramsJson["bookId"] = ReaderMenuHelper.getInstance()?.getReaderInfo()?.bookId
        // The outcome arrives later through SearchCache.resultView, so nothing beyond the loading
        // message is shown from here.
        SearchCache.fetchPage(1)
    }
    /**
     * The adapter shows whatever list was last passed to setItems.
     */
    inner class SearchAdapter():RecyclerView.Adapter<ItemHolder>(){

        private var items: List<SearchItemInfo>? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
            return ItemHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.item_search_layout, null, false)
            )
        }

        /**
         * Returns the row before position rather than the row at it, and null when no list is set.
         */
        fun getItem(position: Int):SearchItemInfo?{
            items?.also {
                // Maps a row to the row above it, so position 0 has no predecessor and gets null.
                // Position 3 reads items[2].
                val inx = position - 1
                if (inx < 0)return null
                return it[inx]
            }
            return null
        }

        override fun onBindViewHolder(holder: ItemHolder, position: Int) {
            // The second argument is the previous row, which bind compares to decide whether to
            // repeat the chapter title.
            items?.let { holder.bind(it[position], getItem(position), position) }
        }

        override fun getItemCount(): Int {
            return items?.size ?: 0
        }
        /**
         * Assigns the reference without copying, so the rows are exactly the caller's list.
         */
        fun setItems(newItems: List<SearchItemInfo>?){
            this.items = newItems
        }
    }


    /**
     * One row: the chapter title line, the blocked-chapter icon, and the hit's text with the
     * keyword highlighted.
     */
    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleRoot: LinearLayout by lazy { itemView.findViewById<LinearLayout>(R.id.title_root)!! }
        private val titleView: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_title)!! }
        private val iconNo: ImageView by lazy { itemView.findViewById<ImageView>(R.id.icon_no)!! }
        private val contentView: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_content)!! }
        @JvmField
        var item:SearchItemInfo? = null

        init {
            titleView.setTextColor(StyleManager.getThemeColor().getMenuOneText())
            contentView.setTextColor(StyleManager.getThemeColor().getMenuOneText())
            contentView.background = ViewUtil.normalDrawable(
                16f,
                StyleManager.getThemeColor().getWindowBg()
            )
            // The listener is created once per holder, while the holder is rebound to other rows;
            // the hit bound at any moment is in item.
            itemView.setOnClickListener(SearchItemClickListener(this, this@SearchViewGroup, itemView))
        }
        fun bind(item: SearchItemInfo, lastItem: SearchItemInfo?, index:Int) {
            this.item = item
            // index becomes the adapter position, so the third row stores 2.
            item.index = index
            // The current keyword is stamped onto the item at bind time and travels with it as the
            // cursor's ext when opened.
            this.item?.keyword = keyword
            titleView.text = item.chapterName
            TextPosition.spannable(
                true, itemView, R.id.item_search_click, contentView,
                item.content, keyword
            )
            // Consecutive hits in the same chapter show the chapter title only once, on the first
            // of the run.
            titleRoot.visibility = if(lastItem != null && lastItem.chapterId == item.chapterId){
                View.GONE
            }else View.VISIBLE
            // Any non-zero state shows the marker, but only state 1 blocks opening on click.
            iconNo.visibility = if(item.state != 0){
                View.VISIBLE
            }else View.GONE
        }

    }

    /**
     * History and the default hint are mutually exclusive: the hint shows only when the history
     * queue is empty.
     */
    fun refreshHistory(){
        val isShown = updateHistoryVisibility()
        defaultScroll.visibility = if(isShown)View.GONE else View.VISIBLE
        // Leaving history mode always drops any listed results.
        adapter.setItems(null)
        recycleView.notifyMoreFinish(true)
    }

    /**
     * Type 1 replaces the whole panel with the message; any other type keeps the current view and
     * only shows a toast.
     */
    fun showSearchError(type:Int, msg:String?){
        if (type == 1){
            Util.hideViews(defaultScroll, historyClear, historyTitle, historyContent, recycleView)
            defaultEmptyView.handleEmptyView(-1, msg)
        }else{
            PluginRely.showToast(msg)
        }
    }

    companion object {
        /** The history clear icon (MenuClickHandler's default branch): empties the search history. */
        @JvmStatic
        fun handleClick(group: SearchViewGroup) {
            SearchCache.recentKeywords.toList().clear()
            // The tags are emptied before refreshHistory works out whether the history or the hint
            // shows.
            group.historyContent.keywords = null
            group.refreshHistory()
        }
    }
}
