/*
 * Builds a vertical reader-menu panel. It holds a progress bar, a row of round theme buttons built
 * from the config's theme list and, when the config's themeBgStyle flag is on, a grid of
 * background styles. The grid sits in a box whose horn points at the selected theme. The init
 * block builds everything once. Theme buttons and grid cells both send clicks to the same onClick,
 * which tells them apart by their menu_color_style tag. A theme click calls
 * StyleManager.applyColor, then re-reads StyleManager.getThemeColor() to redraw the button
 * outlines, move the horn and reload the grid. applyStyle colors the panel and the progress bar
 * from the same source.
 */
package reader10

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.alibaba.fastjson.JSONObject
import com.selmero.reader.main.update.ViewInvalidate
import com.selmero.reader.ui.adapter.BaseListAdapter
import com.selmero.reader.ui.adapter.BaseListViewHolder
import com.selmero.reader.ui.drawable.HornColorDrawable
import com.selmero.reader.ui.widget.CustomGridLayout
import com.selmero.reader.ui.widget.FilletFrameLayout
import com.selmero.reader.util.Util
import com.selmero.reader.util.ViewUtil
import com.raldario.reader.R
import com.raldario.reader.manager.config.BgStyle
import com.raldario.reader.view.ReaderMenuHelper
import com.raldario.reader.view.ReaderRectProgress
import reader12.ReaderUtils
import reader25.ConfigManager
import reader25.ThemeColor
import reader38.StyleManager
import reader9.ResultCallback

/**
 * The panel is also the click listener for every theme button and every background-style cell.
 */
