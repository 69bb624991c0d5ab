/*
 * Shows a paged side panel with the AI outline of the book open in the reader, where each outline
 * entry is followed by its sections as separate rows. onLazyLoad records the reader's current
 * chapter and book name, then fetchPage posts the shared params to the outline endpoint. The
 * fetcher's parser flattens each response into entries interleaved with their AiSection children.
 * fetchListener merges the result into items, switches between list, empty and error states, and
 * scrolls once to the entry matching the recorded chapter. Tapping a section row dismisses the
 * dialog and opens its parent entry's chapter at that entry's fragmentId.
 */
package reader41

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.TypeReference
import com.selmero.reader.global.net.Fetcher
import com.selmero.reader.global.net.path.UrlManager
import com.selmero.reader.global.rely.PluginRely
import com.selmero.reader.model.bean.Chapter
import com.selmero.reader.model.bean.NetInfo
import com.selmero.reader.model.bean.PageParams
import com.selmero.reader.ui.drawable.DashDrawable
import com.selmero.reader.ui.widget.EmptyViewGroup
import com.selmero.reader.ui.widget.IconView
import com.selmero.reader.ui.widget.SuperRecycleView
import com.selmero.reader.util.Util
import com.selmero.reader.util.ViewUtil
import com.raldario.reader.R
import com.raldario.reader.model.bean.AiOutlineInfo
import reader15.BookCache
import reader37.StyleManager

/**
 * AI 内容大纲侧边栏视图。
 * 对应布局：R.layout.side_view_ai_outline_layout。
 */
class AiOutlineView(context: Context, var dialog: DialogInterface?) : LazyLayout(context) {

    /**
     * Resolved lazily on first access, so these views can only be touched after init has inflated
     * the layout, which it does before any other use.
     */
    private val recycleView by lazy { findViewById<SuperRecycleView>(R.id.recycle_view) }
    private val emptyView by lazy { findViewById<EmptyViewGroup>(R.id.empty_view) }
    private val rootBook by lazy { findViewById<RelativeLayout>(R.id.root_book) }
    private val tvBookName by lazy { findViewById<TextView>(R.id.tv_book_name) }
    private val ivBookDetails by lazy { findViewById<IconView>(R.id.iv_book_details) }

    /**
     * Flat list behind the adapter, holding AiOutlineInfo entries each followed by their AiSection
     * rows. It is cleared only when a first page arrives, so later pages append.
     */
    private val items: MutableList<Any> = mutableListOf()
    /**
     * Last page applied from a non-empty response; load-more asks for page + 1. An empty or failed
     * load-more leaves it unchanged, so the same page is requested again next time.
     */
    private var page: Int = 1
    /**
     * Chapter to scroll to after the next non-empty response. It is set in onLazyLoad and cleared
     * after one search.
     */
    private var currentChapter: Chapter? = null

    private val adapter = OutlineAdapter()

