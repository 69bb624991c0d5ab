/*
 * Paints itself in the colour resource app_theme_color when it is built; updateStyle can be called
 * again later to reread and reapply that colour.
 */
package com.selmero.reader.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.raldario.reader.R;

/** A RelativeLayout that paints itself in the app theme's background colour. */
public class ThemeRelativeLayout extends RelativeLayout {
    public ThemeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateStyle();
    }

    public void updateStyle() {
        setBackgroundColor(getResources().getColor(R.color.app_theme_color, null));
    }
}
