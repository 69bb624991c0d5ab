/*
 * Builds a vertical panel with a small handle bar on top and, below it, a tabbed pager whose frame
 * also holds a hidden search bar. The constructor fixes the layout, fills an initial tab set only
 * when type is nonzero, and requests the current book's options by bookId, with
 * SearchFetchListener as the callback. applyOptions then replaces titles and views according to
 * the returned flags and notifies the shared adapter, which is built from this panel.
 * refreshSearch decides whether the search bar replaces the tab strip and which page shows, and
 * relies on views[0] being a SearchViewGroup whenever a cached search of type 1 is pending.
 */
package com.raldario.reader.view

import android.app.Activity
import android.content.DialogInterface
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.alibaba.fastjson.JSONObject
import com.selmero.reader.global.net.Fetcher
import com.selmero.reader.global.net.path.UrlManager
import com.selmero.reader.global.rely.PluginRely
import com.selmero.reader.model.bean.NetInfo
import com.selmero.reader.ui.drawable.SizeDrawable
import com.selmero.reader.ui.tb_pager.TbViewPager
import com.selmero.reader.ui.widget.IconView
import com.selmero.reader.util.Util
import com.selmero.reader.util.ViewUtil
import com.raldario.reader.R
import com.raldario.reader.fetcher.ResponseParser
import com.raldario.reader.fuction.menu.MenuFragment
import com.raldario.reader.model.bean.ReaderInfo
import reader36.SearchCache
import reader42.LazyPageView
import reader42.SearchEditorActionListener
import reader42.SearchFetchListener
import reader42.SearchPageChangeListener
import reader42.SearchPagerAdapter
import reader42.SearchPanelClickListener
import reader11.SearchPanel
import reader38.StyleManager

/**
 * Type 0 starts with no tabs and waits for applyOptions. Type 1 gets BookListView tabs whose
 * minute value applyOptions later updates. Other nonzero types get the same initial tabs but are
 * rebuilt by applyOptions like type 0.
 */
