/*
 * Shows a paged outline of the current book in a side menu: a header with the book name above a
 * list that mixes outline entries and section summaries. loadContent reads the chapter and book
 * name from the ReaderMenuHelper singleton and asks for page 1, and loadPage posts the shared
 * requestParams as JSON through the fetcher, whose OutlineFetchListener receives the response. The
 * adapter reads outlineItems directly and picks each row's type from the item's class: an
 * AiSection gets a bordered title-and-summary row, and anything else is bound as an AiOutlineInfo
 * row whose connector lines depend on its level. Child views sit behind Kotlin Lazy wrappers, so
 * each is looked up on first access and cached after that.
 */
package com.raldario.reader.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.path.UrlManager;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.model.bean.Chapter;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.model.bean.PageParams;
import com.selmero.reader.ui.drawable.DashDrawable;
import com.selmero.reader.ui.widget.EmptyViewGroup;
import com.selmero.reader.ui.widget.IconView;
import com.selmero.reader.ui.widget.SuperRecycleView;
import com.selmero.reader.util.Util;
import com.selmero.reader.util.ViewUtil;
import com.raldario.reader.R;
import com.raldario.reader.fetcher.ResponseParser;
import com.raldario.reader.fuction.menu.MenuFragment;
import com.raldario.reader.model.bean.AiOutlineInfo;
import com.raldario.reader.model.bean.AiOutlineInfo.AiSection;
import com.raldario.reader.model.bean.ReaderInfo;

import java.util.ArrayList;
import java.util.List;

import reader10.MenuClickHandler;
import kotlin.Lazy;
import kotlin.LazyKt;
import reader38.StyleManager;
import reader42.BookDetailViewFinder;
import reader42.LazyPageView;
import reader42.LoadMoreRelay;
import reader42.OutlineClickListener;
import sideview.OutlineFetchListener;
import reader42.ReloadListener;

public final class BookDetailView extends LazyPageView {
    /**
     * Refreshed on every loadContent call; it is null when the helper or its reader info is
     * missing.
     */
    public Chapter chapter;
    /**
     * Set from the menu callback in the constructor and replaceable through setDialog.
     */
    public DialogInterface dialog;
    /**
     * Each Lazy is resolved through BookDetailViewFinder with its own index, and the private
     * getters cast the result. Index 0 must yield an EmptyViewGroup, 1 an IconView, 2 a
     * SuperRecycleView, 3 a RelativeLayout and 4 a TextView, or the getter throws
     * ClassCastException.
     */
    public final Lazy recycleView = LazyKt.lazy(new BookDetailViewFinder(this, 2));
    public final Lazy emptyView = LazyKt.lazy(new BookDetailViewFinder(this, 0));
    public final Lazy rootBook = LazyKt.lazy(new BookDetailViewFinder(this, 3));
    public final Lazy titleText = LazyKt.lazy(new BookDetailViewFinder(this, 4));
    public final Lazy detailsIcon = LazyKt.lazy(new BookDetailViewFinder(this, 1));
    /**
     * Raw list read live by OutlineAdapter; it can hold AiSection and AiOutlineInfo items side by
     * side, and getItemViewType tells them apart by position.
     */
    public final ArrayList outlineItems;
    public int currentPage = 1;
    /**
     * Reused for every request: the book id and page size are fixed here, and only the current
     * page changes on each loadPage call.
     */
    public final PageParams<String> requestParams;
    /**
     * Built once; every page request goes through this instance, so one listener handles all
     * responses.
     */
    public final Fetcher<NetInfo<List<Object>>> fetcher;

