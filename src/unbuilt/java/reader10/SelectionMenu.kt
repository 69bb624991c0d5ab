/*
 * Builds the popup action menu for a text selection in the reader and places it either below or
 * above the selection. createView calls updatePlacement first, which sets showBelow and
 * menuTopMargin; the BubbleLayout, item constraints, scribe handles and createLayoutParams all
 * read those two fields. Items are picked from the ReaderOptions feature flags and laid out as one
 * horizontal packed chain. Every item and handle sends its click through PermissionClickListener
 * to onClick, which acts on ReaderHost.NightModeHolder according to the view id and then reports
 * that id to the presenter.
 */
package reader10

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.selmero.reader.dao.bean.Chapter_Sign
import com.selmero.reader.global.rely.PluginRely
import com.selmero.reader.ui.widget.IconView
import com.selmero.reader.util.Util
import com.raldario.reader.R
import reader11.PermissionClickListener
import reader24.ReaderOptions
import reader36.ReaderViewHolder
import reader37.StyleManager
import reader41.BubbleLayout
import reader41.ReaderHost
import reader41.SearchDialog

/**
 * chapterId and sign are passed to every host call, scribed picks the initial scribe label and
 * handles, selectionY and anchorY feed the two placement cases, and 3 is the viewType that
 * updatePlacement checks.
 */
