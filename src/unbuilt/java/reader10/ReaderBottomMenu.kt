/*
 * Hosts the reader's bottom menu as a constraint layout, covering chapter stepping, the tab
 * buttons and the panels they open. The tab buttons, chapter labels and progress bar are assigned
 * from outside; the two factory methods register this view as the click listener, so those clicks
 * arrive in onClick. onClick finds the clicked view by identity, updates tab selection, swaps the
 * visible panel through currentView and reports the action to listener with a result code. The
 * popup fields and spacing values are shared with ProgressListener, which builds and places the
 * progress popup.
 */
package reader10

import android.content.Context
import android.view.Gravity
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import com.selmero.reader.data.action.BuryingPointAPI
import com.selmero.reader.data.action.JsonObject
import com.selmero.reader.mvp.BaseActivity
import com.selmero.reader.util.Util
import com.raldario.reader.R
import com.raldario.reader.view.ReaderMenuHelper
import com.raldario.reader.view.ReaderRectProgress
import reader12.ReaderUtils
import reader14.PermissionChecker
import reader38.StyleManager
import reader40.TtsManager
import reader42.BubbleLayout
import reader42.TabItemView
import reader9.ResultCallback
import android.view.View

class ReaderBottomMenu(context: Context) : ConstraintLayout(context), View.OnClickListener {
    /**
     * Tab buttons whose selected flags are set by setSelectedStates; any that are null are skipped
     * everywhere.
     */
    var mBt_catalogue: TabItemView? = null
    var mBt_brightness: TabItemView? = null
    var mBt_setting: TabItemView? = null
    var mBt_recommend: TabItemView? = null
    var mBt_sign: TabItemView? = null
    var mPrev_chapter: TextView? = null
    var mNext_chapter: TextView? = null
    /**
     * Panel shown when no other panel is current; the fallback branch of onClick returns to it.
     */
    var initMenu: Group? = null
    lateinit var bgView: View

    var listener: ResultCallback? = null
    var chapterProgress: ReaderRectProgress? = null
    var menuColorView: ThemeColorMenu? = null
    var menuFontView: ReaderMenuView? = null
    /**
     * Chapter count; next-chapter clicks never move the progress bar past catalogueSize - 1.
     */
    var catalogueSize = 0
    var outMargin = 0
    var inMargin = 0
    /**
     * Added to dp10 to give the progress popup's offset from the bottom of the window in
     * ProgressListener.
     */
    var bottomHeight = 0

    /**
     * Created lazily and owned by ProgressListener; kept here so the popup and its bubble are
     * reused across drags.
     */
    var progressWindow: PopupWindow? = null
    var triangleViewGroup: BubbleLayout? = null
    /**
     * Holds whichever of initMenu, menuFontView or menuColorView is visible; branches compare
     * against it so a repeated click does not show the same panel again.
     */
    var currentView: View? = null
    /**
     * Used both as the bubble's padding and as extra height above the menu when the popup is
     * placed.
     */
    var dp10 = 0

    /**
     * Builds a centered 14sp label that sends its clicks to this menu.
     */
    fun createMenuTextView(id: Int, text: String): TextView {
        val view = TextView(this.context)
        view.setId(id)
        view.setText(text)
        view.textSize = 14F
        view.gravity = Gravity.CENTER
        view.setOnClickListener(this)
        return view
    }

    /**
     * Builds a tab button with its selected and normal resources, an 11sp label and this menu as
     * the click listener.
     */
    fun createMenuButton(
        text: String,
        id: Int,
        selectResId: Int,
        normalResId: Int
    ): TabItemView {
        val tabItemView = TabItemView(this.context)
        tabItemView.setId(id)
        tabItemView.selectResId = selectResId
        tabItemView.normalResId = normalResId
        tabItemView.txt.text = text
        tabItemView.setOnClickListener(this)
        tabItemView.txt.textSize = 11F
        return tabItemView
    }

    /**
     * Needs at least five values, read in the order catalogue, sign, brightness, setting,
     * recommend, which differs from the order the fields are declared; passing fewer than five
     * throws an index exception.
     */
    fun setSelectedStates(vararg states: Boolean) {
        mBt_catalogue?.isSelected = states[0]
        mBt_sign?.isSelected = states[1]
        mBt_brightness?.isSelected = states[2]
        mBt_setting?.isSelected = states[3]
        mBt_recommend?.isSelected = states[4]
    }

