/*
 * Derives the layout's height from its width once a positive ratio is set. setWhRo stores the
 * ratio and asks for a new layout, and onMeasure turns the offered width into an exact height
 * before RelativeLayout measures its children.
 */
package com.selmero.reader.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** A RelativeLayout whose height follows its width: height = width / (width-to-height ratio). */
public class HeightRelativeLayout extends RelativeLayout {
    private float whRatio;

    public HeightRelativeLayout(Context context) {
        this(context, null);
    }

    public HeightRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The width-to-height ratio, e.g. 0.707 for a portrait A4 page; 0 or less lets the height be. */
    public void setWhRo(float ratio) {
        whRatio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An unspecified width has no usable size, so the parent's height spec is kept. Ratio 0.75
        // with width 300 gives height 400. The cast truncates, so 300 / 0.707 gives 424.
        if (whRatio > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int height = (int) (MeasureSpec.getSize(widthMeasureSpec) / whRatio);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
