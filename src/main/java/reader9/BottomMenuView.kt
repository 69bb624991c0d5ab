/*
 * Builds the reader's bottom menu panel in code and routes its taps. The panel holds a row of
 * tabs, a chapter row with previous/next labels around a chapter progress bar, and an optional
 * read-aloud icon. The catalogue and background tabs are always added. The note, settings and
 * recommend tabs are added only when the presenter or config allows them. onClick matches the
 * tapped view by identity: some tabs report a numeric code to the listener, and others swap which
 * panel fills the shared slot above the tabs, tracked in currentView. Dragging the progress bar
 * shows a popup bubble with a percentage and a chapter name; releasing it resolves the chapter and
 * reports it. initViews runs inside the constructor, so the reader helper and book cache must
 * already hold the current book when the view is built.
 */
package reader9

import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import com.selmero.reader.mvp.BaseActivity
import com.selmero.reader.util.Util
import com.raldario.reader.R
import com.raldario.reader.view.ReaderRectProgress
import com.raldario.reader.view.ReaderMenuHelper
import reader11.PageTracker
import reader14.PermissionChecker
import reader16.BookCache
import reader25.ConfigManager
import reader38.StyleManager
import reader40.TtsManager
import reader42.BubbleLayout
import reader41.IconTextTab

/**
 * Acts as the click listener for every tab and chapter label it creates. It has only a Context
 * constructor, so it is built in code.
 */
class BottomMenuView : ConstraintLayout, View.OnClickListener {
    var mBt_brightness :IconTextTab?=null//亮度按钮
    var mBt_catalogue :IconTextTab?=null//目录按钮
    /**
     * Stays null unless the reader presenter reports canScrollUp() when the view is built.
     */
    var mBt_sign :IconTextTab?=null//笔记按钮
    /**
     * Stays null unless the reader presenter reports canScrollRight() when the view is built.
     */
    var mBt_setting :IconTextTab?=null//设置按钮
    /**
     * Stays null unless ConfigManager.isRecommendEnabled() is true when the view is built.
     */
    var mBt_recommend :IconTextTab?=null//推荐按钮
    var mPrev_chapter: TextView?=null//上一章按钮
    var mNext_chapter: TextView?=null//下一章按钮
    /**
     * Groups the chapter row views, and the read-aloud icon when present, so that showing or
     * hiding initMenu toggles all of them together.
     */
    var initMenu: Group? = null//初始menu组
    /**
     * The font and colour panels copy this reference when they are first created, so assigning a
     * new listener later does not reach panels that already exist.
     */
    var listener: ResultCallback? = null
    /**
     * All children are built here at once, using the reader state as it is at construction time.
     */
    constructor(context: Context) : super(context) {
        initViews()
    }
    /**
     * Its progress value is a zero-based chapter index, and its maximum is catalogueSize - 1.
     */
    var chapterProgress: ReaderRectProgress? = null
    /**
     * Null until the background tab is first tapped.
     */
    var menuColorView: ColorMenuView? = null
    /**
     * Null until the settings tab is first tapped.
     */
    var menuFontView: FontMenuView? = null
    /**
     * Chapter count read from the layout cache in initViews. It stays 0 when no cached book is
     * found; then the next-chapter bound is progress >= -1, which is always true, so that tap
     * never moves the bar.
     */
    var catalogueSize = 0

