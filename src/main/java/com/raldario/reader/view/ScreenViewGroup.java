/*
 * Sizes and places the reader's page views and keeps cached page spans based on the real display
 * size. The constructor reads the dimensions, computes sizes for the current orientation and
 * registers the group with ReaderViewHolder; detaching clears that registration. In split
 * landscape mode the child at index 2 fills the right half and the other children share the left
 * half. Without split mode every child fills the full bounds. updateSize must run after
 * orientation or split changes so that spanFor and measuring use fresh widths.
 */
package com.raldario.reader.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.selmero.reader.util.Device;
import com.selmero.reader.util.Logger;
import com.selmero.reader.util.Util;
import com.raldario.reader.R;

import java.util.LinkedHashMap;
import java.util.Map;

import reader36.ReaderViewHolder;

import kotlin.Pair;

/**
 * 阅读器屏幕布局
 */
public final class ScreenViewGroup extends ViewGroup {

    private final int dp15Size;
    private final int dp25Size;
    private final int statusBarHeight;
    private final int readerTop;
    private int screenWidth;
    private int displayHeight;
    private int fullHeight;
    private int contentHeight;
    private Pair<Integer, Integer> spanCacheFull;
    private Pair<Integer, Integer> spanCacheDisplay;
    private Pair<Integer, Integer> spanCacheContent;
    private int orientation;

    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    public ScreenViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.dp15Size = getResources().getDimensionPixelSize(R.dimen.dp_15);
        this.dp25Size = getResources().getDimensionPixelSize(R.dimen.dp_25);
        this.statusBarHeight = Util.getStatusBarHeight();
        // For example, a 90 px status bar plus a 45 px dp_15 puts the reader top at 135 px.
        this.readerTop = statusBarHeight + dp15Size;
        orientation = getResources().getConfiguration().orientation;
        updateSize(orientation);
        ReaderViewHolder.getInstance().setView(this);
    }

    /**
     * Each pair is built on first request and reused until updateSize clears it; style values
     * other than 0, 1 and 2 return null.
     */
    public final Pair<Integer, Integer> spanFor(byte style) {
        Pair<Integer, Integer> result;
        switch (style) {
            case 0: {
                if (spanCacheFull == null) {
                    // fullHeight is set equal to displayHeight in updateSize, so styles 0 and 1
                    // currently give the same numbers.
                    spanCacheFull = new Pair<>(screenWidth, displayHeight);
                }
                result = spanCacheFull;
                break;
            }

            case 1: {
                if (spanCacheDisplay == null) {
                    spanCacheDisplay = new Pair<>(screenWidth, fullHeight);
                }
                result = spanCacheDisplay;
                break;
            }

            case 2: {
                if (spanCacheContent == null) {
                    spanCacheContent = new Pair<>(screenWidth, contentHeight);
                }
                result = spanCacheContent;
                break;
            }

            default: {
                return null;
            }
        }
        return result;
    }

    public final void updateSize(final int orientation) {
        this.orientation = orientation;
        screenWidth = Device.DisplayRealWidth(true);
        int size = screenWidth;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && ReaderViewHolder.getInstance().isSplit()) {
            // A 2400 px wide display in split landscape gives each page 1200 px.
            size /= 2;
        }
        screenWidth = size;
        displayHeight = Device.DisplayRealHeight(true);
        fullHeight = displayHeight;
        // For example, display 2400, dp_15 45, dp_25 75 and status bar 90 give 2400 − 45 − 75 − 90
        // = 2190.
        contentHeight = (displayHeight - dp15Size) - dp25Size - statusBarHeight;
        // Cleared so that the next spanFor call rebuilds pairs from the new sizes.
        spanCacheFull = null;
        spanCacheDisplay = null;
        spanCacheContent = null;
    }

    public final int getDp_15() {
        return dp15Size;
    }

    public final int getDp_25() {
        return dp25Size;
    }

    public final int getOrientation() {
        return orientation;
    }

    public final int getReaderTop() {
        return readerTop;
    }

    public final int getStatusBarHeight() {
        return statusBarHeight;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Without this the holder would keep a reference to a group no longer in a window.
        ReaderViewHolder.getInstance().clearView();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() == 0) {
            return;
        }
        try {
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = getChildAt(i);

                // 第三个子页面位于右半屏
                if (i == 2) {
                    // The child at index 2 spans from r/2 to r whether or not split mode is on.
                    view.layout(r / 2, t, r, b);
                }

                else {
                    // 分屏模式下，其余页面都位于左半屏
                    if (ReaderViewHolder.getInstance().isSplit()) {
                        view.layout(l, t, r / 2, b);
                    }

                    // 非分屏模式下，页面铺满整个布局
                    else {
                        view.layout(l, t, r, b);
                    }
                }
            }
        } catch (ClassCastException exception) {
            String msg = exception.getMessage();
            if (msg != null) {
                Logger.I("绘制", msg);
            }
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // With no children only the group's own size is measured, as on the path with children.
        if (getChildCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        try {
            for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
                // Each child gets exactly screenWidth, half the display in split landscape, and
                // the group's own height spec.
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (ClassCastException exception) {
            String msg = exception.getMessage();
            if (msg != null) {
                Logger.I("绘制", msg);
            }
        }
    }

    /**
     * Only stores the value; sizes and span caches stay as they were until updateSize runs.
     */
    public final void setOrientation(int orientation) {
        this.orientation = orientation;
    }

}
