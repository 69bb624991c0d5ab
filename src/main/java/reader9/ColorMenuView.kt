/*
 * Builds a reader color menu with three parts: a progress bar with start and end icons, a row of
 * round theme buttons built from ConfigManager's theme list and, when config.themeBgStyle is set,
 * a grid of background styles drawn on a backdrop with an arrow. Everything is assembled in init.
 * Clicks from theme buttons and grid cells reach the one onClick, which tells them apart by the
 * R.id.menu_color_style tag. Theme clicks apply the color through StyleManager, move the arrow
 * using topLefts and reload the grid. Background clicks reselect cells and set the background
 * style.
 */
package reader9

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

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
import com.raldario.reader.view.ReaderRectProgress

import com.raldario.reader.view.ReaderMenuHelper
import reader36.ReaderViewHolder
import reader25.ConfigManager
import reader38.StyleManager

/**
 * Acts as the click listener for its own theme buttons and, through BgStyleItemHolder, for every
 * grid cell.
 */
class ColorMenuView(context: Context) : LinearLayout(context), View.OnClickListener {

    /**
     * Height of the theme row and the grid; grid cells also use it as both width and height.
     */
    var itemHeight: Int = resources.getDimensionPixelSize(R.dimen.dp_60)
    /**
     * Diameter passed to ovalDrawable for each theme button and height of the progress row; also
     * used in the gap and arrow arithmetic.
     */
    var itemSize: Int = resources.getDimensionPixelSize(R.dimen.dp_32)
    var listener: ResultCallback? = null
    private val themeLayout: LinearLayout
    private val progressView: ReaderRectProgress
    /**
     * Stays null unless config.themeBgStyle is true; onClick checks it before touching the grid on
     * theme clicks.
     */
    private var bgStyleGrid: CustomGridLayout<BgStyle?>? = null
    /**
     * One arrow x offset per theme, indexed by the value stored under R.id.menu_color_index; set
     * in the same branch that creates bgStyleGrid.
     */
    var topLefts: FloatArray? = null

    init {
        id = R.id.menu_color_view
        orientation = LinearLayout.VERTICAL

        progressView = ReaderRectProgress.Builder(context)
                .setPadding(resources.getDimensionPixelSize(R.dimen.dp_10))
                .setRadius(resources.getDimensionPixelSize(R.dimen.reader_menu_progress_radius))
                .setStartIcon(R.mipmap.icon_weak_light)
                .setEndIcon(R.mipmap.icon_strong_light)
                .build().also { progressView ->
                    progressView.id = R.id.menu_color_seek_view
                    progressView.setChangedListener(object : ReaderRectProgress.ProgressListener {
                        override fun onProgressChanged(value: Int, max: Int) {
                            // 899 is passed through as given to ResultCallback.onResult
                            // together with the new value.
                            listener?.onResult(false, 899, value)
                        }
                        override fun onStartTracking() {
                        }
                        override fun onStopTracking() {

                        }
                        // Dragging is refused in night mode. The !! throws when ReaderMenuHelper has no
                        // instance.
                        override fun isTouchEnabled(): Boolean {
                           val isNight=  ReaderMenuHelper.getInstance()?.isNightMode()
                            return !isNight!!
                        }
                    })
                }

        val config = ConfigManager.getConfig()
        val themes = config.themes
        val themeCount = themes.size
        // The last theme; buttons that differ from it get a spacer after them, so no spacer trails
        // the row.
        val themeTitle = themes[themeCount - 1]

        themeLayout = LinearLayout(context)
        themeLayout.gravity = Gravity.CENTER_VERTICAL

        // Stays 0 when no theme name matches StyleManager.color, so the arrow then starts under
        // the first button.
        var currentId: Int = 0
        for (i in 0 until themeCount) {
            val color = themes[i].getString("color")
            val style = themes[i].getString("name")
            // A theme without an isNight value is treated as a day theme.
            val isNight = themes[i].getBoolean("isNight") ?: false
            var drawable: Drawable = ViewUtil.ovalDrawable(Color.parseColor(color), itemSize)
            if (isNight == true) {
                // setLayerSize and setLayerGravity exist only from API 23, so on older devices a
                // night theme shows the plain oval without the icon.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Despite its name this is a pixel size: the night icon is drawn as a dp_16
                    // square centred on the oval.
                    val resId = resources.getDimensionPixelSize(R.dimen.dp_16)
                    val nightDrawable = ContextCompat.getDrawable(context, R.mipmap.icon_night)
                    val ld = LayerDrawable(arrayOf(drawable, nightDrawable))
                    ld.setLayerSize(1, resId, resId)
                    ld.setLayerGravity(1, Gravity.CENTER)
                    drawable = ld
                }
            }
            // A button starts selected when its name equals the style StyleManager currently
            // reports.
            val isCurrent = style == StyleManager.color
            val imageButton = ImageButton(context)
            imageButton.setPadding(5, 5, 5, 5)
            imageButton.setImageDrawable(drawable)
            imageButton.setOnClickListener(this)
            // The three tags are read back in onClick: the "theme" marker routes the click, then
            // the name and index pick the theme and the arrow position.
            imageButton.setTag(R.id.menu_color_style, "theme")
            imageButton.setTag(R.id.menu_color_view, style)
            imageButton.setTag(R.id.menu_color_index, i)
            imageButton.background = createSelectorDrawable(60f)
            imageButton.isSelected = isCurrent
            themeLayout.addView(imageButton)
            if (isCurrent) {
                currentId = i
            }
            if (themes[i] != themeTitle) {
                // Zero-size spacers with weight 1 share the leftover width equally. For example,
                // three themes give button, spacer, button, spacer, button.
                val view = View(context)
                val itemLayoutParams = LinearLayout.LayoutParams(0, 0)
                itemLayoutParams.weight = 1f
                themeLayout.addView(view, itemLayoutParams)
            }
        }

