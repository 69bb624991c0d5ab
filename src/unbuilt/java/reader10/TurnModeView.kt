/*
 * Builds a page-turn mode picker: a header with a title and back icon, a divider, then one row for
 * each mode value in the config list, each with a label and a check icon. On iReader the list is
 * clickModels and the labels and ids come from fixed cases; otherwise the list is anis, with names
 * from ConfigManager.getAnimationName. Each row stores its mode value as its tag, and
 * selectedModel decides which row starts with the visible check and highlighted label. Clicking a
 * row moves that mark in place and forwards the click to listener; this view itself stores
 * nothing.
 */
package reader10

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.selmero.reader.global.rely.PluginRely.isIReader
import com.selmero.reader.ui.widget.IconView
import com.raldario.reader.R
import reader25.ConfigManager
import reader38.StyleManager

class TurnModeView(context: Context) : LinearLayout(context), View.OnClickListener {
    /**
     * A pixel Float, because the title text size is set with COMPLEX_UNIT_PX.
     */
    val titleSize: Float = resources.getDimensionPixelSize(R.dimen.sp_16).toFloat()
    val itemHeight = resources.getDimensionPixelSize(R.dimen.dp_48)
    val lrMargin = resources.getDimensionPixelSize(R.dimen.page_left_margin)
    val backSize = resources.getDimensionPixelSize(R.dimen.dp_22)

    /**
     * Gets every click on the back icon and on mode rows, after this view has updated the marks;
     * while null, those clicks are dropped.
     */
    var listener : OnClickListener?=null
    init {
        orientation = VERTICAL
        id = R.id.menu_turn_root_view
        val rl = RelativeLayout(context)
        rl.id = R.id.menu_title_view
        val textView = TextView(rl.context).apply {
            text = "翻页方式"
            setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize)
            val params = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            params.addRule(RelativeLayout.CENTER_IN_PARENT)
            layoutParams = params
            typeface = Typeface.DEFAULT_BOLD
        }
        rl.addView(textView)
        val backBt = IconView(rl.context).apply {
            id = R.id.menu_back_bt
            textSize = 22f
            text = resources.getString(R.string.icon_arrow_down)
            val params = RelativeLayout.LayoutParams(backSize, backSize)
            params.addRule(RelativeLayout.CENTER_VERTICAL)
            params.addRule(RelativeLayout.ALIGN_PARENT_END)
            layoutParams = params
            gravity = Gravity.CENTER_VERTICAL
            setOnClickListener(this@TurnModeView)
        }
        rl.addView(backBt)
        rl.setPadding(lrMargin, 0, lrMargin, 0)
        addView(rl, LayoutParams(LayoutParams.MATCH_PARENT, itemHeight))

