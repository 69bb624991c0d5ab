package com.raldario.reader.view

import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.view.Gravity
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
import com.raldario.reader.model.bean.ReaderCursor
import com.raldario.reader.model.bean.SearchItemInfo
import reader11.SearchCallback
import reader13.PermissionGuard
import reader15.BookCache
import reader35.SearchManager
import reader37.StyleManager

class SearchViewGroup(context: Context, var dialog: DialogInterface?) : LazyLayout(context) {

    private val recycleView: SuperRecycleView by lazy { findViewById(R.id.search_recycle_view) }
    private val defaultEmptyView: EmptyViewGroup by lazy { findViewById(R.id.search_defult1) }
    private val historyTitle: TextView by lazy { findViewById(R.id.search_history_title) }
    private val historyClear: IconView by lazy { findViewById(R.id.search_history_clear) }
    private val historyContent: TabStreamLayout<String> by lazy { findViewById(R.id.search_history_content) }
    private val defaultScroll: NestedScrollView by lazy { findViewById(R.id.search_defult0) }
    private val adapter: SearchAdapter = SearchAdapter()

    private var keyword: String = ""
    private var searchActive = true

    init {
        LayoutInflater.from(context).inflate(R.layout.side_view_serarch_layout, this, true)
        (defaultScroll.getChildAt(0) as TextView).apply {
            setTextColor(StyleManager.instance.themeColor.secondaryTextColor())
            background = ViewUtil.normalDrawable(
                16f,
                StyleManager.instance.themeColor.tagBackgroundColor()
            )
        }
        historyClear.setTextColor(StyleManager.instance.themeColor.secondaryTextColor())
        historyTitle.setTextColor(StyleManager.instance.themeColor.primaryTextColor())

        recycleView.layoutManager = LinearLayoutManager(context)
        recycleView.adapter = adapter

        // Further pages arrive through the same result listener installed in attach.
        recycleView.setLoadMoreListener {
            SearchManager.instance.loadNextPage()
        }
        historyClear.setOnClickListener {
            SearchManager.instance.historyQueue.toList().clear()
            historyContent.keywords = null
            refreshHistory()
        }
    }

    private fun buildKeywordTag(item:String):TextView{
        return TextView(context).apply {
            background = ViewUtil.normalDrawable(
                12f,
                StyleManager.instance.themeColor.tagBackgroundColor()
            )
            val ph = resources.getDimensionPixelSize(R.dimen.dp_12)
            val pv = resources.getDimensionPixelSize(R.dimen.dp_4)
            setPadding(ph, pv, ph, pv)
            setSingleLine()
            textSize = 12f
            setTextColor(StyleManager.instance.themeColor.secondaryTextColor())
            // Long keywords are cut to about nine ems on one line and end with an ellipsis.
            maxEms = 9
            gravity = Gravity.CENTER
            ellipsize = TextUtils.TruncateAt.END
            tag = item
            text = item
        }
    }