class SelectionMenu(
    mRootView: FrameLayout,
    private val chapterId: Int,
    private val scribed: Boolean,
    private val anchorY: Int,
    private val selectionY: Int,
    private val sign: Chapter_Sign
) : ViewTypedPopup(mRootView, 3) {

    private val TAG = "SelectionPopup"

    /**
     * Sizes are dp values turned into pixels once per instance; menuHeight plus buttonSize is the
     * popup's total height.
     */
    private val buttonSize = Util.dipToPixel2(50)
    private val menuHeight = Util.dipToPixel2(70)
    private val sideMargin = Util.dipToPixel2(40)
    /**
     * sideMargin is used both as the popup's left and right margin and as the square size of each
     * scribe handle.
     */
    private val scribeHandleSize = Util.dipToPixel2(15)
    private val menuMargin = Util.dipToPixel2(10)
    private val itemMargin = Util.dipToPixel2(6)

    /**
     * Raw threshold compared against the cursor's y minus selectionY, with no dp conversion.
     */
    private val minSpaceAbove = 200
    /**
     * If updatePlacement finds no cursor position, these defaults stay: the menu is shown below,
     * with a top margin of 0.
     */
    private var menuTopMargin = 0
    private var showBelow = true

    /**
     * The id set here is what onClick dispatches on, so each handle needs a distinct id.
     */
    private fun createImageButton(context: Context, id: Int, drawableResId: Int): View {
        return ImageButton(context).apply {
            setId(id)
            setImageDrawable(context.resources.getDrawable(drawableResId))
            setOnClickListener(object : PermissionClickListener() {
                override fun onValidClick(v: View) {
                    onClick(v)
                }
            })
        }
    }

    /**
     * Child 0 is the icon and child 1 is the label; the scribe branch of onClick reads them by
     * these indexes, so their order must not change.
     */
    private fun createMenuItem(context: Context, id: Int, iconResId: Int, label: String, labelSize: Float): View {
        return LinearLayout(context).apply {
            setId(id)
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setOnClickListener(object : PermissionClickListener() {
                override fun onValidClick(v: View) {
                    onClick(v)
                }
            })

            addView(IconView(context).apply {
                setTextSize(20f)
                setText(resources.getString(iconResId))
                setTextColor(StyleManager.getInstance().themeColor.getIconColor())
                gravity = Gravity.CENTER_HORIZONTAL
            })

            addView(TextView(context).apply {
                setTextSize(labelSize)
                setText(label)
                setTextColor(StyleManager.getInstance().themeColor.getTextColor())
                gravity = Gravity.BOTTOM
            }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                topMargin = itemMargin
            })
        }
    }

    /**
     * A null parent is ignored, because contentView can be null when this is called from onClick.
     */
    private fun addScribeHandles(parent: ViewGroup?) {
        if (parent == null) return

        val sl = createImageButton(context, R.id.select_dialog_scribe_sl, R.drawable.scribing_sl)
        val wl = createImageButton(context, R.id.select_dialog_scribe_wl, R.drawable.scribing_wl)
        val bg = createImageButton(context, R.id.select_dialog_scribe_bg, R.drawable.scribing_bg)

        // The sl handle is centred under or over the scribe item and sits on the container edge
        // opposite the items; bg and wl are top-aligned to it on its left and right.
        parent.addView(sl, ConstraintLayout.LayoutParams(sideMargin, sideMargin).apply {
            leftToLeft = R.id.select_dialog_scribe
            rightToRight = R.id.select_dialog_scribe
            if (showBelow) bottomToBottom = R.id.dialog_select_root_view
            else topToTop = R.id.dialog_select_root_view
        })
        parent.addView(bg, ConstraintLayout.LayoutParams(sideMargin, sideMargin).apply {
            topToTop = R.id.select_dialog_scribe_sl
            rightToLeft = R.id.select_dialog_scribe_sl
        })
        parent.addView(wl, ConstraintLayout.LayoutParams(sideMargin, sideMargin).apply {
            topToTop = R.id.select_dialog_scribe_sl
            leftToRight = R.id.select_dialog_scribe_sl
        })
    }

    override fun createView(): ViewGroup {
        updatePlacement()
        // The bubble direction follows the placement decided just above.
        val direction = if (showBelow) 1 else 2
        val container = BubbleLayout(direction, menuHeight, scribeHandleSize, context)
        container.setId(R.id.dialog_select_root_view)

        val items = mutableListOf<View>()
        val features = ReaderOptions.features

        // The copy item is added only when isSearchHidden is set.
        if (features.isSearchHidden) {
            items.add(createMenuItem(context, R.id.select_dialog_copy, R.string.icon_dialog_copy, "复制", 11f))
        }

        // The scribe item is always added, so the list never ends up empty.
        val scribeIcon = if (scribed) R.string.icon_dialog_scribing_clear else R.string.icon_dialog_scribing
        val scribeLabel = if (scribed) "取消划线" else "划线"
        items.add(createMenuItem(context, R.id.select_dialog_scribe, scribeIcon, scribeLabel, 11f))

        if (features.isShareAllowed) {
            items.add(createMenuItem(context, R.id.select_dialog_idea, R.string.icon_dialog_idea, "笔记", 11f))
        }
        if (features.isSearchEnabled) {
            items.add(createMenuItem(context, R.id.select_dialog_search, R.string.icon_dialog_search, "搜索", 11f))
        }
        if (features.isPhoneOrBigScreen) {
            items.add(createMenuItem(context, R.id.select_dialog_dict, R.string.ic_personalbook, "词典", 11f))
        }
        if (features.isSignShareEnabled) {
            items.add(createMenuItem(context, R.id.select_dialog_share, R.string.icon_dialog_share, "分享", 11f))
        }

        // Builds the chain. With three items, item 0 links its left to the container and its right
        // to item 1. Item 1 sits between items 0 and 2. Item 2 links its right to the container.
        // With a single item, that item is both head and tail. Only the head gets a vertical edge
        // and margin; the others copy the previous item's top and bottom.
        val lastIndex = items.size - 1
        items.forEachIndexed { i, view ->
            val lp = ConstraintLayout.LayoutParams(0, buttonSize)
            when (i) {
                0 -> {
                    if (showBelow) {
                        lp.topToTop = container.id
                        lp.topMargin = menuMargin
                    } else {
                        lp.bottomToBottom = container.id
                        lp.bottomMargin = menuMargin
                    }
                    lp.horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
                    lp.leftToLeft = container.id
                }
                else -> {
                    val prevId = items[i - 1].id
                    lp.topToTop = prevId
                    lp.bottomToBottom = prevId
                    lp.leftToRight = prevId
                }
            }
            if (i == lastIndex) {
                lp.rightToRight = container.id
            } else {
                lp.rightToLeft = items[i + 1].id
            }
            container.addView(view, lp)
        }

        // When the selection is not yet scribed, the handles are added later from onClick.
        if (scribed) {
            addScribeHandles(container)
        }

        return container
    }

    override fun createLayoutParams(): ViewGroup.LayoutParams {
        // menuTopMargin is the value left by updatePlacement, which createView runs first.
        return FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, menuHeight + buttonSize).apply {
            topMargin = menuTopMargin
            rightMargin = sideMargin
            leftMargin = sideMargin
            gravity = Gravity.CENTER_HORIZONTAL
        }
    }

    /**
     * Does nothing unless this popup's viewType is 3. Example: with selectionY 300 and cursor y
     * 600, the difference is 300, which is at least 200, so the menu goes below with a top margin
     * of 300. With cursor y 400, the difference is 100, so the menu goes above, at anchorY minus
     * the full popup height.
     */
    fun updatePlacement() {
        if (viewType != 3) return
        val cursorY = ReaderViewHolder.getInstance().getPosition(1.toByte())?.second
        cursorY?.let { y ->
            if (y - selectionY >= minSpaceAbove) {
                showBelow = true
                menuTopMargin = selectionY
            } else {
                showBelow = false
                menuTopMargin = anchorY - menuHeight - buttonSize
            }
        }
    }

    fun onClick(v: View) {
        when (v.id) {
            R.id.select_dialog_copy -> {
                Util.copyText(sign.getChapterContent())
                hide()
                ReaderHost.NightModeHolder.getInstance()?.clearSelection(chapterId)
                PluginRely.showToast("拷贝到剪切板")
            }
            // The popup is hidden and the selection cleared before the dialog opens with the
            // selected text.
            R.id.select_dialog_dict -> {
                hide()
                ReaderHost.NightModeHolder.getInstance()?.clearSelection(chapterId)
                SearchDialog(context, sign.getChapterContent()).apply { show() }
            }
            // Unlike copy, dictionary and search, this branch leaves clearing the selection to the
            // host.
            R.id.select_dialog_share -> {
                hide()
                ReaderHost.NightModeHolder.getInstance()!!.shareSign(chapterId, sign)
            }
            R.id.select_dialog_search -> {
                hide()
                ReaderHost.NightModeHolder.getInstance()?.clearSelection(chapterId)
                PluginRely.jump("", 106, sign.getChapterContent())
            }
            // The note branch neither hides the popup nor clears the selection.
            R.id.select_dialog_idea -> {
                ReaderHost.NightModeHolder.getInstance()?.openNoteEditor(chapterId, sign, 0, 0, true)
            }
            // The scribe item toggles by comparing its current label text with the label used for
            // the scribed state.
            R.id.select_dialog_scribe -> {
                val container = v as LinearLayout
                val icon = container.getChildAt(0) as TextView
                val label = container.getChildAt(1) as TextView
                if (label.text == "取消划线") {
                    ReaderHost.NightModeHolder.getInstance()?.removeScribe(chapterId)
                    hide()
                } else {
                    PluginRely.showToast("划线")
                    // In the add case, the label and icon are switched in place instead of
                    // rebuilding the view, and handles are added so the user can choose a style
                    // next.
                    label.text = "取消划线"
                    icon.text = container.resources.getString(R.string.icon_dialog_scribing_clear)
                    ReaderHost.NightModeHolder.getInstance()!!.addScribe(chapterId, 1, 2, false)
                    addScribeHandles(contentView)
                }
            }
            // The three handles call addScribe again with different third arguments.
            R.id.select_dialog_scribe_sl -> {
                ReaderHost.NightModeHolder.getInstance()!!.addScribe(chapterId, 1, 1, false)
            }
            R.id.select_dialog_scribe_wl -> {
                ReaderHost.NightModeHolder.getInstance()!!.addScribe(chapterId, 1, 2, false)
            }
            R.id.select_dialog_scribe_bg -> {
                ReaderHost.NightModeHolder.getInstance()!!.addScribe(chapterId, 1, 0, false)
            }
        }
        ReaderHost.NightModeHolder.getInstance()?.getPresenter()?.reportSelectAction(v.id)
    }
}
