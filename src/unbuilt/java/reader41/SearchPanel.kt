/*
 * Builds the content of a dialog: a small handle row on top, then a tabbed pager whose tab strip
 * can be swapped for a search bar. For a non-zero type the pages are BookSignPage instances fixed
 * in init. For type 0 the pager starts empty and is filled when ReaderManager.fetchSearch delivers
 * flags to the listener, which calls applyData to choose the tabs. The adapter reads the titles
 * and views arrays directly, so applyData replaces both and then notifies it. Whether the search
 * bar or the tab strip shows is driven by onPageSelected, syncSearchState and onCancelClick, while
 * edits to the search text clear SearchPage results and the reader's search controller.
 */
package reader41

import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.alibaba.fastjson.JSONObject
import com.selmero.reader.global.net.Fetcher
import com.selmero.reader.model.bean.NetInfo
import com.selmero.reader.ui.drawable.SizeDrawable
import com.selmero.reader.ui.tb_pager.TbViewPager
import com.selmero.reader.ui.widget.IconView
import com.selmero.reader.util.Util
import com.selmero.reader.util.ViewUtil
import com.raldario.reader.R

import reader24.AppConfig
import reader35.ReaderManager
import reader37.ThemeHolder

/**
 * Type 0 builds its pages from the fetched flags, and any other value gets fixed BookSignPage tabs
 * in init. The dialog is passed to every page and cancelled by onCloseClick.
 */
class SearchPanel(ctx: Context?, val type: Int, val dialog : DialogInterface?) : LinearLayout(ctx) {

    /**
     * titles and views are parallel: the adapter counts pages by titles but indexes views, so both
     * must be replaced together with equal lengths.
     */
    var titles = arrayOf<String>()
    var views = arrayOf<PageView>()
    /**
     * Position last passed to setPrimaryItem. It is -1 until the pager first settles, so the first
     * primary page gets onSelected.
     */
    var currentItem = -1
    /**
     * Pager index of the SearchPage, or -1 when there is none. Only onPageSelected reads it, and
     * only for type 0.
     */
    var searchIndex = -1
    var adapter: PagerAdapter = object : PagerAdapter() {

        override fun getPageTitle(position: Int) = titles[position]

        // Page views are kept in views and reused rather than created per call.
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = views[position]
            (view.parent as ViewGroup?)?.also { it.removeView(view) }
            container.addView(view, ViewGroup.LayoutParams(-1, -1))
            // Lets the page that is already primary refresh when it is re-added, since
            // setPrimaryItem ignores an unchanged position.
            if (position == currentItem) view.onShown()
            return view
        }

