/*
 * Builds the reader's side table-of-contents panel: a book header with cover, name, author and
 * reading time above a RecyclerView of chapters. The constructor inflates the layout and colours
 * the header once. loadContent then reads the current ReaderInfo, switches to a three-column grid
 * of TocItemHolder cards for pdf books, wires the header clicks, shows the loading state and runs
 * ReaderLoadTask on a background thread. The adapter draws only from chapters, whose contents
 * onToggleClick refills from expendChapters or collapseChapters. refreshChapterList and
 * syncToggleState then update the count, the rows and the toggle label.
 */
package com.raldario.reader.view

import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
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
import com.raldario.reader.fuction.menu.MenuFragment
import com.raldario.reader.model.bean.ReaderInfo
import reader42.ChapterToggleListener
import reader42.DialogActionListener
import reader42.LazyPageView
import reader42.OutlineClickListener
import reader42.ReaderLoadTask
import reader42.ScrollToPositionListener
import reader42.ViewClickListener
import reader42.ViewRunnable
import reader38.StyleManager
import kotlin.concurrent.thread

class SideCatalogueView : LazyPageView{
    /**
     * Holds the MenuFragment.MenuCallback passed to the constructor, kept under its
     * DialogInterface type.
     */
    val dialog:DialogInterface
    // view
    private val emptyView by lazy { findViewById<EmptyViewGroup>(R.id.side_catalogue_empty_view)!! }
    /**
     * Each lazy lookup runs findViewById on first access and throws if the id is missing, so none
     * may be read before the constructor inflates the layout.
     */
    private val recycleView by lazy { findViewById<RecyclerView>(R.id.side_catalogue_item_recycler)!! }
    private val bookTxt by lazy { findViewById<LinearLayout>(R.id.side_catalogue_bookTxt)!! }
    private val bookCove by lazy { findViewById<XBookView>(R.id.side_catalogue_bookCove)!! }
    private val bookName by lazy { findViewById<TextView>(R.id.side_catalogue_bookName)!! }
    private val bookAuthor by lazy { findViewById<TextView>(R.id.side_catalogue_bookAuthor)!! }
    private val bookBottom by lazy { findViewById<TextView>(R.id.side_catalogue_bookBottom)!! }
    private val bookBottomButton by lazy { findViewById<View>(R.id.side_catalogue_bottom_button)!!}
    private val viewLine by lazy { findViewById<View>(R.id.side_catalogue_viewLine)!! }
    private val bookChapters by lazy { findViewById<TextView>(R.id.side_catalogue_bookChapters)!! }
    private val bookChaptersState by lazy { findViewById<TextView>(R.id.side_catalogue_bookChaptersState)!! }
    private val readerTimeRoot by lazy { findViewById<LinearLayout>(R.id.side_catalogue_readTime_root)!! }
    private val timeTitle by lazy { findViewById<TextView>(R.id.side_catalogue_readTime_title)!! }
    private val timeHNum by lazy { findViewById<TextView>(R.id.side_catalogue_readTime_hNum)!! }
    private val timeHTxt by lazy { findViewById<TextView>(R.id.side_catalogue_readTime_hTxt)!! }
    private val timeMNum by lazy { findViewById<TextView>(R.id.side_catalogue_readTime_mNum)!! }
    private val timeMTxt by lazy { findViewById<TextView>(R.id.side_catalogue_readTime_mTxt)!! }