        val lightParams = LinearLayout.LayoutParams(MATCH_PARENT, itemSize)
        lightParams.leftMargin = resources.getDimensionPixelSize(R.dimen.page_left_margin)
        lightParams.rightMargin = resources.getDimensionPixelSize(R.dimen.page_left_margin)
        lightParams.topMargin = resources.getDimensionPixelSize(R.dimen.dp_14)
        lightParams.bottomMargin = resources.getDimensionPixelSize(R.dimen.dp_14)
        addView(progressView, lightParams)

        val themeParams = LinearLayout.LayoutParams(MATCH_PARENT, itemHeight)
        themeParams.leftMargin = resources.getDimensionPixelSize(R.dimen.page_left_margin)
        themeParams.rightMargin = resources.getDimensionPixelSize(R.dimen.page_left_margin)
        addView(themeLayout, themeParams)

        if (config.themeBgStyle) {
            // Screen width is taken from the first value of position 0; a null result gives 0.
            val size = ReaderViewHolder.getInstance().getPosition(0)
            val width = size?.first ?: 0
            // Gap between theme buttons, spread over the themeCount - 1 spaces between them; each
            // button is counted as itemSize + 10 because of its 5 px padding on both sides.
            // Example: width 1080, margin 40, itemSize 96, 5 themes gives (1080 - 80 - 530) / 4 =
            // 117. A single theme has a gap of 0, and an unknown screen width gives a width of 0
            // and a negative gap.
            val offset = if (themeCount > 1) (width - themeParams.leftMargin * 2 - (itemSize + 10) * themeCount) / (themeCount - 1) else 0
            topLefts = FloatArray(themeCount)
            val left = themeParams.leftMargin
            val arrowWidth = resources.getDimensionPixelSize(R.dimen.dp_8)
            val paddingVertical = resources.getDimensionPixelSize(R.dimen.dp_16)
            // Horizontal offset of the background arrow under each theme button
            for (i in 0 until themeCount) {
                // Continuing the example with arrowWidth 24: (itemSize + 10) / 2.0 is 53, so i = 0
                // gives 40 + 53 - 24 = 69 and i = 1 gives 40 + 106 + 117 + 53 - 24 = 292.
                topLefts!![i] = (left + i * (itemSize + 10) + i * offset + (itemSize + 10) / 2.0f - arrowWidth)
            }
            bgStyleGrid = CustomGridLayout<BgStyle?>(context)
            bgStyleGrid!!.setAdapter(BgStyleAdapter(context, bgStyleGrid!!, this))
            bgStyleGrid!!.setPadding(themeParams.leftMargin, paddingVertical, themeParams.rightMargin, arrowWidth)
            // The backdrop uses the progress background color and starts with its offset at the
            // current theme's entry in topLefts.
            bgStyleGrid!!.background = HornColorDrawable(
                    StyleManager.getThemeColor().getProgressBg(), 0,
                    1, arrowWidth,
                    0, topLefts!![currentId].toInt()
            )
            val styles = StyleManager.getThemeColor().getBgStyles()

            // A null list here leaves the grid added and visible but without data; onClick instead
            // hides the grid for a null or empty list.
            if(styles!=null) {
                // At least four columns. Three styles give four columns with one left empty, and
                // six styles give six columns.
                val number = if (styles.size > 4) styles.size else 4
                bgStyleGrid!!.setColumnNumber(number)
                bgStyleGrid!!.setData(styles)
            }

            val gridParams = LinearLayout.LayoutParams(MATCH_PARENT, itemHeight)
            addView(bgStyleGrid!!, gridParams)
        }