    /**
     * Recolors the menu from the current theme colors and passes the style string to the tab
     * buttons and to any panels that already exist; panels not yet created are skipped. The
     * invalidate call makes the progress bar redraw in its new colors.
     */
    fun applyStyle(style: String) {
        val bgColor = StyleManager.themeColor.readBg
        val txtColor = StyleManager.themeColor.menuOneText

        bgView.setBackgroundColor(bgColor)
        mPrev_chapter?.setTextColor(txtColor)
        mNext_chapter?.setTextColor(txtColor)
        mBt_catalogue?.applyTextColor(style)
        mBt_sign?.applyTextColor(style)
        mBt_brightness?.applyTextColor(style)
        mBt_setting?.applyTextColor(style)
        mBt_recommend?.applyTextColor(style)

        chapterProgress?.bgColor = StyleManager.themeColor.progressBg
        chapterProgress?.progressColor = StyleManager.themeColor.progressFg

        val prView = chapterProgress
        prView?.let {
            val themeColor = StyleManager.themeColor
            // -1 means the indicator color has not been resolved yet
            if (themeColor.windowTwoBg == -1) {
                // The resolved color is written back into the shared theme, so later calls reuse
                // it instead of asking the palette again.
                themeColor.windowTwoBg = themeColor.themeColors.progressIndicator()
            }
            it.setCirclePointColor(themeColor.windowTwoBg)
        }
        chapterProgress?.invalidate()
        menuColorView?.applyStyle(style)
        menuFontView?.applyStyle(style)
    }