    /**
     * Inflation must come before anything else here, because the lazy lookups used below would
     * find nothing and throw.
     */
    constructor(context: Context,dialog: MenuFragment.MenuCallback):super(context){
            this.dialog = dialog
            LayoutInflater.from(context).inflate(R.layout.side_view_catalogue_layout,this,true)
            mRecycleView.layoutManager = LinearLayoutManager(context)
            // The adapter is attached while chapters is still empty, so no rows exist until the
            // list is filled and the adapter is notified.
            mRecycleView.adapter = ChapterCatalogueAdapter(context)

            //颜色设置。
            mBookName.setTextColor(StyleManager.getThemeColor().getMenuOneText())
            // Theme colours are read once here, and nothing in this class applies them to the
            // header again.
            mBookAuthor.setTextColor(StyleManager.getThemeColor().getHighlighting())
            mBookBottom.setTextColor(StyleManager.getThemeColor().getMenuTwoText())
            val drawable = ViewUtil.frameImageColor(R.drawable.read_dialog_down1, StyleManager.getThemeColor().getMenuTwoText())
            // setCompoundDrawables draws nothing without bounds, so the drawable is given its
            // minimum size first.
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            mBookBottom.setCompoundDrawables(drawable, null, null, null)
            mBookChapters.setTextColor(StyleManager.getThemeColor().getHighlighting())
            mBookChaptersState.setTextColor(StyleManager.getThemeColor().getHighlighting())
            mViewLine.setBackgroundColor(StyleManager.getThemeColor().getMenuLine())
            mTimeHNum.setTextColor(StyleManager.getThemeColor().getMenuTwoText())
            mTimeHTxt.setTextColor(StyleManager.getThemeColor().getMenuTwoText())
            mTimeMNum.setTextColor(StyleManager.getThemeColor().getMenuTwoText())
            mTimeMTxt.setTextColor(StyleManager.getThemeColor().getMenuTwoText())
            mTimeTitle.setTextColor(StyleManager.getThemeColor().getMenuTwoText())

            //设置字体
            mTimeHNum.typeface = FontManager.getNumTypeface(resources)
            mTimeMNum.typeface = FontManager.getNumTypeface(resources)
    }

    /**
     * 数据
     */
    var position = 0
    /**
     * The only list the adapter reads. Its contents are replaced, but the reference never is.
     * addAll copies references, so a Chapter changed through this list is changed in its source
     * list too.
     */
    val chapters: ArrayList<Chapter> = ArrayList()
    val expendChapters: ArrayList<Chapter> = ArrayList()
    val collapseChapters: ArrayList<Chapter> = ArrayList()
    /**
     * Set in loadContent, but row highlighting compares against info!!.chapter, not this field.
     */
    var chapter: Chapter? = null
    /**
     * Set in loadContent and dereferenced with !! on every SideItemHolder bind, so rows must not
     * bind before it is set. imageToc below chooses the holder type and is true only for pdf
     * books.
     */
    var info: ReaderInfo? = null
    var imageToc = false

    /**
     * These m-prefixed properties only forward to the lazy lookups above and share their
     * first-access rule.
     */
    private val mRecycleView: RecyclerView
        get() = recycleView
    private val mBook_txt: LinearLayout
        get() = bookTxt
    private val mEmpty_view: EmptyViewGroup
        get() = emptyView
    private val mBookCove: XBookView
        get() = bookCove
    private val mBookName: TextView
        get() = bookName
    private val mBookAuthor: TextView
        get() = bookAuthor
    private val mBookBottom: TextView
        get() = bookBottom
    private val mBookBottomButton: View
        get() = bookBottomButton
    private val mViewLine: View
        get() = viewLine
    private val mBookChapters: TextView
        get() = bookChapters
    private val mBookChaptersState: TextView
        get() = bookChaptersState
    private val mReaderTimeRoot: LinearLayout
        get() = readerTimeRoot
    private val mTimeTitle: TextView
        get() = timeTitle
    private val mTimeHNum: TextView
        get() = timeHNum
    private val mTimeHTxt: TextView
        get() = timeHTxt
    private val mTimeMNum: TextView
        get() = timeMNum
    private val mTimeMTxt: TextView
        get() = timeMTxt

    fun scrollTOLatest(){
        // The guard stops an empty list from asking for position -1.
        if (chapters.size == 0) return
        mRecycleView.scrollToPosition(chapters.size -1)
    }
    fun showNoData(){
        mEmpty_view.handleEmptyView(-2,"暂无数据")
    }
    fun onToggleClick(view: View){
        if (chapters.size == 0) return
        // The tag flips between 1 and 0, and an unset tag counts as not 1. On a first click the
        // tag is null, so expendChapters is shown, the tag becomes 1 and the label reads 打开目录. On
        // the next click the tag is 1, so collapseChapters is shown, the tag becomes 0 and the
        // label reads 折叠目录.
        var chapterList = if(view.getTag() == 1){
            mBookChaptersState.text = "折叠目录"
            view.setTag(0)
            collapseChapters
        }else{
            mBookChaptersState.text = "打开目录"
            view.setTag(1)
            expendChapters
        }
        chapters.clear()
        chapters.addAll(chapterList)
        // The new tag doubles as the group state. Top-level chapters with children get showState 1
        // in the expanded list and 0 in the collapsed one, and bindChapter turns that into the
        // down or right icon.
        val groupState: Int = view.getTag() as Int
        for (chapter in chapters) {
            if (chapter.treeGrade == 0) {
                if(chapter.children != null && chapter.children.size > 0){
                    chapter.showState = groupState
                }
            }
        }
        // A full refresh, since both the length of the list and every group's showState may have
        // changed.
        mRecycleView.adapter?.notifyDataSetChanged()
    }

