/*
 * Presents one category of reader marks (the `type` value) in a side-panel list and loads them
 * from one of three sources: a local database query, a paged POST request, or the book cache for
 * the current chapter. `loadContent` picks the source and fills `signs`. `showSigns` or
 * `showEmpty` then rebuilds `items`, which `SignListAdapter` reads directly. In `items`, the Int
 * entries are row types and the `Chapter_Sign` entries are data rows. Paging only exists for type
 * 2: the load-more listener, `fetchPage` and the fetch callbacks share `currentPage`, `pageParams`
 * and `requestParams`.
 */
package com.raldario.reader.view

import android.app.Activity
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import reader16.BookCache
import com.alibaba.fastjson.JSONObject
import com.selmero.reader.dao.ReaderDataManager
import com.selmero.reader.dao.bean.Chapter_Sign
import com.selmero.reader.global.image.GlideLoader
import com.selmero.reader.global.net.Fetcher
import com.selmero.reader.global.net.model.CacheMode
import com.selmero.reader.global.net.path.UrlManager
import com.selmero.reader.model.bean.NetInfo
import com.selmero.reader.model.bean.NetPagerInfo
import com.selmero.reader.model.bean.PageParams
import com.selmero.reader.ui.widget.IconView
import com.selmero.reader.ui.widget.LinearLayoutManager
import com.selmero.reader.ui.widget.SuperRecycleView
import com.selmero.reader.ui.widget.SwipeRefreshLayout
import com.selmero.reader.ui.widget.XBookView
import com.selmero.reader.util.ViewUtil
import com.raldario.reader.R
import com.raldario.reader.fetcher.ResponseParser
import com.raldario.reader.fuction.menu.MenuFragment
import reader42.LazyPageView
import reader38.StyleManager

/**
 * Every type gets a header row. Type 2 can also page through server results; any other type reads
 * the current chapter's marks from the book cache.
 */
