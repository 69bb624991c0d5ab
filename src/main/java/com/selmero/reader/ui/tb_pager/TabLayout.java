package com.selmero.reader.ui.tb_pager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
 * selected tab is marked by its colour and the indicator drawn under it.
 */
public class TabLayout extends LinearLayout implements ViewPager.OnPageChangeListener {
    private Drawable indicator = new SizeDrawable(Util.dipToPixel2(16), Util.dipToPixel2(3));
    private int normalColor = Color.GRAY;
    private int selectedColor = Color.BLACK;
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

    /** 0 fill, 1 centre, 2 start. */
    public void setTabGravity(int gravity) {
        tabGravity = gravity;
        setGravity(gravity == 2 ? Gravity.START : Gravity.CENTER);
        requestLayout();
    }

    /** 0 scrollable (tabs as wide as their text), 1 fixed (tabs share the width). */
    public void setTabMode(int mode) {
        tabMode = mode;
        requestLayout();
    }

    void setupWithViewPager(ViewPager pager) {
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
            tab.setTextSize(16);
            tab.setGravity(Gravity.CENTER);
            int pad = Util.dipToPixel2(12);
            tab.setPadding(pad, 0, pad, 0);
            final int index = i;
            tab.setOnClickListener(v -> viewPager.setCurrentItem(index));
            boolean fill = tabMode == 1 || tabGravity == 0;
            addView(tab, new LayoutParams(fill ? 0 : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, fill ? 1 : 0));
        }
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
        super.dispatchDraw(canvas);
        View tab = getChildAt(selected);
        if (tab == null) return;
        int w = indicator.getIntrinsicWidth();
        int h = indicator.getIntrinsicHeight();
        int left = tab.getLeft() + (tab.getWidth() - w) / 2;
        indicator.setBounds(left, getHeight() - h, left + w, getHeight());
        indicator.draw(canvas);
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