    /**
     * Content of the drag popup, built on the first drag. Child 0 shows the percentage and child 1
     * shows the chapter name.
     */
    var triangleViewGroup: BubbleLayout? = null
    /**
     * Outer padding on the chapter labels; inMargin is the padding on the side that faces the
     * progress bar.
     */
    var outMargin = 0//左右间距
    var inMargin = 0
    /**
     * Tab row height plus chapter row height, used to lift the popup above the panel.
     */
    var bottomHeight = 0
    var dp10 = 0
    /**
     * Assigned first in initViews; applyStyle dereferences it, so applyStyle must not run before
     * that assignment.
     */
    lateinit var bgView:View//背景View
    /**
     * Created on the first drag and reused for every later drag.
     */
    var progressWindow : PopupWindow? = null
    /**
     * Whichever of initMenu, menuFontView or menuColorView occupies the slot above the tabs. Each
     * switch shows the new one and hides this one.
     */
    var currentView: View? = null//当前显示的view
    /**
     * 点击事件
     */
    override fun onClick(v: View?) {
        // A null v, which handleBackPress passes, or any view not matched here, falls through to
        // the final branch.
        if (mPrev_chapter != null && mPrev_chapter == v) {
            // While the helper is missing or locked, the tap is dropped completely and the
            // listener is not notified.
            ReaderMenuHelper.getInstance()?.takeIf { !it.isLocked() } ?: return
            // The code is sent before the bounds check, so it is reported even at the first
            // chapter. The bar then moves back one index only when it is above 0.
            listener?.onResult(false, 890,null)
            val progress = chapterProgress?.getProgress() ?: 0
            if (progress <= 0)
                return
            val progressView = chapterProgress ?: return
            progressView.setProgress(progress - 1)
        } else if (mNext_chapter != null && mNext_chapter == v) {
            ReaderMenuHelper.getInstance()?.takeIf { !it.isLocked() } ?: return
            listener?.onResult(false, 891,null)
            val progress = chapterProgress?.getProgress() ?: 0
            // The bound matches setMax(catalogueSize - 1). For example, with 20 chapters a
            // progress of 19 returns without moving the bar.
            if (progress >= catalogueSize - 1)
                return
            val progressView = chapterProgress ?: return
            progressView.setProgress(progress + 1)
        } else if (mBt_catalogue != null && mBt_catalogue == v) {//目录
            // Flags are in the order catalogue, note, background, setting, recommend.
            setSelectedStates(true,false,false,false,false)
            listener?.onResult(true,889,null)
            // 隐藏动态banner
            val activity = context as? BaseActivity<*>
            activity?.frameHelp?.visibility = View.GONE
            PageTracker.Companion.trackClick("settingToc")
        } else if (mBt_sign != null && mBt_sign == v) {
            setSelectedStates(false,true,false,false,false)
            listener?.onResult(true, 906,null)
            // 隐藏动态banner
            val activity = context as? BaseActivity<*>
            activity?.frameHelp?.visibility = View.GONE
            PageTracker.Companion.trackClick("settingNote")
        } else if (mBt_setting != null && mBt_setting == v) {

            // Selection is set before the early return, so tapping again keeps the tab
            // highlighted.
            setSelectedStates(false,false,false,true,false)
            if (currentView == menuFontView) {
                return
            }
            // Built lazily. It spans the width of menu_bottom_view and sits directly above the tab
            // row, which is the area the chapter row occupies while initMenu is hidden.
            if (menuFontView == null) {
                val fontView = FontMenuView(context)
                fontView.listener = listener
                menuFontView = fontView
                val fontLp = LayoutParams(0, LayoutParams.WRAP_CONTENT).apply {
                    leftToLeft = R.id.menu_bottom_view
                    rightToRight = R.id.menu_bottom_view
                    bottomToTop = R.id.menu_bottom_catalogue_view
                }
                addView(fontView, fontLp)
                // Themes the new panel, because applyStyle reaches menuFontView only when it is
                // non-null.
                applyStyle(StyleManager.color)
            }
            Util.showViews(menuFontView)
            Util.hideViews(currentView)
            currentView = menuFontView
            // 隐藏动态banner
            val activity = context as? BaseActivity<*>
            activity?.frameHelp?.visibility = View.GONE
            PageTracker.Companion.trackClick("settingFront")
        } else if (mBt_brightness != null && mBt_brightness == v) {

            setSelectedStates(false,false,true,false,false)
            if (currentView == menuColorView) {
                return
            }
            if (menuColorView == null) {
                val colorView = ColorMenuView(context)
                colorView.listener = listener
                menuColorView = colorView
                val colorLp = LayoutParams(0, LayoutParams.WRAP_CONTENT).apply {
                    leftToLeft = R.id.menu_bottom_view
                    rightToRight = R.id.menu_bottom_view
                    bottomToTop = R.id.menu_bottom_catalogue_view
                }
                addView(colorView, colorLp)
            }
            Util.showViews(menuColorView)
            Util.hideViews(currentView)
            currentView = menuColorView
            // 隐藏动态banner
            val activity = context as? BaseActivity<*>
            activity?.frameHelp?.visibility = View.GONE
            PageTracker.Companion.trackClick("settingBackground")
        } else if (mBt_recommend != null && mBt_recommend == v) {
            // When the check fails, nothing changes, including tab selection.
            if (!PermissionChecker.checkPermission("meta_reader/recommend", true)) {
                return
            }
            // Clears every highlight, this tab's included, and leaves currentView unchanged.
            setSelectedStates(false,false,false,false,false)
            listener?.onResult(true,913,null)
            // 隐藏动态banner
            val activity = context as? BaseActivity<*>
            activity?.frameHelp?.visibility = View.GONE
        } else {
            // Returns the panel to its initial state: no tab selected, the chapter row shown and
            // the banner visible again.
            setSelectedStates(false,false,false,false,false)
            if (currentView == initMenu) {
                return
            }
            Util.showViews(initMenu)
            Util.hideViews(currentView)
            currentView = initMenu
            // 显示动态banner
            val activity = context as? BaseActivity<*>
            activity?.frameHelp?.visibility = View.VISIBLE
        }
    }
    /**
     * Registers this view as the listener so onClick can identify the label by reference.
     */
    fun createTextView(id: Int, resText: String): TextView {
        val textView = TextView(context)
        textView.id = id
        textView.text = resText
        textView.textSize = 14f
        textView.gravity = Gravity.CENTER
        textView.setOnClickListener(this)
        return textView
    }