class BookListView(val type: Int, activity: Activity, private val menuFragment: MenuFragment.MenuCallback) : LazyPageView(activity) {
    private val recycleViewHolder: SuperRecycleView by lazy {
        findViewById<SuperRecycleView>(R.id.side_view_bookmark_list_holder)!!
    }
    /**
     * Written by the adapter during binding: it holds the chapter id of the most recent sign bound
     * with a visible chapter name.
     */
    var lastChapterId: String? = null
    private val swipeRefreshHolder: SwipeRefreshLayout by lazy {
        findViewById<SwipeRefreshLayout>(R.id.side_view_bookmark_swipe_refresh_layout)!!
    }
    /**
     * Only built in the paged type-2 branch of `loadContent`, so `fetchPage` does nothing before
     * that branch has run.
     */
    private var fetcher: Fetcher<NetInfo<NetPagerInfo<Chapter_Sign>>>? = null
    /**
     * The same map instance is handed to the fetcher and later filled by `fetchPage` under the
     * "params" key.
     */
    private var requestParams:LinkedHashMap<String,String?>? = null
    /**
     * The request body. `size` is 20, `model` carries the user book id and type, and `current` is
     * rewritten on every page request.
     */
    var pageParams:PageParams<Any>? = null
    /**
     * Drives the time line in the header row; the adapter shows it only when it is above zero.
     */
    var minute = 0
    /**
     * Pixel size of the `dp_3` dimension. It is the corner radius for the framed backgrounds of
     * the header, empty and sign rows.
     */
    val cornerRadius = resources.getDimensionPixelSize(R.dimen.dp_3)
    private val notesPath = "/api/front/user/book/notes"
    /**
     * 1-based. The fetch callback overwrites it with the page number the server reports.
     */
    var currentPage: Int = 1
    /**
     * The rows as the adapter sees them. Index 0 is always the Int 1 header; after it come either
     * the -1 placeholder or every entry of `signs`.
     */
    val items = ArrayList<Any>()
    /**
     * The accumulated marks. Page 1 replaces them and later pages append to them.
     */
    val signs = ArrayList<Chapter_Sign>()
    init {
        LayoutInflater.from(activity).inflate(R.layout.side_view_bookmark_layout, this, true)
        // Pull-to-refresh is turned off; `setRefreshing` is only used as a loading indicator
        // between `loadContent` and `showSigns`/`showEmpty`.
        swipeRefreshHolder.setEnabled(false);
        recycleViewHolder.apply{
            this.setLayoutManager(LinearLayoutManager(activity))
            this.setAdapter(SignListAdapter(this@BookListView, activity))
            // Only type 2 can load more pages, requesting the page after the last one received.
            if(type == 2) {
                this.setLoadMoreListener{
                    fetchPage(currentPage+1)
                }
            }
        }
    }
    /**
     * Turns the indicator on first. Every branch that reaches a result then ends in `showSigns` or
     * `showEmpty`, which turn it back off; the server branch does so later, from the fetch
     * callbacks.
     */
    override fun loadContent() {
        swipeRefreshHolder.setRefreshing(true)
        val info = ReaderMenuHelper.getInstance()?.readerInfo
        // Without reader info no source can be queried, so only the header and placeholder rows
        // are shown.
        if (info == null) {
            showEmpty()
            return
        }
        if(type == 2) {
            // With book source 3 the bookmarks come from the local database all at once, so
            // load-more is disabled immediately.
            if(info.bookSource == 3) {
                recycleViewHolder.setIsNoMoreData(true)
                val list =ReaderDataManager.getInstance().queryBookSigns_type(info.bookId,info.bookVersion,2)
                if(list == null || list.size == 0) showEmpty() else {
                    signs.addAll(list)
                    showSigns()
                }
            } else {
                // Example body for page 2: size 20, current 2, model {id: userBookId, type: 2}.
                pageParams = PageParams<Any>().apply {
                    size = 20
                    model = JSONObject().apply {
                        put("id",info.userBookId)
                        put("type",type)
                    }
                }
                // A fresh map on each load; `fetchPage` stores the serialized `pageParams` in it
                // before every POST.
                requestParams = LinkedHashMap()
                // Sends JSON content type, network only with no cache, and uses
                // `ResponseParser(4)` for the result.
                fetcher = Fetcher.Build<NetInfo<NetPagerInfo<Chapter_Sign>>>().setHeadParams(
                    LinkedHashMap<String, String>().apply {
                    this["Content-Type"] = "application/json"
                }).setParams(requestParams).setPostParamsType(0).setCacheType(CacheMode.NET_ONLY)
                    .setOnFetchListener(object :
                        Fetcher.OnFetchFinishListener<NetInfo<NetPagerInfo<Chapter_Sign>>>() {
                        override fun showError(code: Int, error: String?) {
                            // A failure on the first page leaves nothing to show, so the
                            // placeholder replaces the list. On later pages, only the load-more
                            // state is finished and the existing rows stay.
                            if (currentPage == 1) {
                                showEmpty()
                            } else {
                                recycleViewHolder.notifyMoreFinish(true)
                            }
                        }

                        override fun showView(t: NetInfo<NetPagerInfo<Chapter_Sign>>?, hasMore: Boolean) {
                            var data = t?.data
                            // A null payload goes through the error path, and the next line stops
                            // processing.
                            data?:showError(-1,Fetcher.NO_WEB)
                            data?:return
                            // Reaching the last page (pages equal to current, e.g. 3 of 3) stops
                            // further load-more calls.
                            if (data.pages == data.current) recycleViewHolder.setIsNoMoreData(true)
                            // Trusts the server's page number, so the next load-more asks for that
                            // page plus one.
                            currentPage = data.current.toInt()
                            data.records.let {
                                if(it == null || it.size == 0) showError(-1,Fetcher.NO_WEB) else {
                                    // Page 1 replaces the list and later pages append. Empty
                                    // records on any page take the error path.
                                    if(currentPage == 1) {
                                        signs.clear()
                                    }
                                    signs.addAll(it)
                                    showSigns()
                                }
                            }
                        }

                    }).build(ResponseParser(4))
                // Starts with page 1 when `currentPage` has not been advanced.
                fetchPage(currentPage)
            }
        }else {
            val chapterId = info.chapterId
            if (chapterId == null) {
                showEmpty()
                return
            }
            // If any step of the cache chain yields null, the placeholder is shown instead.
            // Otherwise `signs` is replaced wholesale with the current chapter's marks of this
            // type.
            BookCache.getInstance()?.getTextCache(0, info.bookId)?.getSigns(type, chapterId)?.let {
                signs.clear()
                signs.addAll(it)
                showSigns()
            }?:showEmpty()
        }
    }

    /**
     * Sets the requested page on `pageParams`, serializes the whole object to a JSON string and
     * stores it under "params" before posting to the notes path. If the server branch of
     * `loadContent` has not run, both nullable fields are null and no request is sent.
     */
    fun fetchPage(pageNo:Int) {
        pageParams?.current = pageNo.toLong()
        var json:String
        requestParams?.also{
            json = JSONObject.toJSONString(pageParams)
            it["params"] = json
        }
        fetcher?.fetch_Post(UrlManager.getBasePath()+notesPath)

    }

