/*
 * Builds a font picker panel: a title row with a close icon, a divider, and a two-column
 * RecyclerView grid that FontAdapter fills from typefaces. The list always starts with a
 * system-font entry, followed by whatever FontManager reports, and currentName marks the selected
 * cell. Tapping a cell either selects the font and reports it through outsideListener, or starts a
 * download whose progress FontManager sends back through progress(). The view is FontManager's
 * progress listener only while it is attached to a window.
 */
package reader9

import android.content.Context
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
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
import reader25.ConfigManager
import reader36.ReaderViewHolder
import reader38.StyleManager
import reader41.ProgressDrawable
import reader81.FontUtil

class FontSelectView(context: Context) : LinearLayout(context), View.OnClickListener, OnProgressListener<TypefaceInfo> {
    val title:RelativeLayout
    val recyclerView : RecyclerView  //字体列表
    val itemHeight = resources.getDimensionPixelSize(R.dimen.dp_65)
    val itemPadding = resources.getDimensionPixelSize(R.dimen.dp_12)
    val lrMargin = resources.getDimensionPixelSize(R.dimen.page_left_margin)
    val selectIconSize = resources.getDimensionPixelSize(R.dimen.dp_24)
    /**
     * Stays 0 if ReaderViewHolder has no position 0, because the assignment below is skipped.
     */
    var itemWidth = 0 //item 宽度
    var typefaces: List<TypefaceInfo> = ArrayList()  //字体名称数组
    var currentName : String = "系统字体"  //当前字体名称
    init {
        // Subtracts three margins: left padding, right padding and the gap between columns. For
        // example, a width of 1080 with lrMargin 40 gives (1080 - 120) / 2 = 480 per cell.
        ReaderViewHolder.getInstance().getPosition(0)?.first?.let {  itemWidth = (it - lrMargin*3)/2 }
        val systemTypeface = TypefaceInfo()
        systemTypeface.name = "系统字体"
        (typefaces as ArrayList<TypefaceInfo>).add(systemTypeface)
        FontManager.getReaderTypefaces()?.let { (typefaces as ArrayList<TypefaceInfo>).addAll(it) }
        // currentName keeps the system-font default unless the menu helper returns a name.
        ReaderMenuHelper.getInstance()?.let { it.getFontName()?.let { name -> currentName = name }
        }
        this.orientation = LinearLayout.VERTICAL
        this.id = R.id.menu_font_root_view

        // title must exist before applyTheme runs, because applyTheme reads its children by index.
        title = createTitleLayout("选择字体", R.id.menu_back_bt)
        this.addView(title, LayoutParams(LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.dp_48)))
        // Divider view. applyTheme finds it as child 1, so this addView order must not change.
        this.addView(View(context), LayoutParams(LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.dp_1)))
        recyclerView = RecyclerView(context)
        recyclerView.setPadding(lrMargin, 0, lrMargin, 0)
        recyclerView.layoutManager = GridLayoutManager(context,2)
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // Even positions are the left column. They get a right offset of lrMargin to form
                // the column gap, and every cell gets the same bottom spacing.
                if(parent.getChildAdapterPosition(view)%2 ==0) {
                    outRect.bottom = lrMargin
                    outRect.right = lrMargin
                } else {
                    outRect.bottom = lrMargin
                }
            }
        })
        // The adapter reads typefaces and currentName straight from this view, so any change to
        // them needs notifyDataSetChanged to show.
        recyclerView.adapter = FontAdapter(context, this)
        this.addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
            topMargin =  resources.getDimensionPixelSize(R.dimen.dp_1)
        })
        applyTheme()
    }

    //标题
    private fun createTitleLayout(titleString: String, leftViewId: Int): RelativeLayout {
        val layout = RelativeLayout(context)
        layout.id = R.id.menu_title_view

        // The icon is aligned to the parent end. It has no Int tag, so onClick forwards its clicks
        // to withinListener.
        val leftView = IconView(layout.context)
        leftView.id = leftViewId
        leftView.text = leftView.resources.getString(R.string.icon_arrow_down)
        val parentLayoutId = RelativeLayout.LayoutParams(Util.dipToPixel2(22f), Util.dipToPixel2(22f))
        parentLayoutId.addRule(RelativeLayout.CENTER_VERTICAL)
        parentLayoutId.addRule(RelativeLayout.ALIGN_PARENT_END)
        leftView.layoutParams = parentLayoutId
        leftView.textSize = 10f
        leftView.gravity = Gravity.CENTER
        leftView.setOnClickListener(this)
        layout.addView(leftView)

        val titleView = TextView(layout.context)
        titleView.text = titleString
        titleView.textSize = 16f
        val centerParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        centerParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        titleView.layoutParams = centerParams
        titleView.typeface = Typeface.DEFAULT_BOLD
        layout.addView(titleView)

        layout.setPadding(lrMargin, 0, lrMargin, 0)

        return layout
    }


    /**
     * Depends on child indices: in title, 0 is the icon and 1 is the heading; in this view, 1 is
     * the divider. Changing the add order in init or createTitleLayout breaks these casts.
     */
    fun applyTheme(style: String = StyleManager.color) {
        this.setBackgroundColor(StyleManager.getThemeColor().getMenuBg())
        val color = StyleManager.getThemeColor().getMenuOneText()
        (title.getChildAt(1) as TextView).setTextColor(color)
        (title.getChildAt(0) as TextView).setTextColor(color)
        this.getChildAt(1).setBackgroundColor(StyleManager.getThemeColor().getMenuLine())
        this.recyclerView.adapter?.notifyDataSetChanged()
    }

    class FontAdapter(private val context: Context, private val selectView : FontSelectView) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){
        class FontViewHolder(view : TextView) : RecyclerView.ViewHolder(view)

        override fun getItemCount(): Int {
            return selectView.typefaces.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val holderView = holder.itemView as TextView
            holderView.text = selectView.typefaces!![position].name
            holderView.typeface = FontUtil.getTypeface(holderView.text.toString())
            // Selection is a name match. isSelected switches the cell to its state_selected
            // background.
            holderView.isSelected = selectView.typefaces!![position].name == selectView.currentName
            // onClick uses the Int tag to tell grid cells from the title icon and to index
            // typefaces.
            holderView.tag = position
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val textView = TextView(context)
            textView.setPadding(selectView.itemPadding, selectView.itemPadding, selectView.itemPadding, selectView.itemPadding)
            textView.gravity = Gravity.CENTER_VERTICAL
            textView.layoutParams = ViewGroup.LayoutParams(selectView.itemWidth, selectView.itemHeight)
            val themeColor = StyleManager.getThemeColor()
            textView.setTextColor(themeColor.getMenuOneText())

            var state: Drawable = ViewUtil.frameDrawable(1f, 8f, themeColor.getMenuOneText())
            // LayerDrawable's per-layer size, gravity and inset setters need API 23. On older
            // devices the selected state shows only the frame.
            if (Build.VERSION.SDK_INT >= 23) {
                val drawable = ViewUtil.normalImageDrawable(if(StyleManager.color  == ConfigManager.getConfig().read_theme_night) R.mipmap.icon_select_night_img else R.mipmap.icon_select_img)
                state = LayerDrawable(arrayOf<Drawable>(state, drawable)).apply {
                            setLayerSize(1,  selectView.selectIconSize,  selectView.selectIconSize)
                            setLayerGravity(1, Gravity.RIGHT)
                            // The top inset pushes the check icon to the bottom-right corner. For
                            // example, 65dp - 24dp leaves it at 41dp from the top.
                            setLayerInsetTop(1, selectView.itemHeight - selectView.selectIconSize)
                        }
            }
            val drawable = ProgressDrawable(themeColor.getProgressFg(), themeColor.getProgressBg(), Util.dipToPixel2(8f).toFloat())
            // The checked, selected and pressed states all share one drawable. Any other state
            // gets a plain drawable in the menu-line color.
            drawable.addState(intArrayOf(android.R.attr.state_checked), state)
            drawable.addState(intArrayOf(android.R.attr.state_selected), state)
            drawable.addState(intArrayOf(android.R.attr.state_pressed), state)
            drawable.addState(intArrayOf(), ViewUtil.normalDrawable(8f, themeColor.getMenuLine()))
            textView.background = drawable
            // Every cell shares this view's click handler.
            textView.setOnClickListener(selectView)
            return FontViewHolder(textView)
        }

    }

    /**
     * Tapping the current font does nothing. A font other than the system one with state 0 starts
     * a download instead, and it is only selected later, in progress(), when the download
     * completes.
     */
    override fun onClick(v: View?) {
        if (v != null) {
            when(val tag = v.tag ){
                is Int -> {
                    val typeface = typefaces[tag]
                    if(currentName == typeface.name) {
                        return
                    }
                    if(typeface.name != "系统字体" && typeface.state == 0) {
                        FontManager.downloadTypeface(true, typeface)
                        return
                    }
                    currentName = typeface.name
                    recyclerView.adapter?.notifyDataSetChanged()
                    // The selection is reported with false and code 907, and the same call is made
                    // after a completed download.
                    outsideListener?.onResult(false, 907, currentName)
                }
                else -> {  withinListener?.onClick(v)}
            }
        }
    }


    var withinListener: OnClickListener? = null
    var outsideListener: ResultCallback? = null

    override fun progress(pro: Float, p1: Float, p2: Float, tag: TypefaceInfo) {
        Log.e("测试下载进度", "pro=$pro,p1=$p1,p2=$p2")
        // A total of zero is treated as a failed download, and the cell's progress is not updated.
        if(p2==0f) {
            PluginRely.showToast("${tag.name}下载失败！")
            return
        }
        // Equal values are treated as completion, which selects the font. For example, pro=5 with
        // p2=5 selects it, and the cell is still given the final progress below.
        if(pro == p2) {
            PluginRely.showToast("${tag.name}下载完成！")
            currentName = tag.name
            recyclerView.adapter?.notifyDataSetChanged()
            outsideListener?.onResult(false, 907, currentName)
        }
        // indexOf relies on TypefaceInfo equality. findViewByPosition returns null for cells that
        // are not laid out, so only on-screen cells show progress.
        val position = typefaces.indexOf(tag)
        if(position >= 0) {
            (recyclerView.layoutManager as GridLayoutManager).findViewByPosition(position)?.let {
                (it.background as ProgressDrawable).setProgress(pro, p1, p2)
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registering on attach and clearing on detach keeps FontManager from calling into a view
        // that has left the window.
        FontManager.setDownloadProgressListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        FontManager.setDownloadProgressListener(null)
    }
}