        applyStyle(StyleManager.color)
        Log.e("测试选中", "样式" + StyleManager.color)
    }

    /**
     * A 1 dp stroke in the theme's highlighting color, used for checked, pressed and selected
     * states.
     */
    private fun createSelectedStrokeDrawable(radius: Float): Drawable {
        val drawable = GradientDrawable()
        drawable.setStroke(Util.dipToPixel(context, 1f), StyleManager.getThemeColor().getHighlighting())
        drawable.cornerRadius = radius
        return drawable
    }

    /**
     * A 1 dp stroke in the theme's menu line color, used when no listed state applies.
     */
    private fun createNormalStrokeDrawable(radius: Float): Drawable {
        val drawable = GradientDrawable()
        drawable.setStroke(Util.dipToPixel(context, 1f), StyleManager.getThemeColor().getMenuLine())
        drawable.cornerRadius = radius
        return drawable
    }

    /**
     * StateListDrawable uses the first entry whose states match, so the empty state set must be
     * added last to act as the fallback.
     */
    private fun createSelectorDrawable(radius: Float): Drawable {
        val pushed = createSelectedStrokeDrawable(radius)
        val bg = StateListDrawable()
        bg.addState(intArrayOf(android.R.attr.state_checked), pushed)
        bg.addState(intArrayOf(android.R.attr.state_pressed), pushed)
        bg.addState(intArrayOf(android.R.attr.state_selected), pushed)
        bg.addState(intArrayOf(), createNormalStrokeDrawable(radius))
        return bg
    }

    /**
     * All colors come from StyleManager.getThemeColor(), so calling this after a theme change
     * recolors the menu background and the progress bar.
     */
    fun applyStyle(style: String) {
        val themeColor = StyleManager.getThemeColor()
        setBackgroundColor(themeColor.getMenuBg())
        progressView.setBgColor(themeColor.getProgressBg())
        progressView.setProgressColor(themeColor.getProgressFg())
        progressView.setCirclePointColor(themeColor.getProgressIndicator())
        ViewInvalidate.invalidate(progressView)
    }

    override fun onClick(v: View?) {
        if (v == null) return
        val style = v.getTag(R.id.menu_color_style)
        val isTheme = style == "theme"

        if (isTheme) {
            // These casts hold because init stores a String name and an Int index on every theme
            // button.
            val themeStyle = v.getTag(R.id.menu_color_view) as String
            val themeIndex = v.getTag(R.id.menu_color_index) as Int
            // applyColor runs first so that every later getThemeColor call in this branch
            // (strokes, arrow color, background styles) sees the new theme.
            StyleManager.getInstance().applyColor(themeStyle)
            val childCount = themeLayout.childCount

            for (i in 0 until childCount) {
                val child = themeLayout.getChildAt(i)
                // The weighted spacers are plain Views and are skipped by this check.
                if (child is ImageButton) {
                    // Backgrounds are rebuilt because the stroke colours come from the theme that
                    // was just applied by applyColor.
                    themeLayout.getChildAt(i).background = createSelectorDrawable(60f)
                    themeLayout.getChildAt(i).isSelected = themeLayout.getChildAt(i) == v
                }
            }

            if (bgStyleGrid != null) {
                // The cast holds because init always gives the grid a HornColorDrawable
                // background.
                val drawable = bgStyleGrid!!.background as HornColorDrawable
                // topLefts is non-null whenever bgStyleGrid is, because both are set in the same
                // init branch. Moving the offset slides the arrow under the clicked button.
                drawable.setOffset(topLefts!![themeIndex].toInt())
                        .setBgColor(StyleManager.getThemeColor().getProgressBg()).invalidateSelf()

                val themes = StyleManager.getThemeColor().getBgStyles()

                if (themes==null||themes.isEmpty()) {
                    bgStyleGrid!!.visibility = View.GONE
                } else {
                    bgStyleGrid!!.visibility = View.VISIBLE
                    // Uses the same minimum of four columns as init.
                    val number = if (themes.size > 4) themes.size else 4
                    bgStyleGrid!!.setColumnNumber(number)
                    bgStyleGrid!!.setData(themes)
                }
            }
        }

        // Checked separately, not with else: a theme button's tag never equals "bgStyle".
        if (style == "bgStyle") {
            val bgStyle = v.getTag(R.id.menu_color_view)
            // Only grid cells carry the "bgStyle" tag, and they exist only when the grid was
            // built.
            val childCount = bgStyleGrid!!.childCount
            for (i in 0 until childCount) {
                val child = bgStyleGrid!!.getChildAt(i)
                if (child is FrameLayout) {
                    // Only the clicked cell stays selected, so its selector shows the highlighted
                    // stroke.
                    bgStyleGrid!!.getChildAt(i).isSelected = bgStyleGrid!!.getChildAt(i) == v
                }
            }
            // The name comes from the tag set in onBindHolder.
            StyleManager.setBackgroundStyle(bgStyle as String)
        }
    }

    /**
     * Fills the grid with one rounded cell per BgStyle, each showing the style's image or plain
     * color under its name.
     */
    private class BgStyleAdapter(
            private val context: Context,
            private val bgStyleGrid: CustomGridLayout<BgStyle?>,
            private val colorMenuView: ColorMenuView
    ) : BaseListAdapter<BgStyle?, BaseListViewHolder<FilletFrameLayout>>(context) {

        override fun onCreateViewHolder(context: Context, position: Int): BaseListViewHolder<FilletFrameLayout> {
            // Passes the adapter's stored context too, so the holder keeps it alongside the one it
            // builds its view with.
            return BgStyleItemHolder(context, this.context, colorMenuView)
        }

        override fun onBindHolder(
                holder: BaseListViewHolder<FilletFrameLayout>?,
                item: BgStyle?,
                position: Int
        ) {
            // A null holder or item leaves the cell unbound.
            if (holder == null || item == null) return

            // Styles with src load a bitmap from assets at theme/styles/src/<srcName>. Any
            // exception while opening or decoding falls back to a plain drawable in the reading
            // background color.
            val drawable = if (item.src) {
                try {
                    val inputStream = bgStyleGrid.resources.assets.open("theme/styles/src/" + item.srcName)
                    BitmapDrawable.createFromStream(inputStream, item.srcName)
                } catch (e: Exception) {
                    ViewUtil.normalDrawable(StyleManager.getThemeColor().getReadBgColor())
                }
            } else {
                ViewUtil.normalDrawable(StyleManager.getThemeColor().getReadBgColor())
            }
            val layout = holder.itemView
            // The cell's only child is the TextView built in getItemView, so the style image
            // becomes the text's background and the name is drawn over it.
            layout.getChildAt(0).background = drawable!!
            (layout.getChildAt(0) as TextView).text = item.name
            (layout.getChildAt(0) as TextView).setTextColor(StyleManager.getThemeColor().getHighlighting())
            // Uses the same selector as the theme buttons, with a smaller radius of 20.
            layout.background = colorMenuView.createSelectorDrawable(20f)
            // These tags mirror the theme buttons' tags so that onClick routes the cell to its
            // bgStyle branch.
            layout.setTag(R.id.menu_color_style, "bgStyle")
            layout.setTag(R.id.menu_color_view, item.name)
            // Marks the cell that matches the theme's current background name.
            layout.isSelected = StyleManager.getThemeColor().currentBgName == item.name
        }

        private class BgStyleItemHolder(
                context: Context,
                private val appContext: Context,
                private val colorMenuView: ColorMenuView
        ) : BaseListViewHolder<FilletFrameLayout>(context) {

            // The base constructor builds the view before this holder's own properties are set,
            // so getItemView uses its context parameter and the parts that need the menu are set
            // here, once the properties exist.
            init {
                itemView.setOnClickListener(colorMenuView)
                itemView.layoutParams = ViewGroup.LayoutParams(colorMenuView.itemHeight, colorMenuView.itemHeight)
            }

            override fun getItemView(context: Context): FilletFrameLayout {
                // Child 0 must stay the TextView, because onBindHolder reaches it by index and
                // casts it.
                val layout = FilletFrameLayout(context)
                val textView = TextView(context)
                textView.textSize = 12f
                // Bottom gravity with left and bottom padding places the style name in the
                // lower-left corner of the cell.
                textView.gravity = Gravity.BOTTOM
                textView.setPadding(10, 0, 0, 10)
                layout.addView(textView)
                layout.setPadding(5, 5, 5, 5)
                // All four corners are rounded, with the corner size set just below.
                layout.setFillet(*booleanArrayOf(true, true, true, true))
                layout.setAngleSize(10f)
                return layout
            }
        }
    }
}
