/*
 * Builds a settings panel entirely in code: a header row with a bold centred title and a back
 * icon, a one-pixel-high divider, then a run of rows that each pair a label with a Switch. The
 * device checks decide which row numbers are built, and each row's Switch id ties it to one branch
 * of onCheckedChanged. Theme colours and custom switch drawables are applied once at the end of
 * construction. Switch states are reloaded from ConfigManager, ZLBooleanOption and
 * SmallDataManager on every attach and written back when toggled, while clicks on the back icon
 * and on rows go to the external listener.
 */
package reader10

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
import com.selmero.reader.global.rely.PluginRely.isIReader
import com.selmero.reader.global.rely.PluginRely.isIReaderLight
import com.selmero.reader.global.rely.PluginRely.isIReaderSmart
import com.selmero.reader.global.rely.PluginRely.isPhone
import com.selmero.reader.ui.widget.IconView
import com.selmero.reader.util.ViewUtil
import com.raldario.reader.R
import com.raldario.reader.view.ReaderMenuHelper
import org.geometerplus.zlibrary.core.options.ZLBooleanOption
import reader25.ConfigManager
import reader31.PagerController
import reader38.StyleManager
import reader15.PageTurnManager

class MoreSettingsView(context: Context) : LinearLayout(context), View.OnClickListener,
    CompoundButton.OnCheckedChangeListener {
    /**
     * Kept as a pixel Float because the title uses setTextSize with COMPLEX_UNIT_PX, so no further
     * scaling is applied.
     */
    val titleSize: Float = resources.getDimensionPixelSize(R.dimen.sp_16).toFloat()
    val itemHeight = resources.getDimensionPixelSize(R.dimen.dp_48)
    val lrMargin = resources.getDimensionPixelSize(R.dimen.page_left_margin)
    val backSize = resources.getDimensionPixelSize(R.dimen.dp_22)

    /**
     * These four sizes are passed only to the ViewUtil thumb and track drawable builders in the
     * colour pass below.
     */
    val switchW = resources.getDimensionPixelSize(R.dimen.dp_38)
    val switchH = resources.getDimensionPixelSize(R.dimen.dp_20)
    val dp2 = resources.getDimensionPixelSize(R.dimen.dp_2)
    val angle = resources.getDimensionPixelSize(R.dimen.dp_12)
    /**
     * Receives clicks from the back icon and from every row container; while null, those clicks
     * are dropped.
     */
    var listener: OnClickListener? = null

    init {
        orientation = VERTICAL
        val rl = RelativeLayout(context)
        rl.id = R.id.menu_title_view
        val textView = TextView(rl.context).apply {
            text = "更多设置"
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
            setOnClickListener(this@MoreSettingsView)
        }
        rl.addView(backBt)
        rl.setPadding(lrMargin, 0, lrMargin, 0)
        addView(rl, LayoutParams(LayoutParams.MATCH_PARENT, itemHeight))

        val line = View(context)
        addView(line, LayoutParams(LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.dp_1)))

        val count: Int
        val index: Int
        // isPhone is tested first, so a phone that also reports the light variant still gets rows
        // 0 to 2. The light variant gets only row 1, and every other device gets rows 0 and 1.
        if (isPhone()) {
            count = 3
            index = 0
        } else if (isIReaderLight()) {
            count = 2
            index = 1
        } else {
            count = 2
            index = 0
        }
        for (i in index until count) {
            // Row 0's label depends on isIReaderSmart; the other labels are fixed per row number.
            val item0 = when (i) {
                0 -> {
                    if (isIReaderSmart()) "横屏双列视图" else "护眼模式"
                }
                1 -> {
                    "阅读页隐藏他人批注"
                }
                2 -> {
                    "开启音量翻页功能"
                }
                3 -> {
                    "亮度调节跟随系统"
                }
                else -> {
                    "阅读时屏幕常亮"
                }
            }
            // onCheckedChanged dispatches on these ids, so changing this row-to-id mapping changes
            // which setting a switch writes.
            val id = when (i) {
                0 -> R.id.menu_more_item1
                1 -> R.id.menu_more_item2
                2 -> R.id.menu_more_item3
                3 -> R.id.menu_more_item4
                else -> R.id.menu_more_item5
            }
            val rl0 = RelativeLayout(context)
            rl0.setPadding(lrMargin, 0, lrMargin, 0)
            val textView0 = TextView(rl0.context).apply {
                text = item0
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
            val switch = Switch(rl0.context).apply {
                this.id = id
                val params = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    switchH
                )
                params.addRule(RelativeLayout.ALIGN_PARENT_END)
                params.addRule(RelativeLayout.CENTER_IN_PARENT)
                layoutParams = params
                // Set before the listener is attached, so this initial value writes nothing; the
                // real state is applied in onAttachedToWindow.
                isChecked = false
                setOnCheckedChangeListener(this@MoreSettingsView)
            }
            rl0.addView(switch)
            // A row click only forwards the row to listener and does not toggle the switch. Rows
            // carry no id of their own, unlike the back icon's menu_back_bt.
            rl0.setOnClickListener(this)
            addView(rl0, LayoutParams(LayoutParams.MATCH_PARENT, itemHeight))
        }
        setBackgroundColor(StyleManager.instance.themeColor.readBg)
        val bgColor = StyleManager.instance.themeColor.readBg
        val bdColor = StyleManager.instance.themeColor.highlighting
        val lineColor = StyleManager.instance.themeColor.menuLine
        // ViewGroups here are the header and the rows; the only plain View is the divider. Child 0
        // is always the label.
        for (i in 0 until childCount) {
            val subView = getChildAt(i)
            if (subView is ViewGroup) {
                val tv0 = subView.getChildAt(0) as TextView
                tv0.setTextColor(StyleManager.instance.themeColor.menuOneText)
                // Child 1 is either the back icon or a Switch. Switch is itself a TextView
                // subclass on Android, so it also receives the text colour before its thumb and
                // track drawables are replaced.
                val sub0 = subView.getChildAt(1)
                if (sub0 is TextView) {
                    sub0.setTextColor(StyleManager.instance.themeColor.menuOneText)
                }
                if (sub0 is Switch){
                    sub0.setThumbDrawable(
                        ViewUtil.switchThumbDrawable(
                            switchH,
                            bgColor,
                            bgColor,
                            dp2,
                            bdColor,
                            lineColor
                        )
                    )
                    sub0.setTrackDrawable(
                        ViewUtil.switchTrackDrawable(
                            switchW,
                            switchH,
                            bdColor,
                            lineColor,
                            angle,0,0,0)
                    )
                }
            } else {
                // Only the divider reaches this branch, and it is painted with the menu line
                // colour.
                subView?.setBackgroundColor(lineColor)
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The first two children are the header and the divider, so toggle rows start at index 2;
        // i is the row number used when the rows were built, so the light variant starts at 1.
        for (index in 0 until childCount) {
            if (index < 2) {
                continue
            }
            // For example, on the light variant the child at index 2 maps to i = 1, matching the
            // only row built there; on a phone, index 4 maps to i = 2.
            val i = index - 2 + if (!isPhone() && isIReaderLight()) 1 else 0
            val subView = getChildAt(index)
            if (subView is RelativeLayout) {
                if (subView.getChildAt(1) is Switch) {
                    val switch = subView.getChildAt(1) as Switch
                    val isChecked = when (i) {
                        0 -> {
                            if (isIReader()) {
                                // Outside iReader, the switch is on only when the stored int is 2,
                                // mirroring the 2/0 value passed to setDarkMode when toggled.
                                ConfigManager.getInstance()?.readerSettingMode ?: false
                            } else {
                                SmallDataManager.getInstance().getInt("m_m_i" + i) == 2
                            }
                        }
                        1 -> {
                            // The switch shows the inverse of the show-all-signs option. Without a
                            // ConfigManager instance the option is treated as on, so the switch
                            // stays off.
                            !(if (ConfigManager.getInstance() != null) {
                                ZLBooleanOption("Options", "read_showAllSigns", true).value
                            } else {
                                true
                            })
                        }
                        2 -> {
                            // turn type 2 is vertical sliding, which can't use volume keys
                            if (PageTurnManager.getInstance()?.lastTurnType == 2) {
                                false
                            } else if (ConfigManager.getInstance() != null) {
                                ZLBooleanOption("Options", "read_volumeTurn", false).value
                            } else {
                                false
                            }
                        }
                        else -> SmallDataManager.getInstance().getBoolean("m_m_i" + i)
                    }
                    // Assigning a value that differs from the current state fires
                    // onCheckedChanged, so restoring a row also reruns that row's write-back side
                    // effects.
                    switch.isChecked = isChecked
                }
            }
        }
    }
    /**
     * Dispatches on the Switch id assigned during construction; an id with no branch is ignored.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (buttonView.id) {
            R.id.menu_more_item1 -> {
                if (isIReader()) {
                    // Skipped silently when either the helper or its presenter is null.
                    ReaderMenuHelper.getInstance()?.readerPresenter?.autoScroll = isChecked
                } else {
                    PluginRely.setDarkMode(if (isChecked) 2 else 0)
                }
            }
            R.id.menu_more_item2 -> {
                if (ConfigManager.getInstance() != null) {
                    // Stored inverted because the switch means "hide" while the option means
                    // "show".
                    ZLBooleanOption("Options", "read_showAllSigns", true).value = !isChecked
                }
                // Refreshes pager info 2 and 3 with true and 1 with false, so the page reflects
                // the changed option.
                PagerController.getInstance()?.let {
                    it.refreshPagerInfo(2, true)
                    it.refreshPagerInfo(3, true)
                    it.refreshPagerInfo(1, false)
                }
            }
            R.id.menu_more_item4 -> {
                // The key matches the "m_m_i" + 3 key read back in onAttachedToWindow.
                SmallDataManager.getInstance().setBoolean("m_m_i3", isChecked)
            }
            R.id.menu_more_item3 -> {
                val currentType = PageTurnManager.getInstance()?.lastTurnType
                // Under turn type 2 the toggle is reverted and the method returns before saving,
                // so the stored volume-turn option is left unchanged.
                if (currentType == 2) {
                    PluginRely.showToast("上下滑动不能使用音量翻页！")
                    buttonView.isChecked = false
                    return
                }
                if (ConfigManager.getInstance() != null) {
                    ZLBooleanOption("Options", "read_volumeTurn", false).value = isChecked
                }
            }
            R.id.menu_more_item5 -> {
                // The key matches the "m_m_i" + 4 key read back for this row number.
                SmallDataManager.getInstance().setBoolean("m_m_i4", isChecked)
            }
        }

    }

    /**
     * The back icon and rows all arrive here, so the receiver tells them apart by the clicked
     * view.
     */
    override fun onClick(v: View) {
        listener?.onClick(v)
    }

    /**
     * Only calls through to the superclass; no listeners or state are released here.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

    }

}
