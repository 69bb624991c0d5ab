/*
 * Builds a vertical settings panel: a bold title row with a back icon, a thin divider view, then
 * two or three switch rows depending on whether the device is a phone. Switch states are not known
 * at construction. Each time the panel is attached to a window, readSwitchState reloads them from
 * reader options, the page-turn manager and small key-value storage. Each user toggle goes through
 * onCheckedChanged, which writes the matching store. Row and back-icon clicks are not handled here
 * but forwarded to the external listener, and applyStyle recolors all children from the current
 * theme.
 */
package reader9

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import com.selmero.reader.data.SmallDataManager
import com.selmero.reader.global.rely.PluginRely
import com.selmero.reader.ui.widget.IconView
import com.selmero.reader.util.ViewUtil
import com.raldario.reader.R
import org.geometerplus.zlibrary.core.options.ZLBooleanOption
import reader15.PageTurnManager
import reader25.ConfigManager
import reader31.PagerController
import reader38.StyleManager

/**
 * The panel acts as its own click and checked-change listener, so every switch and row created
 * below reports back into this instance.
 */
class SettingsMenuView(context: Context) : LinearLayout(context), View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
    val titleSize = resources.getDimensionPixelSize(R.dimen.sp_16).toFloat()
    val itemHeight = resources.getDimensionPixelSize(R.dimen.dp_48)

    // Receives every click forwarded by onClick, including the back icon and taps on a row's empty
    // area; while null, such clicks are dropped.
    var listener:View.OnClickListener? = null
    val lrMargin = resources.getDimensionPixelSize(R.dimen.page_left_margin)
    val backSize = resources.getDimensionPixelSize(R.dimen.dp_22)

    // These sizes go straight into the ViewUtil thumb and track drawable builders in applyStyle;
    // switchH also fixes each switch's layout height.
    val switchW = resources.getDimensionPixelSize(R.dimen.dp_38)
    val switchH = resources.getDimensionPixelSize(R.dimen.dp_20)
    val dp2 = resources.getDimensionPixelSize(R.dimen.dp_2)
    val angle = resources.getDimensionPixelSize(R.dimen.dp_12)

    @JvmField
    var viewsById = mutableMapOf<Int, View>()

    init
    {
        orientation = VERTICAL
        val titleView = createTitleRow("更多设置", R.id.menu_back_bt)
        addView(titleView, LayoutParams(-1, itemHeight))

        // This divider is a plain View, not a ViewGroup, so applyStyle fills it with the menu line
        // color. It sits at child position 1, which is why onAttachedToWindow starts reading
        // switches at position 2.
        addView(View(context), LayoutParams(-1, resources.getDimensionPixelSize(R.dimen.dp_1)))

        // Phones get three rows (indices 0 to 2), other devices two, so on non-phones the
        // volume-key row with id menu_more_item3 is never built.
        val itemCount = if (PluginRely.isPhone())
        {
            3
        } else
        {
            2
        }

        // Position i decides both label and switch id, so row i carries switch
        // menu_more_item(i+1), the id onCheckedChanged dispatches on.
        for (i in 0 until itemCount)
        {
            val label = this.labelForIndex(i)
            val id = this.idForIndex(i)
            // Switches start unchecked; their real state is loaded later in onAttachedToWindow.
            val row = this.createSwitchRow(label, id, false)
            this.addView(row, LayoutParams(-1, itemHeight))
        }

        // Styling runs only after all rows exist, because applyStyle walks the current children.
        this.applyStyle()
    }

    // Maps a row position to the switch view id; positions above 3 fall through to
    // menu_more_item5.
    private fun idForIndex(index: Int):Int
    {
        return when(index) {
            0-> R.id.menu_more_item1
            1-> R.id.menu_more_item2
            2-> R.id.menu_more_item3
            3-> R.id.menu_more_item4
            else -> R.id.menu_more_item5
        }
    }

    private fun labelForIndex(index: Int):String
    {
        return when(index) {
            // The first label depends on the isIReaderSmart check, while readSwitchState and
            // onCheckedChanged branch on isIReader instead.
            0-> if (PluginRely.isIReaderSmart())
            {
                "横屏双列视图"
            } else
            {
                "护眼模式"
            }

            1-> "阅读页隐藏他人批注"
            2-> "开启音量翻页功能"
            3-> "亮度调节跟随系统"
            else -> "阅读时屏幕常亮"
        }
    }

    // Builds one row with the label vertically centered at the start and the switch with the given
    // id at the end. The switch reports toggles to onCheckedChanged, while the row itself only
    // forwards clicks, so tapping the label area does not flip the switch.
    private fun createSwitchRow(text: String, id: Int, checked: Boolean): ViewGroup
    {
        val layout = RelativeLayout(this.context)
        layout.setPadding(this.lrMargin, 0, this.lrMargin, 0)

        val label = TextView(layout.context)
        label.text = text
        label.textSize = 14f
        label.gravity = Gravity.CENTER_VERTICAL
        val labelLp = RelativeLayout.LayoutParams(-2, -2)
        labelLp.addRule(RelativeLayout.CENTER_VERTICAL)
        label.layoutParams = labelLp
        layout.addView(label)

        val switchCtrl = Switch(layout.context)
        switchCtrl.id = id
        val switchLp = RelativeLayout.LayoutParams(-2, this.switchH)
        switchLp.addRule(RelativeLayout.ALIGN_PARENT_END)
        switchLp.addRule(RelativeLayout.CENTER_IN_PARENT)
        switchCtrl.layoutParams = switchLp
        switchCtrl.isChecked = checked
        switchCtrl.setOnCheckedChangeListener(this)
        layout.addView(switchCtrl)

        layout.setOnClickListener(this)
        return layout
    }

    // Builds the header: a bold centered title and a down-arrow icon at the end whose id is
    // backId. The icon's clicks reach onClick and so the listener. Its side padding matches the
    // switch rows, so the edges line up.
    private fun createTitleRow(title: String, backId: Int): RelativeLayout
    {
        val layout = RelativeLayout(this.context)
        layout.id = R.id.menu_title_view

        val titleView = TextView(layout.context)
        titleView.text = title
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.titleSize)
        val titleLp = RelativeLayout.LayoutParams(-2, -2)
        titleLp.addRule(RelativeLayout.CENTER_IN_PARENT)
        titleView.layoutParams = titleLp
        titleView.typeface = Typeface.DEFAULT_BOLD
        layout.addView(titleView)

        val back = IconView(layout.context)
        back.id = backId
        back.textSize = 10f
        back.text = back.resources.getString(R.string.icon_arrow_down)

        val backLp = RelativeLayout.LayoutParams(this.backSize, this.backSize)
        backLp.addRule(RelativeLayout.CENTER_VERTICAL)
        backLp.addRule(RelativeLayout.ALIGN_PARENT_END)
        back.layoutParams = backLp
        back.gravity = Gravity.CENTER_VERTICAL
        back.setOnClickListener(this)
        layout.addView(back)

        layout.setPadding(this.lrMargin, 0, this.lrMargin, 0)
        return layout
    }

    // Index 0 shows the view option a_3 on IReader (written back by onCheckedChanged) and otherwise whether stored value "m_m_i0"
    // equals 2. Index 1 is checked when not all signs load, and indices 3 and above read
    // "m_m_i<index>".
    private fun readSwitchState(index: Int):Boolean
    {
        var isChecked = false
        when (index)
        {
            0 ->
            {
                // On IReader the state comes from ConfigManager.refreshAutoTurn() and stays false
                // when no ConfigManager instance exists; elsewhere only the exact stored int 2
                // counts as checked.
                if (PluginRely.isIReader())
                {
                    val configLoader = ConfigManager.getInstance()
                    if (configLoader != null)
                    {
                        isChecked = configLoader.refreshAutoTurn()
                    }
                } else if (SmallDataManager.getInstance().getInt("m_m_i$index") == 2)
                {
                    isChecked = true
                }
            }
            1 ->
            {
                val configLoader = ConfigManager.getInstance()
                // The switch shows the inverse of read_showAllSigns (default true), so with the
                // default the row is unchecked; without a ConfigManager instance it stays false.
                isChecked = if (configLoader != null) !ZLBooleanOption("Options", "read_showAllSigns", true).value else false
            }
            2 ->
            {
                // Volume-key paging is always off while the vertical scroll mode is active
                val turnManager = PageTurnManager.getInstance()
                // A lastTurnType of 2 is the same test onCheckedChanged uses before refusing to
                // enable volume paging.
                val usesVerticalTurn = turnManager != null && turnManager.lastTurnType == 2
                if (usesVerticalTurn)
                {
                    isChecked = false
                } else
                {
                    val configLoader = ConfigManager.getInstance()
                    if (configLoader != null)
                    {
                        isChecked = ZLBooleanOption("Options", "read_volumeTurn", false).value
                    }
                }
            }
            else ->
            {
                // Indices 3 and 4 read the booleans m_m_i3 and m_m_i4, the keys onCheckedChanged
                // writes for menu_more_item4 and menu_more_item5.
                isChecked = SmallDataManager.getInstance().getBoolean("m_m_i$index")
            }
        }
        return isChecked
    }

    // Recolors the panel from StyleManager.getThemeColor(). ViewGroup children (the title and
    // switch rows) get menu text colors on their first two children. Any other child, here the
    // divider, is filled with the menu line color.
    fun applyStyle(style: String = StyleManager.color)
    {
        val bg = StyleManager.getThemeColor().menuBg
        val highlighting = StyleManager.getThemeColor().highlighting
        val divider = StyleManager.getThemeColor().menuLine

        setBackgroundColor(bg)
        for (i in 0 until this.childCount)
        {
            val child = this.getChildAt(i)
            if (child is ViewGroup)
            {
                val textView = child.getChildAt(0) as TextView
                textView.setTextColor(StyleManager.getThemeColor().menuOneText)

                val second = child.getChildAt(1)
                // Switch derives from TextView in the Android widget hierarchy, so for switch rows
                // this branch also runs and the next one additionally replaces the drawables.
                if (second is TextView)
                {
                    second.setTextColor(StyleManager.getThemeColor().menuOneText)
                }

                if (second is Switch)
                {
                    // Thumb and track drawables are rebuilt on every call from the current
                    // background, highlighting and divider colors, so a theme change reaches the
                    // switches too.
                    second.thumbDrawable = ViewUtil.switchThumbDrawable(this.switchH, bg, bg, this.dp2, highlighting, divider)
                    second.trackDrawable = ViewUtil.switchTrackDrawable(this.switchW, this.switchH, highlighting, divider, this.angle, 0, 0, 0)
                }
            } else child?.setBackgroundColor(divider)
        }
    }

    // Reloads every switch each time the panel is attached, so it reflects changes made elsewhere
    // while it was detached.
    override fun onAttachedToWindow()
    {
        super.onAttachedToWindow()

        // The first two children are the title row and the divider
        for (i in 2 until this.childCount)
        {
            // Child position maps to the readSwitchState index by subtracting 2: the child at
            // position 4 is index 2, the volume-key row.
            val index = i - 2
            val child = this.getChildAt(i)
            if (child is RelativeLayout)
            {
                val second = child.getChildAt(1)
                if (second is Switch)
                {
                    // Setting isChecked fires onCheckedChanged when the value differs from the
                    // current one, so a restored state also runs through the matching write path.
                    second.isChecked = this.readSwitchState(index)
                }
            }
        }
    }

    override fun onDetachedFromWindow()
    {
        super.onDetachedFromWindow()
    }

    // Dispatches on the switch id and writes the new state to the store that readSwitchState reads
    // for the same row; a null buttonView or an unknown id does nothing.
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean)
    {
        val id = buttonView?.id
        if (id != null && id.toInt() == R.id.menu_more_item1)
        {
            if (PluginRely.isIReader())
            {
                val configLoader = ConfigManager.getInstance()
                if (configLoader != null)
                {
                    configLoader.readerApp.mViewOptions.a_3.value = isChecked
                }
            } else PluginRely.setDarkMode(if (isChecked) 2 else 0)
        } else if (id != null && id.toInt() == R.id.menu_more_item2)
        {
            val configLoader = ConfigManager.getInstance()
            // The value is stored inverted, so checking the row writes false to read_showAllSigns.
            // The three pager refreshes below run even when no ConfigManager exists and nothing
            // was written.
            if (configLoader != null) ZLBooleanOption("Options", "read_showAllSigns", true).value = !isChecked
            PagerController.getInstance()?.let {
                it.refreshPagerInfo(2, true)
                it.refreshPagerInfo(3, true)
                it.refreshPagerInfo(1, false)
            }
        } else if (id != null && id.toInt() == R.id.menu_more_item3)
        {
            val turnManager = PageTurnManager.getInstance()
            // In vertical mode the toggle is refused: a toast is shown, the switch is forced back
            // off, and the method returns before anything is written.
            if (if (turnManager != null && turnManager.lastTurnType == 2) true else false)
            {
                PluginRely.showToast("上下滑动不能使用音量翻页！")
                buttonView?.isChecked = false
                return
            } else
            {
                val configLoader = ConfigManager.getInstance()
                if (configLoader != null) ZLBooleanOption("Options", "read_volumeTurn", false).value = isChecked
            }
        } else if (id != null && id.toInt() == R.id.menu_more_item4)
        {
            // The item4 and item5 switches persist under m_m_i3 and m_m_i4, one below their ids'
            // numbering, matching readSwitchState's m_m_i<index> keys.
            SmallDataManager.getInstance().setBoolean("m_m_i3", isChecked)
        } else if (id != null && id.toInt() == R.id.menu_more_item5)
        {
            SmallDataManager.getInstance().setBoolean("m_m_i4", isChecked)
        }
    }

    // Nothing is handled here; the back icon and row taps go straight to listener.
    override fun onClick(v: View?)
    {
        this.listener?.onClick(v)
    }
}
