/*
 * Builds the reader's top menu bar in code: a spacer of the given bar height across the top, then
 * a row below it with a back arrow at the start and, at the end, an optional more icon and an
 * optional add-to-shelf icon. The constructor creates the views, then refreshAddShelfView sets the
 * shelf icon's glyph and click handler from the current shelf state, and applyStyle colors the bar
 * and icons from the theme. Back and shelf clicks are reported to the listener field as result
 * codes, and nothing is reported while it is null.
 */
package reader10;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.selmero.reader.dao.ShelfDataManager;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.ui.widget.IconView;
import com.raldario.reader.R;
import com.raldario.reader.view.ReaderMenuHelper;

import reader11.ActionClickListener;
import reader12.SelectClickListener;
import reader25.ConfigManager;
import reader26.BookSignManager;
import reader38.StyleManager;
import reader39.ReaderPagePresenter;
import kotlin.Lazy;
import kotlin.jvm.internal.Intrinsics;
import reader9.ResultCallback;

public final class ReaderTopBar extends RelativeLayout {
    public TextView addBookmark;
    public IconView addShelfView;
    public IconView backView;
    public View bgView;
    public final int barHeight;
    public int iconSize;
    public ResultCallback listener;
    public int lrMargin;
    public IconView moreView;

    /**
     * i is the spacer height and i2 the height of the icon row below it.
     */
    public ReaderTopBar(FragmentActivity fragmentActivity, int i, int i2) {
        super(fragmentActivity);
        this.barHeight = i;
        // The back icon's horizontal padding and the end icons' right margin both come from the
        // page's left margin.
        this.lrMargin = getResources().getDimensionPixelSize(R.dimen.page_left_margin);
        this.iconSize = getResources().getDimensionPixelSize(R.dimen.dp_22);
        View view = new View(getContext());
        view.setId(R.id.menu_top_bar_view);
        // Full-width spacer; each icon is laid out below it through its id, so it has to be added
        // first.
        addView(view, new RelativeLayout.LayoutParams(-1, i));
        IconView iconView = new IconView(getContext());
        iconView.setId(R.id.menu_top_back_view);
        iconView.setTextSize(22.0f);
        iconView.setText(iconView.getResources().getString(R.string.icon_arrow_left));
        iconView.setGravity(16);
        iconView.setPadding(this.lrMargin, 0, this.lrMargin, 0);
        iconView.setOnClickListener(new MenuClickHandler(1, this));
        // backView must be set before getBackView is called on the next lines, since the getter
        // throws while the field is null.
        setBackView(iconView);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, i2);
        layoutParams.addRule(3, R.id.menu_top_bar_view);
        addView(getBackView(), layoutParams);
        // Creates the menu helper singleton on first use, checking again inside the class lock.
        if (ReaderMenuHelper.instance == null) {
            synchronized (ReaderMenuHelper.class) {
                if (ReaderMenuHelper.instance == null) {
                    ReaderMenuHelper.instance = new ReaderMenuHelper();
                }
            }
        }
        ReaderMenuHelper readerMenuHelper = ReaderMenuHelper.instance;
        // id of the view the shelf icon is placed left of, -1 for the parent's end
        int i3 = -1;
        // The more icon appears only when a presenter exists and is not a ReaderPagePresenter;
        // creating it sets i3, so the shelf icon sits left of it.
        if (readerMenuHelper != null && readerMenuHelper.readerPresenter != null && !(readerMenuHelper.readerPresenter instanceof ReaderPagePresenter)) {
            IconView iconView2 = new IconView(getContext());
            i3 = R.id.menu_top_more_view;
            iconView2.setId(R.id.menu_top_more_view);
            iconView2.setText(iconView2.getResources().getString(R.string.icon_more2));
            iconView2.setTextSize(20.0f);
            iconView2.setGravity(16);
            iconView2.setOnClickListener(new ActionClickListener(2, this));
            this.moreView = iconView2;
            // The icon has a fixed width of iconSize, is pinned to the parent's end (rule 21) and
            // sits below the spacer (rule 3).
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(this.iconSize, i2);
            layoutParams2.addRule(21);
            layoutParams2.addRule(3, R.id.menu_top_bar_view);
            layoutParams2.rightMargin = this.lrMargin;
            addView(this.moreView, layoutParams2);
        }
        Lazy readerSettings = ConfigManager.settings;
        if (PluginRely.isConfigShelf()) {
            IconView iconView3 = new IconView(getContext());
            iconView3.setId(R.id.menu_top_shelf_view);
            iconView3.setTextSize(20.0f);
            iconView3.setGravity(16);
            this.addShelfView = iconView3;
            RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(this.iconSize, i2);
            // Example: with the more icon present, i3 is its id, so the shelf icon gets rule 0
            // (left of it) and both icons use the same right margin.
            if (i3 == -1) {
                layoutParams3.addRule(21);
            } else {
                layoutParams3.addRule(0, i3);
            }
            layoutParams3.addRule(3, R.id.menu_top_bar_view);
            layoutParams3.rightMargin = this.lrMargin;
            addView(this.addShelfView, layoutParams3);
        }
        // Shelf state and colors are applied only after all icons exist, so applyStyle can tint
        // each one that is present.
        refreshAddShelfView();
        String str = StyleManager.color;
        applyStyle(str);
    }

    /**
     * Does nothing when the shelf icon was never created. Otherwise it asks the shelf data whether
     * the current read record's book (id and version) is on the shelf: if so it shows the added
     * glyph and removes the click handler, so a tap does nothing; if not it shows the shelf glyph
     * and installs a handler.
     */
    public final void refreshAddShelfView() {
        IconView iconView = this.addShelfView;
        if (iconView != null) {
            // Same first-use singleton creation as for the menu helper, so the read record below
            // can be fetched.
            if (BookSignManager.instance == null) {
                synchronized (BookSignManager.class) {
                    if (BookSignManager.instance == null) {
                        BookSignManager.instance = new BookSignManager();
                    }
                }
            }
            BookSignManager bookSignManager = BookSignManager.instance;
            Intrinsics.checkNotNull(bookSignManager);
            if (ShelfDataManager.getInstance().isShelf(bookSignManager.getReadRecord().getBookId(), bookSignManager.getReadRecord().getBookVersion())) {
                iconView.setText(getResources().getText(R.string.icon_already_add_book_shelf));
                iconView.setOnClickListener(null);
                return;
            }
            iconView.setText(getResources().getText(R.string.icon_main_tab_shelf));
            iconView.setOnClickListener(new SelectClickListener() {
                @Override
                public final void onViewClicked(View view) {
                    ReaderTopBar readerTopBar = ReaderTopBar.this;
                    ResultCallback listener = readerTopBar.getListener();
                    if (listener != null) {
                        // Reports code 908 with false and no data, then reads the shelf state
                        // again and re-colors, so the icon follows whatever state the callback
                        // left.
                        listener.onResult(false, 908, null);
                    }
                    readerTopBar.refreshAddShelfView();
                    String str = StyleManager.color;
                    readerTopBar.applyStyle(str);
                }
            });
        }
    }

    /**
     * Colors come from StyleManager's current theme: the background color for the bar, and the
     * text color for the back icon and for the more and shelf icons when they exist.
     */
    public final void applyStyle(String str) {
        Intrinsics.checkNotNullParameter(str, "style");
        int c = StyleManager.getThemeColor().getBackgroundColor();
        int e = StyleManager.getThemeColor().getTextColor();
        setBackgroundColor(c);
        getBackView().setTextColor(e);
        IconView iconView = this.moreView;
        if (iconView != null) {
            iconView.setTextColor(e);
        }
        IconView iconView2 = this.addShelfView;
        if (iconView2 != null) {
            iconView2.setTextColor(e);
        }
    }

    /**
     * Throws an uninitialized-property exception unless setAddBookmark has been called, which the
     * constructor does not do.
     */
    public final TextView getAddBookmark() {
        TextView textView = this.addBookmark;
        if (textView != null) {
            return textView;
        }
        Intrinsics.throwUninitializedPropertyAccessException("addBookmark");
        throw null;
    }

    public final IconView getAddShelfView() {
        return this.addShelfView;
    }

    public final IconView getBackView() {
        IconView iconView = this.backView;
        if (iconView != null) {
            return iconView;
        }
        Intrinsics.throwUninitializedPropertyAccessException("backView");
        throw null;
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

    public final void setListener(ResultCallback resultCallback) {
        this.listener = resultCallback;
    }

    public final void setLrMargin(int i) {
        this.lrMargin = i;
    }

    public final void setMoreView(IconView iconView) {
        this.moreView = iconView;
    }
}