    public BookDetailView(Context context, MenuFragment.MenuCallback menuCallback) {
        super(context);
        dialog = menuCallback;
        this.outlineItems = new ArrayList();
        PageParams<String> pageParams = new PageParams<>();
        ReaderMenuHelper helper = ReaderMenuHelper.getInstance();
        String bookId;
        ReaderInfo readerInfo;
        // Without a helper or reader info, the model stays null, but requests are still sent.
        if (helper != null && (readerInfo = helper.getReaderInfo()) != null) {
            bookId = readerInfo.getBookId();
        } else {
            bookId = null;
        }
        pageParams.setModel(bookId);
        pageParams.setSize(20L);
        requestParams = pageParams;
        this.fetcher = new Fetcher.Build()
                .setDefHeadContent()
                .setOnFetchListener(new OutlineFetchListener(this))
                .build(new ResponseParser(3));

        // Inflation with attachToRoot true comes before any getM call below, so every lazy view is
        // first resolved after the layout is attached to this view.
        LayoutInflater.from(context).inflate(R.layout.side_view_ai_outline_layout, this, true);
        getMRecycleView().setLayoutManager(new LinearLayoutManager(context));
        getMRecycleView().setLoadMoreListener(new LoadMoreRelay(this, 0));
        getMRecycleView().setAdapter(new OutlineAdapter());
        getMEmptyView().setOnReloadListener(new ReloadListener(this));
        getMRootBook().setOnClickListener(new MenuClickHandler(3, this));
        // Both header texts use the theme's first-level menu color; the icon view is cast to
        // TextView to set it.
        getMTvBookName().setTextColor(StyleManager.getThemeColor().getMenuOneText());
        ((TextView) getMIvBookDetails()).setTextColor(StyleManager.getThemeColor().getMenuOneText());
    }

    // Static accessors for the private view getters.
    public static final EmptyViewGroup emptyViewOf(BookDetailView view) {
        return view.getMEmptyView();
    }

    public static final SuperRecycleView recycleViewOf(BookDetailView view) {
        return view.getMRecycleView();
    }

    public static final RelativeLayout rootBookOf(BookDetailView view) {
        return view.getMRootBook();
    }

    /**
     * Each getter resolves its Lazy on the first call and returns the cached view after that.
     */
    private final EmptyViewGroup getMEmptyView() {
        return (EmptyViewGroup) this.emptyView.getValue();
    }

    private final IconView getMIvBookDetails() {
        return (IconView) this.detailsIcon.getValue();
    }

    private final SuperRecycleView getMRecycleView() {
        return (SuperRecycleView) this.recycleView.getValue();
    }

    private final RelativeLayout getMRootBook() {
        return (RelativeLayout) this.rootBook.getValue();
    }

    private final TextView getMTvBookName() {
        return (TextView) this.titleText.getValue();
    }

    @Override
    public final void loadContent() {
        // Chapter and book name are read again on each call, but the book id inside requestParams
        // stays as it was set in the constructor.
        ReaderMenuHelper helper = ReaderMenuHelper.getInstance();
        String bookName = null;
        ReaderInfo readerInfo;
        if (helper != null && (readerInfo = helper.getReaderInfo()) != null) {
            chapter = readerInfo.getChapter();
        } else {
            chapter = null;
        }
        TextView bookNameView = getMTvBookName();
        ReaderMenuHelper currentHelper = ReaderMenuHelper.getInstance();
        if (currentHelper != null) {
            ReaderInfo currentInfo = currentHelper.getReaderInfo();
            if (currentInfo != null) {
                bookName = currentInfo.getBookName();
            }
        }
        // A null name shows as empty text.
        bookNameView.setText(bookName);
        // Every loadContent call restarts paging from page 1.
        loadPage(1);
    }

    /**
     * Posts a request for one page. Only page 1 also updates the empty view, with code -3 and a
     * text message. For example, loadPage(2) sets current to 2 and serializes the whole
     * requestParams, so the body carries page 2 with the same book id and a size of 20.
     */
    public final void loadPage(int currentPage) {
        if (currentPage == 1) {
            getMEmptyView().handleEmptyView(-3, "加载中...");
        }

        requestParams.setCurrent(currentPage);
        // Serialization has to follow setCurrent so the body holds the new page number.
        fetcher.build.setJsonParams(JSONObject.toJSONString(requestParams));
        fetcher.fetch_Post(UrlManager.getBasePath() + "/api/meta-ai/book/outline/query");
    }

    public final DialogInterface getDialog() {
        return dialog;
    }

    public final void setDialog(DialogInterface dialogInterface) {
        dialog = dialogInterface;
    }

    /**
     * Works on outlineItems directly, without a copy, so changes to that list show up only through
     * the adapter's notify calls.
     */
    public final class OutlineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public final int getItemCount() {
            return BookDetailView.this.outlineItems.size();
        }

