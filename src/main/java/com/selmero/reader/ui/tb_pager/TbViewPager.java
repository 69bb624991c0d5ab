/*
 * Builds a bar with a hidden back label and the tab strip beside it, and below it the pager, which
 * fills the rest. setAdapter ties them together: it sets the pager's adapter, has the strip
 * repopulate whenever the adapter reports a change, and then binds the strip to the pager.
 */
package com.selmero.reader.ui.tb_pager;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selmero.reader.ui.widget.InterceptScrollViewPager;
import com.selmero.reader.util.Util;

/**
 * A pager under a bar holding a back button and the tab strip of its pages. The bar is a
 * RelativeLayout, so the strip's layout params are RelativeLayout.LayoutParams; the bar is as tall
 * as the strip (44dp unless changed).
 */
public class TbViewPager extends LinearLayout {
    private final TextView icBack;
    private final TabLayout tabLayout;
    private final InterceptScrollViewPager viewPager;

    public TbViewPager(Context context) {
        this(context, null);
    }

    public TbViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        RelativeLayout bar = new RelativeLayout(context);
        icBack = new TextView(context);
        // The id lets the END_OF rule below place the strip after the label.
        icBack.setId(generateViewId());
        icBack.setText("返回");
        icBack.setGravity(Gravity.CENTER);
        icBack.setPadding(Util.dipToPixel2(12), 0, Util.dipToPixel2(12), 0);
        // Hidden until a caller shows it through getIcBack.
        icBack.setVisibility(GONE);
        RelativeLayout.LayoutParams backLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Util.dipToPixel2(44));
        backLp.addRule(RelativeLayout.CENTER_VERTICAL);
        bar.addView(icBack, backLp);
        tabLayout = new TabLayout(context);
        RelativeLayout.LayoutParams tabLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Util.dipToPixel2(44));
        tabLp.addRule(RelativeLayout.END_OF, icBack.getId());
        bar.addView(tabLayout, tabLp);
        // WRAP_CONTENT lets the bar take its children's height, 44dp as built.
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        viewPager = new InterceptScrollViewPager(context);
        // A pager that hosts fragments needs a view id, and generateViewId supplies a unique one.
        viewPager.setId(generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    public TextView getIcBack() {
        return icBack;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
        // Calling notifyDataSetChanged on the adapter rebuilds the titles through populate.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                tabLayout.populate();
            }
        });
        // Must run after the pager gets its adapter, since populate reads the pager's adapter and
        // current item.
        tabLayout.setupWithViewPager(viewPager);
    }
}