    fun refreshChapterList(){
        // The count reflects whatever chapters holds at the time of the call, so 12 items give
        // 共12章. The expanded or collapsed contents must be in place first.
        mBookChapters.text = "共" + chapters.size + "章"
        Util.showViews(mRecycleView)
        mEmpty_view.handleEmptyView(0,null)
        mRecycleView.adapter?.notifyDataSetChanged()
        // Registered after notifyDataSetChanged so that it fires on a layout pass following the
        // refresh. Each call adds one more listener.
        mRecycleView.viewTreeObserver.addOnGlobalLayoutListener(ScrollToPositionListener(this))
    }

    fun recycleViewOf():RecyclerView = mRecycleView

    fun syncToggleState(){
        // == on lists compares contents, not identity, so the label follows whichever source list
        // chapters currently equals. If both source lists are equal, the second check wins with
        // 打开目录 and tag 1. If neither matches, the label and tag stay as they were.
        if(chapters == collapseChapters){
            mBookChaptersState.text = "折叠目录"
            mBookChaptersState.setTag(0)
        }
        if(chapters == expendChapters){
            mBookChaptersState.text = "打开目录"
            mBookChaptersState.setTag(1)
        }
    }



    override fun loadContent() {
        // col stays null unless both the helper and its ReaderInfo are present. It decides whether
        // ViewRunnable(this, 0) is posted at the end.
        var col: Unit?=null
        ReaderMenuHelper.getInstance()?.let{
            it.getReaderInfo()?.let{
                // Set first because the layout manager chosen here and the holder type chosen in
                // the adapter both depend on it.
                imageToc = it.bookType == "pdf"
                if (imageToc) {
                    // The decoration's span count matches the grid's 3 columns, and the same 16dp
                    // size is used for the item margins and the list padding.
                    mRecycleView.addItemDecoration(
                            GradMarginItemDecoration(
                    3,
                            resources.getDimensionPixelSize(R.dimen.dp_16)))
                    mRecycleView.layoutManager = GridLayoutManager(context, 3)
                    val pm = resources.getDimensionPixelSize(R.dimen.dp_16)
                    mRecycleView.setPadding(pm, pm, pm, pm)
                }
                info = it
                GlideLoader.setBookCover(mBookCove, it.cove)
                mBookName.text = it.bookName
                mBookAuthor.text = it.bookAuthors
                // Cover and text share DialogActionListener with this ReaderInfo and are told
                // apart by the last argument: 0 for the cover, 1 for the text. ViewClickListener
                // likewise gets 0 for the bottom button and 1 for the toggle label.
                mBookCove.setOnClickListener(DialogActionListener(this,it,0))
                mBook_txt.setOnClickListener(DialogActionListener(this,it,1))
                mBookBottomButton.setOnClickListener(ViewClickListener(this,0))
                //图片目录时隐藏目录操作按钮。
                if (imageToc) mBookChaptersState.visibility = GONE else
                    mBookChaptersState.setOnClickListener(ViewClickListener(this,1))

                chapter = it.chapter
                position = 0
                // The list is hidden and state -3 is shown before the load starts, so the old rows
                // stay out of sight meanwhile.
                mEmpty_view.handleEmptyView(-3, null)
                Util.hideViews(mRecycleView)
                // ReaderLoadTask runs on a new plain thread, not the UI thread, so any view
                // changes it makes have to be posted back to the UI thread.
                thread { ReaderLoadTask(this,0).invoke() }
                col = Unit
            }
        }
        // Reached when ReaderMenuHelper or its ReaderInfo is null. No load task starts in that
        // case.
        if (col == null) PluginRely.runOnUiThread(ViewRunnable(this,0))
    }

