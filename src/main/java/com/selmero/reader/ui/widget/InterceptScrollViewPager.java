/*
 * Widens ViewGroup's protected attachViewToParent and detachViewFromParent to public, so code
 * outside the pager, such as its adapter, can move page views into and out of the child list; both
 * overrides only delegate to ViewGroup.
 */
package com.selmero.reader.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

/** A ViewPager whose adapter may attach and detach page views without a new layout pass. */
public class InterceptScrollViewPager extends ViewPager {
    public InterceptScrollViewPager(Context context) {
        super(context);
    }

    @Override
    public void attachViewToParent(View child, int index, ViewGroup.LayoutParams params) {
        super.attachViewToParent(child, index, params);
    }

    @Override
    public void detachViewFromParent(View child) {
        super.detachViewFromParent(child);
    }
}