    private fun updateHistoryVisibility():Boolean{
        val queue = SearchManager.instance.historyQueue
        return if (!queue.isEmpty()) {
            historyTitle.visibility = View.VISIBLE
            historyClear.visibility = View.VISIBLE
            historyContent.apply {
                visibility = View.VISIBLE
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

    fun clearResults(){
        adapter.setItems(null)
        recycleView.notifyMoreFinish(true)
    }


    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Passes true only after a result row was clicked to open a chapter; otherwise false.
        SearchManager.instance.reset(!searchActive)
        clearResults()
    }

    fun attach(edit: EditText):SearchSideView{
        historyContent.setCallback(KeywordCallback(edit, this))
        refreshHistory()
        SearchManager.instance.apply {
            // Takes over the manager's current keyword, so rows delivered for an earlier search
            // are highlighted with the same term.
            this@SearchSideView.keyword = this.keyword
            setResultListener(object : SearchCallback {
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
            })
        }
        return this
    }
    fun search(value:String){
        // Empty input does nothing: no history entry, no loading state, no request.
        if (TextUtils.isEmpty(value))return
        keyword = value
        SearchManager.instance.apply {
            if (historyQueue.toList().contains(this@SearchSideView.keyword))historyQueue.toList().remove(this@SearchSideView.keyword)
            // The keyword is enqueued on every search, so the newest term is added after any
            // earlier entries.
            historyQueue.enqueue(this@SearchSideView.keyword)
        }
        // Every other panel is hidden first so only the loading message is visible while the first
        // page loads.
        Util.hideViews(defaultScroll, historyClear, historyTitle, historyContent, recycleView)
        defaultEmptyView.handleEmptyView(-3, "正在搜索...")
        // Re-enables paging, which a previous search may have switched off.
        recycleView.setIsNoMoreData(false)
        // The keyword is set on the manager before the first page is requested, so the request
        // uses the new term.
        SearchManager.instance
            .setKeyword(value)
            .loadFirstPage()
    }
    inner class SearchAdapter():RecyclerView.Adapter<SearchViewHolder>(){

        private var items: List<SearchItemInfo>? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchViewHolder {
            return SearchViewHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.item_search_layout, null, false)
            )
        }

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

        override fun onBindViewHolder(holder: SearchViewHolder, position: Int) {
            // The second argument is the previous row, which bind compares to decide whether to
            // repeat the chapter title.
            items?.let { holder.bind(it[position], getItem(position), position) }
        }

        override fun getItemCount(): Int {
            return items?.size ?: 0
        }
        fun setItems(newItems: List<SearchItemInfo>?){
            this.items = newItems
        }
    }


    inner class SearchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleRoot: LinearLayout by lazy { itemView.findViewById(R.id.title_root) }
        private val titleView: TextView by lazy { itemView.findViewById(R.id.tv_title) }
        private val iconNo: ImageView by lazy { itemView.findViewById(R.id.icon_no) }
        private val contentView: TextView by lazy { itemView.findViewById(R.id.tv_content) }
        private var info:SearchItemInfo? = null

        init {
            titleView.setTextColor(StyleManager.instance.themeColor.primaryTextColor())
            contentView.setTextColor(StyleManager.instance.themeColor.primaryTextColor())
            contentView.background = ViewUtil.normalDrawable(
                16f,
                StyleManager.instance.themeColor.contentBackgroundColor()
            )
            itemView.setOnClickListener {
                info?.let {
                    // State 1 rows never open a chapter; the click is routed to the permission
                    // guard instead.
                    if(it.state == 1){
                        PermissionGuard.getInstance2()?.refuseAction("meta_home/readerAll")
                        return@setOnClickListener
                    }
                    BookCache.getInstance()?.getBook(it.bookId)?.also { book->
                        val chapter = book.findChapterById(it.chapterId) ?: return@setOnClickListener
                        dialog?.dismiss()
                        // The tag is stored on this item view by TextPosition.spannable during
                        // bind; without a TextPosition there the dialog closes but no chapter
                        // opens.
                        if(itemView.getTag(R.id.item_search_click) is TextPosition){
                            // Marks that a result was opened, which flips the flag passed to
                            // SearchManager.reset when this view detaches.
                            searchActive = false
                            ReaderManagerHolder.getInstance()!!.openChapter(
                                chapter, ReaderCursor().apply {
                                    this.chapterId = it.chapterId
                                    this.textPosition = itemView.getTag(R.id.item_search_click) as TextPosition
                                    this.highlighting = true
                                    this.ext = it
                                },
                            )
                        }
                    }
                }
            }
        }
        fun bind(item: SearchItemInfo, lastItem: SearchItemInfo?, index:Int) {
            info = item
            item.index = index
            // The current keyword is stamped onto the item at bind time and travels with it as the
            // cursor's ext when opened.
            info?.keyword = keyword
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

    class KeywordCallback(val edit: EditText, val searchView:SearchSideView) : TabStreamLayout.TabLayoutCallback<String> {
        override fun createTextView(item: String): TextView {
            return searchView.buildKeywordTag(item)
        }
        /**
         * Puts the tapped keyword in the field with the cursor at its end, then runs the search as
         * if typed.
         */
        override fun onClicked(view: View, item: String) {
            edit.apply {
                setText(item)
                setSelection(item.length)
            }
            searchView.search(item)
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
}