    /**
     * Splits time by 60 into a whole quotient and a remainder. 135 shows 2 and 15, 45 hides the
     * hour pair and shows 45, and 120 shows 2 and 0. Zero or a negative value hides the whole row.
     */
    fun setTimeData(time:Int){
        if (time > 0) {
            mReaderTimeRoot.visibility = VISIBLE
            val h = (time / 60.0f).toInt()
            val m = (time % 60.0f).toInt()
            if (h > 0) {
                mTimeHNum.text = h.toString()
                mTimeHNum.visibility = VISIBLE
                mTimeHTxt.visibility = VISIBLE
            } else {
                mTimeHNum.visibility = GONE
                mTimeHTxt.visibility = GONE
            }
            mTimeMNum.text = m.toString()
        } else {
            mReaderTimeRoot.visibility = GONE
        }
    }

    inner class ChapterCatalogueAdapter(private val context: Context): RecyclerView.Adapter<RecyclerView.ViewHolder>(){
        /**
         * The row type depends on imageToc at the moment the holder is created, not on viewType.
         * The card layout is inflated with the adapter's context, and the list row with the
         * parent's.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (imageToc) {
                val itemView: View = LayoutInflater.from(context).inflate(R.layout.menu_reader_toc_img_item, parent, false)
                TocItemHolder(itemView)
            } else {
                val itemView: View = LayoutInflater.from(parent.context).inflate(R.layout.side_catalogue_layout_item,parent,false)
                SideItemHolder(itemView)
            }
        }

        /**
         * Inside this method, position is the adapter index and shadows
         * SideCatalogueView.position.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (imageToc) {
                val holder = holder as TocItemHolder
                val text: String
                val chapter = chapters[position]
                text = chapter.chapterName
                holder.indexTextView.setText(text)
                holder.indexTextView.setTextColor(StyleManager.getThemeColor().getMenuBg())
                holder.bgDrawable.setColor(StyleManager.getThemeColor().getMenuOneText())
                // Stores Chapter.position rather than the row index, together with the Chapter
                // itself, for the card's click listener.
                holder.chapter = chapter.position
                holder.chapterItem = chapter
            } else {
                val holder = holder as SideItemHolder
                holder.bindChapter(chapters[position])
            }
        }

        /**
         * Counts chapters, so the adapter must be notified after that list is refilled.
         */
        override fun getItemCount(): Int = chapters.size
    }

