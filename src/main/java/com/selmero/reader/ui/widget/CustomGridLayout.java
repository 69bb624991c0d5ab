package com.selmero.reader.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.selmero.reader.ui.adapter.BaseListAdapter;
import com.selmero.reader.ui.adapter.BaseListViewHolder;

import java.util.List;

/** A grid that is not scrolled: rows of equal columns, one adapter item a cell. */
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
        this.columns = columns;
    }

    public void setVerticalSpacing(int spacing) {
        verticalSpacing = spacing;
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(BaseListAdapter adapter) {
        this.adapter = adapter;
    }

    public void setData(List<T> data) {
        removeAllViews();
        if (data == null) return;
        LinearLayout row = null;
        for (int i = 0; i < data.size(); i++) {
            if (i % columns == 0) {
                row = new LinearLayout(getContext());
                LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                lp.topMargin = i == 0 ? 0 : verticalSpacing;
                addView(row, lp);
            }
            BaseListViewHolder holder = adapter.onCreateViewHolder(getContext(), 0);
            adapter.onBindHolder(holder, data.get(i), i);
            row.addView(holder.itemView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        if (row != null) {
            for (int i = data.size() % columns; i > 0 && i < columns; i++) {
                row.addView(new android.view.View(getContext()), new LayoutParams(0, 0, 1));
            }
        }
    }
}