    /**
     * Leaves exactly two rows, header and placeholder, then refreshes the list through
     * `notifyMoreFinish`.
     */
    private fun showEmpty() {
        swipeRefreshHolder.setRefreshing(false)
        items.clear()
        // 1 is the book header row, -1 the empty placeholder row
        items.add(1)
        items.add(-1)
        recycleViewHolder.notifyMoreFinish(true)
    }

    /**
     * Rebuilds the rows as header followed by every sign in `signs`; for example, 3 signs give 4
     * rows.
     */
    private fun showSigns() {
        swipeRefreshHolder.setRefreshing(false)
        items.clear()
        items.add(1)
        items.addAll(signs)
        recycleViewHolder.notifyMoreFinish(true)
    }

    /**
     * The adapter calls this to dismiss the menu before jumping to a sign.
     */
    fun getDialog(): DialogInterface {
        return menuFragment
    }

    /**
     * Stores the value and refreshes the rows so the header can redraw its time line.
     */
    fun setReaderMinute(minute: Int) {
        this.minute = minute
        recycleViewHolder.notifyMoreFinish(true)
    }

    /**
     * Holds the -1 placeholder row; the adapter styles it at creation.
     */
    class EmptyHolder(view: View) : RecyclerView.ViewHolder(view)
    /**
     * Views of one sign row, each looked up on first access. The adapter binds them.
     */
    inner class ChapterSignHolder(view: View) : RecyclerView.ViewHolder(view) {
        val chapterNameView by lazy {
            itemView.findViewById<TextView>(R.id.sign_chapter_name)!!
        }
        val content by lazy {
            itemView.findViewById<TextView>(R.id.sign_content)!!
        }
        val chapterContentView by lazy {
            itemView.findViewById<TextView>(R.id.sign_chapter_content)!!
        }
        val icon by lazy {
            itemView.findViewById<IconView>(R.id.sign_icon)!!
        }
        val time by lazy {
            itemView.findViewById<TextView>(R.id.sign_time)!!
        }
        val chapterLine by lazy {
            itemView.findViewById<View>(R.id.sign_chapter_line)!!
        }
        val contentRoot by lazy {
            itemView.findViewById<View>(R.id.sign_content_root)!!
        }
    }

    /**
     * Header row showing the book cover, the book name, the mark count and the time line.
     */
    inner class BookSignHolder(view: View) : RecyclerView.ViewHolder(view) {
        val timeNumView by lazy{
            itemView.findViewById<TextView>(R.id.sign_book_time_num)!!
        }
        val typeTextView by lazy{
            itemView.findViewById<TextView>(R.id.sign_content_type_txt)!!
        }
        val typeIcon by lazy{
            itemView.findViewById<IconView>(R.id.sign_content_type)!!
        }
        val timeIcon by lazy{
            itemView.findViewById<IconView>(R.id.sign_book_time)!!
        }
        /**
         * Reused on every bind; the adapter clears it before appending.
         */
        val timeBuilder = StringBuilder()
        private val cover by lazy{
            itemView.findViewById<XBookView>(R.id.sign_book_cover)!!
        }
        private val name by lazy{
            itemView.findViewById<TextView>(R.id.sign_book_name)!!
        }

        /**
         * Theme colours, the framed background of the first child, and the book name and cover are
         * set once, when the holder is created. Later binds change only the count and time views.
         */
        init {
            name.setTextColor(StyleManager.getThemeColor().getMenuOneText())
            typeIcon.setTextColor(StyleManager.getThemeColor().getMenuTwoText())
            typeTextView.setTextColor(StyleManager.getThemeColor().getMenuTwoText())
            timeIcon.setTextColor(StyleManager.getThemeColor().getMenuTwoText())
            timeNumView.setTextColor(StyleManager.getThemeColor().getMenuTwoText())
            (this.itemView as ViewGroup).getChildAt(0).background = ViewUtil.frameDrawable2(1f, cornerRadius, StyleManager.getThemeColor().getMenuLine(),StyleManager.getThemeColor().getWindowBg())
            // Without reader info the name and cover are simply not set.
            ReaderMenuHelper.getInstance()?.readerInfo?.also {
                name.setText(it.bookName)
                GlideLoader.setBookCover(cover, it.cove)
            }
        }
    }
}
