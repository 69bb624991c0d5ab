/*
 * Reports a fixed intrinsic size when it is given one and otherwise defers to GradientDrawable's
 * own size; -1 in both fields marks the unsized case.
 */
package com.selmero.reader.ui.drawable;

import android.graphics.drawable.GradientDrawable;

/**
 * A rounded bar of a fixed size in one colour or a gradient: the selected-tab indicator. Made
 * without a size it is a plain shape that fills whatever bounds it gets.
 */
public class SizeDrawable extends GradientDrawable {
    private final int width;
    private final int height;

    public SizeDrawable() {
        super(Orientation.LEFT_RIGHT, null);
        width = -1;
        height = -1;
    }

    public SizeDrawable(int width, int height) {
        super(Orientation.LEFT_RIGHT, null);
        this.width = width;
        this.height = height;
        // Half the height makes each end a semicircle, so a bar 9 px tall gets a 4.5 px radius.
        setCornerRadius(height / 2f);
    }

    @Override
    public int getIntrinsicWidth() {
        return width < 0 ? super.getIntrinsicWidth() : width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height < 0 ? super.getIntrinsicHeight() : height;
    }
}
