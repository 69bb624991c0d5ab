/*
 * A centred message above a reload button. handleEmptyView hides the whole overlay for state 0 and
 * otherwise shows it with the state's text, with the button shown only for state -1.
 */
package com.selmero.reader.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The overlay of a list's states: 0 hides it (the content shows), -1 network error with a reload
 * button (when a reload listener is set), -2 no data, -3 loading. The message given replaces the state's default text.
 */
public class EmptyViewGroup extends LinearLayout {
    private final TextView message;
    private final Button reload;
    private OnReloadListener listener;

    public interface OnReloadListener {
        void onReload();
    }

    public EmptyViewGroup(Context context) {
        this(context, null);
    }

    public EmptyViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        message = new TextView(context);
        message.setTextSize(15);
        message.setGravity(Gravity.CENTER);
        addView(message, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        reload = new Button(context);
        reload.setText("重新加载");
        // The listener is read at click time, so it can be set after construction.
        reload.setOnClickListener(v -> {
            if (listener != null) listener.onReload();
        });
        reload.setVisibility(View.GONE);
        addView(reload, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The overlay starts visible in the loading state until the first handleEmptyView call.
        message.setText("加载中");
    }

    public void setOnReloadListener(OnReloadListener listener) {
        this.listener = listener;
    }

    public void handleEmptyView(int state, String msg) {
        if (state == 0) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        // Any code other than -1 and -2, such as -3 or 5, shows the loading text.
        String text = state == -1 ? "网络错误" : state == -2 ? "暂无数据" : "加载中";
        message.setText(msg != null ? msg : text);
        // The button shows only if a listener is already set when this runs; a listener set later
        // has no effect until the next call.
        reload.setVisibility(state == -1 && listener != null ? View.VISIBLE : View.GONE);
    }
}
