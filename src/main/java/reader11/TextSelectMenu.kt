/*
 * Builds the floating action bubble shown over selected reader text, and handles its taps.
 * createView decides whether the bubble sits at the selection's y or is pinned to the screen
 * bottom. It then lays out a row of icon-and-label items as a horizontal ConstraintLayout chain,
 * with some items added only when runtime feature checks pass. createLayoutParams positions the
 * bubble using the menuTop that createView computed. Taps go to ActionClickListener instances
 * bound to this menu, and onClick acts on each view id through ReaderMenuHelper, then sends a
 * click tracking event.
 */
package reader11

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.selmero.reader.dao.bean.Chapter_Sign
import com.selmero.reader.data.action.BuryingPointAPI
import com.selmero.reader.data.action.JsonObject
import com.selmero.reader.global.rely.PluginRely
import com.selmero.reader.ui.widget.IconView
import com.selmero.reader.util.Util
import com.raldario.reader.R
import com.raldario.reader.view.ReaderMenuHelper
import reader12.ReaderUtils
import reader25.ConfigManager
import reader38.StyleManager
import reader42.BubbleLayout
import reader42.SearchDialog

/**
 * chapterIndex is passed to every page-controller and page-action call, and scribed picks the
 * scribe item's initial icon and label and whether the style buttons start attached. screenHeight
 * and y drive vertical placement, and chapterSign supplies the text for copy, search, dictionary,
 * note and share.
 */