        @Override
        public final int getItemViewType(int position) {
            // Returns type 1 for an AiSection and the default type 0 for everything else;
            // onCreateViewHolder relies on this pairing.
            return BookDetailView.this.outlineItems.get(position) instanceof AiSection ? 1 : super.getItemViewType(position);
        }

        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            ArrayList items = BookDetailView.this.outlineItems;
            // Non-section rows are cast to AiOutlineInfo, so any other item class at such a
            // position throws ClassCastException.
            if (viewHolder instanceof OutlineItemHolder) {
                OutlineItemHolder holder = (OutlineItemHolder) viewHolder;
                Lazy lineHor1 = holder.lineHor1;
                Lazy lineVer0 = holder.lineVer0;
                Lazy lineVer = holder.lineVer;
                // With a null entry, the name is set to null and no level branch below runs. The
                // same holds for a level outside 0 to 2, so a recycled holder keeps the lines from
                // its last binding.
                holder.outlineInfo = (AiOutlineInfo) items.get(i);
                TextView nameView = (TextView) holder.chapterName.getValue();
                AiOutlineInfo info = holder.outlineInfo;
                nameView.setText(info != null ? info.getName() : null);
                ((IconView) holder.openIcon.getValue()).setText(BookDetailView.this.getResources().getString(R.string.icon_arrow_down));
                // Show the connector lines that match the outline level.
                if (holder.outlineInfo != null && holder.outlineInfo.getLevel() == 0) {
                    // Level 0 shows only the outer vertical line and clears the lower horizontal
                    // line's background.
                    Util.showViews(new View[]{(FrameLayout) lineVer.getValue()});
                    Util.hideViews(new View[]{(FrameLayout) lineVer0.getValue(), (FrameLayout) lineHor1.getValue()});
                    holder.getLineHor2Line().setBackground(null);
                }

                if (holder.outlineInfo != null && holder.outlineInfo.getLevel() == 1) {
                    // Level 1 switches to the inner vertical line and gives the lower horizontal
                    // line a dashed background.
                    Util.showViews(new View[]{(FrameLayout) lineVer0.getValue()});
                    Util.hideViews(new View[]{(FrameLayout) lineVer.getValue(), (FrameLayout) lineHor1.getValue()});
                    holder.getLineHor2Line().setBackground(new DashDrawable(StyleManager.getThemeColor().getMenuTwoText(), 10, 10));
                }

                if (holder.outlineInfo != null && holder.outlineInfo.getLevel() == 2) {
                    // Level 2 is level 1 plus the first horizontal connector.
                    Util.showViews(new View[]{(FrameLayout) lineVer0.getValue(), (FrameLayout) lineHor1.getValue()});
                    Util.hideViews(new View[]{(FrameLayout) lineVer.getValue()});
                    holder.getLineHor2Line().setBackground(new DashDrawable(StyleManager.getThemeColor().getMenuTwoText(), 10, 10));
                }
            }

