/*
 * Builds a page-turn mode picker: a title row with a back icon, a divider, then one row per mode
 * id from ConfigManager's config, using clickModels on IReader and anis elsewhere. Each row keeps
 * its mode id in its tag and shows a check icon only when that id equals the mode read through
 * currentSelection. Tapping a row moves the check mark and highlight to it at once in onClick,
 * then forwards the click to the external listener; the back icon is forwarded the same way.
 * applyStyle colors every row from the theme, highlighting the one whose tag matches the current
 * selection.
 */
package reader9

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.selmero.reader.global.rely.PluginRely
import com.selmero.reader.ui.widget.IconView
import com.raldario.reader.R
import reader25.ConfigManager
import reader38.StyleManager

/**
 * The view is the click listener of every row and of the back icon it creates.
 */
class TurnModeMenuView(context: Context) : LinearLayout(context), View.OnClickListener
{
    val titleSize = resources.getDimensionPixelSize(R.dimen.sp_16).toFloat()
    val itemHeight = resources.getDimensionPixelSize(R.dimen.dp_48)

    val lrMargin = resources.getDimensionPixelSize(R.dimen.page_left_margin)
    val backSize = resources.getDimensionPixelSize(R.dimen.dp_22)

    // Receives every click after onClick has updated the marks; while null, clicks go nowhere
    // else.
    var listener:View.OnClickListener? = null

    @JvmField var viewsById = mutableMapOf<Int, View>()

    init
    {
        this.orientation = VERTICAL
        this.setId(R.id.menu_turn_root_view)

        val titleRow = this.createTitleRow("翻页方式", R.id.menu_back_bt)
        addView(titleRow, LayoutParams(-1, this.itemHeight))

        addView(View(context), LayoutParams(-1, resources.getDimensionPixelSize(R.dimen.dp_1)))

        val modelIds: List<Int>

        // The mode list source depends on the build. currentSelection and the label and id lookups
        // branch on the same isIReader check, so all four must agree on which id set is in use.
        if (PluginRely.isIReader())
        {
            modelIds = ConfigManager.getConfig().clickModels
        } else {
            modelIds = ConfigManager.getConfig().anis
        }

        for (i in modelIds.indices)
        {
            val modelId = modelIds[i]
            val row = this.createItemRow(modelId)

            addView(row, LayoutParams(-1, this.itemHeight))

            // Child 1 of each row is the check icon, shown only for the row whose mode id equals
            // the current selection. With modes [1, 2, 3] and a selection of 2, only row 2 shows
            // it; a null selection hides all of them.
            val imageView = row.getChildAt(1)
            val selectedModel = this.currentSelection()

            imageView.visibility = if (selectedModel != null && modelId == selectedModel)
            {
                VISIBLE
            } else
            {
                GONE
            }
        }

        this.applyStyle()
    }

    // Called with a mode id from createItemRow; the label lookup is chosen by build type.
    private fun labelForModel(index:Int):String
    {
        return if (PluginRely.isIReader())
        {
            ConfigManager.iReaderLabelAt(index)
        } else
        {
            ConfigManager.labelAt(index)
        }
    }

    // Same header layout as the settings panel: a bold centered title and a down-arrow back icon
    // at the end whose clicks reach onClick.
    private fun createTitleRow(title: String, backId: Int): RelativeLayout
    {
        val layout = RelativeLayout(this.context)
        layout.id = R.id.menu_title_view

        val tips = TextView(layout.context)
        tips.text = title
        tips.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.titleSize)

        val tipsLp = RelativeLayout.LayoutParams(-2, -2)
        tipsLp.addRule(RelativeLayout.CENTER_IN_PARENT)
        tips.layoutParams = tipsLp
        tips.typeface = Typeface.DEFAULT_BOLD
        layout.addView(tips)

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

