/*
 * Overlays a back label at the start and a title in the centre of one FrameLayout, so the title
 * stays centred on the whole bar whether or not the label shows.
 */
package com.selmero.reader.ui.titlebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selmero.reader.util.Util;

/** A page's title bar: a back button on the left and a centred title. */
public class TitleBar extends FrameLayout {
    private final TextView navigation;
    private final TextView title;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        navigation = new TextView(context);
        navigation.setTextSize(16);
        // Padding in raw pixels, not dp.
        navigation.setPadding(24, 0, 24, 0);
        navigation.setGravity(Gravity.CENTER_VERTICAL);
        // Hidden until setNavigationIconDefault gives it its text.
        navigation.setVisibility(GONE);
        addView(navigation, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START));
        title = new TextView(context);
        title.setTextSize(18);
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setNavigationIconDefault() {
        navigation.setText("返回");
        navigation.setVisibility(VISIBLE);
    }

    public void setNavigationOnClickListener(View.OnClickListener listener) {
        navigation.setOnClickListener(listener);
    }

    public void setTitleCenter(CharSequence text) {
        title.setText(text);
    }

    /** An immersive bar reaches under the status bar, so its content moves down by that height. */
    public void setImmersive(boolean immersive) {
        // Turning immersive off sets all four paddings to zero, including any set elsewhere.
        setPadding(0, immersive ? Util.getStatusBarHeight() : 0, 0, 0);
    }
}