class SearchPanelView(
    val type: Int, context: Activity,
    dialog: MenuFragment.MenuCallback
) : LinearLayout(context) {
    /**
     * Passed on to every child page that the panel creates.
     */
    val dialog: MenuFragment.MenuCallback = dialog
    /**
     * Parallel to views: titles[i] labels views[i], so both arrays are always replaced together
     * whenever the tab set changes.
     */
    var titles = arrayOf<String?>()
    var views = arrayOf<LazyPageView?>()
    var currentItem = -1
    /**
     * Index of the search tab, or -1 when no tab is a search page; applyOptions sets 0 for the
     * search-first tab sets and -1 otherwise.
     */
    var searchIndex = -1
    /**
     * Built from this panel; applyOptions calls notifyDataSetChanged on it after swapping titles
     * and views.
     */
    var adapter: PagerAdapter = SearchPagerAdapter(this, context)
    var listener: Fetcher.OnFetchFinishListener<NetInfo<JSONObject>> =
        SearchFetchListener(this)
    val tbVLayout: TbViewPager
    val edit: EditText
    val searchView: LinearLayout

    init {
        if (type != 0) {
            // With community enabled, BookListView type 3 sits in the middle, so the page order is
            // 1, 3, 2, and the title at each index must follow that order.
            if (PluginRely.openCommunity(false)) {
                titles = arrayOf("划线", "想法", "书签")
                views = arrayOf(
                    BookListView(1, context, dialog),
                    BookListView(3, context, dialog),
                    BookListView(2, context, dialog)
                )
            } else {
                titles = arrayOf("划线", "书签")
                views = arrayOf(
                    BookListView(1, context, dialog),
                    BookListView(2, context, dialog)
                )
            }
        }
        orientation = VERTICAL
        // Top padding equal to the status bar height keeps the handle below the status bar.
        setPadding(0, Util.getStatusBarHeight(), 0, 0)
        // A short rounded bar, centred vertically in a small frame, serves as the handle; the
        // frame itself is centred horizontally.
        val title = FrameLayout(context)
        val indicatorB = View(context)
        indicatorB.background =
            ViewUtil.normalDrawable(5f, StyleManager.getThemeColor().getWindowBg())
        val indicatorLp = FrameLayout.LayoutParams(
            title.resources.getDimensionPixelSize(R.dimen.dp_34),
            title.resources.getDimensionPixelSize(R.dimen.dp_4)
        )
        indicatorLp.gravity = Gravity.CENTER_VERTICAL
        title.addView(indicatorB, indicatorLp)
        val titleLp = LinearLayout.LayoutParams(
            resources.getDimensionPixelSize(R.dimen.dp_34),
            resources.getDimensionPixelSize(R.dimen.dp_28)
        )
        titleLp.gravity = Gravity.CENTER_HORIZONTAL
        // The whole panel gets click code 0, the delete icon 1 and cancel 2, so one listener class
        // can tell the three sources apart.
        setOnClickListener(SearchPanelClickListener(this, 0))
        addView(title, titleLp)
        val frameLayout = FrameLayout(context)
        tbVLayout = TbViewPager(context)
        // The pager and the search bar share this frame. The search bar is given the same dp_32
        // height as the tab strip, so when shown it covers the strip, which refreshSearch then
        // hides.
        frameLayout.addView(tbVLayout, LinearLayout.LayoutParams(-1, -1))
        // 搜索的布局从这里开始。。。。。
        val layout = LinearLayout(context)
        layout.orientation = HORIZONTAL
        layout.gravity = Gravity.CENTER_VERTICAL
        // Inflated without a parent, so its size comes from editLp below.
        edit = LayoutInflater.from(context)
            .inflate(R.layout.edit_view, null, false) as EditText
        edit.background = null
        edit.setPadding(0, 0, 0, 0)
        edit.highlightColor =
            StyleManager.getThemeColor().getMenuTwoText()
        edit.setTextColor(StyleManager.getThemeColor().getMenuOneText())
        val delete = IconView(context)
        delete.text = delete.resources.getString(R.string.icon_delete)
        delete.textSize = 13f
        delete.gravity = Gravity.CENTER
        delete.setTextColor(StyleManager.getThemeColor().getMenuTwoText())
        delete.setPadding(
            delete.resources.getDimensionPixelSize(R.dimen.dp_12), 0,
            delete.resources.getDimensionPixelSize(R.dimen.dp_12), 0
        )
        delete.setOnClickListener(SearchPanelClickListener(this, 1))
        // Starts hidden; SearchTextWatcher is given a reference to it.
        delete.visibility = GONE
        edit.addTextChangedListener(SearchTextWatcher(this, delete))
        edit.setOnEditorActionListener(SearchEditorActionListener(this))
        val editLL = LinearLayout(context)
        editLL.background =
            ViewUtil.normalDrawable(16f, StyleManager.getThemeColor().getWindowBg())
        editLL.orientation = HORIZONTAL
        editLL.gravity = Gravity.CENTER_VERTICAL
        val search = IconView(context)
        search.text = search.resources.getString(R.string.icon_dialog_search)
        search.textSize = 13f
        search.setTextColor(StyleManager.getThemeColor().getMenuTwoText())
        val searchIconLp = LinearLayout.LayoutParams(-2, -2)
        searchIconLp.leftMargin = editLL.resources.getDimensionPixelSize(R.dimen.dp_12)
        searchIconLp.rightMargin = editLL.resources.getDimensionPixelSize(R.dimen.dp_4)
        editLL.addView(search, searchIconLp)
        // Width 0 with weight 1 lets the text field take whatever width the two icons leave in the
        // rounded box.
        val editLp = LinearLayout.LayoutParams(
            0, editLL.resources.getDimensionPixelSize(R.dimen.dp_32)
        )
        editLp.weight = 1f
        editLL.addView(edit, editLp)
        editLL.addView(delete, LinearLayout.LayoutParams(-2, -1))
        val editBoxLp = LinearLayout.LayoutParams(0, -1)
        editBoxLp.weight = 1f
        editBoxLp.leftMargin = layout.resources.getDimensionPixelSize(R.dimen.dp_16)
        layout.addView(editLL, editBoxLp)
        val cancel = TextView(context)
        cancel.text = "取消"
        cancel.textSize = 15f
        cancel.setTextColor(StyleManager.getThemeColor().getMenuOneText())
        cancel.gravity = Gravity.CENTER
        cancel.setOnClickListener(SearchPanelClickListener(this, 2))
        cancel.setPadding(
            cancel.resources.getDimensionPixelSize(R.dimen.dp_16), 0,
            cancel.resources.getDimensionPixelSize(R.dimen.dp_16), 0
        )
        layout.addView(cancel, LinearLayout.LayoutParams(-2, -2))
        searchView = layout
        frameLayout.addView(
            searchView, FrameLayout.LayoutParams(
                -1, frameLayout.resources.getDimensionPixelSize(R.dimen.dp_32)
            )
        )
        // Height 0 with weight 1 gives the pager frame all the height left after the handle.
        val pagerLp = LinearLayout.LayoutParams(-1, 0)
        pagerLp.weight = 1f
        addView(frameLayout, pagerLp)
        // Starts hidden; refreshSearch shows it when a cached search exists.
        searchView.visibility = GONE

        // 搜索的布局结束。。。。
        val params = tbVLayout.getTabLayout().layoutParams
        // Sets the tab strip height to match the search bar; the cast assumes the strip's params
        // are RelativeLayout params.
        if (params != null) {
            params.height = resources.getDimensionPixelSize(R.dimen.dp_32)
            val param = params as RelativeLayout.LayoutParams
            param.rightMargin = resources.getDimensionPixelSize(R.dimen.dp_16)
            param.leftMargin = resources.getDimensionPixelSize(R.dimen.dp_16)
        }
        val w = context.resources.getDimensionPixelSize(R.dimen.dp_16)
        val h = context.resources.getDimensionPixelSize(R.dimen.dp_28)
        // The indicator is as tall as dp_28 and uses dp_16 as its corner radius, so the selected
        // tab is marked by a rounded block.
        val d = SizeDrawable()
        d.shape = GradientDrawable.RECTANGLE
        d.cornerRadius = w.toFloat()
        d.setColor(StyleManager.getThemeColor().getMenuBg())
        tbVLayout.getTabLayout().setSelectedTabIndicator(d)
        tbVLayout.getTabLayout().setTabTextSize(
            resources.getDimensionPixelSize(R.dimen.sp_12)
        )
        tbVLayout.getTabLayout().setTabIndicatorFullWidth(true)
        tbVLayout.getTabLayout().setSelectedTabIndicatorGravity(1)
        tbVLayout.getTabLayout().setSelectedTabIndicatorHeight(h)
        tbVLayout.getTabLayout().setTabTextColors(
            StyleManager.getThemeColor().getMenuTwoText(),
            StyleManager.getThemeColor().getMenuOneText()
        )
        tbVLayout.getTabLayout().setBackground(
            ViewUtil.normalDrawable(16f, StyleManager.getThemeColor().getWindowBg())
        )
        tbVLayout.getTabLayout().setTabGravity(0)
        tbVLayout.getTabLayout().setTabMode(1)
        tbVLayout.setAdapter(adapter)
        tbVLayout.getViewPager()
            .addOnPageChangeListener(SearchPageChangeListener(this))
        // Options are requested only when reader info with a bookId exists; otherwise no request
        // is made and the panel keeps its initial tabs, which are empty for type 0.
        val info: ReaderInfo? = ReaderMenuHelper.getInstance()?.getReaderInfo()
        if (info != null) {
            val bookId = info.getBookId()
            if (bookId != null) {
                // ResponseParser(2) parses the reply, and the result is delivered to listener,
                // which holds this panel.
                Fetcher.Build<NetInfo<JSONObject>>().setParams("bookId", bookId).setOnFetchListener(listener)
                    .build(ResponseParser(2))
                    .fetch(UrlManager.getBasePath() + "/api/front/book/times")
            }
        }
    }

    // 根据接口返回的开关重建标签页。
    fun applyOptions(options: JSONObject) {
        // minute may be null; each branch passes minute ?: 0 to the pages that show time.
        val fullTextSearch = options.getBoolean("fullTextSearch") ?: false
        val minute = options.getInteger("minute")
        // A missing aiOutline or fullTextSearch counts as false.
        val aiOutline = options.getBoolean("aiOutline") ?: false
        // Type 1 keeps its BookListView tabs and only pushes the minute value to each of them. The
        // cast requires every view to be a BookListView, as the constructor sets for nonzero
        // types.
        if (type == 1) {
            for (lazy in views) {
                (lazy as BookListView).setReaderMinute(minute ?: 0)
            }
            return
        }

        // The two flags give four tab sets. Both flags give SearchViewGroup, SideCatalogueView and
        // BookDetailView. fullTextSearch alone gives search and catalogue. aiOutline alone gives
        // catalogue and BookDetailView. Neither gives the catalogue only. For example,
        // fullTextSearch=true with aiOutline missing yields two tabs and searchIndex 0.
        if (aiOutline && fullTextSearch) {
            searchIndex = 0
            titles = arrayOf("搜本书", "目录", "AI大纲")
            val searchView = SearchViewGroup(
                context,
                dialog
            )
            // The page is bound to the panel's shared edit field, which lives in the search bar
            // outside the pager.
            searchView.bindEdit(edit)
            val dirView = SideCatalogueView(
                context,
                dialog
            )
            dirView.setTimeData(minute ?: 0)
            views = arrayOf(
                searchView,
                dirView,
                BookDetailView(context, dialog)
            )
            adapter.notifyDataSetChanged()
            // Called after notifyDataSetChanged, so the pager already has the new pages when
            // refreshSearch selects page 0 or 1; page 1 here is the SideCatalogueView.
            refreshSearch()
        } else if (fullTextSearch) {
            searchIndex = 0
            titles = arrayOf("搜本书", "目录")
            val searchView = SearchViewGroup(
                context,
                dialog
            )
            searchView.bindEdit(edit)
            val dirView = SideCatalogueView(
                context,
                dialog
            )
            dirView.setTimeData(minute ?: 0)
            views = arrayOf(
                searchView,
                dirView
            )
            adapter.notifyDataSetChanged()
            refreshSearch()
        } else {
            val tabLayout = tbVLayout
            if (aiOutline) {
                // Without a search tab, searchIndex is -1 and refreshSearch is not called, because
                // its page numbers assume search is page 0.
                searchIndex = -1
                titles = arrayOf("目录", "AI大纲")
                val dirView = SideCatalogueView(
                    context,
                    dialog
                )
                dirView.setTimeData(minute ?: 0)
                views = arrayOf(
                    dirView,
                    BookDetailView(context, dialog)
                )
                adapter.notifyDataSetChanged()
                tabLayout.getViewPager().setCurrentItem(0)
            } else {
                searchIndex = -1
                titles = arrayOf("目录")
                val dirView = SideCatalogueView(
                    context,
                    dialog
                )
                dirView.setTimeData(minute ?: 0)
                views = arrayOf(
                    dirView
                )
                // With a single tab, the selected-tab indicator is removed.
                tabLayout.getTabLayout()
                    .setSelectedTabIndicator(null)
                adapter.notifyDataSetChanged()
                tabLayout.getViewPager().setCurrentItem(0)
            }
        }
    }

    /**
     * Switches the panel into search mode when SearchCache._searchPanel is set; otherwise it
     * shows page 1 with the tab bar left as is. Page 1 is the catalogue only when searchIndex is
     * 0, so callers must build the search-first tab set before calling this.
     */
    fun refreshSearch() {
        val searchPanel: SearchPanel? = SearchCache._searchPanel
        val tabLayout = tbVLayout
        if (searchPanel != null) {
            searchView.visibility = VISIBLE
            tabLayout.getTabLayout().visibility = INVISIBLE
            // Fills the field only when it is empty, so text the user already typed is kept.
            if (TextUtils.isEmpty(edit.text.toString())) {
                edit.setText(searchPanel.searchItem.keyword)
                // Places the cursor after the restored keyword.
                edit.setSelection(edit.text.toString().length)
            }
            // Only a type 1 cached item runs a search right away, on views[0]; other types just
            // show the filled field.
            if (searchPanel.searchItem.type == 1) {
                val findHisGroup = views[0] as SearchViewGroup
                findHisGroup.search(searchPanel.searchItem.keyword)
            }
            // Shows page 0, the SearchViewGroup, while the search bar covers the tab strip.
            tabLayout.getViewPager().setCurrentItem(0)
            return
        }
        tabLayout.getViewPager().setCurrentItem(1)
    }
}