    // Builds one mode row whose view id comes from resolveModelId and whose tag holds the raw mode
    // id. onClick and applyStyle rely on that tag to recognize item rows and to match the
    // selection. The label is child 0 and the check icon child 1, the order both methods index by.
    private fun createItemRow(modelId: Int): ViewGroup
    {
        val text = this.labelForModel(modelId)
        val id = this.resolveModelId(modelId)

        val layout = RelativeLayout(this.context)
        layout.id = id
        layout.setPadding(this.lrMargin, 0, this.lrMargin, 0)

        val label = TextView(layout.context)
        label.text = text
        label.id = R.id.menu_select_tv
        label.textSize = 14f
        label.gravity = Gravity.CENTER_VERTICAL

        val labelLp = RelativeLayout.LayoutParams(-2, -2)
        labelLp.addRule(RelativeLayout.CENTER_VERTICAL)
        label.layoutParams = labelLp
        layout.addView(label)

        val check = IconView(layout.context)
        check.id = R.id.menu_select_iv
        check.gravity = Gravity.CENTER_VERTICAL
        check.text = check.resources.getString(R.string.icon_check1)
        check.textSize = 20f

        val checkLp = RelativeLayout.LayoutParams(-2, -2)
        checkLp.addRule(RelativeLayout.ALIGN_PARENT_END)
        checkLp.addRule(RelativeLayout.CENTER_IN_PARENT)
        check.layoutParams = checkLp
        layout.addView(check)

        // Mode 6 on IReader gets an extra hint laid out to the right of the label as a third
        // child; neither applyStyle nor onClick recolors it.
        if (modelId == 6 && PluginRely.isIReader())
        {
            val hint = TextView(layout.context)
            hint.text = "点击左右两侧翻下一页"
            hint.textSize = 12f
            hint.gravity = Gravity.CENTER_VERTICAL

            val hintLp = RelativeLayout.LayoutParams(-2, -2)
            hintLp.addRule(RelativeLayout.RIGHT_OF, R.id.menu_select_tv)
            hintLp.addRule(RelativeLayout.CENTER_VERTICAL)
            // This is a raw 20 pixels rather than a dimension resource, so the gap does not scale
            // with screen density.
            hintLp.leftMargin = 20
            hint.layoutParams = hintLp
            layout.addView(hint)
        }

        layout.setOnClickListener(this)
        layout.tag = modelId
        return layout
    }

    // Returns null when no ConfigManager instance exists; the value comes from click models on
    // IReader and from turn animation otherwise.
    private fun currentSelection(): Int?
    {
        return if (PluginRely.isIReader())
        {
            ConfigManager.getInstance()?.getClickModel2()
        } else
        {
            ConfigManager.getInstance()?.getTurnAnimation()
        }
    }

    // Maps a mode id to the view id given to its row, by build type.
    private fun resolveModelId(index: Int): Int
    {
        return if (PluginRely.isIReader())
        {
            ConfigManager.iReaderModelIdAt(index)
        } else
        {
            ConfigManager.modelIdAt(index)
        }
    }

    // For each ViewGroup child, child 0 is colored with highlighting when the child's tag equals
    // the current selection, else with the menu text color. Child 1 is cast to TextView and
    // colored, and the divider, the only non-ViewGroup child, gets the menu line color.
    fun applyStyle(style: String = StyleManager.color)
    {
        setBackgroundColor(StyleManager.getThemeColor().menuBg)

        for (i in 0 until this.childCount)
        {
            val child = this.getChildAt(i)
            if (child is ViewGroup)
            {
                (child.getChildAt(0) as TextView).setTextColor(
                    if (child.tag == this.currentSelection())
                    {
                        StyleManager.getThemeColor().highlighting
                    } else
                    {
                        StyleManager.getThemeColor().menuOneText
                    })

                val tips = child.getChildAt(1) as TextView
                // Position 0 is the title row, so its back icon uses the plain text color, while
                // each mode row's check icon uses the highlight color.
                val tipsColor = if (i == 0)
                {
                    StyleManager.getThemeColor().menuOneText
                } else
                {
                    StyleManager.getThemeColor().highlighting
                }

                tips.setTextColor(tipsColor)
            } else child?.setBackgroundColor(StyleManager.getThemeColor().menuLine)
        }
    }

    override fun onClick(v: View?)
    {
        // Only the item rows carry an Int tag; the back button does not
        if (v != null && v.tag is Int)
        {
            // Starting at 1 skips the title row; the divider at position 1 fails the ViewGroup
            // check, so only mode rows are updated.
            for (i in 1 until this.childCount)
            {
                val child = this.getChildAt(i)
                if (child is ViewGroup)
                {
                    // Nothing here writes the new mode to ConfigManager; this loop only updates
                    // the visible check marks and label colors.
                    val isMySelf = child == v
                    val selectIV = child.getChildAt(1)
                    val selectTV: TextView
                    val color:Int

                    if (isMySelf)
                    {
                        selectIV.visibility = VISIBLE
                        selectTV = child.getChildAt(0) as TextView
                        color = StyleManager.getThemeColor().highlighting
                    } else
                    {
                        selectIV.visibility = GONE
                        selectTV = child.getChildAt(0) as TextView
                        color = StyleManager.getThemeColor().menuOneText
                    }

                    selectTV.setTextColor(color)
                }
            }
        }

        // Runs for every click, including the back icon and a null view, after the marks have been
        // updated.
        this.listener?.onClick(v)
    }
}