        val line = View(context)
        addView(line, LayoutParams(LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.dp_1)))
        val modeList = if(isIReader()) ConfigManager.getConfig().clickModels else ConfigManager.getConfig().anis
        modeList.forEach {
            // On iReader, modes 4, 5 and 6 get their own labels, and any other value falls back to
            // the last label.
            val item = if (isIReader()) {
                when (it) {
                    4 -> {
                        "右手模式"
                    }
                    5 -> {
                        "左手模式"
                    }
                    6 -> {
                        "全屏模式"
                    }
                    else -> {
                        "无效果"
                    }
                }
            } else {
                ConfigManager.getAnimationName(it)
            }
            // On iReader, mode 6 and any unlisted value share menu_click_all. Otherwise, modes 1
            // to 3 get distinct ids and every other value gets menu_color_ani_nothing.
            val viewId = if (isIReader()){
                when (it) {
                    4 -> {
                        R.id.menu_click_right
                    }
                    5 -> {
                        R.id.menu_click_left
                    }
                    else -> {
                        R.id.menu_click_all
                    }
                }
            }else{
                when (it) {
                    1 -> { R.id.menu_color_ani_cover}
                    2 -> { R.id.menu_color_ani_ub }
                    3 -> {R.id.menu_color_ani_simulation}
                    else -> { R.id.menu_color_ani_nothing}
                }
            }
            val rl0 = RelativeLayout(context)
            rl0.id = viewId
            rl0.setPadding(lrMargin, 0, lrMargin, 0)
            val textView0 = TextView(rl0.context).apply {
                text = item
                // This id is what the mode-6 hint's RIGHT_OF rule anchors to.
                id = R.id.menu_select_tv
                textSize = 14f
                gravity = Gravity.CENTER_VERTICAL
                val params = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                params.addRule(RelativeLayout.CENTER_VERTICAL)
                layoutParams = params
            }
            rl0.addView(textView0)

            val iconView = IconView(rl0.context).apply {
                id = R.id.menu_select_iv
                gravity = Gravity.CENTER_VERTICAL
                text = resources.getString(R.string.icon_check1)
                textSize = 20f
                val params = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                params.addRule(RelativeLayout.ALIGN_PARENT_END)
                params.addRule(RelativeLayout.CENTER_IN_PARENT)
                layoutParams = params
            }
            rl0.addView(iconView)
            // Only the iReader full-screen mode row gets this third child, so child indices 0 and
            // 1 stay the same in every row.
            if (it==6 && isIReader()) {
                val textView1 = TextView(rl0.context).apply {
                    text = "点击左右两侧翻下一页"
                    textSize = 12f
                    gravity = Gravity.CENTER_VERTICAL
                    val params = RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    params.addRule(RelativeLayout.RIGHT_OF, R.id.menu_select_tv)
                    params.addRule(RelativeLayout.CENTER_VERTICAL)
                    params.leftMargin = 20
                    layoutParams = params
                }
                rl0.addView(textView1)
            }
            rl0.setOnClickListener(this)
            // The Int tag is how onClick recognises mode rows and how the colour pass compares a
            // row with the current selection.
            rl0.tag = it
            addView(rl0, LayoutParams(LayoutParams.MATCH_PARENT, itemHeight))
            // For example, if selectedModel() returns 5, only the row tagged 5 shows its check
            // icon. If it returns null, no row does.
            val show = selectedModel()
            rl0.getChildAt(1).visibility = if (show == it) VISIBLE else GONE
        }
        setBackgroundColor(StyleManager.instance.themeColor.readBg)
        // The header's tag is null, so its title is highlighted only when selectedModel() is also
        // null. The divider, the only plain View, gets the line colour.
        for (i in 0 until childCount) {
            val subView = getChildAt(i)
            if(subView is ViewGroup){
                val tv0 = subView.getChildAt(0) as TextView
                tv0.setTextColor(if (subView.tag==selectedModel()){
                    StyleManager.instance.themeColor.highlighting
                }else{
                    StyleManager.instance.themeColor.menuOneText
                })
                // Child 1 is the back icon in the header (index 0, plain text colour) or a check
                // icon in a row (highlight colour). The cast relies on IconView being a TextView.
                val tv1 = subView.getChildAt(1) as TextView
                tv1.setTextColor(if (i==0){
                    StyleManager.instance.themeColor.menuOneText
                }else{
                    StyleManager.instance.themeColor.highlighting
                })
            }else{
                subView?.setBackgroundColor(StyleManager.instance.themeColor.menuLine)
            }
        }
    }
    companion object{
        /**
         * Returns clickModel2 on iReader and turnAnimation otherwise, or null when ConfigManager
         * has no instance; both the initial marking and the colour pass read it.
         */
        @JvmStatic
        fun selectedModel(): Int? {
            return if (isIReader()) {
                ConfigManager.getInstance()?.clickModel2
            } else {
                ConfigManager.getInstance()?.turnAnimation
            }
        }
    }
    override fun onClick(view: View?) {
        // Only mode rows carry an Int tag, so a back-icon click skips the marking and is just
        // forwarded.
        if (view?.tag is Int){
            // Starting at 1 skips the header, and the divider is skipped because it is not a
            // ViewGroup. The clicked row gets the visible check and highlight colour, and every
            // other row is reset.
            for (i in 1 until  childCount){
                val subView = getChildAt(i)
                if(subView is ViewGroup){
                    if (subView == view) {
                        subView.getChildAt(1).visibility = View.VISIBLE
                        val tv0 = subView.getChildAt(0) as TextView
                        tv0.setTextColor(StyleManager.instance.themeColor.highlighting)
                    }else{
                        subView.getChildAt(1).visibility = View.GONE
                        val tv0 = subView.getChildAt(0) as TextView
                        tv0.setTextColor(StyleManager.instance.themeColor.menuOneText)
                    }
                }
            }
        }
        listener?.onClick(view)
    }
}