    inner class SideItemHolder(view: View): RecyclerView.ViewHolder(view) {
        @JvmField
        var chapter: Chapter? = null
        /**
         * Each finder runs on first access only and throws if its id is missing from the row.
         */
        private val showButton by lazy(ItemButtonFinder(view))
        private val showIcon by lazy(ItemIconFinder(view))
        private val nameText by lazy(ItemNameFinder(view))
        private val stateImage by lazy(ItemStateFinder(view))
        // The name's place in the row as the layout gives it; grades 2-4 replace it.
        private val nameParams = nameText.layoutParams

        init {
            // Replaces the params the inflater gave the row, so it spans the list width and wraps
            // its height.
            itemView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
            // One listener per holder. It receives the holder, whose chapter field is updated on
            // every bind.
            itemView.setOnClickListener(ChapterToggleListener(this,this@SideCatalogueView))
        }

        val showIconView:IconView
            get() = showIcon


        val showButtonView:FrameLayout
            get() = showButton





        /**
         * Holders are reused, so the name starts from the layout's look (14sp, bold, no line
         * limit, no indent) on every bind, and each grade changes it from there.
         */
        fun bindChapter(chapter: Chapter){
            this.chapter = chapter
            val switch: Int = chapter.showState
            // showState 0 shows the right-pointing icon, and any other value shows the down icon.
            showIconView.setCode(if (switch == 0) R.string.icon_menu_right else  R.string.icon_menu_down)
            // Only top-level chapters with children show the icon. Grade 1 keeps GONE, and grades
            // 2 to 4 below switch it to INVISIBLE.
            showIconView.visibility = if (chapter.children.size == 0 || chapter.treeGrade != 0) View.GONE else View.VISIBLE
            var nameColor = StyleManager.getThemeColor().getMenuOneText()
            nameText.textSize = 14.0f
            nameText.minLines = 0
            nameText.maxLines = Int.MAX_VALUE
            nameText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
            nameText.setPaddingRelative(0, Util.dp2px(12), 0, Util.dp2px(12))
            nameText.layoutParams = nameParams
            // Grade 0 and any grade above 4 keep the defaults. Grade 3, for example, ends up at
            // 12sp, normal weight, one line, the colour passed through changeAlphaColor with 0.6,
            // and a 30dp start indent. The indent grows by 15dp per grade from grade 2.
            when(chapter.treeGrade){
                1 ->{
                    nameText.textSize = 12.0f
                }
                2 ->{
                    nameText.textSize = 12.0f
                    nameColor = Util.changeAlphaColor(nameColor, 0.9f)
                    nameText.setLines(1)
                    nameText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
                    nameText.setPaddingRelative(Util.dp2px(15),0, 0, 0)
                    val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                    nameText.layoutParams = params
                    showIconView.visibility = View.INVISIBLE
                }
                3 ->{
                    nameText.textSize = 12.0f
                    nameColor = Util.changeAlphaColor(nameColor, 0.6f)
                    nameText.setLines(1)
                    nameText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
                    nameText.setPaddingRelative(Util.dp2px(30), 0, 0, 0)
                    val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                    nameText.layoutParams = params
                    showIconView.visibility = View.INVISIBLE
                }
                4 ->{
                    nameText.textSize = 10.0f
                    nameColor = Util.changeAlphaColor(nameColor, 0.3f)
                    nameText.setLines(1)
                    nameText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
                    nameText.setPaddingRelative(Util.dp2px(45), 0, 0, 0)
                    val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                    nameText.layoutParams = params
                    showIconView.visibility = View.INVISIBLE
                }
            }
            nameText.text = chapter.chapterName
            nameText.setTextColor(nameColor)
            var c = StyleManager.getThemeColor().getMenuOneText()
            // The current chapter is found by comparing position values with info!!.chapter. A
            // match overrides the grade's faded colour and also sets c, the tint for the state
            // marker.
            if (chapter.position == info!!.chapter.position) {
                nameText.setTextColor(StyleManager.getThemeColor().getHighlighting())
                c = StyleManager.getThemeColor().getHighlighting()
            }
            // The state marker is shown for chapters past the free ones (state 1, set by
            // ReaderLoadTask), tinted with the accent colour when the row is also the current chapter.
            if (chapter.state != 0) {
                stateImage.visibility = View.VISIBLE
                ViewUtil.setImageColor(stateImage, c)
            } else {
                stateImage.visibility = View.GONE
            }
        }
    }

    inner class TocItemHolder(view: View):RecyclerView.ViewHolder(view){
        private val indexText by lazy { itemView.findViewById<TextView>(R.id.toc_img_item_index)!! }
        val contentImage by lazy { itemView.findViewById<ImageView>(R.id.toc_img_item_content)!! }
        val readImage by lazy { itemView.findViewById<ImageView>(R.id.toc_img_item_read)!! }
        var chapter: Int = 0
        var chapterItem: Chapter? = null
        /**
         * Assigned in init, then recoloured by onBindViewHolder on every bind.
         */
        val bgDrawable:GradientDrawable

        init {
            (itemView as HeightRelativeLayout).setWhRo(0.707f)
            // indexTextView is a getter declared below, and it works here because it has no
            // backing field and indexText's lazy delegate is created before init runs.
            indexTextView.typeface = FontManager.getNumTypeface(itemView.resources)
            val round = itemView.resources.getDimensionPixelSize(R.dimen.dp_4).toFloat()
            val indexBg = ViewUtil.radiusThemeDrawable(0.0f, 0.0f, round, 0.0f, StyleManager.getThemeColor().getHighlighting())
            indexTextView.background = indexBg as GradientDrawable
            indexTextView.setTextColor(StyleManager.getThemeColor().getMenuBg())
            bgDrawable= ViewUtil.frameDrawable2(0.1f,0.0f,StyleManager.getThemeColor().getMenuOneText(),0) as GradientDrawable
            itemView.background = bgDrawable
            // The listener gets the holder with index 2, and reads the chapter and chapterItem
            // that each bind sets.
            itemView.setOnClickListener(OutlineClickListener(this,this@SideCatalogueView,2))
        }


        val indexTextView:TextView
        get() = indexText
    }
}