    /**
     * Handles parsed responses. The page number is read back from params.current, which fetchPage
     * sets just before posting, so it is the page most recently requested.
     */
    private val fetchListener = object : Fetcher.OnFetchFinishListener<NetInfo<List<Any>>> {
        override fun showViews(info: NetInfo<List<Any>>?, hasContent: Boolean) {
            info?.data?.let {
                // An empty list goes to showNone. On page 1 that shows the empty state; on later
                // pages it only stops further loading.
                if (it.isEmpty()) {
                    showNone()
                } else {
                    Util.showViews(recycleView, rootBook)
                    emptyView.handleEmptyView(0, null)
                    page = params.current.toInt()

                    // A first page resets the end-of-data flag and drops old rows, so a reload
                    // replaces the list rather than appending to it.
                    if (page == 1) {
                        recycleView.setIsNoMoreData(false)
                        items.clear()
                    }
                    // The count is of flattened rows, sections included, compared against the
                    // request size of 20. For example, 8 entries with 2 sections each give 24
                    // rows, so loading more stays enabled.
                    if (it.size < 20) {
                        recycleView.setIsNoMoreData(true)
                    }
                    recycleView.setLoadingMore(false)

                    items.addAll(it)

                    // Searches all accumulated items, not only the new page, for the first entry
                    // whose chapterId equals the recorded chapter's id.
                    var targetPosition = -1
                    val chapter = currentChapter
                    if (chapter != null) {
                        for ((idx, obj) in items.withIndex()) {
                            if (obj is AiOutlineInfo && chapter.id == obj.chapterId) {
                                targetPosition = idx
                                break
                            }
                        }
                        // Cleared whether or not a match was found, so later pages never move the
                        // list.
                        currentChapter = null
                    }
                    recycleView.notifyDataSetChanged()
                    // Scrolls only when the match is beyond the first row; -1 (no match) and 0
                    // leave the position alone.
                    if (targetPosition > 0) {
                        recycleView.scrollToPosition(targetPosition)
                    }
                }
            } ?: showNone()
        }

        // On page 1 the list and book row are hidden in favour of the error state with its reload
        // action. On later pages the rows stay and only a toast is shown.
        override fun showError(errCode: Int, errMsg: String?) {
            recycleView.setLoadingMore(false)
            if (params.current == 1L) {
                Util.hideViews(recycleView, rootBook)
                emptyView.handleEmptyView(-1, "网络异常")
            } else {
                PluginRely.showToast(errMsg)
            }
        }

        // Hides content only for page 1; on any page it marks the end of data so load-more stops
        // firing.
        fun showNone() {
            if (params.current == 1L) {
                Util.hideViews(recycleView, rootBook)
                emptyView.handleEmptyView(-2, "暂无数据")
            }
            recycleView.setLoadingMore(false)
            recycleView.setIsNoMoreData(true)
        }
    }

    /**
     * Single request body reused by every fetch. The book id is read once when the view is built,
     * size stays 20, and fetchPage rewrites current before each post.
     */
    private val params: PageParams<String> = PageParams<String>().apply {
        model = ReaderManager.instance?.readerInfo?.bookId
        size = 20
    }

    /**
     * Relies on fetchListener being initialized above it, since property initializers run in
     * declaration order.
     */
    private val fetcher: Fetcher<NetInfo<List<Any>>> = Fetcher.Build<NetInfo<List<Any>>>()
        .setDefHeadContent()
        .setOnFetchListener(fetchListener)
        .build {
            // Parses the raw response string as a NetInfo of AiOutlineInfo and builds a
            // NetInfo<List<Any>>. eCopy is called on the new object first, and data is replaced
            // only when the parsed entry list is non-empty.
            JSONObject.parseObject(
                it as String,
                object : TypeReference<NetInfo<List<AiOutlineInfo>>>() {},
            )?.let { net ->
                NetInfo<List<Any>>().apply {
                    net.eCopy(this)
                    val pages = net.data
                    if (pages != null && pages.isNotEmpty()) {
                        val list = ArrayList<Any>()
                        for (p in pages) {
                            list.add(p)
                            // Each section gets a parent back-reference, which openChapterAt needs
                            // to find the chapter and fragment. Entries A (sections a1, a2) and B
                            // (none) become [A, a1, a2, B].
                            p.sections?.let { secs ->
                                for (s in secs) s.parent = p
                                list.addAll(secs)
                            }
                        }
                        // The ArrayList is only viewed as MutableList<Any>; no copy is made.
                        data = list as MutableList<Any>
                    }
                }
            }
        }

    init {
        LayoutInflater.from(context).inflate(R.layout.side_view_ai_outline_layout, this, true)
        recycleView.layoutManager = LinearLayoutManager(context)
        // Requests the page after the last one applied.
        recycleView.setLoadMoreListener { fetchPage(page + 1) }
        recycleView.adapter = adapter
        // Reload always restarts from page 1, which clears items when it succeeds.
        emptyView.setOnReloadListener { loadFirstPage() }
        // Closes the dialog first, then opens book detail using the presenter's current reader
        // info. Nothing opens if the manager, presenter or info is null.
        rootBook.setOnClickListener {
            dialog?.dismiss()
            ReaderManager.instance?.presenter?.let { present ->
                present.readerInfo?.let { info ->
                    ReaderManager.instance?.presenter?.openBookDetail(
                        info.bookId, info.bookVersion, info.bookName, info.bookType
                    )
                }
            }
        }

        // Runs after inflation, because applyTheme touches the lazily found header views.
        applyTheme()
    }