    /**
     * Compares the clicked view by identity against each known view in a fixed order. A view that
     * matches none falls to the last branch, which clears the selection and shows initMenu.
     */
    override fun onClick(v: View) {
        when {
            mPrev_chapter != null && mPrev_chapter === v -> {
                // Clicks are ignored when the helper is missing or a progress dialog is showing.
                // Otherwise code 890 is reported first, then the bar steps back by one: 5 becomes
                // 4, while 0 stays 0.
                val helper = ReaderMenuHelper.SingletonHolder.getInstance()
                if (helper == null || helper.isProgressDialogShowing) {
                    return
                }
                listener?.let { it.onResult<Any>(false, 890, null) }
                val s = chapterProgress?.progress ?: 0
                if (s > 0) {
                    chapterProgress?.progress = s - 1
                }
            }
            mNext_chapter != null && mNext_chapter === v -> {
                // Uses the same guard as the previous branch. Code 891 is reported even at the
                // last chapter, and the bar moves forward only below catalogueSize - 1, so with 10
                // chapters 8 becomes 9 and 9 stays 9.
                val helper = ReaderMenuHelper.SingletonHolder.getInstance()
                if (helper == null || helper.isProgressDialogShowing) {
                    return
                }
                listener?.let {
                    it.onResult<Any>(
                        false,
                        891,
                        null
                    )
                }
                val e = chapterProgress?.progress ?: 0
                if (e < catalogueSize - 1) {
                    chapterProgress?.progress = e + 1
                }
            }
            mBt_catalogue != null && mBt_catalogue === v -> {
                // Selects the catalogue tab, reports 889 with the flag set, hides the host
                // activity's frameHelp and records a click event keyed by ReaderUtils.lastKey and
                // lastValue.
                this.setSelectedStates(true, false, false, false, false)
                listener?.let {
                    it.onResult<Any>(
                        true,
                        889,
                        null
                    )
                }
                if (context is BaseActivity<*>) {
                    (context as BaseActivity<*>).frameHelp?.visibility = GONE
                }
                BuryingPointAPI.trackClick(
                    JsonObject()
                        .put("page", ReaderUtils.lastKey)
                        .put("chainId", ReaderUtils.lastValue)
                        .put("element", "settingToc")
                )
                return
            }
            mBt_sign != null && mBt_sign === v -> {
                // Works like the catalogue branch for the sign tab, with code 906 and its own
                // event element.
                setSelectedStates(false, true, false, false, false)
                listener?.let {
                    it.onResult<Any>(
                        true,
                        906,
                        null
                    )
                }
                if (context is BaseActivity<*>) {
                    (context as BaseActivity<*>).frameHelp?.visibility = GONE
                }
                BuryingPointAPI.trackClick(
                    JsonObject()
                        .put("page", ReaderUtils.lastKey)
                        .put("chainId", ReaderUtils.lastValue)
                        .put("element", "settingNote")
                )
                return
            }
            mBt_setting != null && mBt_setting === v -> {
                // 阅读排版界面
                setSelectedStates(false, false, false, true, false)
                // If the font panel is already current, only the selection changes. On first use
                // the panel is created, given the listener, placed full width above the catalogue
                // row and styled with StyleManager.color, because earlier applyStyle calls skipped
                // it while it was null.
                if (currentView != menuFontView) {
                    if (menuFontView == null) {
                        menuFontView = ReaderMenuView(context)
                        menuFontView!!.setListener(listener)
                        addView(
                            menuFontView, ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT)
                                .also {
                                    it.leftToLeft = R.id.menu_bottom_view
                                    it.rightToRight = R.id.menu_bottom_view
                                    it.bottomToTop = R.id.menu_bottom_catalogue_view
                                }
                        )
                        val color = StyleManager.color
                        applyStyle(color)
                    }
                    // Shows the new panel before hiding the old one, then records it as current.
                    Util.showViews(menuFontView)
                    Util.hideViews(currentView)
                    currentView = menuFontView
                    if (context is BaseActivity<*>) {
                        (context as BaseActivity<*>).frameHelp?.visibility = GONE
                    }
                    BuryingPointAPI.trackClick(
                        JsonObject()
                            .put("page", ReaderUtils.lastKey)
                            .put("chainId", ReaderUtils.lastValue)
                            .put("element", "settingFront")
                    )
                    return
                }
            }
            mBt_brightness != null && mBt_brightness === v -> {
                // 阅读颜色
                setSelectedStates(false, false, true, false, false)
                // Works like the setting branch, creating the color panel and placing it the same
                // way on first use.
                if (currentView != menuColorView) {
                    if (menuColorView == null) {
                        menuColorView = ThemeColorMenu(context)
                        menuColorView!!.setListener(listener)
                        addView(
                            menuColorView, ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT)
                                .also {
                                    it.leftToLeft = R.id.menu_bottom_view
                                    it.rightToRight = R.id.menu_bottom_view
                                    it.bottomToTop = R.id.menu_bottom_catalogue_view
                                }
                        )
                    }
                    Util.showViews(menuColorView)
                    Util.hideViews(currentView)
                    currentView = menuColorView
                    if (context is BaseActivity<*>) {
                        (context as BaseActivity<*>).frameHelp?.visibility = GONE
                    }
                    BuryingPointAPI.trackClick(
                        JsonObject()
                            .put("page", ReaderUtils.lastKey)
                            .put("chainId", ReaderUtils.lastValue)
                            .put("element", "settingBackground")
                    )
                    return
                }
            }
            mBt_recommend != null && mBt_recommend === v -> {
                // The click is dropped only when a permission checker exists and denies the
                // recommend permission; with no checker it goes ahead. Then every tab is
                // deselected and 913 is reported without changing the visible panel.
                if (PermissionChecker.getInstance() != null && !PermissionChecker.checkPermission(
                                "meta_reader/recommend", true
                        )
                ) {
                    return
                }
                setSelectedStates(false, false, false, false, false)
                listener?.let { it.onResult<Any>(true, 913, null) }
                if (context is BaseActivity<*>) {
                    (context as BaseActivity<*>).frameHelp?.visibility = GONE
                }
                return
            }
            else -> {
                // Switches back to initMenu only when another panel is current, and shows
                // frameHelp again, undoing what the tab branches hid.
                setSelectedStates(false, false, false, false, false)
                if (currentView != initMenu) {
                    Util.showViews(initMenu)
                    Util.hideViews(currentView)
                    currentView = initMenu
                    if (context is BaseActivity<*>) {
                        (context as BaseActivity<*>).frameHelp?.visibility = VISIBLE
                    }
                }
            }
        }
    }

    /**
     * Makes sure the TTS manager singleton exists and clears its cover once this menu leaves the
     * window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (TtsManager.instance == null) {
            synchronized(TtsManager::class.java) {
                if (TtsManager.instance == null) {
                    TtsManager.instance = TtsManager()
                }
            }
        }
        TtsManager
            .instance?.cover = null
    }
}
