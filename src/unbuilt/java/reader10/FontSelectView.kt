/*
 * Builds a font-picker panel: a title bar with a back icon and heading, a thin divider, and a
 * two-column grid of font tiles. The grid's adapter reads the outer view's typefaces list and
 * currentName at bind time, so any change to either is shown only after notifyDataSetChanged. Tile
 * taps return to onClick through the position stored in each tile's tag; a font that is not yet
 * available starts a download instead of being selected. Download progress comes back through
 * progress, which fills the tile's drawable and, once complete, selects the font and reports it to
 * outsideListener. Progress is delivered only while the view is attached, because registration
 * follows the window lifecycle.
 */
package reader10

import android.content.Context
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.LayerDrawable
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selmero.reader.font.FontManager
import com.selmero.reader.global.rely.PluginRely
import com.selmero.reader.interfaces.OnProgressListener
import com.selmero.reader.model.bean.TypefaceInfo
import com.selmero.reader.ui.widget.IconView
import com.selmero.reader.util.Util
import com.selmero.reader.util.ViewUtil
import com.raldario.reader.R
import com.raldario.reader.view.ReaderMenuHelper

import reader12.ReaderUtils
import reader25.ConfigManager
import reader38.StyleManager
import reader42.RoundedIndicatorDrawable
import reader82.FontLoader
import reader9.ResultCallback

class FontSelectView(context: Context) : LinearLayout(context), View.OnClickListener, OnProgressListener<TypefaceInfo> {
    val recyclerView: RecyclerView
    val title: RelativeLayout

    val itemHeight = resources.getDimensionPixelSize(R.dimen.dp_65)
    val itemPadding = resources.getDimensionPixelSize(R.dimen.dp_12)
    val lrMargin = resources.getDimensionPixelSize(R.dimen.page_left_margin)
    val selectIconSize = resources.getDimensionPixelSize(R.dimen.dp_24)
    /**
     * Computed once in init from a cached width; it stays 0 when no cache entry exists.
     */
    var itemWidth = 0

    var typefaces: List<TypefaceInfo> = emptyList()
    /**
     * Compared by name against each entry to decide which tile shows the selected state.
     */
    var currentName = ""

    /**
     * Receives every font change as onResult(false, 907, name), whether the change comes from a
     * tap or a finished download.
     */
    var outsideListener: ResultCallback? = null
    /**
     * Gets clicks on views without an Int tag, which here means the back icon.
     */
    var withinListener: View.OnClickListener? = null

    /**
     * Creates plain TextView tiles whose look depends on state: a rounded progress drawable by
     * default, and a frame plus check icon when selected, pressed or checked.
     */
    class FontAdapter(private val context: Context, private val selectView: FontSelectView) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int {
            return selectView.typefaces.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val itemView = TextView(context)
            itemView.setPadding(selectView.itemPadding, selectView.itemPadding, selectView.itemPadding, selectView.itemPadding)
            itemView.gravity = Gravity.CENTER_VERTICAL
            // Both sizes come from the outer view, so itemWidth must already be set before the
            // first layout pass.
            itemView.layoutParams = ViewGroup.LayoutParams(selectView.itemWidth, selectView.itemHeight)
            itemView.setTextColor(StyleManager.getThemeColor().getTextColor())

            val frameDrawable = ViewUtil.frameDrawable(1f, 8f, StyleManager.getThemeColor().getTextColor())
            val dd = if (StyleManager.style == ConfigManager.instance.getConfig().read_theme_night) R.mipmap.icon_select_night_img else R.mipmap.icon_select_img
            val selectDrawable = ViewUtil.normalImageDrawable(dd)
            val layerDrawable = LayerDrawable(arrayOf(frameDrawable, selectDrawable))
            layerDrawable.setLayerSize(1, selectView.selectIconSize, selectView.selectIconSize)
            layerDrawable.setLayerGravity(1, Gravity.RIGHT)
            // Pushing the icon layer down by itemHeight minus its size, together with right
            // gravity, places it in the tile's bottom-right corner.
            layerDrawable.setLayerInsetTop(1, selectView.itemHeight - selectView.selectIconSize)