    /**
     * Passes the selected and normal resource ids to the tab and registers this view for clicks.
     */
    private fun createMenuButton(text: String, id: Int, selectedRes: Int, normalRes: Int): IconTextTab {
        val iconTextTab = IconTextTab(context)
        iconTextTab.id = id
        iconTextTab.setResIds(selectedRes, normalRes)
        iconTextTab.getTxt().text = text
        iconTextTab.setOnClickListener(this)
        iconTextTab.getTxt().textSize = 11f
        return iconTextTab
    }
    private fun onTtsClick(view: View) {
        listener?.onResult(true, 912,null)
        PageTracker.Companion.trackClick("startTTs")
    }

    /**
     * Creates the tabs first, then the chapter row and progress bar. It then adds the tabs as a
     * left-to-right chain whose links depend on which optional tabs exist, and finally adds the
     * read-aloud icon, the group and the initial state.
     */
    fun initViews() {
        bgView = View(context)
        outMargin = resources.getDimensionPixelSize(R.dimen.page_left_margin)
        inMargin = resources.getDimensionPixelSize(R.dimen.dp_19_5)
        val menuHeight = resources.getDimensionPixelSize(R.dimen.dp_55)
        val chapterHeight = resources.getDimensionPixelSize(R.dimen.dp_60)
        bottomHeight = menuHeight + chapterHeight
        dp10 = resources.getDimensionPixelSize(R.dimen.dp_10)

        //初始化5个菜单按钮
        val catalogue = createMenuButton("目录",R.id.menu_bottom_catalogue_view,R.string.ic_menu_bottom_catalogue_select,R.string.ic_menu_bottom_catalogue)
        mBt_catalogue = catalogue

        // Stays -1 when the note tab is absent; the layout below tests this to pick the catalogue
        // tab's right neighbour.
        var signId = -1
        ReaderMenuHelper.getInstance()?.readerPresenter?.takeIf { it.canScrollUp() }?.let {
            mBt_sign = createMenuButton("笔记",R.id.menu_bottom_sign_view,R.string.ic_menu_bottom_sign_select,R.string.ic_menu_bottom_sign)
            signId = R.id.menu_bottom_sign_view
        }
        val brightness =  createMenuButton("背景",R.id.menu_bottom_brightness_view,R.string.ic_menu_bottom_brightness_select,R.string.ic_menu_bottom_brightness)
        mBt_brightness = brightness

        var settingId = -1
        ReaderMenuHelper.getInstance()?.readerPresenter?.takeIf { it.canScrollRight() }?.let {
            mBt_setting = createMenuButton("设置",R.id.menu_bottom_setting_view,R.string.ic_menu_bottom_setting_select,R.string.ic_menu_bottom_setting)
            settingId = R.id.menu_bottom_setting_view
        }
        var recommendId = -1
        if (ConfigManager.isRecommendEnabled()) {
            recommendId = R.id.menu_bottom_recommend_view
            mBt_recommend = createMenuButton("推荐",R.id.menu_bottom_recommend_view, R.string.icon_like1,R.string.icon_like1_no)
        }
        val prev = createTextView(R.id.menu_bottom_preve_chapter_view,"上一章").apply {
            setPadding(outMargin, 0, inMargin, 0)
        }.also { mPrev_chapter = it }
        val next = createTextView(R.id.menu_bottom_next_chapter_view,"下一章").apply {
            setPadding(inMargin, 0, outMargin, 0)
        }.also{mNext_chapter = it }
        // chapterProgress is assigned before the id and listener are set, because the chain
        // continues on the same instance.
        val progress = ReaderRectProgress.Builder(context)
            .setCircleVisible(true)
            .setStrokeWidth(resources.getDimensionPixelSize(R.dimen.dp_10))
            .setRadius(resources.getDimensionPixelSize(R.dimen.reader_menu_progress_radius))
            .build()
            .also { chapterProgress = it }
            ?.apply {

                id = R.id.menu_bottom_seek_chapter_view
            }
            ?.also { progressBar ->
                progressBar.setChangedListener(object : ReaderRectProgress.ProgressListener {
                    // Starting a drag opens, and on the first drag builds, the popup.
                    override fun onStartTracking() {
                        showProgressWindow()
                    }
                    // Does nothing until the popup has been built. The children are cast by
                    // position, which relies on the order in which showProgressWindow adds them.
                    // The name is looked up at index maxProgress in the current book's layout
                    // cache, and "章节" is shown when any link in that lookup is null.
                    override fun onProgressChanged(maxProgress: Int, progress: Int) {
                        Log.e("测试进度", "$maxProgress---$progress")
                        triangleViewGroup?.let {
                            (it.getChildAt(0) as TextView).text = "${progress}%"
                            (it.getChildAt(1) as TextView).text=  ReaderMenuHelper.getInstance()?.getReaderInfo()?.let { readerInfo ->
                                BookCache.getInstance()?.getLayoutCache(0, readerInfo.getBookId())?.chapters?.get(maxProgress)?.getName()
                            } ?: "章节"
                        }
                    }
                    // A missing helper gives null, which is not equal to false, so touch is
                    // disabled in that case as well.
                    override fun isTouchEnabled(): Boolean {
                        return ReaderMenuHelper.getInstance()?.isLocked() == false
                    }
                    // Clamps the index to the last chapter before resolving it. For example, with
                    // 10 chapters a progress of 12 resolves chapter 9. Nothing is reported when
                    // the reader info, the cache or the chapter is missing.
                    override fun onStopTracking() {
                        dismissProgressWindow()
                        val readInfo = ReaderMenuHelper.getInstance()?.getReaderInfo() ?: return
                        val book =
                            BookCache.getInstance()?.getLayoutCache(0, readInfo!!.getBookId()) ?: return
                        val chapter = progressBar.getProgress().let {
                            book.getChapterAt(if (it >= book.chapters.size) book.chapters.size - 1 else it)
                        } ?: return
                        listener?.takeIf { true }
                            ?.onResult(false, 898, chapter)
                    }
                })
                // return@also leaves only this block. Without a cached book, catalogueSize stays 0
                // and the bar keeps its default range, but it is still added to the layout below.
                val book = ReaderMenuHelper.getInstance()?.getReaderInfo()?.let { readInfo ->
                    BookCache.getInstance()?.getLayoutCache(0, readInfo.getBookId())
                } ?: return@also
                catalogueSize = book.chapters?.size ?: 0
                val currentChapterId = ReaderMenuHelper.getInstance()?.getCurrentChapterId() ?: ""
                // Makes progress values zero-based chapter indexes; for example, 30 chapters give
                // a range of 0 to 29.
                progressBar.setMax(catalogueSize - 1)
                // Uses an empty id when no current chapter is known.
                progressBar.setProgress(book.indexOfChapter(currentChapterId))
                Log.e("测试进度", "size=$catalogueSize")
            }
        // Spans from the top of the chapter row to the bottom of menu_bottom_view, so it backs
        // both rows. It is added first so it is drawn beneath the other children.
        val bgViewParams = LayoutParams(0,0).apply {
            topToTop = R.id.menu_bottom_preve_chapter_view
            bottomToBottom = R.id.menu_bottom_view
            leftToLeft = R.id.menu_bottom_view
            rightToRight = R.id.menu_bottom_view
        }
        addView(bgView,bgViewParams)
        // Width 0 with mutual left and right constraints chains the tabs, so they divide the row
        // width among themselves.
        val menuBottomLp = LayoutParams(0, menuHeight).apply {
            leftToLeft = R.id.menu_bottom_view
            rightToLeft = if (signId == -1) R.id.menu_bottom_brightness_view else signId
            bottomToBottom = R.id.menu_bottom_view
        }
        addView(catalogue, menuBottomLp)
        // Tracks the last tab added so that the next one can chain to it.
        var endId = R.id.menu_bottom_catalogue_view
        mBt_sign?.let {
            val signLp = LayoutParams(0, menuHeight).apply {
                leftToRight = R.id.menu_bottom_catalogue_view
                rightToLeft = R.id.menu_bottom_brightness_view
                bottomToBottom = R.id.menu_bottom_view
            }
            addView(it, signLp)
            endId = R.id.menu_bottom_sign_view
        }

        // The right neighbour is the setting tab if present, otherwise the recommend tab,
        // otherwise the parent's right edge. For example, with neither present this tab ends the
        // row.
        val brightnessLp = LayoutParams(0, menuHeight).apply {
            leftToRight = endId
            if (settingId == -1) {
                if (recommendId == -1) rightToRight = R.id.menu_bottom_view else rightToLeft = recommendId
            } else {
                rightToLeft = settingId
            }
            bottomToBottom = R.id.menu_bottom_view
        }
        addView(brightness, brightnessLp)
        endId = R.id.menu_bottom_brightness_view
        mBt_setting?.let {
            // The recommend tab if present, otherwise the parent's right edge.
            val endID = if (recommendId == -1) R.id.menu_bottom_view else recommendId
            val settingLp = LayoutParams(0, menuHeight).apply {
                leftToRight = R.id.menu_bottom_brightness_view
                if (recommendId == -1) {
                    rightToRight = endID
                } else {
                    rightToLeft = endID
                }
                bottomToBottom = R.id.menu_bottom_view
            }
            addView(it, settingLp)
            endId = R.id.menu_bottom_setting_view
        }
        // Chains to whichever of the setting or background tabs was added last.
        mBt_recommend?.let {
            val recommendLp = LayoutParams(0, menuHeight).apply {
                leftToRight = endId
                bottomToBottom = R.id.menu_bottom_view
                rightToRight = R.id.menu_bottom_view
            }
            addView(it, recommendLp)
        }
        // The labels wrap their text, and the progress bar (width 0) fills the gap between them,
        // centred on the previous-chapter label's row.
        val prevLp = LayoutParams(LayoutParams.WRAP_CONTENT, chapterHeight).apply {
            leftToLeft = R.id.menu_bottom_view
            bottomToTop = R.id.menu_bottom_catalogue_view
            rightToLeft = R.id.menu_bottom_seek_chapter_view
        }
        addView(prev,prevLp)
        val nextLp = LayoutParams(LayoutParams.WRAP_CONTENT, chapterHeight).apply {
            rightToRight = R.id.menu_bottom_view
            bottomToTop = R.id.menu_bottom_catalogue_view
            leftToRight = R.id.menu_bottom_seek_chapter_view
        }
        addView(next,nextLp)
        val progressLp = LayoutParams(0, resources.getDimensionPixelSize(R.dimen.reader_menu_progress_height)).apply {
            rightToLeft = R.id.menu_bottom_next_chapter_view
            topToTop = R.id.menu_bottom_preve_chapter_view
            bottomToBottom = R.id.menu_bottom_preve_chapter_view
            leftToRight = R.id.menu_bottom_preve_chapter_view
        }
        addView(progress,progressLp)

        // 添加朗读
        var ttsId = -1
        // Added only when the presenter reports that read-aloud is available. Alpha 0 hides the
        // icon without removing it from the layout.
        ReaderMenuHelper.getInstance()?.readerPresenter?.takeIf { it.isTtsAvailable() }?.let {
            ttsId = R.id.menu_bottom_tts_view
            val tts = ImageView(context).apply {
                id = R.id.menu_bottom_tts_view
                background = ContextCompat.getDrawable(context, R.mipmap.ic_tts_player)
                setOnClickListener {onTtsClick(it)}
                alpha =
                    if (TtsManager.getInstance()?.isRelease() == true) 1f else 0f
            }
            // Handed to TtsManager here, and cleared again in onDetachedFromWindow.
            TtsManager.getInstance()?.cover = tts
            // Anchored to the bottom-right corner, above the next-chapter label, with fixed
            // margins.
            val ttsLp = LayoutParams(
                resources.getDimensionPixelSize(R.dimen.dp_40),
                resources.getDimensionPixelSize(R.dimen.dp_40)
            ).apply {
                rightToRight = R.id.menu_bottom_view
                bottomToTop = R.id.menu_bottom_next_chapter_view
                rightMargin = resources.getDimensionPixelSize(R.dimen.dp_12)
                bottomMargin = resources.getDimensionPixelSize(R.dimen.dp_30)
            }
            addView(tts, ttsLp)
        }
        // The icon's id is included only when the icon was added.
        val group = Group(context).apply {
            if (ttsId == -1) {
                referencedIds = intArrayOf(
                    R.id.menu_bottom_preve_chapter_view,
                    R.id.menu_bottom_next_chapter_view,
                    R.id.menu_bottom_seek_chapter_view
                )
            } else {
                referencedIds = intArrayOf(
                    R.id.menu_bottom_preve_chapter_view,
                    R.id.menu_bottom_next_chapter_view,
                    R.id.menu_bottom_seek_chapter_view,
                    ttsId
                )
            }
        }.also{initMenu = it}
        addView(group)
        // Starts with the chapter row shown, the theme applied and no tab selected.
        currentView = initMenu
        applyStyle(StyleManager.color)
        setSelectedStates(false,false,false,false,false)
    }
    /**
     * Does nothing if no drag has happened yet.
     */
    fun dismissProgressWindow() {
        progressWindow?.dismiss()
    }

