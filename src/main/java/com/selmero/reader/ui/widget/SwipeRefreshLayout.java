/*
 * Shows a refresh spinner over the list without any swipe gesture. setRefreshing(true) adds a 32
 * dp ProgressBar, centred at the top, on first use; later calls only show or hide it.
 */
package com.selmero.reader.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.selmero.reader.util.Util;

/** A frame around a list that shows a spinner at its top while the list is refreshing. */
public class SwipeRefreshLayout extends FrameLayout {
    private ProgressBar spinner;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRefreshing(boolean refreshing) {
        if (spinner == null) {
            // There is nothing to hide before the spinner exists, so false on first use creates
            // nothing.
            if (!refreshing) return;
            spinner = new ProgressBar(getContext());
            int size = Util.dipToPixel2(32);
            LayoutParams lp = new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            lp.topMargin = Util.dipToPixel2(8);
            addView(spinner, lp);
        }
        spinner.setVisibility(refreshing ? VISIBLE : GONE);
        // Keeps the spinner drawn above children added after it, such as the list.
        spinner.bringToFront();
    }
}