    /**
     * Records the chapter before the request starts, so the first response can scroll to it.
     */
    override fun onLazyLoad() {
        currentChapter = ReaderManager.instance?.readerInfo?.chapter
        tvBookName.text = ReaderManager.instance?.readerInfo?.bookName
        loadFirstPage()
    }

    /**
     * Recolors only the header row; row colors are applied when each holder is created.
     */
    fun applyTheme() {
        tvBookName.setTextColor(StyleManager.themeColor.textColor())
        ivBookDetails.setTextColor(StyleManager.themeColor.textColor())
    }

    private fun loadFirstPage() {
        fetchPage(1)
    }

    private fun fetchPage(target: Int) {
        // The loading state is shown only for page 1; load-more relies on the list's own loading
        // indicator.
        if (target == 1) {
            emptyView.handleEmptyView(-3, "加载中...")
        }
        params.current = target.toLong()
        // The JSON body is serialized at this point, so current must already hold the target page.
        fetcher.build.setJsonParams(JSONObject.toJSONString(params))
        fetcher.fetch_Post(UrlManager.getBasePath() + "/api/meta-ai/book/outline/query")
    }

    /** 点击大纲小节后跳转到其所属章节 */
    private fun openChapterAt(position: Int) {
        // The dialog is dismissed even if the chapter lookup below finds nothing.
        dialog?.dismiss()
        // Only section rows have click handlers, so items[position] is an AiSection. Its parent's
        // chapterId is looked up in the cached book, and the chapter opens at the parent's
        // fragmentId.
        ReaderManager.instance?.readerInfo?.let { info ->
            val secInfo = items[position] as AiOutlineInfo.AiSection
            secInfo.parent?.let { p ->
                BookCache.getInstance()?.getBook(info.bookId)
                    ?.findChapterById(p.chapterId)?.let { chp ->
                        ReaderManager.instance?.openChapter(chp, p.fragmentId)
                    }
            }
        }
    }

    // ─── Adapter ──────────────────────────────────────────────────────────────

    inner class OutlineAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int = items.size

