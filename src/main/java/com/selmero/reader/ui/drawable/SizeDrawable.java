package com.selmero.reader.ui.drawable;

import android.graphics.drawable.GradientDrawable;

/** A rounded bar of a fixed size in one colour or a gradient: the selected-tab indicator. */
public class SizeDrawable extends GradientDrawable {
    private final int width;
    private final int height;

    public SizeDrawable(int width, int height) {
        super(Orientation.LEFT_RIGHT, null);
        this.width = width;
        this.height = height;
        setCornerRadius(height / 2f);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }
}
