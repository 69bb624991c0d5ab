/*
 * Builds a reader settings panel in code: a font size stepper, two three-step sliders for margin
 * and line spacing, and three rows that open sub menus. Slider releases and font size clicks
 * report numeric action codes through listener.onResult. A sub menu is added to the parent
 * ConstraintLayout, anchored to menu_bottom_view, and recorded in currentMenuView. A click that
 * handleClick does not consume, or a null click, removes that sub menu. Sub menus are created on
 * first use and kept, so applyStyle recolours them along with the panel.
 */
package reader9

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.selmero.reader.ui.widget.IconView
import com.selmero.reader.util.Util
import com.selmero.reader.util.ViewUtil
import com.raldario.reader.R
import com.raldario.reader.view.ReaderRectProgress
import com.raldario.reader.view.ReaderMenuHelper
import reader15.PageTurnManager
import reader25.ConfigManager
import reader38.StyleManager

@SuppressLint("ViewConstructor")
class FontMenuView(context: Context) : ConstraintLayout(context), View.OnClickListener {

    /**
     * Receives every action code as onResult(false, code, value). It is also copied into
     * FontSelectView as outsideListener when that view is first created, so assigning a new
     * listener later does not reach an existing font sub menu.
     */
    var listener: ResultCallback? = null

    /**
     * The three sub menus are created lazily in handleClick and then reused, which keeps their
     * state between openings.
     */
    var mMenuTurnView: TurnModeMenuView? = null
    var mMenuMoreView: SettingsMenuView? = null
    var mMenuTypefaceView: FontSelectView? = null
    /**
     * Holds the sub menu currently attached to the parent, or null when none is open; onClick and
     * dismissMenu use it to decide whether there is anything to remove.
     */
    var currentMenuView: View? = null

    /**
     * Every cell is itemHeight tall. The outer side margins are itemLR and the two columns are
     * separated by itemLR / 2 on each side, so with itemLR of 48 px the gap between columns is 24
     * + 24 = 48 px.
     */
    var itemHeight = resources.getDimensionPixelSize(R.dimen.dp_32)
    var itemTB = resources.getDimensionPixelSize(R.dimen.dp_14)
    var itemLR = resources.getDimensionPixelSize(R.dimen.dp_16)

    val fontBtMin: TextView
    val fontNum: TextView
    val fontBtAdd: TextView
    val fontRoot: LinearLayout
    var marginProgress: ReaderRectProgress? = null
    var sProgress: ReaderRectProgress? = null

    val font: LinearLayout
    val turnPager: LinearLayout
    val moreSetting: LinearLayout

