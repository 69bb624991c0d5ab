/*
 * Shows an icon-font glyph as ordinary TextView text: setCode only puts the string resource's text
 * in place, so size, colour and typeface come from the TextView's own attributes and styles.
 */
package com.selmero.reader.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * An icon-font glyph: a TextView whose text is an icon string (R.string.icon_*). Here each icon
 * string is a plain solid shape, or a short word where the icon is a button's whole face.
 */
public class IconView extends TextView {
    public IconView(Context context) {
        this(context, null);
    }

    public IconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the icon of the given string resource. */
    public void setCode(int stringRes) {
        setText(stringRes);
    }
}