            // The holder class follows the view type, so each position is bound by only one of the
            // two branches.
            if (viewHolder instanceof SectionHolder) {
                SectionHolder holder = (SectionHolder) viewHolder;
                AiSection section = (AiSection) items.get(i);
                ((TextView) holder.titleText.getValue()).setText(section.getTitle());
                // The summary goes through PluginRely.setMarkDown instead of plain setText.
                PluginRely.setMarkDown((TextView) holder.contentText.getValue(), section.getSummary());
            }

        }

        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Type 1 comes only from AiSection items; every other type inflates the outline-row
            // layout.
            if (i == 1) {
                View layout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_ai_outline_content_layout, viewGroup, false);
                return new SectionHolder(layout);
            }
            View layout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_ai_outline_layout, viewGroup, false);
            return new OutlineItemHolder(layout);
        }
    }

    /**
     * Only the views that binding toggles are kept as fields; the rest are styled once in the
     * constructor and then dropped.
     */
    public final class OutlineItemHolder extends RecyclerView.ViewHolder {
        /**
         * Replaced on every bind with the item at that position.
         */
        public AiOutlineInfo outlineInfo;
        public final Lazy chapterName;
        public final Lazy openIcon;
        public final Lazy lineVer0;
        public final Lazy lineVer;
        public final Lazy lineHor1;
        public final Lazy lineHor2Line;

        public OutlineItemHolder(View view) {
            super(view);
            chapterName = LazyKt.lazy(new ChapterNameFinder(view));
            openIcon = LazyKt.lazy(new ChapterOpenIconFinder(view));
            Lazy numberText = LazyKt.lazy(new ChapterNumberFinder(view));
            Lazy lineHorView = LazyKt.lazy(new LineHorFinder(view));
            lineVer0 = LazyKt.lazy(new LineVer0Finder(view));
            Lazy lineVer0Line = LazyKt.lazy(new LineVer0LineFinder(view));
            lineVer = LazyKt.lazy(new LineVerFinder(view));
            Lazy lineVerLine = LazyKt.lazy(new LineVerLineFinder(view));
            lineHor1 = LazyKt.lazy(new LineHor1Finder(view));
            Lazy lineHor1Line = LazyKt.lazy(new LineHor1LineFinder(view));
            Lazy lineHor2 = LazyKt.lazy(new LineHor2Finder(view));
            lineHor2Line = LazyKt.lazy(new LineHor2LineFinder(view));
            ((View) lineVerLine.getValue()).setBackground(new DashDrawable(StyleManager.getThemeColor().getMenuTwoText(), 10, 10));
            ((View) lineVer0Line.getValue()).setBackground(new DashDrawable(StyleManager.getThemeColor().getMenuTwoText(), 10, 10));
            ((View) lineHor1Line.getValue()).setBackground(new DashDrawable(StyleManager.getThemeColor().getMenuTwoText(), 10, 10));
            ((FrameLayout) lineHor2.getValue()).setVisibility(View.VISIBLE);
            // Cleared here as the level-0 default; onBindViewHolder sets or clears it again for
            // each level.
            getLineHor2Line().setBackground(null);
            // The number text is hidden on every row, and the horizontal line is set to INVISIBLE,
            // which, unlike GONE, keeps its layout space.
            Util.hideViews(new View[]{(TextView) numberText.getValue()});
            ((View) lineHorView.getValue()).setVisibility(View.INVISIBLE);
            ((TextView) chapterName.getValue()).setTextColor(StyleManager.getThemeColor().getMenuOneText());
            ((IconView) openIcon.getValue()).setTextColor(StyleManager.getThemeColor().getMenuOneText());
        }

        public final View getLineHor2Line() {
            return (View) this.lineHor2Line.getValue();
        }
    }

    /**
     * Row for an AiSection, with a title, a summary and a bordered, rounded background taken from
     * the theme.
     */
    public final class SectionHolder extends RecyclerView.ViewHolder {
        public final Lazy titleText;
        public final Lazy contentText;

        public SectionHolder(View view) {
            super(view);
            Lazy root = LazyKt.lazy(new SectionRootFinder(view));
            titleText = LazyKt.lazy(new SectionTitleFinder(view));
            contentText = LazyKt.lazy(new SectionContentFinder(view));
            Lazy lineVer0 = LazyKt.lazy(new SectionLineVer0Finder(view));
            // The click listener gets both the outer view and this holder.
            view.setOnClickListener(new OutlineClickListener(BookDetailView.this, this, 0));
            ((View) lineVer0.getValue()).setBackground(new DashDrawable(StyleManager.getThemeColor().getMenuTwoText(), 10, 10));
            ((TextView) this.titleText.getValue()).setTextColor(StyleManager.getThemeColor().getMenuOneText());
            ((TextView) this.contentText.getValue()).setTextColor(StyleManager.getThemeColor().getMenuTwoText());
            // The corner radius comes from dimen dp_3 in pixels; the menu line color is the border
            // and the window background the fill.
            int radius = BookDetailView.this.getResources().getDimensionPixelSize(R.dimen.dp_3);
            ((LinearLayout) root.getValue()).setBackground(ViewUtil.frameDrawable2(1.0F, radius, StyleManager.getThemeColor().getMenuLine(), StyleManager.getThemeColor().getWindowBg()));
        }
    }
}
