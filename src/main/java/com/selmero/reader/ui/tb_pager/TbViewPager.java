package com.selmero.reader.ui.tb_pager;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selmero.reader.ui.widget.InterceptScrollViewPager;
import com.selmero.reader.util.Util;

/** A pager under a bar holding a back button and the tab strip of its pages. */
public class TbViewPager extends LinearLayout {
    private final TextView icBack;
    private final TabLayout tabLayout;
    private final InterceptScrollViewPager viewPager;

    public TbViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        icBack = new TextView(context);
        icBack.setText("返回");
        icBack.setGravity(Gravity.CENTER);
        icBack.setPadding(Util.dipToPixel2(12), 0, Util.dipToPixel2(12), 0);
        icBack.setVisibility(GONE);
        bar.addView(icBack, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        tabLayout = new TabLayout(context);
        bar.addView(tabLayout, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, Util.dipToPixel2(44)));
        viewPager = new InterceptScrollViewPager(context);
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
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                tabLayout.populate();
            }
        });
        tabLayout.setupWithViewPager(viewPager);
    }
}