    init {
        id = R.id.menu_font_view
        fontRoot = LinearLayout(context)
        fontRoot.orientation = LinearLayout.HORIZONTAL
        fontRoot.gravity = Gravity.CENTER_VERTICAL
        fontRoot.id = R.id.menu_font_progress_view
        fontBtMin = TextView(context)
        fontBtMin.id = R.id.menu_font_minus
        fontBtMin.text = "A-"
        fontBtMin.gravity = Gravity.CENTER
        fontBtMin.textSize = 13f
        fontBtMin.setOnClickListener(this)
        fontBtMin.background = null
        // Width 0 with weight 1 makes both buttons share the space left over after fontNum's
        // natural width, and -1 makes them fill the row's height.
        val lpMinus = LinearLayout.LayoutParams(0, -1)
        lpMinus.weight = 1f
        lpMinus.marginEnd = fontRoot.resources.getDimensionPixelSize(R.dimen.dp_9_5)
        fontRoot.addView(fontBtMin, lpMinus)
        fontNum = TextView(context)
        // This label doubles as the stored font size: the add and minus handlers parse it, step it
        // by one and write it back.
        fontNum.text = ConfigManager.getInstance()?.getFontSize().toString()
        fontNum.gravity = Gravity.CENTER
        fontNum.textSize = 12f
        fontRoot.addView(fontNum)
        fontBtAdd = TextView(context)
        fontBtAdd.id = R.id.menu_font_add
        fontBtAdd.text = "A+"
        fontBtAdd.gravity = Gravity.CENTER
        fontBtAdd.textSize = 13f
        fontBtAdd.setOnClickListener(this)
        fontBtAdd.background = null
        val lpAdd = LinearLayout.LayoutParams(0, -1)
        lpAdd.weight = 1f
        lpAdd.marginStart = fontRoot.resources.getDimensionPixelSize(R.dimen.dp_9_5)
        fontRoot.addView(fontBtAdd, lpAdd)

        // With max 2 and two segments, the slider has exactly three stops: 0, 1 and 2.
        marginProgress = ReaderRectProgress.Builder(context).bgColor(getColor(R.color.transparent))
            .padding(resources.getDimensionPixelSize(R.dimen.dp_10))
            .radius(resources.getDimensionPixelSize(R.dimen.reader_menu_progress_radius))
            .max(2).showCircle(true).textSize(resources.getDimensionPixelSize(R.dimen.sp_12)).textStyle(1)
            .leftText("小").rightText("大")
            .lrTextSize(resources.getDimensionPixelSize(R.dimen.sp_12)).lrTextStyle(1).segments(2)
            .build()
        marginProgress?.id = R.id.menu_font_margin_view
        marginProgress?.setCircleText("边距")
        marginProgress?.setChangedListener(object : ReaderRectProgress.ProgressListener {
            override fun onProgressChanged(i: Int, max: Int) {

            }

            override fun onStartTracking() {
            }

            // A code is sent only when the thumb is released, and onProgressChanged is empty, so
            // positions passed while dragging report nothing. Progress 0 sends 904, 1 sends 902
            // and 2 sends 903; any other value sends nothing.
            override fun onStopTracking() {
                // Progress step -> margin action code
                when (marginProgress?.progress) {
                    0 -> {
                        listener?.onResult(false, 904, null)
                    }

                    1 -> {
                        listener?.onResult(false, 902, null)
                    }

                    2 -> {
                        listener?.onResult(false, 903, null)
                    }

                    else -> {

                    }
                }
            }

            // While ReaderMenuHelper reports busy, the slider ignores touches.
            override fun isTouchEnabled(): Boolean {
                return !(ReaderMenuHelper.getInstance()?.isBusy()!!)
            }
        })
        // The starting stop is found by comparing the saved margin with the three config values.
        // For example, a margin equal to margin_left_right gives stop 1. If none matches, the
        // builder's default progress is kept.
        val margin = ConfigManager.getInstance()?.getMargin()
        when (margin) {
            ConfigManager.getConfig().small_margin_left_right -> {
                marginProgress?.progress = 0
            }

            ConfigManager.getConfig().margin_left_right -> {
                marginProgress?.progress = 1
            }

            ConfigManager.getConfig().large_margin_left_right -> {
                marginProgress?.progress = 2
            }
        }

        sProgress = ReaderRectProgress.Builder(context).bgColor(getColor(R.color.transparent))
            .padding(resources.getDimensionPixelSize(R.dimen.dp_10))
            .radius(resources.getDimensionPixelSize(R.dimen.reader_menu_progress_radius))
            .max(2).showCircle(true).textSize(resources.getDimensionPixelSize(R.dimen.sp_12)).textStyle(1)
            .leftText("紧").rightText("松")
            .lrTextSize(resources.getDimensionPixelSize(R.dimen.sp_12)).lrTextStyle(1).segments(2)
            .build()
        sProgress?.id = R.id.menu_font_spacing_view
        sProgress?.setCircleText("行距")
        sProgress?.setChangedListener(object : ReaderRectProgress.ProgressListener {
            override fun onProgressChanged(i: Int, max: Int) {
            }

            override fun onStartTracking() {
            }

            // Line spacing uses the same release-only scheme: 0 sends 896, 1 sends 894 and 2 sends
            // 895.
            override fun onStopTracking() {
                // Progress step -> line spacing action code
                when (sProgress?.progress) {
                    0 -> {
                        listener?.onResult(false, 896, null)
                    }

                    1 -> {
                        listener?.onResult(false, 894, null)
                    }

                    2 -> {
                        listener?.onResult(false, 895, null)
                    }

                    else -> {

                    }
                }
            }

            override fun isTouchEnabled(): Boolean {
                return !(ReaderMenuHelper.getInstance()?.isBusy()!!)
            }
        })
        // The starting stop is chosen by matching the saved spacing against the config values, as
        // for the margin slider.
        val spacing = ConfigManager.getInstance()?.getLineSpacing()
        when (spacing) {
            ConfigManager.getConfig().small_line_spacing -> {
                sProgress?.progress = 0
            }

            ConfigManager.getConfig().default_line_spacing -> {
                sProgress?.progress = 1
            }

            ConfigManager.getConfig().large_line_spacing -> {
                sProgress?.progress = 2
            }
        }

        // Falls back to the literal label when the helper instance or its font name is null.
        val crtFontName: String =  ReaderMenuHelper.getInstance()?.getFontName() ?: "系统字体"
        // The ids given to these rows are the targets used by the constraints below and the ids
        // that handleClick dispatches on.
        font = createRow(crtFontName, R.id.menu_font_bt_view)
        // The label names the turn type the page-turn manager last applied.
        turnPager = createRow(ConfigManager.getTurnEffectName(PageTurnManager.getInstance()!!.lastTurnType), R.id.menu_turn_bt_view)
        moreSetting = createRow("更多设置", R.id.menu_more_setting_view)

        // The six cells form two columns and three rows: fontRoot and font, then marginProgress
        // and sProgress, then turnPager and moreSetting. The left column is chained from the
        // panel's top to its bottom. Each right cell copies its top and bottom from the left cell
        // in the same row. Width 0 lets the constraints decide the width.
        var params = LayoutParams(0, itemHeight)
        params.leftToLeft = R.id.menu_font_view
        params.topToTop = R.id.menu_font_view
        params.rightToLeft = R.id.menu_font_bt_view
        params.bottomToTop = R.id.menu_font_margin_view
        params.leftMargin = itemLR
        params.bottomMargin = itemTB
        params.topMargin = itemTB
        params.rightMargin = itemLR / 2
        addView(fontRoot, params)

        // font runs from fontRoot's right edge to the panel's right edge, so fontRoot and font
        // split the width between them.
        params = LayoutParams(0, itemHeight)
        params.rightToRight = R.id.menu_font_view
        params.topToTop = R.id.menu_font_progress_view
        params.leftToRight = R.id.menu_font_progress_view
        params.bottomToBottom = R.id.menu_font_progress_view
        params.rightMargin = itemLR
        params.leftMargin = itemLR / 2
        addView(font, params)

        params = LayoutParams(0, itemHeight)
        params.leftToLeft = R.id.menu_font_progress_view
        params.topToBottom = R.id.menu_font_progress_view
        params.rightToRight = R.id.menu_font_progress_view
        params.bottomToTop = R.id.menu_turn_bt_view
        params.bottomMargin = itemTB
        params.topMargin = itemTB
        // Stacks the margin slider under the font stepper and spans the same width.
        addView(marginProgress, params)

        params = LayoutParams(0, itemHeight)
        params.rightToRight = R.id.menu_font_bt_view
        params.topToTop = R.id.menu_font_margin_view
        params.leftToLeft = R.id.menu_font_bt_view
        params.bottomToBottom = R.id.menu_font_margin_view
        // Sits in the right column, level with the margin slider.
        addView(sProgress, params)

        params = LayoutParams(0, itemHeight)
        params.leftToLeft = R.id.menu_font_margin_view
        params.topToBottom = R.id.menu_font_margin_view
        params.rightToRight = R.id.menu_font_margin_view
        params.bottomToBottom = R.id.menu_font_view
        params.bottomMargin = itemTB
        params.topMargin = itemTB
        // The last link of the left column's chain, pinned to the panel's bottom.
        addView(turnPager, params)

        params = LayoutParams(0, itemHeight)
        params.leftToLeft = R.id.menu_font_spacing_view
        params.topToTop = R.id.menu_turn_bt_view
        params.rightToRight = R.id.menu_font_spacing_view
        params.bottomToBottom = R.id.menu_turn_bt_view
        addView(moreSetting, params)

        // Colours are applied last because applyStyle touches every child built above.
        applyStyle(StyleManager.color)
    }

