/*
 * Shows a side panel with the current book's cover, name and author, its table of contents and
 * today's reading time. On lazy load it reads the current ReaderInfo and picks a 3-column grid of
 * page thumbnails for "pdf" books or an expandable list for other types. It then binds the header
 * clicks, builds the chapter lists from BookCache on a background thread and swaps them into the
 * adapter on the UI thread. `chapters` backs the adapter, while `topChapters` and `allChapters`
 * hold the collapsed and fully expanded forms; the fold button and the per-row toggles edit
 * `chapters` in place. Tapping an entry dismisses the dialog and asks ReaderManagerHolder to open
 * it.
 */
package reader41

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selmero.reader.font.FontManager
import com.selmero.reader.global.image.GlideLoader
import com.selmero.reader.global.rely.PluginRely
import com.selmero.reader.model.bean.Chapter
import com.selmero.reader.ui.recycler.GradMarginItemDecoration
import com.selmero.reader.ui.widget.EmptyViewGroup
import com.selmero.reader.ui.widget.HeightRelativeLayout
import com.selmero.reader.ui.widget.IconView
import com.selmero.reader.ui.widget.XBookView
import com.selmero.reader.util.Util
import com.selmero.reader.util.ViewUtil
import com.raldario.reader.R
import com.raldario.reader.model.bean.ReaderInfo
import reader15.BookCache
import reader37.StyleManager
import kotlin.concurrent.thread

/**
 * The dialog is optional; every click handler that leaves the panel dismisses it through a safe
 * call, so a null dialog just skips that step.
 */
class SideCatalogueView(context: Context, val dialog: DialogInterface?): LazyLayout(context) {

    /**
     * Set in onLazyLoad before any chapter loading, since loadChapters and the row click handler
     * look up the book by its bookId.
     */
    var info: ReaderInfo? = null

    /**
     * Adapter position scrolled to after each refresh. openChapter resets it to 0, loadChapters
     * overwrites it on the worker thread when the current chapter is found, and it is read later
     * on the UI thread.
     */
    private var chapterIndex = 0
    private var currentChapter: Chapter? = null

    private val emptyView by lazy { findViewById<EmptyViewGroup>(R.id.empty_view) }
    private val recycleView by lazy { findViewById<RecyclerView>(R.id.recycleView) }

    private val bookTxt by lazy { findViewById<LinearLayout>(R.id.book_txt) }
    private val bookCove by lazy { findViewById<XBookView>(R.id.book_cove) }
    private val bookName by lazy { findViewById<TextView>(R.id.book_name) }
    private val bookAuthor by lazy { findViewById<TextView>(R.id.book_author) }

    private val bookBottom by lazy { findViewById<TextView>(R.id.book_bottom) }
    private val bookBottomButton by lazy { findViewById<View>(R.id.book_bottom_button) }
    private val viewLine by lazy { findViewById<View>(R.id.view_line) }
    private val bookChapters by lazy { findViewById<TextView>(R.id.book_chapters) }
    private val bookChaptersState by lazy { findViewById<TextView>(R.id.book_chapters_state) }

    private val readerTimeRoot by lazy { findViewById<LinearLayout>(R.id.reader_time_root) }
    private val timeTitle by lazy { findViewById<TextView>(R.id.time_tv_title) }
    private val timeHNum by lazy { findViewById<TextView>(R.id.time_tv_h_num) }
    private val timeHTxt by lazy { findViewById<TextView>(R.id.time_tv_h_txt) }
    private val timeMNum by lazy { findViewById<TextView>(R.id.time_tv_m_num) }
    private val timeMTxt by lazy { findViewById<TextView>(R.id.time_tv_m_txt) }

    /**
     * Adapter data, replaced or edited in place. topChapters holds top-level entries only;
     * allChapters holds every entry with each entry's children right after it.
     */
    private var chapters = ArrayList<Chapter>()
    private var topChapters = ArrayList<Chapter>()
    private var allChapters = ArrayList<Chapter>()