        // The child removed is the passed object, not the child at the page's position.
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) = container.removeView(`object` as View)

        override fun getCount() = titles.size

        override fun isViewFromObject(view: View, `object`: Any) = view == `object`

        // Called repeatedly while the pager settles, so the guard makes onSelected fire once per
        // change of page.
        override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
            if (currentItem == position) return
            views[position].onSelected()
            currentItem = position
        }
    }

    var listener: Fetcher.OnFetchFinishListener<NetInfo<JSONObject>> = object : Fetcher.OnFetchFinishListener<NetInfo<JSONObject>>{
        // A response with null info or null data is routed to showError, so the panel still gets
        // pages.
        override fun showView(info: NetInfo<JSONObject>?, fromCache: Boolean) {
            info?.data?.run {
                applyData(this)
            }?: this.showError(-1,Fetcher.NO_WEB)
        }

        // Falls back to flags with full-text search off and zero minutes. With aiOutline absent it
        // reads as false, so a type 0 panel ends with a single TimePage tab.
        override fun showError(code: Int, message: String?) {
            applyData(JSONObject().apply {
                put("fullTextSearch", false)
                put("minute", 0)
            })
        }
    }

    val tbVLayout : TbViewPager
    val edit : EditText
    val searchView : LinearLayout

    init {
        if (type != 0) {
            if(AppConfig.instance.isThoughtEnabled()){
                titles = arrayOf("划线","想法","书签")
                views = arrayOf(
                    BookSignPage(1, ctx,dialog),
                    BookSignPage(3, ctx,dialog),
                    BookSignPage(2, ctx,dialog)
                )
            }else {
                titles = arrayOf("划线","书签")
                views = arrayOf(
                    BookSignPage(1, ctx,dialog),
                    BookSignPage(2, ctx,dialog)
                )
            }
        }

        orientation = VERTICAL
        // Top padding equal to the status bar height keeps the handle below the status bar.
        setPadding(0, Util.getStatusBarHeight(), 0, 0)

        // The click listener in the trailing also is registered on the panel itself, since this
        // there is SearchPanel, so taps that no child consumes cancel the dialog.
        addView(FrameLayout(ctx!!).apply {
            addView(View(ctx).apply {
                background = ViewUtil.normalDrawable(5f, ThemeHolder.instance.colors.surfaceColor)
            }, FrameLayout.LayoutParams(resources.getDimensionPixelSize(R.dimen.dp_34), resources.getDimensionPixelSize(R.dimen.dp_4)).apply { gravity = Gravity.CENTER_VERTICAL })
        }, LayoutParams(resources.getDimensionPixelSize(R.dimen.dp_34), resources.getDimensionPixelSize(R.dimen.dp_28)).apply { gravity = Gravity.CENTER_HORIZONTAL }.also { setOnClickListener { onCloseClick(it) } })

        // Weight 1 with zero height makes this frame take all the height left under the 28dp
        // handle row.
        addView(FrameLayout(ctx).apply {
            tbVLayout = TbViewPager(ctx)
            addView(tbVLayout, LinearLayout.LayoutParams(-1, -1))
            // The search bar overlays the top of the pager frame at 32dp, the same height given to
            // the tab strip below, so it can stand in the strip's place.
            addView(LinearLayout(ctx).also { searchView = it }.apply {
                orientation = HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                addView(LinearLayout(ctx).apply {
                    background = ViewUtil.normalDrawable(16f, ThemeHolder.instance.colors.surfaceColor)
                    orientation = HORIZONTAL
                    gravity = Gravity.CENTER_VERTICAL
                    addView(IconView(ctx).apply {
                        text = resources.getString(R.string.icon_dialog_search)
                        textSize = 13f
                        setTextColor(ThemeHolder.instance.colors.accentColor)
                    }, LinearLayout.LayoutParams(-2, -2).apply { leftMargin = resources.getDimensionPixelSize(R.dimen.dp_12); rightMargin = resources.getDimensionPixelSize(R.dimen.dp_4) })
                    addView((LayoutInflater.from(ctx).inflate(R.layout.edit_view, null, false) as EditText).also { edit = it }.apply {
                        background = null
                        setPadding(0, 0, 0, 0)
                        setHighlightColor(ThemeHolder.instance.colors.accentColor)
                        setTextColor(ThemeHolder.instance.colors.textColor)
                    }, LinearLayout.LayoutParams(0,  resources.getDimensionPixelSize(R.dimen.dp_32)).apply { weight = 1f })
                    addView(IconView(ctx).apply {
                        text = resources.getString(R.string.icon_delete)
                        textSize = 13f
                        gravity = Gravity.CENTER
                        setTextColor(ThemeHolder.instance.colors.accentColor)
                        setPadding(resources.getDimensionPixelSize(R.dimen.dp_12), 0, resources.getDimensionPixelSize(R.dimen.dp_12), 0)
                        setOnClickListener { onClearClick(it) }
                        visibility = GONE
                    }.also { view ->
                        edit.addTextChangedListener(object : TextWatcher{
                            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

                            }

                            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                                // Emptying the field hides the clear icon, drops SearchPage
                                // results and resets the current reader's search controller. This
                                // assumes page 0 is a SearchPage, which applyData ensures whenever
                                // it builds a search layout.
                                if(TextUtils.isEmpty(edit.text.toString())){
                                    view.visibility = GONE
                                    (views[0] as SearchPage).clearResults()
                                    ReaderController.holder.current()?.pageLayout?.searchController?.reset()
                                }else{
                                    view.visibility = VISIBLE
                                }
                            }

                            override fun afterTextChanged(editable: Editable?) {

                            }

                        })
                        // IME actions go to onEditorAction, which searches only on the search
                        // action.
                        edit.setOnEditorActionListener { v, actionId, event -> onEditorAction(v, actionId, event) }
                    }, LinearLayout.LayoutParams(-2, -1))
                }, LinearLayout.LayoutParams(0, -1).apply { weight = 1f; leftMargin = resources.getDimensionPixelSize(R.dimen.dp_16) })
                addView(TextView(ctx).apply {
                    text = "取消"
                    textSize = 15f
                    setTextColor(ThemeHolder.instance.colors.textColor)
                    gravity = Gravity.CENTER
                    setOnClickListener { onCancelClick(it) }
                    setPadding(resources.getDimensionPixelSize(R.dimen.dp_16), 0, resources.getDimensionPixelSize(R.dimen.dp_16), 0)
                }, LinearLayout.LayoutParams(-2, -2))
            }, FrameLayout.LayoutParams(-1, resources.getDimensionPixelSize(R.dimen.dp_32)))
        }, LayoutParams( -1, 0 ).apply { weight = 1f } )

        // Hidden until a search page is shown. syncSearchState or onPageSelected reveals it.
        searchView.visibility = GONE

        tbVLayout.tabLayout.layoutParams?.also {
            it.height = resources.getDimensionPixelSize(R.dimen.dp_32)
            (it as RelativeLayout.LayoutParams).also { l ->
                l.rightMargin = resources.getDimensionPixelSize(R.dimen.dp_16)
                l.leftMargin = l.rightMargin
            }
        }

        // pl doubles as the indicator's corner radius and height as its height, giving a rounded
        // block 28dp tall inside the 32dp strip.
        val pl = ctx.resources.getDimensionPixelSize(R.dimen.dp_16)
        val height = ctx.resources.getDimensionPixelSize(R.dimen.dp_28)

        tbVLayout.tabLayout.setSelectedTabIndicator(SizeDrawable().also {
            it.setShape(GradientDrawable.RECTANGLE)
            it.setCornerRadius(pl)
            it.setColor(ThemeHolder.instance.colors.indicatorColor)
        })
        tbVLayout.tabLayout.setTabTextSize(resources.getDimensionPixelSize(R.dimen.sp_12))
        tbVLayout.tabLayout.setTabIndicatorFullWidth(true)
        tbVLayout.tabLayout.setSelectedTabIndicatorGravity(1)
        tbVLayout.tabLayout.setSelectedTabIndicatorHeight(height)
        tbVLayout.tabLayout.setTabTextColors(ThemeHolder.instance.colors.accentColor, ThemeHolder.instance.colors.textColor)
        tbVLayout.tabLayout.background = ViewUtil.normalDrawable(16f, ThemeHolder.instance.colors.surfaceColor)
        tbVLayout.tabLayout.setTabGravity(1)
        tbVLayout.tabLayout.setTabMode(1)
        // Set after the tab strip is styled. For type 0 the adapter reports zero pages until
        // applyData runs.
        tbVLayout.setAdapter(adapter)

        tbVLayout.viewPager.addOnPageChangeListener(object: ViewPager.OnPageChangeListener{
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // For type 0 the search bar replaces the tab strip only on the search page. INVISIBLE
            // rather than GONE keeps the strip's layout space under the overlaid bar.
            override fun onPageSelected(position: Int) {
                if(type == 0){
                    searchView.visibility = if(position == searchIndex) VISIBLE else GONE
                    tbVLayout.tabLayout.visibility = if(position == searchIndex) INVISIBLE else VISIBLE
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })

        // 获取书籍信息从接口
        ReaderController.holder.current()?.readerInfo?.bookId?.also {
            // Runs last in init so edit, tbVLayout and searchView exist if the listener calls
            // applyData before fetchSearch returns. Without a current bookId nothing is fetched,
            // and a type 0 panel stays without pages.
            ReaderManager.instance.fetchSearch(it,listener)
        }

    }

    /**
     * Picks the tab set from three flags. For example, fullTextSearch true with aiOutline false
     * gives SearchPage and TimePage with searchIndex 0. fullTextSearch false with aiOutline absent
     * gives one TimePage tab and no indicator.
     */
    fun applyData(jsonObject: JSONObject){
        val fullTextSearch = jsonObject.getBoolean("fullTextSearch")
        val minute = jsonObject.getInteger("minute")
        val aiOutline = jsonObject.getBoolean("aiOutline") ?: false
        // Type 1 keeps its BookSignPage tabs and only passes the minutes on, with null read as 0.
        if(type == 1){
            views.forEach {
                (it as (BookSignPage)).setReaderMinute(minute?:0)
            }
            return
        }
        // Both search layouts put SearchPage at index 0, bound to edit. The views[0] casts in the
        // watcher, onClearClick and onEditorAction rely on this.
        if(aiOutline && fullTextSearch){
            searchIndex = 0
            titles = arrayOf("搜本书","目录","Ai大纲")
            this.views = arrayOf<PageView>(
                SearchPage(context,dialog).bindEdit(this.edit),
                TimePage(context,dialog).apply { setTimeData(minute) },
                OutlinePage(context,dialog)
            )
            adapter.notifyDataSetChanged()
            // syncSearchState then decides between page 0 and page 1.
            syncSearchState()
        }else if(!fullTextSearch){
            searchIndex = -1
            if(aiOutline){
                titles = arrayOf("目录","Ai大纲")
                this.views = arrayOf<PageView>(
                    TimePage(context,dialog).apply { setTimeData(minute) },
                    OutlinePage(context,dialog)
                )
            } else{
                titles = arrayOf("目录")
                this.views = arrayOf<PageView>(
                    TimePage(context,dialog).apply { setTimeData(minute) }
                )
                // With a single tab there is nothing to mark, so the selected indicator is
                // removed.
                tbVLayout.tabLayout.setSelectedTabIndicator(null)
            }
            adapter.notifyDataSetChanged()
            // Without a search page the pager is moved to page 0.
            tbVLayout.viewPager.setCurrentItem(0)
        } else {
            // 全文搜索
            searchIndex = 0
            titles = arrayOf("搜本书","目录")
            this.views = arrayOf<PageView>(
                SearchPage(context,dialog).bindEdit(this.edit),
                TimePage(context,dialog).apply { setTimeData(minute) }
            )
            adapter.notifyDataSetChanged()
            syncSearchState()
        }
    }

    /**
     * Page 1 is the TimePage in both search layouts. Moving there fires onPageSelected, which
     * hides the search bar and shows the tabs again.
     */
    private fun onCancelClick(view: View) {
        tbVLayout.viewPager.currentItem = 1
    }

    /**
     * Setting empty text also fires the watcher, which clears the same state.
     */
    private fun onClearClick(view: View) {
        edit.setText("")
        (views[0] as (SearchPage)).clearResults()
        ReaderController.holder.current()?.pageLayout?.searchController?.reset()
    }

    /**
     * Searches the trimmed text on the IME search action only. Returning false leaves the action
     * unconsumed, so the editor's default handling still runs.
     */
    private fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if(actionId == EditorInfo.IME_ACTION_SEARCH) {
            (views[0] as (SearchPage)).search(edit.text.toString().trim())
        }
        return false
    }

    private fun onCloseClick(view: View) {
        dialog?.cancel()
    }

    /**
     * Restores a pending search from ReaderManager. Visibility is set here directly because
     * setCurrentItem to the item already shown fires no onPageSelected. That happens right after
     * the first notifyDataSetChanged, when the pager is already at 0.
     */
    private fun syncSearchState(){
        ReaderManager.instance.getSearchRequest()?.apply {
            searchView.visibility = VISIBLE
            tbVLayout.tabLayout.visibility = INVISIBLE
            // A keyword the user has already typed is kept. Otherwise the stored keyword is filled
            // in with the cursor at its end.
            if(TextUtils.isEmpty(edit.text.toString())){
                edit.setText(info.keyword)
                edit.setSelection(edit.text.toString().length)
            }
            // The search is rerun only when the stored request has type 1. Otherwise only the
            // keyword is restored.
            if (info.type == 1) (views[0] as (SearchPage)).search(info.keyword)
            tbVLayout.viewPager.currentItem = 0
        } ?: run {
            // With no pending search the panel opens on page 1, so the search bar stays hidden.
            tbVLayout.viewPager.currentItem = 1
        }
    }


}