        /**
         * Section rows use type 1; every other row gets the default type 0 and is drawn as an
         * outline entry.
         */
        override fun getItemViewType(position: Int): Int = if (items[position] is AiOutlineInfo.AiSection) {
            1
        } else {
            super.getItemViewType(position)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is ChapterViewHolder) {
                holder.bind(items[position], position)
            }
            if (holder is ContentViewHolder) {
                holder.bind(items[position], position)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Type 1 inflates the content row layout; anything else inflates the entry row.
            return if (viewType == 1) {
                ContentViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_ai_outline_content_layout, parent, false))
            } else {
                ChapterViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_ai_outline_layout, parent, false))
            }
        }
    }

    // ─── ChapterViewHolder ────────────────────────────────────────────────────

    inner class ChapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvChapterName by lazy { itemView.findViewById<TextView>(R.id.tv_chapter_name) }
        private val ivChapterOpen by lazy { itemView.findViewById<IconView>(R.id.iv_chapter_open) }
        private val tvChapterChildNumber by lazy { itemView.findViewById<TextView>(R.id.tv_chapter_child_number) }
        private val lineHor by lazy { itemView.findViewById<View>(R.id.line_hor) }
        private val lineVerRoot by lazy { itemView.findViewById<LinearLayout>(R.id.line_ver_root) }
        private val lineVer0 by lazy { itemView.findViewById<FrameLayout>(R.id.line_ver0) }
        private val lineVer0Line by lazy { itemView.findViewById<View>(R.id.line_ver0_line) }
        private val lineVer by lazy { itemView.findViewById<FrameLayout>(R.id.line_ver) }
        private val lineVerLine by lazy { itemView.findViewById<View>(R.id.line_ver_line) }
        private val lineHor1 by lazy { itemView.findViewById<FrameLayout>(R.id.line_hor1) }
        private val lineHor1Line by lazy { itemView.findViewById<View>(R.id.line_hor1_line) }
        private val lineHor2 by lazy { itemView.findViewById<FrameLayout>(R.id.line_hor2) }
        private val lineHor2Line by lazy { itemView.findViewById<View>(R.id.line_hor2_line) }
        private var chapter: AiOutlineInfo? = null

        /**
         * Dashed connectors are drawn once per holder in the primary color. lineHor stays
         * invisible, which keeps its space, and the child count is hidden.
         */
        init {
            lineVerLine.background = DashDrawable(
                StyleManager.themeColor.primaryColor(), 10, 10
            )
            lineVer0Line.background = DashDrawable(
                StyleManager.themeColor.primaryColor(), 10, 10
            )
            lineHor1Line.background = DashDrawable(
                StyleManager.themeColor.primaryColor(), 10, 10
            )
            lineHor2.visibility = VISIBLE
            lineHor2Line.background = null

            Util.hideViews(tvChapterChildNumber)
            lineHor.visibility = INVISIBLE
            tvChapterName.setTextColor(StyleManager.themeColor.textColor())
            ivChapterOpen.setTextColor(StyleManager.themeColor.textColor())
        }

        /**
         * Level sets the connector pattern. Level 0 shows lineVer only and clears lineHor2Line;
         * level 1 shows lineVer0 with a dashed lineHor2Line; level 2 also shows lineHor1. Any
         * other or null level keeps whatever the recycled holder last showed.
         */
        fun bind(any: Any, index: Int) {
            // The cast is to a nullable type, so a null item leaves the name empty.
            chapter = any as AiOutlineInfo?
            tvChapterName.text = chapter?.name
            ivChapterOpen.text = resources.getString(R.string.icon_arrow_down)

            if (chapter?.level == 0) {
                Util.showViews(lineVer)
                Util.hideViews(lineVer0, lineHor1)
                lineHor2Line.background = null
            }
            if (chapter?.level == 1) {
                Util.showViews(lineVer0)
                Util.hideViews(lineVer, lineHor1)
                lineHor2Line.background = DashDrawable(
                    StyleManager.themeColor.primaryColor(), 10, 10
                )
            }
            if (chapter?.level == 2) {
                Util.showViews(lineVer0, lineHor1)
                Util.hideViews(lineVer)
                lineHor2Line.background = DashDrawable(
                    StyleManager.themeColor.primaryColor(), 10, 10
                )
            }
        }
    }

    // ─── ContentViewHolder ────────────────────────────────────────────────────

    inner class ContentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val rootContent by lazy { itemView.findViewById<LinearLayout>(R.id.root_ai_outline_content2) }
        private val tvContentTitle by lazy { itemView.findViewById<TextView>(R.id.tv_ai_outline_content_title) }
        private val tvContent by lazy { itemView.findViewById<TextView>(R.id.tv_ai_outline_content) }
        private val lineVer0Root by lazy { itemView.findViewById<FrameLayout>(R.id.line_ver0_root) }
        private val lineVer0 by lazy { itemView.findViewById<View>(R.id.line_ver0) }

        /**
         * The click listener, colors and framed background are set once per holder, using the
         * theme colors current at creation time.
         */
        init {
            itemView.setOnClickListener { v ->
                onItemClick(this@ContentViewHolder, v)
            }
            lineVer0.background = DashDrawable(
                StyleManager.themeColor.primaryColor(), 10, 10
            )
            tvContentTitle.setTextColor(StyleManager.themeColor.textColor())
            tvContent.setTextColor(StyleManager.themeColor.primaryColor())
            val dp3 = resources.getDimensionPixelSize(R.dimen.dp_3)
            // Framed background with a 1f stroke and the dp_3 dimension, in the theme's stroke and
            // fill colors.
            rootContent.background = ViewUtil.frameDrawable2(
                1f, dp3,
                StyleManager.themeColor.strokeColor(),
                StyleManager.themeColor.fillColor()
            )
        }

        /**
         * The summary goes through setMarkDown, so markdown in it is rendered rather than shown as
         * plain text.
         */
        fun bind(any: Any, index: Int) {
            val info = any as AiOutlineInfo.AiSection
            tvContentTitle.text = info.title
            PluginRely.setMarkDown(tvContent, info.summary)
        }
    }

    /**
     * Uses adapterPosition at click time rather than the bound index. NO_POSITION, which is
     * returned while the row is being removed or repositioned, is ignored.
     */
    private fun onItemClick(holder: ContentViewHolder, view: View) {
        val position = holder.adapterPosition
        if (position != RecyclerView.NO_POSITION) openChapterAt(position)
    }
}
