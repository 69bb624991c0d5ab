/*
 * Builds one TextView per adapter page in populate and draws the indicator for the selected index.
 * A tap only moves the pager, and the pager's page-selected callback recolours the titles, so
 * selection always comes from the pager. The indicator is painted in dispatchDraw before the
 * children, so it sits behind the titles. Tab widths are fixed when populate runs, so set mode and
 * gravity before the strip is filled.
 */
package com.selmero.reader.ui.tb_pager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selmero.reader.ui.drawable.SizeDrawable;
import com.selmero.reader.util.Util;

/**
 * The tab strip of a {@link TbViewPager}: one title per page, a tap selects the page, and the
 * selected tab is marked by its colour and the indicator drawn behind its title (an underline by
 * default; as tall as the strip and as wide as the tab it is a pill behind the title).
 */
public class TabLayout extends LinearLayout implements ViewPager.OnPageChangeListener {
    /**
     * Default indicator: a rounded 16dp by 3dp bar, which the constructor colours with the
     * selected colour.
     */
    private Drawable indicator = new SizeDrawable(Util.dipToPixel2(16), Util.dipToPixel2(3));
    private int normalColor = Color.GRAY;
    private int selectedColor = Color.BLACK;
    /**
     * -1 means the drawable's intrinsic height is used.
     */
    private int indicatorHeight = -1;
    private int indicatorGravity;
    private boolean indicatorFullWidth;
    private float textSizePx = -1;
    private int tabGravity;
    private int tabMode;
    private ViewPager viewPager;
    private int selected;

    public TabLayout(Context context) {
        super(context);
        setWillNotDraw(false);
        ((SizeDrawable) indicator).setColor(selectedColor);
    }

    public Drawable getTabSelectedIndicator() {
        return indicator;
    }

    /** The indicator drawn for the selected tab; null draws none. */
    public void setSelectedTabIndicator(Drawable drawable) {
        // A drawable set here keeps its own colour; setTabTextColors recolours only the titles.
        indicator = drawable;
        invalidate();
    }

    /** The indicator's height in pixels, instead of the drawable's own height. */
    public void setSelectedTabIndicatorHeight(int height) {
        indicatorHeight = height;
        invalidate();
    }

    /** Where the indicator sits: 0 bottom, 1 centre, 2 top, 3 the strip's full height. */
    public void setSelectedTabIndicatorGravity(int gravity) {
        indicatorGravity = gravity;
        invalidate();
    }

    /** True makes the indicator as wide as the selected tab. */
    public void setTabIndicatorFullWidth(boolean fullWidth) {
        indicatorFullWidth = fullWidth;
        invalidate();
    }

    /** The titles' text size in pixels. */
    public void setTabTextSize(int px) {
        textSizePx = px;
        // Updates the tabs already built and keeps the size for tabs that populate builds later.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
        }
    }

    public void setTabTextColors(int normalColor, int selectedColor) {
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        // Reapplies the colours to the current tabs through select.
        select(selected);
    }

    /** 0 fill, 1 centre, 2 start. */
    public void setTabGravity(int gravity) {
        tabGravity = gravity;
        // Gravity 0 and 1 both centre the row; 0 differs only in the equal weights that populate
        // gives the tabs.
        setGravity(gravity == 2 ? Gravity.START : Gravity.CENTER);
        requestLayout();
    }

    /** 0 scrollable (tabs as wide as their text), 1 fixed (tabs share the width). */
    public void setTabMode(int mode) {
        tabMode = mode;
        requestLayout();
    }

    void setupWithViewPager(ViewPager pager) {
        // Detaches from the previous pager so its page changes stop moving this strip.
        if (viewPager != null) viewPager.removeOnPageChangeListener(this);
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        populate();
    }

    void populate() {
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            if (textSizePx > 0) tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
            else tab.setTextSize(16);
            tab.setGravity(Gravity.CENTER);
            int pad = Util.dipToPixel2(12);
            tab.setPadding(pad, 0, pad, 0);
            final int index = i;
            tab.setOnClickListener(v -> viewPager.setCurrentItem(index));
            // Zero width with equal weight splits the strip evenly; otherwise each tab wraps its
            // padded title.
            boolean fill = tabMode == 1 || tabGravity == 0;
            addView(tab, new LayoutParams(fill ? 0 : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, fill ? 1 : 0));
        }
        // Colours the titles to match the pager's current page, since no page-selected callback
        // arrives for that page.
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        selected = position;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == position ? selectedColor : normalColor);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        View tab = getChildAt(selected);
        if (tab != null && indicator != null) {
            // The width falls back to the tab's width when the drawable has none. The height uses
            // the explicit value, then the drawable's own, then 2dp.
            int w = indicatorFullWidth || indicator.getIntrinsicWidth() < 0 ? tab.getWidth() : indicator.getIntrinsicWidth();
            int h = indicatorHeight >= 0 ? indicatorHeight : indicator.getIntrinsicHeight() >= 0 ? indicator.getIntrinsicHeight() : Util.dipToPixel2(2);
            // Example with a 132 px strip and h of 9: gravity 0 gives top 123, 1 gives 61 and 2
            // gives 0, while 3 spans 0 to 132 whatever h is. The bar is centred on the tab, so tab
            // left 100, tab width 200 and w 48 give left 176.
            int top = indicatorGravity == 1 ? (getHeight() - h) / 2 : indicatorGravity == 2 || indicatorGravity == 3 ? 0 : getHeight() - h;
            int bottom = indicatorGravity == 3 ? getHeight() : top + h;
            int left = tab.getLeft() + (tab.getWidth() - w) / 2;
            indicator.setBounds(left, top, left + w, bottom);
            indicator.draw(canvas);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        select(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
