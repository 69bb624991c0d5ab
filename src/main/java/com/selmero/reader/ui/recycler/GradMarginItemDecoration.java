/*
 * Gives each cell a left and right share of the gap based on its column, and a top gap to every
 * cell after the first row.
 */
package com.selmero.reader.ui.recycler;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps between the cells of a grid of spanCount columns: margin pixels between neighbouring
 * columns and between rows, none at the outer edges.
 */
public class GradMarginItemDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int margin;

    public GradMarginItemDecoration(int spanCount, int margin) {
        this.spanCount = spanCount;
        this.margin = margin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Views without an adapter position get no offsets set here.
        if (position < 0) return;
        int column = position % spanCount;
        // With spanCount 3 and margin 30, column 0 gets 0 and 20, column 1 gets 10 and 10, and
        // column 2 gets 20 and 0. Each inner gap sums to 30 and every cell shrinks by the same 20.
        outRect.left = margin * column / spanCount;
        outRect.right = margin - margin * (column + 1) / spanCount;
        outRect.top = position >= spanCount ? margin : 0;
    }
}