class TextSelectMenu(
    topbook: FrameLayout,
    val chapterIndex: Int,
    val scribed: Boolean,
    val screenHeight: Int,
    val y: Int,
    val chapterSign: Chapter_Sign
) : ModePanel(topbook) {
    /**
     * Top margin of the bubble inside its FrameLayout parent. It stays 0 unless the style-3
     * placement in createView assigns it.
     */
    var menuTop: Int
    val txtSelectItemHeight: Int
    val txtSelectMenuHeight: Int
    val txtSelectIconWidth: Int
    val txtSelectMenuMarginH: Int
    val txtSelectItemMargin: Int
    val labelMargin: Int
    /**
     * Kept in raw pixels, unlike the dip-converted sizes above. It is the least gap between the
     * cached value and y that still lets the bubble open at y.
     */
    val minSpace: Int
    /**
     * True when the item row is anchored to the bubble's top, false when it is anchored to the
     * bottom. It also flips which side the scribe style buttons attach to.
     */
    var atTop: Boolean

    init {
        txtSelectItemHeight = Util.dipToPixel2(50)
        txtSelectMenuHeight = Util.dipToPixel2(70)
        txtSelectIconWidth = Util.dipToPixel2(40)
        txtSelectMenuMarginH = Util.dipToPixel2(15)
        txtSelectItemMargin = Util.dipToPixel2(10)
        labelMargin = Util.dipToPixel2(6)
        menuTop = 0
        minSpace = 200
        atTop = true
    }

    override fun createView(): ViewGroup {
        // Placement is recomputed only for style 3 with a cached entry. Otherwise atTop and
        // menuTop keep their current values, which start as true and 0.
        if (style==3) {
            val top_data = ReaderUtils.getCacheByType(1.toByte())
            if (top_data != null)  {
                // Example: if the cached second value is 900 and y is 650, the gap of 250 is at
                // least 200, so the bubble opens at y=650. With y=750 the gap is 150, so the
                // bubble is pinned to the bottom.
                if (((top_data.second as Number).toInt() - y >= minSpace)) {
                    this.atTop = true
                    menuTop = this.y
                } else {
                    this.atTop = false
                    // Subtracting both heights makes the bubble's full height, the same sum
                    // createLayoutParams uses, end exactly at screenHeight.
                    menuTop = screenHeight - txtSelectMenuHeight - txtSelectItemHeight
                }
            }
        }
        // BubbleLayout receives 1 when the row is at the top and 2 otherwise.
        var align = if (atTop) 1 else 2
        val context = this.context
        var bubbleLayout = BubbleLayout(align, txtSelectMenuHeight, txtSelectMenuMarginH.toFloat(), context)
        bubbleLayout.setId(R.id.dialog_select_root_view)

        val items: MutableList<View> = ArrayList()

        items.add(createMenuItem(context, R.id.select_dialog_copy, R.string.icon_dialog_copy, "复制"))
        val scribeIcon = if (scribed) R.string.icon_dialog_scribing_clear else R.string.icon_dialog_scribing
        val scribeText = if (scribed) "取消划线" else "划线"
        items.add(createMenuItem(context, R.id.select_dialog_scribe, scribeIcon, scribeText))
        if (PluginRely.openCommunity(false)) {
            items.add(createMenuItem(context, R.id.select_dialog_idea, R.string.icon_dialog_idea, "笔记"))
        }
        if (ConfigManager.isSearchAllowed()) {
            items.add(createMenuItem(context, R.id.select_dialog_search, R.string.icon_dialog_search, "搜索"))
        }
        if (!PluginRely.isComic() && (PluginRely.isPhone() || PluginRely.isBigScreen())) {
            items.add(createMenuItem(context, R.id.select_dialog_dict, R.string.ic_personalbook, "词典"))
        }
        if (ConfigManager.isSignShareEnabled()) {
            items.add(createMenuItem(context, R.id.select_dialog_share, R.string.icon_dialog_share, "分享"))
        }

        val count = items.size
        var i = 0
        // The items form one horizontal chain. The first item is tied to the root's left edge,
        // each later item to its neighbours, and the last item to the root's right edge. Width 0
        // lets these constraints size each item. The next item's id is readable before it is added
        // because createMenuItem already set it.
        while (i < count) {
            val menuView = items.get(i)
            val itemParams = ConstraintLayout.LayoutParams(0, txtSelectItemHeight)
            // Only the first item gets a vertical anchor, at the top or bottom with a margin.
            // Later items copy its vertical position, so the whole row moves with atTop.
            if (i == 0) {
                if (atTop) {
                    itemParams.topToTop = R.id.dialog_select_root_view
                    itemParams.topMargin = txtSelectItemMargin
                } else {
                    itemParams.bottomToBottom = R.id.dialog_select_root_view
                    itemParams.bottomMargin = txtSelectItemMargin
                }
                itemParams.horizontalChainStyle = ConstraintSet.CHAIN_PACKED
                itemParams.leftToLeft = R.id.dialog_select_root_view
            } else {
                // Example with three items: item1 is aligned to item0's top and bottom and its
                // left edge meets item0's right. Its right edge meets item2's left, and item2's
                // right edge meets the root.
                val prevItemId = items.get(i - 1).id
                itemParams.topToTop = prevItemId
                itemParams.bottomToBottom = prevItemId
                itemParams.leftToRight = prevItemId
            }
            if (i == count - 1) {
                itemParams.rightToRight = R.id.dialog_select_root_view
            } else {
                itemParams.rightToLeft = items.get(i + 1).id
            }
            bubbleLayout.addView(menuView, itemParams)
            i++
        }
        // These buttons are positioned against the scribe item, so they can only be added after
        // the loop has placed it.
        if (scribed) {
            addScribeButtons(bubbleLayout)
        }
        return bubbleLayout
    }

    override fun createLayoutParams(): ViewGroup.LayoutParams {
        // -1 is MATCH_PARENT, and the inset on both sides is one icon width. This reads the
        // menuTop that createView sets, so it needs createView to have run first.
        val params = FrameLayout.LayoutParams(-1, txtSelectMenuHeight + txtSelectItemHeight)
        params.topMargin = menuTop
        params.rightMargin = txtSelectIconWidth
        params.leftMargin = txtSelectIconWidth
        params.gravity = Gravity.CENTER_HORIZONTAL
        return params
    }

    fun createIconButton(context: Context, id: Int, iconResource: Int): ImageButton {
        val button = ImageButton(context)
        button.id = id
        button.setImageDrawable(context.getResources().getDrawable(iconResource))
        button.setOnClickListener(ActionClickListener(0,this))
        return button
    }

    /**
     * The icon glyph is added first at index 0 and the label second at index 1. onClick reads the
     * children by these indexes.
     */
    fun createMenuItem(context: Context, id: Int, iconText: Int, text: String): LinearLayout {
        val layout = LinearLayout(context)
        layout.id = id
        layout.orientation = LinearLayout.VERTICAL
        layout.gravity = Gravity.CENTER
        layout.setOnClickListener(ActionClickListener(1,this))
        val iconView = IconView(context)
        iconView.textSize = 20.0f
        iconView.text = iconView.getResources().getString(iconText)
        iconView.setTextColor(StyleManager.getThemeColor().getHighlighting())
        iconView.gravity = Gravity.CENTER_HORIZONTAL
        layout.addView(iconView)
        val textView = TextView(context)
        textView.textSize = 11.0f
        textView.text = text
        textView.setTextColor(StyleManager.getThemeColor().getWindowOneText())
        textView.gravity = Gravity.BOTTOM
        val labelParams = LinearLayout.LayoutParams(-2, -2)
        labelParams.topMargin = labelMargin
        layout.addView(textView, labelParams)
        return layout
    }

    /**
     * Three square buttons of icon width. The sl button is centred under the scribe item on the
     * bubble's edge opposite the row, and bg and wl sit to its left and right, top-aligned with
     * it.
     */
    fun addScribeButtons(group: ViewGroup?) {
        if (group != null) {
            val context = this.context
            val scribeSl = createIconButton(context, R.id.select_dialog_scribe_sl, R.drawable.scribing_sl)
            val scribeWl = createIconButton(context, R.id.select_dialog_scribe_wl, R.drawable.scribing_wl)
            val scribeBg = createIconButton(context, R.id.select_dialog_scribe_bg, R.drawable.scribing_bg)

            val size = txtSelectIconWidth
            val params1 = ConstraintLayout.LayoutParams(size, size)
            params1.leftToLeft = R.id.select_dialog_scribe
            params1.rightToRight = R.id.select_dialog_scribe
            // When the row is at the top, the buttons go to the bottom edge, and the other way
            // round, so they never overlap the row.
            if (atTop) {
                params1.bottomToBottom = R.id.dialog_select_root_view
            } else {
                params1.topToTop = R.id.dialog_select_root_view
            }
            group.addView(scribeSl, params1)

            val params2 = ConstraintLayout.LayoutParams(size, size)
            params2.topToTop = R.id.select_dialog_scribe_sl
            params2.rightToLeft = R.id.select_dialog_scribe_sl
            group.addView(scribeBg, params2)

            val params3 = ConstraintLayout.LayoutParams(size, size)
            params3.topToTop = R.id.select_dialog_scribe_sl
            params3.leftToRight = R.id.select_dialog_scribe_sl
            group.addView(scribeWl, params3)
        }
    }

    /**
     * Dispatches on the tapped view's id. Most actions hide the menu first, and copy, search and
     * dictionary also clear the selection. Tracking runs after the action, for every branch.
     */
    fun onClick(view: View) {
        if (view.id == R.id.select_dialog_copy) {
            Util.copyText(chapterSign.getChapterContent())
            hide()
            ReaderMenuHelper.getInstance()?.presenter?.getPageController()?.clearTextSelect(chapterIndex)
            PluginRely.showToast("拷贝到剪切板")
        } else if (view.id == R.id.select_dialog_scribe) {
            // Despite the variable names, child 0 is the icon glyph and child 1 is the text label.
            val container = view as LinearLayout
            val textView = container.getChildAt(0) as TextView
            val iconView = container.getChildAt(1) as TextView
            // The label tells whether the selection is already scribed
            if (iconView.text == "取消划线") {
                // The label shows that the text is already scribed, so this removes the scribe and
                // closes the menu.
                ReaderMenuHelper.getInstance()?.presenter?.getPageController()?.clearScribe(chapterIndex, 1)
                hide()
            } else {
                PluginRely.showToast("划线")
                // Both label and glyph switch to the clear state, so a second tap on the same item
                // takes the removal branch.
                iconView.text = "取消划线"
                textView.text = container.getResources().getString(R.string.icon_dialog_scribing_clear)
                // This is the same page action the wl style button sends. The style buttons are
                // then attached to the shown popup view.
                ReaderMenuHelper.getInstance()!!.sendPageAction(chapterIndex, 2)
                addScribeButtons(popupView)
            }
        } else if (view.id == R.id.select_dialog_idea) {
            hide()
            ReaderMenuHelper.getInstance()?.presenter?.showSignDialog(chapterIndex,chapterSign,0,0,true)
        } else if (view.id == R.id.select_dialog_share) {
            hide()
            ReaderMenuHelper.getInstance()!!.showShareDialog(chapterIndex,chapterSign)
        } else if (view.id == R.id.select_dialog_scribe_sl) {
            // The three style buttons send page actions 1 for sl, 2 for wl and 0 for bg. They do
            // not hide the menu.
            ReaderMenuHelper.getInstance()!!.sendPageAction(chapterIndex, 1)
        } else if (view.id == R.id.select_dialog_scribe_wl) {
            ReaderMenuHelper.getInstance()!!.sendPageAction(chapterIndex, 2)
        } else if (view.id == R.id.select_dialog_scribe_bg) {
            ReaderMenuHelper.getInstance()!!.sendPageAction(chapterIndex, 0)
        } else if (view.id == R.id.select_dialog_search) {
            hide()
            ReaderMenuHelper.getInstance()?.presenter?.getPageController()?.clearTextSelect(chapterIndex)
            PluginRely.jump("", 106, chapterSign.getChapterContent())
        } else if (view.id == R.id.select_dialog_dict) {
            hide()
            ReaderMenuHelper.getInstance()?.presenter?.getPageController()?.clearTextSelect(chapterIndex)
            var dialog = SearchDialog(this.context,chapterSign.getChapterContent())
            dialog.show()
        }
        // Tracking runs only while a presenter exists. The scribe item and all three style buttons
        // report as textLine, and the dictionary item sends no event.
        if (ReaderMenuHelper.getInstance()?.presenter != null) {
            when (view.id) {
                R.id.select_dialog_copy -> BuryingPointAPI.trackClick(JsonObject().put("page", ReaderUtils.lastKey).put("chainId", ReaderUtils.lastValue).put("element", "textCopy"))
                R.id.select_dialog_idea -> BuryingPointAPI.trackClick(JsonObject().put("page", ReaderUtils.lastKey).put("chainId", ReaderUtils.lastValue).put("element", "textNote"))
                R.id.select_dialog_scribe -> BuryingPointAPI.trackClick(JsonObject().put("page", ReaderUtils.lastKey).put("chainId", ReaderUtils.lastValue).put("element", "textLine"))
                R.id.select_dialog_scribe_bg -> BuryingPointAPI.trackClick(JsonObject().put("page", ReaderUtils.lastKey).put("chainId", ReaderUtils.lastValue).put("element", "textLine"))
                R.id.select_dialog_scribe_sl -> BuryingPointAPI.trackClick(JsonObject().put("page", ReaderUtils.lastKey).put("chainId", ReaderUtils.lastValue).put("element", "textLine"))
                R.id.select_dialog_scribe_wl -> BuryingPointAPI.trackClick(JsonObject().put("page", ReaderUtils.lastKey).put("chainId", ReaderUtils.lastValue).put("element", "textLine"))
                R.id.select_dialog_search -> BuryingPointAPI.trackClick(JsonObject().put("page", ReaderUtils.lastKey).put("chainId", ReaderUtils.lastValue).put("element", "textSearch"))
                R.id.select_dialog_share -> BuryingPointAPI.trackClick(JsonObject().put("page", ReaderUtils.lastKey).put("chainId", ReaderUtils.lastValue).put("element", "textShare"))
            }
        }
    }
}
