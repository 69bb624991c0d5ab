/*
 * setData rebuilds all children from the adapter in order, and onMeasure and onLayout read them in
 * runs of columns as rows. The width is split evenly between the columns, each row is as tall as
 * its tallest cell, and verticalSpacing goes only between rows. setAdapter must be called before
 * setData, which uses the adapter for every item.
 */
package com.selmero.reader.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.selmero.reader.ui.adapter.BaseListAdapter;
import com.selmero.reader.ui.adapter.BaseListViewHolder;

import java.util.List;

/** A grid that is not scrolled: rows of equal columns, one adapter item a cell (a direct child). */
public class CustomGridLayout<T> extends LinearLayout {
    private BaseListAdapter<T, BaseListViewHolder> adapter;
    private int columns = 1;
    private int verticalSpacing;

    public CustomGridLayout(Context context) {
        this(context, null);
    }

    public CustomGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setColumnNumber(int columns) {
        // Neither setter requests a layout, so call them before setData, whose added views trigger
        // one.
        this.columns = columns;
    }

    public void setVerticalSpacing(int spacing) {
        verticalSpacing = spacing;
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(BaseListAdapter adapter) {
        this.adapter = adapter;
    }

    /** One cell per item, each a direct child (the callers walk the children as the cells). */
    public void setData(List<T> data) {
        removeAllViews();
        // Null data leaves the grid empty, the same as an empty list.
        if (data == null) return;
        for (int i = 0; i < data.size(); i++) {
            // Every cell uses view type 0 and gets a newly created holder; holders are not reused.
            BaseListViewHolder holder = adapter.onCreateViewHolder(getContext(), 0);
            adapter.onBindHolder(holder, data.get(i), i);
            addView(holder.itemView);
        }
    }

    /** Rows of equal columns: each cell the column's width and its own (wrapped) height. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: width 1000, padding 20 on each side and 3 columns give cells of 320 px. A width
        // of 1001 also gives 320 and leaves 1 px unused at the right.
        int cell = Math.max(0, (width - getPaddingLeft() - getPaddingRight()) / columns);
        int height = getPaddingTop() + getPaddingBottom();
        for (int start = 0; start < getChildCount(); start += columns) {
            int row = 0;
            for (int i = start; i < Math.min(start + columns, getChildCount()); i++) {
                View child = getChildAt(i);
                // Each cell is forced to the column width and may be as tall as it needs.
                child.measure(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                row = Math.max(row, child.getMeasuredHeight());
            }
            // Spacing is added before every row but the first, so two rows of 200 with spacing 16
            // measure 416 plus padding.
            height += row + (start > 0 ? verticalSpacing : 0);
        }
        // resolveSize keeps the content height unless the parent's spec limits it or fixes it.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = columns == 0 ? 0 : (r - l - getPaddingLeft() - getPaddingRight()) / columns;
        int top = getPaddingTop();
        for (int start = 0; start < getChildCount(); start += columns) {
            int row = 0;
            for (int i = start; i < Math.min(start + columns, getChildCount()); i++) {
                View child = getChildAt(i);
                int left = getPaddingLeft() + (i - start) * cell;
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                row = Math.max(row, child.getMeasuredHeight());
            }
            // The spacing added after the last row has no effect, since no row follows it.
            top += row + verticalSpacing;
        }
    }
}