    /**
     * Builds a clickable row with the label at child 0 and the arrow icon at child 1. setFontName,
     * applyAnimation and applyStyle rely on this order through getChildAt.
     */
    private fun createRow(text: String, id: Int): LinearLayout {
        val row = LinearLayout(context)
        row.orientation = LinearLayout.HORIZONTAL
        row.gravity = Gravity.CENTER
        row.setOnClickListener(this)
        row.id = id

        val textView = TextView(row.context)
        textView.text = text
        textView.textSize = 13f
        row.addView(textView)

        val iconView = IconView(row.context)
        iconView.textSize = 13f
        iconView.text = iconView.resources.getString(R.string.icon_arrow_right)
        row.addView(iconView)
        return row
    }

    fun getColor(id: Int): Int {
        return ContextCompat.getColor(context, id)
    }

    /** Closes the open sub menu; returns true when there was none. */
    fun dismissMenu(): Boolean {
        if (currentMenuView != null) {
            onClick(null)
            return false
        }
        return true
    }

    fun setFontName(name: String) {
        // Rewrites only the label child of the font row; the arrow is left as it is.
        font.getChildAt(0).let {
            (it as TextView).text = name
        }
    }

    fun applyStyle(style: String) {
        // The panel's colours come from StyleManager.getThemeColor(); the style argument is only
        // forwarded to the sub menus.
        val instance = StyleManager.getThemeColor()
        setBackgroundColor(instance.getMenuBg())
        val textColor = instance.getMenuOneText()
        val strokeColor = instance.getMenuLine()
        val progressColor = instance.getProgressFg()
        val pointColor = instance.getProgressIndicator()

        // Each bordered cell gets its own drawable from ViewUtil.normalDrawable with the same
        // radius and stroke colour.
        fontBtAdd.background = ViewUtil.normalDrawable(60F, strokeColor)
        fontBtMin.background = ViewUtil.normalDrawable(60F, strokeColor)

        fontBtAdd.setTextColor(textColor)
        fontBtMin.setTextColor(textColor)
        fontNum.setTextColor(textColor)

        font.background = ViewUtil.normalDrawable(60F, strokeColor)
        turnPager.background = ViewUtil.normalDrawable(60F, strokeColor)
        moreSetting.background = ViewUtil.normalDrawable(60F, strokeColor)

        font.getChildAt(0).let {
            (it as TextView).setTextColor(textColor)
        }
        font.getChildAt(1).let {
            (it as TextView).setTextColor(textColor)
        }
        turnPager.getChildAt(0).let {
            (it as TextView).setTextColor(textColor)
        }
        turnPager.getChildAt(1).let {
            (it as TextView).setTextColor(textColor)
        }
        moreSetting.getChildAt(0).let {
            (it as TextView).setTextColor(textColor)
        }
        moreSetting.getChildAt(1).let {
            (it as TextView).setTextColor(textColor)
        }
        // The sliders draw their own track colours, so invalidate is called after changing them.
        marginProgress?.bgColor = strokeColor
        marginProgress?.setProgressColor(progressColor)
        marginProgress?.setCirclePointColor(pointColor)
        marginProgress?.setTextColor(textColor)
        marginProgress?.setLRTextColor(instance.getMenuTwoText())
        marginProgress?.invalidate()
        sProgress?.bgColor = strokeColor
        sProgress?.setProgressColor(progressColor)
        sProgress?.setCirclePointColor(pointColor)
        sProgress?.setTextColor(textColor)
        sProgress?.setLRTextColor(instance.getMenuTwoText())
        sProgress?.invalidate()
        // The sub menus built earlier are kept, so they take the new colours too.
        mMenuTurnView?.applyStyle(style)
        mMenuMoreView?.applyStyle(style)
        mMenuTypefaceView?.applyTheme(style)
    }