    /**
     * Builds the popup once and shows it on every call. The text colours are read from the theme
     * only when the bubble is first built.
     */
    fun showProgressWindow() {
        if (progressWindow == null) {
            val top = resources.getDimensionPixelSize(R.dimen.dp_45)
            val centerDistance = resources.getDimensionPixelSize(R.dimen.dp_26).toFloat()
            triangleViewGroup = BubbleLayout(
                2,
                top,
                centerDistance,
                context
            ).apply {
                id = R.id.tv_window_prgress
                setPadding(dp10, dp10, dp10, dp10)
            }
            val topTextView = TextView(context).apply {
                id = R.id.tv_window_prgress_txt1
                textSize = 12f
                setTextColor(StyleManager.getThemeColor().getWindowTwoText())
            }
            // Stacks the two texts vertically, centred in the bubble. They must be added in this
            // order to match getChildAt(0) and getChildAt(1) in onProgressChanged.
            val topLp = ConstraintLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                leftToLeft = R.id.tv_window_prgress
                rightToRight = R.id.tv_window_prgress
                topToTop = R.id.tv_window_prgress
                bottomToTop = R.id.tv_window_prgress_txt2
            }
            triangleViewGroup?.addView(topTextView, topLp)

            val bottomTextView = TextView(context).apply {
                id = R.id.tv_window_prgress_txt2
                textSize = 12f
                setLines(1)
                ellipsize = TextUtils.TruncateAt.END
                setTextColor(StyleManager.getThemeColor().getWindowOneText())
            }
            val bottomLp = ConstraintLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                leftToLeft = R.id.tv_window_prgress
                rightToRight = R.id.tv_window_prgress
                topToBottom = R.id.tv_window_prgress_txt1
                bottomToBottom = R.id.tv_window_prgress
            }
            triangleViewGroup?.addView(bottomTextView, bottomLp)
            progressWindow = PopupWindow().apply {
                contentView = triangleViewGroup
                width = resources.getDimensionPixelSize(R.dimen.dp_200)
                height = resources.getDimensionPixelSize(R.dimen.dp_50)
                isFocusable = true
                isOutsideTouchable = false
                setBackgroundDrawable(
                    ContextCompat.getDrawable(context, R.drawable.transparent_background)
                )
            }
        }

        // Placed at the bottom of the anchor's window and lifted by bottomHeight + dp10, so it
        // floats just above the panel.
        progressWindow?.showAtLocation(
            chapterProgress,
            Gravity.BOTTOM,
            0,
            bottomHeight + dp10
        )
    }
    /**
     * Reflects the group's visibility, which tracks whether the chapter row panel is the one
     * shown.
     */
    fun isInitMenuVisible(): Boolean {
        return initMenu?.visibility == View.VISIBLE
    }

    /**
     * While the font panel is showing, its dismissMenu() is called first. Only a true result lets
     * the back press go on to onClick(null), which restores initMenu. With any other panel,
     * onClick(null) runs directly.
     */
    fun handleBackPress() {
        if (currentView == menuFontView && menuFontView?.dismissMenu() != true) {
            return
        }
        onClick(null)
    }


    /**
     * Ignored until the font panel has been created.
     */
    fun setFontFamily(typeName: String) {
        menuFontView?.setFontName(typeName)
    }
    /**
     * Callers must pass five flags in the order catalogue, note, background, setting, recommend;
     * fewer would throw on indexing. Absent tabs skip their flag.
     */
    fun setSelectedStates(vararg state: Boolean){
        mBt_catalogue?.setSelected(state[0])
        mBt_sign?.setSelected(state[1])
        mBt_brightness?.setSelected(state[2])
        mBt_setting?.setSelected(state[3])
        mBt_recommend?.setSelected(state[4])
    }
    /**
     * The background, label and progress colours come from the current theme object. styleName is
     * only forwarded to the tabs and sub-panels. invalidate() redraws the bar with its new
     * colours.
     */
    fun applyStyle(styleName: String) {
        val currentTheme = StyleManager.getThemeColor()
        val menuBgColor = currentTheme.getMenuBg()
        val menuTxtColor = currentTheme.getMenuOneText()
        bgView.setBackgroundColor(menuBgColor)
        mPrev_chapter?.setTextColor(menuTxtColor)
        mNext_chapter?.setTextColor(menuTxtColor)
        mBt_catalogue?.applyStyle(styleName)
        mBt_sign?.applyStyle(styleName)
        mBt_brightness?.applyStyle(styleName)
        mBt_setting?.applyStyle(styleName)
        mBt_recommend?.applyStyle(styleName)
        chapterProgress?.setBgColor(currentTheme.getProgressBg())
        chapterProgress?.setProgressColor(currentTheme.getProgressFg())
        chapterProgress?.setCirclePointColor(currentTheme.getProgressIndicator())
        chapterProgress?.invalidate()
        menuColorView?.applyStyle(styleName)
        menuFontView?.applyStyle(styleName)
    }

    /**
     * Drops the icon reference given to TtsManager in initViews.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        TtsManager.getInstance()?.cover = null
    }
}
