/*
 * Builds the reader's top menu bar as a RelativeLayout. A full-width background strip of barHeight
 * sits at the top, and the icon row is laid out below it. That row holds a back button on the
 * left, an optional "more" button at the end, and an optional shelf button beside it. Each click
 * is sent to the ResultCallback as a numeric code: 900 or 910 for back, 909 for more, 908 for the
 * shelf. The shelf glyph is refreshed from the current read record, and colours come from the
 * StyleManager theme.
 */
package reader9;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.ui.widget.IconView;
import com.raldario.reader.R;

import java.util.LinkedHashMap;
import java.util.Map;

import com.raldario.reader.view.ReaderMenuHelper;
import com.selmero.reader.dao.ShelfDataManager;

import reader12.SelectClickListener;

import reader26.BookSignManager;

import reader36.ReaderViewHolder;

import reader38.StyleManager;

import reader39.ReaderPresenter2;

import kotlin.jvm.internal.Intrinsics;

/**
 * 顶部功能条
 */

public final class TopBarView extends RelativeLayout {
    /**
     * The sizes and margins must be stored before initViews runs, because every LayoutParams built
     * there reads barHeight, itemHeight, lrMargin and iconSize.
     */
    public TopBarView(final Context context, final int barHeight, final int itemHeight) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        this.viewMap = new LinkedHashMap();
        this.barHeight = barHeight;
        this.itemHeight = itemHeight;
        this.lrMargin = getResources().getDimensionPixelSize(R.dimen.page_left_margin);
        this.iconSize = getResources().getDimensionPixelSize(R.dimen.dp_44);
        initViews();
    }

    public Map<Integer, View> viewMap;

    private final int barHeight;

    private final int itemHeight;

    /**
     * Used as the back button's side padding and as the right margin of the more and shelf
     * buttons. Changing it after construction does not move views that were already added.
     */
    private int lrMargin;

    private int iconSize;

    /**
     * Stays null unless the presenter could scroll left when the views were built, so readers of
     * it must handle null.
     */
    private IconView moreView;

    /**
     * Null when the shelf is not configured, in which case updateShelfButton does nothing.
     */
    private IconView addShelfView;

    public IconView backView;

    public TextView addBookmark;

    /**
     * Every click handler null-checks this, so clicks made before setListener is called are
     * silently dropped.
     */
    private ResultCallback listener;

    private View bgView;

    /**
     * Sends 910 only when both isIReaderSmart() and the holder's isShowing() are true. In every
     * other case, such as a smart device whose holder is hidden, it sends 900.
     */
    private static final void onBackClicked(TopBarView this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        ResultCallback listener = this$0.listener;
        if (listener != null) {
            listener.onResult(true, (!PluginRely.isIReaderSmart() || !ReaderViewHolder.getInstance().isShowing()) ? 900 : 910, null);
        }
    }

    /**
     * Only bit 0 of lr matters: when it is set, the given style is replaced by StyleManager.color.
     * For example, lr = 1 with a null style styles the bar with StyleManager.color.
     */
    public static void applyDefaultStyle(TopBarView topBar, String style, int lr, Object obj) {
        if ((lr & 1) != 0) {
            style = StyleManager.color;
        }
        topBar.applyStyle(style);
    }

    public final void initViews() {
        View backgroundView = new View(getContext());
        backgroundView.setId(R.id.menu_top_bar_view);
        // The width -1 is MATCH_PARENT. Every button is anchored below this strip with rule 3
        // (BELOW) on its id, so the icon row starts at barHeight.
        addView(backgroundView, new RelativeLayout.LayoutParams(-1, this.barHeight));
        IconView backView = new IconView(getContext());
        backView.setId(R.id.menu_top_back_view);
        backView.setTextSize(22.0f);
        String string = backView.getResources().getString(R.string.icon_arrow_left);
        backView.setText(string);
        // The glyph is centred within itemHeight.
        backView.setGravity(Gravity.CENTER_VERTICAL);
        backView.setPadding(this.lrMargin, 0, this.lrMargin, 0);
        backView.setOnClickListener((clicked) -> {
            onBackClicked(this, clicked);
        });
        setBackView(backView);
        // The width -2 is WRAP_CONTENT, so the back button's width is the glyph plus lrMargin on
        // each side.
        RelativeLayout.LayoutParams backViewParams = new RelativeLayout.LayoutParams(-2, this.itemHeight);
        backViewParams.addRule(3, R.id.menu_top_bar_view);
        addView(getBackView(), backViewParams);
        ReaderMenuHelper host = ReaderMenuHelper.getInstance();
        boolean hasMore = false;
        ReaderPresenter2 presenter;
        // Each link in the chain is null-checked. The more button exists only if the presenter
        // reports canScrollLeft at build time, and this is not checked again later.
        if (host != null && (presenter = host.readerPresenter) != null && presenter.canScrollLeft()) {
            hasMore = true;
        }
        // -1 means no more button was added. The shelf button uses it to decide whether it sits at
        // the parent's end or to the left of the more button.
        int moreViewId = -1;
        if (hasMore) {
            final int intValue2 = R.id.menu_top_more_view;
            IconView moreView = new IconView(getContext());
            moreView.setId(R.id.menu_top_more_view);
            String string2 = moreView.getResources().getString(R.string.icon_more2);
            moreView.setText(string2);
            moreView.setTextSize(14.0f);
            moreView.setGravity(Gravity.CENTER_VERTICAL);
            moreView.setOnClickListener(new SelectClickListener() {

                @Override
                public void onViewClicked(View v) {

                    Intrinsics.checkNotNullParameter(v, "v");
                    ResultCallback listener = TopBarView.this.getListener();
                    if (listener != null) {

                        listener.onResult(true, 909, null);
                    }
                }
            });
            setMoreView(moreView);
            RelativeLayout.LayoutParams moreViewParams = new RelativeLayout.LayoutParams(this.iconSize, this.itemHeight);
            // Rule 21 is ALIGN_PARENT_END, which pins the more button to the end edge, inset by
            // lrMargin.
            moreViewParams.addRule(21);
            moreViewParams.addRule(3, R.id.menu_top_bar_view);
            moreViewParams.rightMargin = this.lrMargin;
            addView(getMoreView(), moreViewParams);
            moreViewId = intValue2;
        }
        if (PluginRely.isConfigShelf()) {
            IconView addShelfView = new IconView(getContext());
            addShelfView.setId(R.id.menu_top_shelf_view);
            addShelfView.setTextSize(14.0f);
            addShelfView.setGravity(Gravity.CENTER_VERTICAL);
            this.addShelfView = addShelfView;
            RelativeLayout.LayoutParams addShelfParams = new RelativeLayout.LayoutParams(this.iconSize, this.itemHeight);
            // With no more button, the shelf button takes the end edge itself. Otherwise rule 0
            // (LEFT_OF) places it just before the more button.
            if (moreViewId == -1) {
                addShelfParams.addRule(21);
            } else {
                addShelfParams.addRule(0, moreViewId);
            }
            addShelfParams.addRule(3, R.id.menu_top_bar_view);
            addShelfParams.rightMargin = this.lrMargin;
            addView(this.addShelfView, addShelfParams);
        }
        // This runs after all children are added, so the shelf glyph and the theme colours are
        // applied to views that now exist.
        updateShelfButton();
        applyStyle(StyleManager.color);
    }

    /**
     * The book id and version from BookSignManager's read record decide the glyph. If the book is
     * already on the shelf, the "already added" icon is shown and the click listener is removed,
     * so further taps do nothing. If not, the add icon is shown with a listener that reports code
     * 908. A null BookSignManager instance makes checkNotNull throw.
     */
    public final void updateShelfButton() {
        IconView addShelfView = this.addShelfView;
        if (addShelfView != null) {
            BookSignManager store = BookSignManager.getInstance();
            Intrinsics.checkNotNull(store);
            if (ShelfDataManager.getInstance().isShelf(store.getReadRecord().getBookId(), store.getReadRecord().getBookVersion())) {
                addShelfView.setText(getResources().getText(R.string.icon_already_add_book_shelf));
                addShelfView.setOnClickListener(null);
                return;
            }
            addShelfView.setText(getResources().getText(R.string.icon_main_tab_shelf));
            addShelfView.setOnClickListener(new SelectClickListener() {

                @Override
                public void onViewClicked(View view) {

                    Intrinsics.checkNotNullParameter(view, "v");
                    ResultCallback listener = TopBarView.this.getListener();
                    if (listener != null) {

                        listener.onResult(false, 908, null);
                    }
                    // The shelf state is re-read right after reporting. If the callback has
                    // already added the book, the button switches to the "already added" glyph,
                    // and the restyle below recolours it.
                    updateShelfButton();
                    applyDefaultStyle(TopBarView.this, null, 1, null);
                }
            });
        }
    }


    /**
     * The colours always come from StyleManager.getThemeColor(): the menu background goes on the
     * bar and the menu text colour on each existing button. The more and shelf buttons are skipped
     * when null.
     */
    public final void applyStyle(String style) {
        Intrinsics.checkNotNullParameter(style, "style");
        int bg2 = StyleManager.getThemeColor().getMenuBg();
        int fg = StyleManager.getThemeColor().getMenuOneText();
        setBackgroundColor(bg2);
        getBackView().setTextColor(fg);
        IconView moreView = this.moreView;
        if (moreView != null) {
            moreView.setTextColor(fg);
        }
        IconView addShelfView = this.addShelfView;
        if (addShelfView != null) {
            addShelfView.setTextColor(fg);
        }
    }

    /**
     * Nothing in this class assigns addBookmark, so this throws unless setAddBookmark was called
     * first.
     */
    public final TextView getAddBookmark() {
        TextView textView = this.addBookmark;
        if (textView != null) {
            return textView;
        }
        Intrinsics.throwUninitializedPropertyAccessException("addBookmark");
        return null;
    }

    public final IconView getAddShelfView() {
        return this.addShelfView;
    }

    /**
     * initViews always sets backView through setBackView, so this throws only if it is read before
     * the constructor has finished.
     */
    public final IconView getBackView() {
        IconView iconView = this.backView;
        if (iconView != null) {
            return iconView;
        }
        Intrinsics.throwUninitializedPropertyAccessException("backView");
        return null;
    }

    public final int getBarHeight() {
        return this.barHeight;
    }

    public final View getBgView() {
        return this.bgView;
    }

    public final int getIconSize() {
        return this.iconSize;
    }

    public final ResultCallback getListener() {
        return this.listener;
    }

    public final int getLrMargin() {
        return this.lrMargin;
    }

    public final IconView getMoreView() {
        return this.moreView;
    }

    public final void setAddBookmark(TextView textView) {
        Intrinsics.checkNotNullParameter(textView, "<set-?>");
        this.addBookmark = textView;
    }

    public final void setAddShelfView(IconView iconView) {
        this.addShelfView = iconView;
    }

    public final void setBackView(IconView iconView) {
        Intrinsics.checkNotNullParameter(iconView, "<set-?>");
        this.backView = iconView;
    }

    public final void setBgView(View view) {
        this.bgView = view;
    }

    public final void setIconSize(int i) {
        this.iconSize = i;
    }

    public final void setListener(ResultCallback fontChangeListener) {
        this.listener = fontChangeListener;
    }

    public final void setLrMargin(int i) {
        this.lrMargin = i;
    }

    public final void setMoreView(IconView iconView) {
        this.moreView = iconView;
    }
}