    override fun onClick(v: View?) {
        // A consumed click returns early and leaves the open sub menu in place. A null click, or
        // any click handleClick rejects, falls through and closes it.
        if (v != null) {
            if (handleClick(v)) {
                return
            }
        }
        if (currentMenuView != null) {
            (parent as ConstraintLayout).removeView(currentMenuView)
            currentMenuView = null
        }
    }

    private fun applyAnimation(id: Int) {
        // Saves the animation choice, asks the page-turn manager to update, and then reads the mode
        // name back into the page-turn row's label.
        ConfigManager.getInstance()?.setTurnAnimation(id)
        // The manager is asked to update after the setting is saved, because the label below is
        // read back from its lastTurnType.
        PageTurnManager.getInstance()?.updateAnimation()
        turnPager.getChildAt(0).let {
            (it as TextView).text = ConfigManager.getTurnEffectName(PageTurnManager.getInstance()!!.lastTurnType)
        }
    }

    /** Returns true when the click was consumed and the open sub menu stays. */
    private fun handleClick(v: View): Boolean {
        // Sub menus are given this view as their listener, so their clicks also arrive here, next
        // to the panel's own ids.
        when (v.id) {
            R.id.menu_turn_bt_view -> {
                // Clicking the row of the sub menu that is already open returns true at once, so
                // the same view is not added to the parent twice.
                if (currentMenuView == mMenuTurnView && mMenuTurnView != null) {
                    return true
                }
                if (mMenuTurnView == null) {
                    mMenuTurnView = TurnModeMenuView(context)
                    mMenuTurnView?.listener = this
                }
                (parent as ConstraintLayout).addView(
                    mMenuTurnView,
                    LayoutParams(0, Util.dipToPixel2(280f)).apply {
                        leftToLeft = R.id.menu_bottom_view
                        rightToRight = R.id.menu_bottom_view
                        bottomToBottom = R.id.menu_bottom_view
                    })
                currentMenuView = mMenuTurnView
                return true
            }

            R.id.menu_more_setting_view -> {
                if (currentMenuView == mMenuMoreView && mMenuMoreView != null) {
                    return true
                }
                if (mMenuMoreView == null) {
                    mMenuMoreView = SettingsMenuView(context)
                    mMenuMoreView?.listener = this
                }
                (parent as ConstraintLayout).addView(
                    mMenuMoreView,
                    LayoutParams(0, Util.dipToPixel2(280f)).apply {
                        leftToLeft = R.id.menu_bottom_view
                        rightToRight = R.id.menu_bottom_view
                        bottomToBottom = R.id.menu_bottom_view
                    })
                currentMenuView = mMenuMoreView
                return true
            }

            R.id.menu_font_bt_view -> {
                if (currentMenuView == mMenuTypefaceView && mMenuTypefaceView != null) {
                    return true
                }
                if (mMenuTypefaceView == null) {
                    mMenuTypefaceView = FontSelectView(context)
                    // The font sub menu reports its results straight to the outer listener and
                    // reports its own navigation back to this view.
                    mMenuTypefaceView?.outsideListener = listener
                    mMenuTypefaceView?.withinListener = this
                }
                (parent as ConstraintLayout).addView(
                    mMenuTypefaceView,
                    LayoutParams(0, Util.dipToPixel2(280f)).apply {
                        leftToLeft = R.id.menu_bottom_view
                        rightToRight = R.id.menu_bottom_view
                        bottomToBottom = R.id.menu_bottom_view
                    })
                currentMenuView = mMenuTypefaceView
                return true
            }

            // Each animation id stores a fixed mode number through applyAnimation: 3, 1, 0 or 2.
            // Returning true keeps the open sub menu on screen.
            R.id.menu_color_ani_simulation -> {
                applyAnimation(3)
                return true
            }

            R.id.menu_color_ani_cover -> {
                applyAnimation(1)
                return true
            }

            R.id.menu_color_ani_nothing -> {
                applyAnimation(0)
                return true
            }

            R.id.menu_color_ani_ub -> {
                applyAnimation(2)
                return true
            }

            R.id.menu_font_add -> {
                // The size is stepped from the label's text and checked against the configured
                // maximum. For example, with the label at 30 and a maximum of 30, the new size 31
                // is rejected: the label stays the same, nothing is sent, and true keeps the sub
                // menu state unchanged.
                val increase = fontNum.text.toString().toInt() + 1
                if (increase > ConfigManager.getConfig().read_font_size_max) {
                    return true
                }
                fontNum.text = increase.toString()
                // When listener is null, the comparison gives false, so onClick goes on to close
                // any open sub menu after the label has already changed.
                return listener?.onResult(false, 901, increase) != null
            }

            R.id.menu_font_minus -> {
                val reduce = fontNum.text.toString().toInt() - 1
                // The same check applies at the low end. For example, a minimum of 12 with the
                // label at 12 rejects 11 and leaves everything as it is.
                if (reduce < ConfigManager.getConfig().read_font_size_min) {
                    return true
                }
                fontNum.text = reduce.toString()
                return listener?.onResult(false, 901, reduce) != null
            }
        }
        // An unknown id is not consumed, so onClick closes whatever sub menu is open.
        return false
    }
}