            val selectDrawable1 = RoundedIndicatorDrawable(StyleManager.getThemeColor().getProgressTrackColor(), Util.dipToPixel2(8).toFloat(), StyleManager.getThemeColor().getProgressColor())
            selectDrawable1.addState(intArrayOf(android.R.attr.state_checked), layerDrawable)
            selectDrawable1.addState(intArrayOf(android.R.attr.state_selected), layerDrawable)
            selectDrawable1.addState(intArrayOf(android.R.attr.state_pressed), layerDrawable)
            // The empty state set matches any state, so it is added last to act as the fallback
            // after the checked, selected and pressed layers.
            selectDrawable1.addState(intArrayOf(), ViewUtil.normalDrawable(8f, StyleManager.getThemeColor().getSecondaryBackgroundColor()))
            itemView.background = selectDrawable1

            itemView.setOnClickListener(selectView)
            return FontViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as TextView).apply {
                text = selectView.typefaces[position].name
                // The typeface is looked up by the displayed name, so the name must match the key
                // FontLoader uses.
                typeface = FontLoader.getTypeface(text.toString())
                // This flag triggers the state_selected layer set up in onCreateViewHolder.
                isSelected = selectView.typefaces[position].name == selectView.currentName
                // An Int tag marks the view as a list tile so onClick can tell it apart from the
                // back icon.
                tag = position
            }
        }

        class FontViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    }

    init {
        // 初始化数据
        var ww = ReaderUtils.getCacheByType(0)
        // Three margins are removed: the grid's left and right padding plus the gap the decoration
        // adds after the left column. For example, a width of 1080 with lrMargin 40 gives (1080 -
        // 120) / 2 = 480.
        if(ww!=null) itemWidth = ((ww.value as Number).toInt()-lrMargin*3)/2

        // The system-font entry is always at position 0, ahead of any reader fonts the manager
        // returns.
        typefaces = mutableListOf<TypefaceInfo>().apply {
            // 系统字体
            add(TypefaceInfo().apply { name = "系统字体" })
            // 阅读器字体
            FontManager.getReaderTypefaces()?.let { addAll(it) }
        }
        // Falls back to the system-font name when the helper or its font name is null.
        currentName = ReaderMenuHelper.getInstance()?.getFontName() ?: "系统字体"
        orientation = VERTICAL
        // 设置id
        id = R.id.menu_font_root_view
        // title
        title = RelativeLayout(context).apply {
            id = R.id.menu_title_view
            // The back icon is added first and the heading second; the colour casts near the end
            // of init depend on this child order.
            addView(IconView(context).apply {
                id = R.id.menu_back_bt
                text = resources.getString(R.string.icon_arrow_down)
                layoutParams = RelativeLayout.LayoutParams(Util.dipToPixel2(22), Util.dipToPixel2(22)).apply {
                    addRule(RelativeLayout.CENTER_VERTICAL)
                    addRule(RelativeLayout.ALIGN_PARENT_END)
                }
                textSize = 22f
                gravity = Gravity.CENTER
                // It has no tag, so its clicks go to withinListener.
                setOnClickListener(this@FontSelectView)
            })
            addView(TextView(context).apply {
                text = "选择字体"
                textSize = 16f
                layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
                    addRule(RelativeLayout.CENTER_IN_PARENT)
                }
                typeface = Typeface.DEFAULT_BOLD
            })
            setPadding(lrMargin,0,lrMargin,0)
        }
        addView(title, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.dp_48)))
        // 分隔栏
        addView(View(context), LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.dp_1)))
        // 列表
        recyclerView = RecyclerView(context).apply {
            setPadding(lrMargin, 0, lrMargin, 0)
            layoutManager = GridLayoutManager(context, 2)
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    // Even positions form the left column and get a right offset that separates
                    // the two columns. Both columns get the same bottom gap between rows.
                    val p= parent.getChildAdapterPosition(view) % 2
                    if (p == 0) {
                        outRect.bottom = lrMargin
                        outRect.right = lrMargin
                    } else {
                        outRect.bottom = lrMargin
                    }
                }
            })
            adapter = FontAdapter(context, this@FontSelectView)
        }
        addView(recyclerView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
            topMargin = resources.getDimensionPixelSize(R.dimen.dp_1)
        })
        setBackgroundColor(StyleManager.getThemeColor().getBackgroundColor())
        val fc = StyleManager.getThemeColor().getTextColor()
        ((title.getChildAt(1) as TextView)).setTextColor(fc)
        ((title.getChildAt(0) as TextView)).setTextColor(fc)
        // Child 1 of this layout is the divider added after the title.
        getChildAt(1).setBackgroundColor(StyleManager.getThemeColor().getSecondaryBackgroundColor())
        recyclerView.adapter?.notifyDataSetChanged()
    }

    /**
     * total == 0 is treated as a failed download. offset == total counts as completion, and the
     * fill is still drawn after the selection and notify calls.
     */
    override fun progress(offset: Float, current: Float, total: Float, info: TypefaceInfo) {
        info.apply {
            Log.e("测试下载进度", "pro=$offset,p1=$current,p2=$total")
            if (total == 0f) {
                PluginRely.showToast("${this.name}下载失败！")
                return
            }
            if (offset == total) {
                //下载完成
                PluginRely.showToast("${this.name}下载完成！")
                currentName = this.name
                recyclerView.adapter?.notifyDataSetChanged()
                outsideListener?.onResult(false, 907, currentName)
            }
            // A position is found only when the list holds the same info instance or an equal one.
            val r = typefaces.indexOf(this)
            if (r >= 0) {
                val lm = recyclerView.layoutManager as GridLayoutManager
                // Returns null for tiles that are off-screen, so only visible tiles get a progress
                // repaint.
                lm.findViewByPosition(r)?.apply {
                    //刷新其中的进度部分
                    val selectDrawable = background as RoundedIndicatorDrawable
                    // The rectangles are created on the first progress update for this drawable,
                    // and outerRect is copied from the bounds only at that time.
                    if (selectDrawable.innerRect == null) {
                        selectDrawable.innerRect = RectF()
                        selectDrawable.outerRect = RectF()
                        selectDrawable.outerRect?.set(selectDrawable.bounds)
                    }
                    // The fill width scales with progress; for example, a bounds width of 480 at
                    // offset 30 of total 60 gives a right edge of 240.
                    selectDrawable.innerRect?.set(0f, 0f, selectDrawable.bounds.width() * (offset / total), selectDrawable.bounds.height().toFloat())
                    selectDrawable.invalidateSelf()
                }
            }
        }
    }

    override fun onClick(v: View?) {
        v?.apply {
            when (tag) {
                is Int -> {
                    val p = tag as Int
                    val selectTypeface = typefaces[p]
                    // Tapping the font that is already selected does nothing.
                    if (currentName != selectTypeface.name) {
                        when (selectTypeface.name) {
                            "系统字体" -> {
                                currentName = selectTypeface.name
                                recyclerView.adapter?.notifyDataSetChanged()
                                outsideListener?.onResult(false, 907, currentName)
                            }

                            else -> {
                                // State 0 means the font is not available yet, so the tap starts a
                                // download and selection waits for progress. Any other state
                                // selects the font at once.
                                if (selectTypeface.state == 0) {
                                    //开始下载
                                    FontManager.downloadTypeface(true, selectTypeface)
                                } else {
                                    currentName = selectTypeface.name
                                    recyclerView.adapter?.notifyDataSetChanged()
                                    outsideListener?.onResult(false, 907, currentName)
                                }
                            }
                        }
                    }
                }

                else -> {
                    withinListener?.onClick(this)
                }
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registration lasts only while the view is attached, so progress reaches a view that is
        // on screen.
        FontManager.setDownloadProgressListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Clears the listener so FontManager no longer calls back into this view after it is
        // detached.
        FontManager.setDownloadProgressListener(null)
    }

}
