/*
 * Fills its parent with a translucent backdrop whose click cancels the dialog, and sizes the
 * bottom content frame during measure.
 */
package com.selmero.reader.ui.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * A bottom sheet laid over a page: a dimmed backdrop and, at the bottom, a content frame four
 * fifths of the height. A tap on the backdrop cancels the given dialog.
 */
public class BottomSlidViewGroup extends FrameLayout {
    private final FrameLayout contentFrame;

    public BottomSlidViewGroup(Context context, DialogInterface dialog) {
        super(context);
        setBackgroundColor(Color.parseColor("#66000000"));
        setOnClickListener(v -> dialog.cancel());
        contentFrame = new FrameLayout(context);
        // A clickable frame consumes taps inside it, so they do not fall through to the backdrop
        // and cancel the dialog.
        contentFrame.setClickable(true);
        addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.BOTTOM));
    }

    public FrameLayout getContentFrame() {
        return contentFrame;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Rewrites the frame's layout height before the parent measure reads it, so a 2000 px
        // height gives 1600. An UNSPECIFIED spec carries no usable size, so the height is left as
        // it is.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            contentFrame.getLayoutParams().height = MeasureSpec.getSize(heightMeasureSpec) * 4 / 5;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