    /**
     * Chosen in onLazyLoad before any rows are created. The adapter picks the holder layout from
     * this flag rather than from viewType, so it must not change once holders exist.
     */
    var imageToc = false

    init {
        LayoutInflater.from(context).inflate(R.layout.side_view_catalogue_layout, this, true)

        recycleView.layoutManager = LinearLayoutManager(context)
        recycleView.adapter = object: RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = chapters.size

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                // The cast matches the holder type that onCreateViewHolder made under the same
                // flag.
                if (imageToc) {
                    (holder as ImageChapterHolder).bind(position, chapters[position])
                }
                else {
                    (holder as ListChapterHolder).bind(position)
                }
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                return if (imageToc) {
                    val view = LayoutInflater.from(context).inflate(R.layout.side_item_image_catalogue_layout, null, false)
                    ImageChapterHolder(view)
                }
                else {
                    val view = LayoutInflater.from(context).inflate(R.layout.side_item_catalogue_layout, null, false)
                    ListChapterHolder(view)
                }
            }
        }

        // Runs after inflation because applyTheme colours the views found by the lazy lookups.
        applyTheme()

        timeHNum.typeface = FontManager.getNumTypeface(resources)
        timeMNum.typeface =  FontManager.getNumTypeface(resources)
    }

    private fun showEmptyState() {
        emptyView.handleEmptyView(-2, "暂无数据")
    }

    /**
     * Kotlin == here compares list contents. After row toggles leave `chapters` equal to the fully
     * expanded or the top-level list, the fold label and tag follow it (tag 0 = expanded, tag 1 =
     * folded). If it matches neither, both stay as they were.
     */
    private fun refreshChaptersState() {
        if (chapters == allChapters) {
            bookChaptersState.text = "折叠目录"
            bookChaptersState.tag = 0
        }
        if (chapters == topChapters) {
            bookChaptersState.text = "打开目录"
            bookChaptersState.tag = 1
        }
    }

    /**
     * Wraps refreshChapterList for callers that are not on the UI thread.
     */
    private fun postRefreshChapters() {
        PluginRely.runOnUiThread {
            refreshChapterList()
        }
    }

    private fun refreshChapterList() {
        // Counts the rows currently in the list. After a load every child is included, so 3
        // top-level entries with 2 children each show "共9章".
        bookChapters.text = "共" + chapters.size + "章"
        Util.showViews(recycleView)
        emptyView.handleEmptyView(0, null)
        recycleView.adapter?.notifyDataSetChanged()

        // 定位到选中的位置
        recycleView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            // Scrolling waits for the layout pass that follows notifyDataSetChanged. The listener
            // removes itself, so it scrolls once per refresh.
            override fun onGlobalLayout() {
                recycleView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                recycleView.scrollToPosition(chapterIndex)
            }
        })
    }

    /**
     * Both the cover and the text block open the book detail page. The bottom button jumps to the
     * last row. The fold toggle exists only in list mode, because grid entries have no tree.
     */
    private fun bindInfo(info: ReaderInfo) {
        GlideLoader.setBookCover(bookCove, info.cove)

        bookName.text = info.bookName

        val authors = info.bookAuthors
        bookAuthor.text = authors

        bookCove.setOnClickListener {
            dialog?.dismiss()
            ReaderManagerHolder.getInstance()?.presenter?.openBookDetail(info.bookId, info.bookVersion, info.bookName, info.bookType)
        }

        bookTxt.setOnClickListener {
            dialog?.dismiss()
            ReaderManagerHolder.getInstance()?.presenter?.openBookDetail(info.bookId, info.bookVersion, info.bookName, info.bookType)
        }

        bookBottomButton.setOnClickListener {
            // Skips an empty list, so no scroll to position -1 is attempted.
            if (chapters.size == 0) return@setOnClickListener
            recycleView.scrollToPosition(chapters.size - 1)
        }

        if (imageToc) {
            bookChaptersState.visibility = View.GONE
        }
        else {
            bookChaptersState.setOnClickListener {
                if (chapters.size == 0) return@setOnClickListener
                // The tag is unset until the first click or toggle. The first click therefore
                // folds to topChapters, which fits the fully expanded list that loadChapters
                // shows.
                val isOpened = it.tag == 1

                val tempChapters: ArrayList<Chapter>
                if (isOpened) {
                    tempChapters = allChapters
                    bookChaptersState.text = "折叠目录"
                    it.tag = 0
                }
                else {
                    tempChapters = topChapters
                    bookChaptersState.text = "打开目录"
                    it.tag = 1
                }
                // Copies into the adapter's own list instead of swapping the reference, so later
                // in-place edits from row toggles leave topChapters and allChapters unchanged.
                chapters.clear()
                chapters.addAll(tempChapters)

                // Gives every top-level parent that has children the same showState (0 open, 1
                // folded), so the row arrows and toggles match the list just shown.
                setChaptersShowState(it.tag as Int)
                recycleView.adapter?.notifyDataSetChanged()
            }
        }
    }

    private fun setChaptersShowState(showState: Int) {
        for (chapter in chapters) {
            val children = chapter.children
            if (chapter.treeGrade == 0 && children != null && children.size > 0) {
                chapter.showState = showState
            }
        }
    }

    /**
     * Runs on the worker thread started by openChapter. Grid mode lists the book's chapters
     * (pages), list mode its toc. UI changes are posted to the UI thread.
     */
    private fun loadChapters() {
        var dbChapters = BookCache.getInstance()?.getBook(info?.bookId)?.toc
        if (imageToc) {
            dbChapters = BookCache.getInstance()?.getBook(info?.bookId)?.chapters
        }

        // A missing or empty list shows the empty state, and the current adapter data stays as it
        // is.
        if (dbChapters == null || dbChapters.isEmpty()) {
            showEmptyDelayed()
            return
        }

        if (imageToc) {
            val chapters = ArrayList<Chapter>()
            chapters.addAll(dbChapters)

            // indexOf uses equals. If the current chapter is not found, no item is selected and
            // chapterIndex stays at the 0 set by openChapter.
            val selected = currentChapter?.let { chapters.indexOf(it) } ?: -1
            for ((index, cit) in chapters.withIndex()) {
                cit.isSelected = index == selected
            }
            if (selected >= 0) chapterIndex = selected

            PluginRely.runOnUiThread {
                this@SideCatalogueView.chapters = chapters
                refreshChapterList()
            }
            return
        }

        val tempChapters = ArrayList<Chapter>()
        tempChapters.addAll(dbChapters)

        // Fetches the book again and requires it to be in BookCache; !! throws otherwise.
        val book = BookCache.getInstance()?.getBook(info?.bookId)!!

        // The lists are built here and swapped in on the main thread.
        val chapters = ArrayList<Chapter>()
        val topChapters = ArrayList<Chapter>()
        val allChapters = ArrayList<Chapter>()

        var readerChapter: Chapter? = null
        var isSelected = false
        // Once an entry maps to an index at or past book.totalChapters, this becomes 1. The check
        // then stops, so that entry and every later one keep state 1. For example, with
        // totalChapters 10, the first entry mapping to 10 and all that follow show the state icon.
        var chapterState = 0

        for ((index, it) in tempChapters.withIndex()) {
            it.isSelected = false
            it.state = 0
            it.showState = 0

            // Top-level entries go into all three lists and children only into `chapters` and
            // `allChapters`. The first view is therefore fully expanded, which matches showState 0
            // on every parent.
            chapters.add(it)
            topChapters.add(it)
            allChapters.add(it)

            if (!book.isReaderAll() && chapterState == 0) {
                var chapterIndex = -1
                if (imageToc) {
                    chapterIndex = index
                }
                else {
                    readerChapter = book.findChapter(it)
                    chapterIndex = book.indexOfId(readerChapter?.id)
                }

                if (chapterIndex >= book.totalChapters) {
                    chapterState = 1
                }
            }
            it.state = chapterState

            val children = it.children
            if (children != null) {
                for (cit in children) {
                    cit.isSelected = false

                    chapters.add(cit)
                    allChapters.add(cit)

                    if (!book.isReaderAll() && chapterState == 0) {
                        var chapterIndex = -1
                        if (imageToc) {
                            chapterIndex = index
                        }
                        else {
                            readerChapter = book.findChapter(cit)
                            chapterIndex = book.indexOfId(readerChapter?.id)
                        }

                        if (chapterIndex >= book.totalChapters) {
                            chapterState = 1
                        }
                    }
                    cit.state = chapterState
                }
            }
        }

        // Selects only the first entry equal to currentChapter; isSelected keeps any later
        // duplicates unselected. Its position becomes the scroll target.
        for ((index, cit) in chapters.withIndex()) {
            val crt = currentChapter
            if (crt != null && crt == cit && !isSelected) {
                cit.isSelected = true
                chapterIndex = index
                isSelected = true
            }
            else {
                cit.isSelected = false
            }
        }

        // All three lists are swapped together on the UI thread, so the adapter never sees a list
        // that is half built.
        PluginRely.runOnUiThread {
            this@SideCatalogueView.chapters = chapters
            this@SideCatalogueView.topChapters = topChapters
            this@SideCatalogueView.allChapters = allChapters
            refreshChapterList()
        }
    }

    /**
     * Shows the loading state and hides the list before the worker thread starts. The thread is
     * not a daemon, so a load in progress can keep the process alive.
     */
    private fun openChapter(chapter: Chapter) {
        chapterIndex = 0
        currentChapter = chapter

        emptyView.handleEmptyView(-3, null)
        Util.hideViews(recycleView)

        thread(start = true, isDaemon = false) {
            loadChapters()
        }
    }

    /**
     * Called by LazyLayout. imageToc has to be set before bindInfo, which reads it, and before the
     * adapter builds any holders.
     */
    override fun onLazyLoad() {
        val manager = ReaderManagerHolder.getInstance()
        val info = manager?.getCurrentInfo()
        if (info == null) {
            showEmptyDelayed()
            return
        }

        imageToc = info.bookType == "pdf"

        if (imageToc) {
            recycleView.addItemDecoration(GradMarginItemDecoration(3, resources.getDimensionPixelSize(R.dimen.dp_16)))
            recycleView.layoutManager = GridLayoutManager(context, 3)

            val padding = resources.getDimensionPixelSize(R.dimen.dp_16)
            recycleView.setPadding(padding, padding, padding, padding)
        }

        this.info = info

        bindInfo(info)
        openChapter(info.chapter)
    }

    /**
     * Removes at the same index each time because the list shifts left. With posStart 4 and
     * itemCount 2, the items first at positions 4 and 5 are removed. It throws if fewer items
     * remain.
     */
    private fun removeRange(posStart: Int, itemCount: Int) {
        for (i in 0 until itemCount) {
            chapters.removeAt(posStart)
        }
    }

    /**
     * The loader calls this from its worker thread, so the view change is posted to the UI thread.
     */
    private fun showEmptyDelayed() {
        PluginRely.runOnUiThread {
            showEmptyState()
        }
    }

    /**
     * Recolours only the header and the reading-time views. Rows take their colours when they are
     * bound.
     */
    fun applyTheme() {
        val themeColor = StyleManager.instance.themeColor
        bookName.setTextColor(themeColor.menuOneText)
        bookAuthor.setTextColor(themeColor.menuTwoText)
        bookBottom.setTextColor(themeColor.highlighting)
        val confirm = ViewUtil.frameImageColor(R.drawable.read_dialog_down1, themeColor.highlighting)
        // setCompoundDrawables draws using the drawable's bounds, so they are set to its minimum
        // size first.
        confirm.setBounds(0, 0, confirm.minimumWidth, confirm.minimumHeight)
        bookBottom.setCompoundDrawables(confirm, null, null, null)

        bookChapters.setTextColor(themeColor.menuTwoText)
        bookChaptersState.setTextColor(themeColor.menuTwoText)
        viewLine.setBackgroundColor(themeColor.menuLine)

        timeHNum.setTextColor(themeColor.highlighting)
        timeHTxt.setTextColor(themeColor.highlighting)
        timeMNum.setTextColor(themeColor.highlighting)
        timeMTxt.setTextColor(themeColor.highlighting)
        timeTitle.setTextColor(themeColor.highlighting)
    }

    inner class ListChapterHolder(chapterView: View): RecyclerView.ViewHolder(chapterView) {

        private var chapter: Chapter? = null

        private val itemLayout by lazy { itemView.findViewById<LinearLayout>(R.id.side_catalogue_item) }
        private val showButton by lazy { itemView.findViewById<FrameLayout>(R.id.side_catalogue_item_show_bt) }
        private val showIcon by lazy { itemView.findViewById<IconView>(R.id.side_catalogue_item_show) }
        private val nameView by lazy { itemView.findViewById<TextView>(R.id.side_catalogue_item_name) }
        private val stateView by lazy { itemView.findViewById<ImageView>(R.id.side_catalogue_item_state) }

        init {
            itemView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            // The row's entry is matched against the book's own chapter. If there is no match, a
            // toast appears and the dialog stays open.
            itemView.setOnClickListener {
                if (chapter == null) return@setOnClickListener

                val book = BookCache.getInstance()?.getBook(info?.bookId)!!
                val bookChapter = book.findChapter(chapter!!)
                if (bookChapter != null) {
                    dialog?.dismiss()
                    ReaderManagerHolder.getInstance()!!.openChapterFragment(bookChapter, chapter!!.fragmentId)
                }
                else {
                    PluginRely.showToast("没找到章节")
                }
            }
        }

        fun bind(position: Int) {
            this.chapter = chapters[position]
            itemView.visibility = View.VISIBLE

            nameView.text = chapter?.name

            // 章节选中，修改颜色
            val themeColor = StyleManager.instance.themeColor
            // Colour priority: a selected entry is highlighted, otherwise top-level entries use
            // the first menu colour and children the second.
            val color = if (chapter!!.isSelected) {
                themeColor.highlighting
            }
            else if (chapter?.treeGrade == 0) {
                themeColor.menuOneText
            }
            else {
                themeColor.menuTwoText
            }
            nameView.setTextColor(color)

            // Only top-level entries with children get a toggle. INVISIBLE keeps the button's
            // space so names stay aligned. Recycled holders get a null listener, so a toggle from
            // an earlier binding cannot fire.
            val click: View.OnClickListener? = if (chapter != null && chapter!!.treeGrade == 0 && chapter?.children != null && chapter!!.children!!.size > 0) {
                // 有树形目录项，满足条件，设置收起打开按钮
                val showState = chapter?.showState
                showIcon.text = resources.getString(if (showState == 0) R.string.icon_arrow_down else R.string.icon_arrow_right)

                showButton.visibility = View.VISIBLE

                View.OnClickListener({
                    onToggleClick()
                })
            }
            else {
                showButton.visibility = View.INVISIBLE
                null
            }
            showButton.setOnClickListener(click)

            // The marker is shown for any state other than 0, the state that loadChapters sets for
            // entries before its cut-off.
            stateView.visibility = if (chapter != null && chapter!!.state == 0) View.GONE else View.VISIBLE
        }

        /**
         * Uses the first position equal to this row's entry. The steps assume the entry's children
         * sit right after it, which holds for lists built by loadChapters.
         */
        private fun onToggleClick() {
            val index = chapters.indexOf(chapter)
            val showState = chapter?.showState

            if (showState == 0) {
                showIcon.text = resources.getString(R.string.icon_arrow_right)

                removeRange(index + 1, chapter!!.children!!.size)
                chapter?.showState = 1

                recycleView.adapter?.notifyItemRangeRemoved(index + 1, chapter!!.children!!.size)
            }
            else if (showState != null && showState == 1) {
                showIcon.text = resources.getString(R.string.icon_arrow_down)

                // When the parent is the last row, the children are appended instead of inserted.
                if (index < chapters.size - 1) {
                    chapters.addAll(index + 1, chapter!!.children!!)
                }
                else {
                    chapters.addAll(chapter!!.children!!)
                }
                chapter?.showState = 0

                recycleView.adapter?.notifyItemRangeInserted(index + 1, chapter!!.children!!.size)
            }

            // Toggling one parent can make the list equal to the full or folded form, so the
            // header label is checked again.
            refreshChaptersState()
        }
    }

    /**
     * Grid cell for image tables of contents. The list in this mode is never folded, so the
     * adapter position is also the entry's index in the book's chapters.
     */
    inner class ImageChapterHolder(chapterView: View): RecyclerView.ViewHolder(chapterView) {

        private var position = 0
        private var chapter: Chapter? = null

        private val imgContent by lazy { itemView.findViewById<ImageView>(R.id.toc_img_item_content) }
        private val indexText by lazy { itemView.findViewById<TextView>(R.id.toc_img_item_index) }
        private val readImage by lazy { itemView.findViewById<ImageView>(R.id.toc_img_item_read) }

        private val itemBackground: GradientDrawable

        init {
            val itemLayout = itemView as HeightRelativeLayout
            itemLayout.setWhRo(0.707f)

            indexText.typeface = FontManager.getNumTypeface(itemView.resources)

            val radius = itemView.resources.getDimensionPixelSize(R.dimen.dp_4).toFloat()
            val themeColor = StyleManager.instance.themeColor
            indexText.background = ViewUtil.radiusThemeDrawable(0f, 0f, radius, 0f, themeColor.menuTwoText) as GradientDrawable
            indexText.setTextColor(themeColor.menuBg)

            // Each holder keeps its own background so bind can change the stroke without touching
            // other cells.
            itemBackground = ViewUtil.frameDrawable2(0.1f, 0f, themeColor.menuOneText, Color.TRANSPARENT) as GradientDrawable
            itemView.background = itemBackground

            // 设置点击事件
            itemView.setOnClickListener { onItemClick() }
        }

        private fun onItemClick() {
            if (chapter == null) return

            dialog?.dismiss()
            // Passes the adapter position together with the entry, letting the reader open that
            // page by its index.
            ReaderManagerHolder.getInstance()!!.openChapterAt(position, chapter!!)
        }

        fun bind(position: Int, chapter: Chapter?) {
            this.position = position
            this.chapter = chapter

            GlideLoader.setCover(imgContent, chapter?.thumbnail)
            // Shows a 1-based page number.
            indexText.text = (position + 1).toString()

            readImage.visibility = if (chapter != null && chapter.state == 0) View.GONE else View.VISIBLE

            // 更新背影颜色
            itemBackground.setStroke(Util.dipToPixel(itemView.context, 0.1f), if (chapter != null && chapter.isSelected) StyleManager.instance.themeColor.highlighting else StyleManager.instance.themeColor.menuOneText)
            // Assigned again after setStroke so the view uses the updated drawable.
            itemView.background = itemBackground
        }
    }

    /**
     * The argument is minutes read today. For example, 135 shows "2" hours and "15" minutes, while
     * 45 hides the hour views and shows 45. Zero or less hides the whole block.
     */
    fun setTimeData(todayReadTotalTime: Int) {
        if(todayReadTotalTime > 0) {
            readerTimeRoot.visibility = View.VISIBLE
            val f: Float = todayReadTotalTime.toFloat()
            val myh: Int = (f / 60).toInt()
            val mym: Int = (f % 60).toInt()
            if (myh > 0) {
                timeHNum.text = myh.toString()
                timeHNum.visibility = View.VISIBLE
                timeHTxt.visibility = View.VISIBLE
            } else {
                timeHNum.visibility = View.GONE
                timeHTxt.visibility = View.GONE
            }
            timeMNum.text= mym.toString()
        }
        else {
            readerTimeRoot.visibility = View.GONE
        }
    }
}
