/*
 * Shows a reader's signs for one type in a RecyclerView once lazy loading starts. onLazyLoad picks
 * the source. For type 2 that is the local database when bookSource is 3, or otherwise a paged
 * POST request. Every other type reads the chapter list from BookCache. Loaded rows collect in
 * signs, and showSigns or showEmpty then rebuild items: a header marker 1 followed by either the
 * sign rows or an empty marker -1. The adapter turns those Int markers into view types. fetchPage
 * and loadNextPage only act after the remote branch of onLazyLoad has set up pageParams,
 * requestParams and fetcher_page.
 */
package reader41

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.TypeReference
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
import com.selmero.reader.util.DateUtil
import com.selmero.reader.util.ViewUtil
import com.raldario.reader.R
import com.raldario.reader.model.bean.ReaderInfo
import reader15.BookCache
import reader3.SignIds
import reader37.StyleManager

/**
 * 标签列表
 */
class SignListView : LazyLayout {
    /**
     * Mixed list behind the adapter. Int entries are view-type markers (1 is the header, -1 is the
     * empty row) and Chapter_Sign entries are sign rows. getItemViewType and SignHolder.bind
     * depend on this layout.
     */
    private val items = mutableListOf<Any>()
    /**
     * Accumulates loaded signs across pages. showSigns copies it after the header, and the header
     * count reads its size.
     */
    private val signs = mutableListOf<Chapter_Sign>()
    private val recycleView by lazy {
        findViewById<SuperRecycleView>(R.id.recycleView)
    }
    private val refreshLayout by lazy {
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshView)
    }

    /**
     * Dismissed before jumping to a clicked sign; it may be null, in which case nothing is
     * dismissed.
     */
    val dialog: DialogInterface?

    private val itemSpacing = resources.getDimensionPixelSize(R.dimen.dp_3)

    /**
     * Chooses the data source in onLazyLoad and the label in the header row. Only 2 enables
     * load-more paging.
     */
    val type: Int
    /**
     * Reading minutes shown in the header row; updated through setReaderMinute.
     */
    var minute = 0

    constructor(type: Int, context: Context, dialog: DialogInterface?) : super(context) {
        this.type = type
        this.dialog = dialog
        LayoutInflater.from(context).inflate(R.layout.side_view_bookmark_layout, this, true)
        // Pull-to-refresh is turned off, but isRefreshing is still switched on and off in code to
        // act as a loading indicator.
        refreshLayout.isEnabled = false
        recycleView.setLayoutManager(LinearLayoutManager(context))
        recycleView.setAdapter(object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount(): Int {
                return items.size
            }

            // An Int entry is returned as its own view type, so 1 maps to the header and -1 to the
            // empty row. A Chapter_Sign gives 0, which onCreateViewHolder turns into a SignHolder.
            override fun getItemViewType(position: Int): Int {
                return if (items[position] is Int) items[position] as Int else 0
            }

            // EmptySignHolder needs no binding. The header is bound with minute and signs.size,
            // not the item count, so the marker rows are not counted.
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                if (holder is SignHolder) {
                    holder.bind(items[position] as Chapter_Sign)
                }
                if (holder is BookSignHolder) {
                    holder.bind(minute, signs.size)
                }
            }

            override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int
            ): RecyclerView.ViewHolder {
                // Any view type other than -1 or 1, including 0 for sign rows, falls through to
                // the SignHolder below.
                when (viewType) {
                    -1 -> {
                        return EmptySignHolder(
                            LayoutInflater.from(context)
                                .inflate(R.layout.sign_empty_layout, null, false)
                        )
                    }
                    1 -> {
                        return BookSignHolder(
                            LayoutInflater.from(context)
                                .inflate(R.layout.sign_book_layout, null, false)
                        )
                    }

                }
                return SignHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.chapter_sign_layout, null, false)
                )
            }
        })
        // Only type 2 loads more pages on scroll; the other types load once.
        if (type == 2) {
            recycleView.setLoadMoreListener(object : SuperRecycleView.LoadMoreListener {
                override fun onLoadMore() {
                    //加载更多
                    loadNextPage()
                }
            })
        }
    }

    /**
     * 查询下一页数据
     */
    private fun loadNextPage() {
        // page holds the server's last reported current page, so after page 1 has loaded this
        // requests page 2.
        fetchPage(page + 1)
    }


    /**
     * The paging fields stay null until the remote branch of onLazyLoad builds them. Until then
     * fetchPage sends nothing because of the safe calls.
     */
    private var fetcher_page: Fetcher<NetInfo<NetPagerInfo<Chapter_Sign>>>? = null
    private var page: Int = 1
    private var pageParams: PageParams<Any>? = null
    private var requestParams: MutableMap<String, String>? = null

    /**
     * The anonymous TypeReference subclass keeps the full generic type, so fastjson parses the
     * nested records as Chapter_Sign objects rather than plain maps.
     */
    private fun parseNetInfo(json: String): NetInfo<NetPagerInfo<Chapter_Sign>> {
        val netInfo =
            JSONObject.parseObject<NetInfo<NetPagerInfo<Chapter_Sign>>>(
                json,
                object :
                    TypeReference<NetInfo<NetPagerInfo<Chapter_Sign>>>() {}
            )
        return netInfo
    }

    private val notesUrl = "/api/front/user/book/notes"//笔记信息url
    /**
     * Writes the page number into pageParams, then serialises the whole pageParams object as JSON
     * under the "params" key of the map handed to the fetcher's setParams. Finally it POSTs to the
     * base path plus notesUrl; the reply arrives in the listener set up in onLazyLoad.
     */
    private fun fetchPage(page: Int) {
        pageParams?.setCurrent(page)
        requestParams?.put("params", JSONObject.toJSONString(pageParams))
        fetcher_page?.fetch_Post(UrlManager.getBasePath().plus(notesUrl))
    }

    /**
     * Set by SignHolder.bind to the chapterId of the last bound row that showed a chapter name.
     */
    private var currentChapterId: String? = null

    /**
     * The indicator stays on until showSigns or showEmpty turns it off.
     */
    private fun startRefreshing() {
        refreshLayout.isRefreshing = true
    }

    /**
     * Rebuilds items from scratch, so repeated calls never stack up old headers.
     */
    private fun showSigns() {
        refreshLayout.isRefreshing = false
        items.clear()
        items.add(1)
        items.addAll(signs)
        recycleView.notifyMoreFinish(true)
    }

    /**
     * The header row stays on top, and its count comes from whatever signs holds, which this
     * method leaves as is.
     */
    fun showEmpty() {
        refreshLayout.isRefreshing = false
        items.clear()
        items.add(1)
        items.add(-1)
        recycleView.notifyMoreFinish(true)
    }

    /**
     * 标签数据
     */
    override fun onLazyLoad() {
        startRefreshing()
        // With no reader info there is nothing to query, so the empty state is shown.
        val readerInfo = ReaderManager.ReaderManagerHolder.getInstance()?.readerInfo
        if (readerInfo != null) {
            if (type == 2) {//书签
                // Local books read their type 2 signs from the database in one go. Marking no more
                // data first stops the load-more listener from triggering a network fetch.
                if (readerInfo.bookSource == 3) {
                    recycleView.setIsNoMoreData(true)
                    val bookMarks = ReaderDataManager.getInstance().queryBookSigns_type(
                        readerInfo.bookId,
                        readerInfo.bookVersion,
                        2
                    )
                    if (bookMarks == null || bookMarks.size == 0) {
                        showEmpty()
                    } else {
                        signs.addAll(bookMarks)
                        showSigns()
                    }
                } else {
                    // Requests 20 records per page, filtered by the book's userBookId and this
                    // view's type.
                    pageParams =
                        PageParams<Any>().apply {
                            setSize(20L)
                            setModel(JSONObject().apply {
                                put("id", readerInfo.userBookId)
                                put("type", type)
                            })
                        }
                    // A fresh map is created here and passed to setParams, so fetchPage can fill
                    // it in before each request.
                    requestParams = mutableMapOf<String, String>()
                    fetcher_page =
                        Fetcher.Build<NetInfo<NetPagerInfo<Chapter_Sign>>>()
                            .setHeadParams(mutableMapOf(Pair("Content-Type", "application/json")))
                            .setParams(requestParams!!).setPostParamsType(0)
                            .setCacheType(CacheMode.NET_ONLY).setOnFetchListener(object :
                                Fetcher.OnFetchFinishListener<NetInfo<NetPagerInfo<Chapter_Sign>>>() {
                                override fun showView(
                                    netInfo: NetInfo<NetPagerInfo<Chapter_Sign>>?,
                                    cache: Boolean
                                ) {
                                    // A missing body goes through showError, which shows the empty
                                    // state only while on page 1.
                                    if (netInfo == null || netInfo.data == null) {
                                        showError(-1, Fetcher.NO_WEB);
                                        return
                                    }
                                    var data = netInfo.data;
                                    // When the server reports the current page equals the page
                                    // count, load more stops. For example, pages 3 with current 3
                                    // ends paging.
                                    if (data!!.pages == data.current) {
                                        recycleView.setIsNoMoreData(true)
                                    }
                                    // Taken from the reply rather than the requested number, so
                                    // loadNextPage always asks for the page after the last one the
                                    // server returned.
                                    page = data.current
                                    // An empty page is handled like an error. On a later page the
                                    // rows already shown are kept.
                                    if (data.records == null || data.records.size == 0) {
                                        showError(-1, Fetcher.NO_WEB);
                                    } else {
                                        // Page 1 replaces earlier results, and later pages append
                                        // to them.
                                        if (page == 1) {
                                            signs.clear()
                                        }
                                        signs.addAll(data.records)
                                        showSigns()
                                    }
                                }

                                // Only a failure on page 1 replaces the list with the empty state;
                                // later failures leave the current rows unchanged.
                                override fun showError(code: Int, message: String?) {
                                    if (page == 1) {
                                        showEmpty()
                                    }
                                }
                            }).build { json -> parseNetInfo(json) }
                    // The first request uses page's initial value of 1.
                    fetchPage(page)
                }
            } else {
                // Other types need the current chapterId. The list comes from the book's sign
                // cache for this type and chapter, and a null at any step ends in showEmpty.
                readerInfo.chapterId?.let {
                    BookCache.getInstance()?.getSignCache(readerInfo.bookId)?.getSignList(type, it)
                        ?.let { list ->
                            signs.clear()
                            signs.addAll(list)
                            showSigns()
                        } ?: kotlin.run {
                        showEmpty()
                    }
                } ?: kotlin.run {
                    showEmpty()
                }
            }
        } else {
            showEmpty()
        }
    }

    /**
     * Stores the minutes that BookSignHolder.bind reads, then calls notifyMoreFinish so the header
     * can be bound again.
     */
    fun setReaderMinute(minute: Int) {
        this.minute = minute
        recycleView.notifyMoreFinish(true)
    }

    /**
     * Header row. init applies theme colours and sets the book name and cover once, from the
     * reader info at creation time. bind only updates the time and count parts.
     */
    inner class BookSignHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val bookNameView by lazy {
            itemView.findViewById<TextView>(R.id.sign_book_name)
        }
        private val contentTypeIcon by lazy {
            itemView.findViewById<IconView>(R.id.sign_content_type)
        }
        private val contentTypeText by lazy {
            itemView.findViewById<TextView>(R.id.sign_content_type_txt)
        }
        private val timeIcon by lazy {
            itemView.findViewById<IconView>(R.id.sign_book_time)
        }
        private val timeNumText by lazy {
            itemView.findViewById<TextView>(R.id.sign_book_time_num)
        }
        private val coverView by lazy {
            itemView.findViewById<XBookView>(R.id.sign_book_cover)
        }
        private val timeBuilder = StringBuilder()

        init {
            val styleManager = StyleManager.instance
            bookNameView.setTextColor(styleManager.getThemeColor().getTitleTextColor())
            contentTypeIcon.setTextColor(styleManager.getThemeColor().getTextColor())
            contentTypeText.setTextColor(styleManager.getThemeColor().getTextColor())
            timeIcon.setTextColor(styleManager.getThemeColor().getTextColor())
            timeNumText.setTextColor(styleManager.getThemeColor().getTextColor())
            (itemView as ViewGroup).getChildAt(0)
                .setBackground(
                    ViewUtil.frameDrawable2(
                        1f, itemSpacing, styleManager.themeColor.strokeColor,
                        styleManager.themeColor.fillColor
                    )
                )
            val readInfo: ReaderInfo? =
                ReaderManager.ReaderManagerHolder.getInstance()?.readerInfo
            // With no reader info, the name and cover keep whatever the layout provides.
            readInfo?.run {
                bookNameView.setText(readInfo.bookName)
                GlideLoader.setBookCover(coverView, readInfo.cove)
            }
        }

        fun bind(minute: Int, signSize: Int) {
            // The builder is reused across binds, so it is emptied first.
            timeBuilder.delete(0, timeBuilder.length)
            if (minute > 0) {
                timeIcon.visibility = View.VISIBLE
                timeNumText.visibility = View.VISIBLE
                // Float division followed by toInt matches integer division for non-negative
                // minutes. For example, 135 gives 2 hours and 15 minutes, shown as "2小时15分钟",
                // while 45 gives only "45分钟".
                val hours = (minute.toFloat() / 60F).toInt()
                val Minute = (minute.toFloat() % 60F).toInt()
                if (hours > 0) {
                    timeBuilder.append(hours).append("小时")
                }
                timeBuilder.append(Minute).append("分钟")
                timeNumText.setText("${timeBuilder}")
            } else {
                timeIcon.visibility = View.GONE
                timeNumText.visibility = View.GONE
            }
            // A count of 0 hides the count icon and text.
            if (signSize > 0) {
                contentTypeIcon.visibility = View.VISIBLE
                contentTypeText.visibility = View.VISIBLE
                // Builds "共N条" followed by the label for type 1, type 2, or any other type.
                contentTypeText.setText(
                    "${'共'}$signSize${'条'}${
                        when (type) {
                            1 -> {
                                "划线"
                            }
                            2 -> {
                                "书签"
                            }
                            else -> {
                                "批注"
                            }
                        }
                    }"
                )
            } else {
                contentTypeIcon.visibility = View.GONE
                contentTypeText.visibility = View.GONE
            }
        }
    }

    /**
     * Expects the inflated root to be a FrameLayout whose first child is a TextView; any other
     * layout makes these casts throw.
     */
    inner class EmptySignHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            val emptyMsgLayout = itemView as FrameLayout
            val textView = emptyMsgLayout.getChildAt(0) as TextView
            val styleManager = StyleManager.instance
            textView.setTextColor(styleManager.getThemeColor().getTextColor())
            textView.setBackground(
                ViewUtil.frameDrawable2(
                    1f, itemSpacing, styleManager.getThemeColor().getStrokeColor(),
                    styleManager.getThemeColor().getFillColor()
                )
            )
        }
    }

    /**
     * Views are looked up by SignIds and theme colours are reapplied on every bind, so reused
     * holders follow the current theme.
     */
    inner class SignHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(sign: Chapter_Sign) {
            val styleManager = StyleManager.instance
            val chapterName = itemView.findViewById<TextView>(SignIds.chapterName).apply {
                setTextColor(styleManager.getThemeColor().getTitleTextColor())
            }
            val content = itemView.findViewById<TextView>(SignIds.content).apply {
                setTextColor(styleManager.getThemeColor().getTitleTextColor())
            }
            val quote = itemView.findViewById<TextView>(SignIds.quote).apply {
                setTextColor(styleManager.getThemeColor().getTextColor())
            }
            val icon = itemView.findViewById<IconView>(SignIds.icon).apply {
                setTextColor(styleManager.getThemeColor().getTextColor())
            }
            itemView.findViewById<TextView>(SignIds.time).apply {
                setTextColor(styleManager.getThemeColor().getTextColor())
            }
            itemView.findViewById<View>(SignIds.divider).apply {
                setBackgroundColor(styleManager.getThemeColor().getDividerColor())
            }
            itemView.findViewById<RelativeLayout>(SignIds.container)
                .setBackground(
                    ViewUtil.frameDrawable2(
                        1f, itemSpacing, styleManager.themeColor.strokeColor,
                        styleManager.themeColor.fillColor
                    )
                )
            // A chapter name shows only on the first sign of a run with the same chapterId, judged
            // against the row above in items so that bind order does not matter.
            val previous = items.getOrNull(items.indexOfFirst { it === sign } - 1) as? Chapter_Sign
            // indexOfFirst compares by identity. For the first sign, the row above is the Int
            // header, so the cast gives null and the chapter name is shown.
            if (previous != null && previous.chapterId == sign.chapterId) {
                chapterName.visibility = View.GONE
            } else {
                chapterName.visibility = View.VISIBLE
                chapterName.text = sign.chapterName
                currentChapterId = sign.chapterId
            }
            // By default the content shows chapterContent; type 3 overrides it below.
            content.text = sign.chapterContent
            itemView.findViewById<TextView>(SignIds.time).apply {
                text = DateUtil.getDateYMDHM(sign.clientTime)
            }
            // Quote and divider are hidden on every bind because holders are reused; only type 3
            // shows them again.
            quote.visibility = View.GONE
            val divider = itemView.findViewById<View>(SignIds.divider)
            divider.visibility = View.GONE;
            // For sign types other than 1, 2 and 3, the icon keeps whatever text it already had.
            when (sign.type) {
                1 -> {
                    icon.setText(icon.resources.getString(R.string.icon_dialog_scribing))
                }
                2 -> {
                    icon.setText(icon.resources.getString(R.string.icon_bookmark))
                }
                // For type 3, the main text is the sign's own content, and the chapter text moves
                // into the quote below the divider.
                3 -> {
                    icon.setText(icon.resources.getString(R.string.icon_sign))
                    quote.visibility = View.VISIBLE
                    divider.visibility = View.VISIBLE
                    content.text = sign.content
                    quote.text = sign.chapterContent
                }
            }
            // The listener is replaced on each bind, so a click always acts on the sign currently
            // bound.
            itemView.setOnClickListener {
                onSignClick(sign, it)
            }
        }

        /**
         * The dialog is dismissed before the jump. The !! throws if the ReaderManager instance is
         * null at click time.
         */
        private fun onSignClick(sign: Chapter_Sign, view: View) {
            dialog?.dismiss()
            ReaderManager.ReaderManagerHolder
                .getInstance()!!.jumpToSign(sign)
        }

    }
}