class ThemeColorMenu(context: Context) :
        LinearLayout(context),
        View.OnClickListener {
    /**
     * Receives each progress change as onResult(false, 899, value); it is null until a caller
     * assigns it.
     */
    var listener: ResultCallback? = null
    /**
     * Height of the theme row and of the background grid, and both sides of each square grid cell.
     */
    var itemHeight = resources.getDimensionPixelSize(R.dimen.dp_60)
    /**
     * Diameter of each theme oval and height of the progress row; the button-width estimate below
     * also starts from it.
     */
    var itemSize = resources.getDimensionPixelSize(R.dimen.dp_32)
    val progress: ReaderRectProgress
    private val themeContainer: LinearLayout
    /**
     * Stays null unless the config enables background styles, so the theme branch of onClick
     * checks it before touching the box.
     */
    private var bgStyleGrid: CustomGridLayout<BgStyle>? = null
    /**
     * One horizontal horn offset per theme index. It is filled only when the grid is built and
     * read on theme clicks to move the horn.
     */
    var topLefts: FloatArray? = null

    init {
        id = R.id.menu_color_view
        orientation = VERTICAL

        val builder = ReaderRectProgress.Builder(context)
        builder.iconMargin = resources.getDimensionPixelSize(R.dimen.dp_10)
        builder.cornerRadius = resources.getDimensionPixelSize(R.dimen.reader_menu_progress_radius)
        builder.leftIconSrc = R.mipmap.icon_weak_light
        builder.rightIconSrc = R.mipmap.icon_strong_light
        progress = builder.build()
        progress.id = R.id.menu_color_seek_view
        // Touch is enabled only while the menu helper reports that its progress dialog is not
        // showing.
        progress.setChangedListener(
                object : ReaderRectProgress.ProgressListener {
                    override fun isTouchEnabled(): Boolean {
                        val inst: ReaderMenuHelper? = ReaderMenuHelper.getInstance()
                        val isProgressDialogShowing: Boolean? = inst?.isProgressDialogShowing
                        return !isProgressDialogShowing!!
                    }

                    override fun onStartTracking() {}
                    override fun onStopTracking() {}
                    // Only the first value is forwarded, as the third argument with code 899; the
                    // second value is dropped.
                    override fun onProgressChanged(fromUser: Int, lmr: Int) {
                        if (null != listener) {
                            listener?.onResult(false, 899, fromUser)
                        }
                    }
                }
        )

        val size: Int = ConfigManager.Companion.getConfig().themes.size
        val themes: List<JSONObject> = ConfigManager.Companion.getConfig().themes

        // The last theme object; the spacer check in the loop compares each theme against it.
        val end = themes[size - 1]
        themeContainer = LinearLayout(context)
        themeContainer.gravity = Gravity.CENTER_VERTICAL
        // Stays 0 if no theme name matches StyleManager.getColor(), so the horn then points at the
        // first button.
        var selectPos = 0
        for (i in 0 until size) {
            val color = ConfigManager.Companion.getConfig().themes[i].getString("color")
            val name = ConfigManager.Companion.getConfig().themes[i].getString("name")
            val isNight: Boolean? = ConfigManager.Companion.getConfig().themes[i].getBoolean("isNight")
            var drawable: Drawable? = ViewUtil.ovalDrawable(Color.parseColor(color), itemSize)
            // Night themes get a 16dp night icon, centered as the second layer over the colored
            // oval.
            if (isNight != null && isNight) {
                val iconSize = resources.getDimensionPixelSize(R.dimen.dp_16)
                val layer = arrayOf(
                        drawable,
                        ContextCompat.getDrawable(context, R.mipmap.icon_night)
                )
                val layerDrawable = LayerDrawable(layer)
                layerDrawable.setLayerSize(1, iconSize, iconSize)
                layerDrawable.setLayerGravity(1, Gravity.CENTER)
                drawable = layerDrawable
            }
            // A button is selected by comparing its theme name with the current color name from
            // StyleManager.
            val isSelect: Boolean = name == StyleManager.getColor()
            val imageButton = ImageButton(context)
            imageButton.setPadding(5, 5, 5, 5)
            imageButton.setImageDrawable(drawable)
            imageButton.setOnClickListener(this)
            // The three tags carry the click kind, the theme name and its list index, which
            // onClick reads back.
            imageButton.setTag(R.id.menu_color_style, "theme")
            imageButton.setTag(R.id.menu_color_view, name)
            imageButton.setTag(R.id.menu_color_index, i)
            // A radius of 60 gives a round outline, drawn in the menu-text color while the button
            // is selected.
            imageButton.setBackground(createSelectorBackground(60f))
            imageButton.setSelected(isSelect)
            themeContainer.addView(imageButton)
            if (isSelect) {
                selectPos = i
            }
            // spacer between buttons, none after the last theme
            if (ConfigManager.Companion.getConfig().themes[i] != end) {
                // A zero-sized view with weight 1 shares the leftover row width equally, spreading
                // the buttons evenly across the row.
                val v = View(context)
                val params = LayoutParams(0, 0)
                params.weight = 1f
                themeContainer.addView(v, params)
            }
        }

        // The progress row is itemSize tall, with page side margins and a dp_14 gap above and
        // below.
        var margin = itemSize
        var params = LayoutParams(LayoutParams.MATCH_PARENT, margin)
        params.leftMargin = resources.getDimensionPixelSize(R.dimen.page_left_margin)
        params.rightMargin = params.leftMargin
        params.topMargin = resources.getDimensionPixelSize(R.dimen.dp_14)
        params.bottomMargin = params.topMargin
        addView(progress, params)
        margin = itemHeight
        params = LayoutParams(LayoutParams.MATCH_PARENT, margin)
        params.leftMargin = resources.getDimensionPixelSize(R.dimen.page_left_margin)
        params.rightMargin = params.leftMargin
        addView(themeContainer, params)
        if (ConfigManager.Companion.getConfig().themeBgStyle) {
            val pair: Pair<Number, Number>? = ReaderUtils.getCacheByType(0)
            // Falls back to 0 when ReaderUtils has no cached pair for type 0.
            val screenWidth = if (pair != null) pair.first.toInt() else 0
            val leftMargin: Int = params.leftMargin
            // Each button is estimated as itemSize plus its 5px padding on each side. extMargin is
            // the even gap between buttons, using integer division. Example: width 1080,
            // leftMargin 40, itemSize 96 and 5 themes give margin 106 and extMargin
            // (1080-80-530)/4 = 117.
            margin = itemSize + 10
            val extMargin = (screenWidth - leftMargin * 2 - margin * size) / (size - 1)
            this.topLefts = FloatArray(size)
            val gridRadius = resources.getDimensionPixelSize(R.dimen.dp_8)
            val gridPadding = resources.getDimensionPixelSize(R.dimen.page_left_margin)
            val gridTopPadding = resources.getDimensionPixelSize(R.dimen.dp_16)
            // horn offset of the grid background below each theme button
            for (i in 0 until size) {
                // The button's left edge plus half its width, minus the corner radius. With the
                // example numbers and a gridRadius of 24, index 2 gives 40+212+234+53-24 = 515.
                val l =
                        (leftMargin + margin * i + extMargin * i) +
                                margin / 2.0f -
                                gridRadius.toFloat()
                this.topLefts!![i] = l
            }
            val grid = CustomGridLayout<BgStyle>(context)
            grid.setAdapter(BgStyleAdapter(context, grid, this))
            bgStyleGrid = grid
            // The bottom padding reuses the corner radius.
            bgStyleGrid!!.setPadding(
                    gridPadding,
                    gridTopPadding,
                    gridPadding,
                    gridRadius
            )
            val progressColor: Int = StyleManager.getThemeColor().getProgressBg()
            // The box starts with the current progress background color and the horn offset of the
            // selected theme.
            val boxDrawable =
                    HornColorDrawable(progressColor, 0, 1, gridRadius, 0, this.topLefts!![selectPos].toInt())
            bgStyleGrid!!.setBackground(boxDrawable)
            val styles: List<BgStyle>? =
                    StyleManager.getThemeColor().getBgStyles()
            if (null != styles) {
                // The column count equals the style count but never drops below 4: 3 styles give 4
                // columns, 6 give 6.
                bgStyleGrid!!.setColumnNumber(if (styles.size > 4) styles.size else 4)
                bgStyleGrid!!.setData(styles)
            }
            // The grid is added even when styles is null; it then has no data until a theme click
            // reloads it.
            addView(grid, LayoutParams(LayoutParams.MATCH_PARENT, itemHeight))
        }
        // Colors the panel and progress bar only after all child views exist.
        applyStyle(StyleManager.getColor())
        Log.e("测试选中", "样式" + StyleManager.getColor())
    }

    override fun onClick(v: View?) {
        if (null != v) {
            // Theme buttons and grid cells are told apart only by this tag; any other view falls
            // through both branches.
            val isTheme: Boolean =
                    v.getTag(R.id.menu_color_style) == "theme"
            if (isTheme) {
                val name: String = v.getTag(R.id.menu_color_view) as String
                val index = v.getTag(R.id.menu_color_index) as Int
                // This runs before the restyling below, which reads every color back from
                // StyleManager.getThemeColor().
                StyleManager.applyColor(name)
                // Backgrounds are rebuilt rather than reused, because createSelectorBackground
                // takes its stroke colors at creation time. The ImageButton check skips the spacer
                // views, and only the clicked button ends up selected.
                for (i in 0 until themeContainer.childCount) {
                    if (themeContainer.getChildAt(i) is ImageButton) {
                        themeContainer
                                .getChildAt(i)
                                .setBackground(createSelectorBackground(60f))
                        themeContainer.getChildAt(i).isSelected = (themeContainer.getChildAt(i) == v)
                    }
                }
                if (bgStyleGrid != null) {
                    val bos = bgStyleGrid as View
                    // The cast relies on init having set a HornColorDrawable as the grid
                    // background.
                    val box: HornColorDrawable = bos.background as HornColorDrawable
                    // setOffset and setBgColor are chained on the same drawable: the horn moves to
                    // the clicked index and takes the new theme's progress background.
                    val boxDrawable =
                            box.setOffset(this.topLefts!![index].toInt())
                                    .setBgColor(
                                            StyleManager.getThemeColor().getProgressBg()
                                    )
                    boxDrawable.invalidateSelf()
                    val bgStyles: List<BgStyle>? =
                            StyleManager.getThemeColor().getBgStyles()
                    // A theme with no background styles hides the grid; otherwise the grid is
                    // shown and refilled with that theme's styles.
                    if (null == bgStyles || bgStyles.isEmpty()) {
                        bos.visibility = GONE
                    } else {
                        bos.visibility = VISIBLE
                        bgStyleGrid!!.setColumnNumber(if (bgStyles.size > 4) bgStyles.size else 4)
                        bgStyleGrid!!.setData(bgStyles)
                    }
                }
            }
            val isBgStyle: Boolean =
                    v.getTag(R.id.menu_color_style) == "bgStyle"
            // Cells with this tag come only from BgStyleAdapter, so this branch runs only when the
            // grid exists.
            if (isBgStyle) {
                val tag = v.getTag(R.id.menu_color_view)
                // Only FrameLayout children are considered, and only the clicked cell is selected.
                for (i in 0 until bgStyleGrid!!.childCount) {
                    if (bgStyleGrid!!.getChildAt(i) is FrameLayout) {
                        bgStyleGrid!!
                                .getChildAt(i)
                                .setSelected(bgStyleGrid!!.getChildAt(i) == v)
                    }
                }
                val name: String = tag as String
                // After the read background is stored, the presenter's pager is cleared so pages
                // pick up the new background.
                StyleManager.setReadBg(name)
                ReaderMenuHelper.getInstance()?.readerPresenter?.clearPager()
            }
        }
    }

    /**
     * The style argument is not read; every color comes from StyleManager.getThemeColor().
     */
    fun applyStyle(style: String) {
        this.setBackgroundColor(StyleManager.getThemeColor().readBg)
        val bgColor: Int = StyleManager.getThemeColor().getProgressBg()
        progress.setBgColor(bgColor)
        progress.setProgressColor(StyleManager.getThemeColor().getProgressFg())
        val c: ThemeColor = StyleManager.getThemeColor()
        // A windowTwoBg of -1 is replaced with the progress-indicator color and written back into
        // the ThemeColor, so later calls reuse it.
        if (c.windowTwoBg == -1) {
            c.windowTwoBg = (c.themeColors.progressIndicator())
        }
        progress.setCirclePointColor(c.windowTwoBg)
        ViewInvalidate.invalidate(progress)
    }

    /**
     * Binds each BgStyle to a rounded cell. It keeps the grid for access to asset resources, and
     * the menu for click handling and sizing.
     */
    class BgStyleAdapter :
            BaseListAdapter<BgStyle, BaseListViewHolder<FilletFrameLayout>> {
        private val viewContext: Context
        private val layout: CustomGridLayout<BgStyle>
        private val themeMenu: ThemeColorMenu

        constructor(context: Context, layout: CustomGridLayout<BgStyle>, themeMenu: ThemeColorMenu) : super(context) {
            this.viewContext = context
            this.layout = layout
            this.themeMenu = themeMenu
        }

        override fun onCreateViewHolder(context: Context, viewType: Int): BaseListViewHolder<FilletFrameLayout> {
            // Cells are built with the adapter's stored context rather than the one passed in.
            return BgStyleViewHolder(
                    context, viewContext, themeMenu
            )
        }

        override fun onBindHolder(holder: BaseListViewHolder<FilletFrameLayout>?, items: BgStyle?, position: Int) {
            val item: BgStyle? = items
            if (null != holder && null != item) {
                // Image styles decode "theme/styles/src/" plus srcName from assets. A null decode
                // or any exception falls back to a flat drawable in the read background color,
                // which non-image styles always use.
                val drawable: Drawable? =
                        if (item.isSrc) {
                            try {
                                val inputStream =
                                        layout.resources.assets.open("theme/styles/src/" + item.srcName)
                                var temp = Drawable.createFromStream(inputStream, item.srcName)
                                if (null == temp) {
                                    temp =
                                            ViewUtil.normalDrawable(
                                                    StyleManager.getThemeColor().getReadBgColor()
                                            )
                                }
                                temp
                            } catch (ignored: Exception) {
                                ViewUtil.normalDrawable(
                                        StyleManager.getThemeColor().getReadBgColor()
                                )
                            }
                        } else {
                            ViewUtil.normalDrawable(
                                    StyleManager.getThemeColor().getReadBgColor()
                            )
                        }
                val roundRectFrameLayout: FilletFrameLayout =
                        holder.itemView as FilletFrameLayout
                // Child 0 is the TextView from getItemView; it shows the style image as its
                // background and the style name as its text.
                roundRectFrameLayout.getChildAt(0).background = drawable!!
                (roundRectFrameLayout.getChildAt(0) as TextView).text = item.name
                (roundRectFrameLayout.getChildAt(0) as TextView).setTextColor(
                        StyleManager
                                .getThemeColor()
                                .getMenuOneText()
                )
                // A radius of 20 gives the cell its outline, using the same state rules as the
                // theme buttons.
                roundRectFrameLayout.setBackground(
                        createSelectorBackground(20f)
                )
                // Grid cells carry a kind and a name but no index tag; onClick's bgStyle branch
                // uses only the name.
                roundRectFrameLayout.setTag(R.id.menu_color_style, "bgStyle")
                roundRectFrameLayout.setTag(
                        R.id.menu_color_view,
                        item.name
                )
                // The cell is selected when its name equals the current theme's currentBgName.
                roundRectFrameLayout.isSelected =
                        StyleManager.getThemeColor().currentBgName == item.name
            }
        }

        /**
         * Creates the view for one cell: a rounded frame holding a single label.
         */
        class BgStyleViewHolder(
                context: Context,
                private val viewContext: Context,
                private val themeMenu: ThemeColorMenu
        ) : BaseListViewHolder<FilletFrameLayout>(context) {
            override fun getItemView(context: Context): FilletFrameLayout {
                val roundRectFrameLayout = FilletFrameLayout(
                        viewContext
                )
                val textView = TextView(viewContext)
                textView.textSize = 12f
                // The label sits at the bottom-left, 10px in from the left and 10px up from the
                // bottom.
                textView.gravity = Gravity.BOTTOM
                textView.setPadding(10, 0, 0, 10)
                roundRectFrameLayout.addView(textView)

                // item 点击监听
                roundRectFrameLayout.setOnClickListener(themeMenu)
                // Square cells, itemHeight on each side, with 5px padding and all four corners
                // rounded at 10.
                roundRectFrameLayout.setPadding(5, 5, 5, 5)
                roundRectFrameLayout.setFillet(true, true, true, true)
                roundRectFrameLayout.setAngleSize(10f)
                roundRectFrameLayout.layoutParams = ViewGroup.LayoutParams(
                        themeMenu.itemHeight,
                        themeMenu.itemHeight
                )
                return roundRectFrameLayout
            }
        }
    }

    companion object {
        @JvmStatic
        fun createSelectorBackground(cornerRadius: Float): StateListDrawable {
            val normal =
                    GradientDrawable().apply {
                        setStroke(
                                Util.dipToPixel2(1),
                                StyleManager.getThemeColor().getMenuOneText()
                        )
                        setCornerRadius(cornerRadius)
                    }
            // One GradientDrawable instance is shared by all three highlighted states.
            val pressed: Drawable? = normal
            val selector = StateListDrawable()
            selector.addState(
                    intArrayOf(
                            android.R.attr.state_checked
                    ),
                    pressed
            )
            selector.addState(
                    intArrayOf(
                            android.R.attr.state_pressed
                    ),
                    pressed
            )
            selector.addState(
                    intArrayOf(
                            android.R.attr.state_selected
                    ),
                    pressed
            )
            selector.addState(
                    intArrayOf(),
                    GradientDrawable().apply {
                        setStroke(
                                Util.dipToPixel2(1),
                                StyleManager.getThemeColor().getMenuLine()
                        )
                        setCornerRadius(cornerRadius)
                    }
            )
            return selector
        }
    }
}
