/*
 * Builds its whole view tree in code: a white rounded column holding the title, the message and a
 * row of two equal-width buttons, shown centred with a side margin. The setters return the dialog
 * for chaining. When a listener is set, a click is left for the listener to close the dialog.
 */
package com.selmero.reader.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmero.reader.callback.OnDialogClickListener;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.util.Util;

/**
 * A centred message box: a title, a message and its buttons. Type 1 shows the submit button alone,
 * any other type a cancel (0) and a submit (1) button. A tap goes to the click listener with the
 * button's index, or closes the box when there is no listener.
 */
public class CenterCommentDialog extends BaseDialog {
    private final TextView title;
    private final TextView content;
    private final TextView cancel;
    private final TextView submit;
    private OnDialogClickListener listener;

    public CenterCommentDialog(Context context) {
        super(context);
        int pad = Util.dipToPixel2(20);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad / 2);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(Util.dipToPixel2(12));
        root.setBackground(bg);
        title = new TextView(context);
        title.setTextSize(17);
        title.setTextColor(Color.BLACK);
        title.setGravity(Gravity.CENTER);
        root.addView(title);
        content = new TextView(context);
        content.setTextSize(15);
        content.setTextColor(Color.DKGRAY);
        content.setPadding(0, pad / 2, 0, pad / 2);
        root.addView(content);
        LinearLayout buttons = new LinearLayout(context);
        cancel = button(context, "取消", Color.GRAY, 0);
        submit = button(context, "确定", PluginRely.getHighlightColor(), 1);
        // Width 0 with weight 1 splits the row equally between the two buttons. When showType(1)
        // hides cancel with GONE, submit takes the full row.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, Util.dipToPixel2(44), 1));
        buttons.addView(submit, new LinearLayout.LayoutParams(0, Util.dipToPixel2(44), 1));
        root.addView(buttons);
        setContentView(root);
    }

    private TextView button(Context context, String text, int color, int index) {
        TextView b = new TextView(context);
        b.setText(text);
        b.setTextSize(16);
        b.setTextColor(color);
        b.setGravity(Gravity.CENTER);
        // With a listener set, the dialog stays open, so the listener must dismiss it. index is
        // fixed when each button is made: 0 for cancel and 1 for submit.
        b.setOnClickListener(v -> {
            if (listener != null) listener.onClick(this, index, v);
            else dismiss();
        });
        return b;
    }

    public CenterCommentDialog showType(int type) {
        // Any type other than 1, including 0, shows both buttons. Only visibility changes here;
        // the listener still gets the same indexes.
        cancel.setVisibility(type == 1 ? View.GONE : View.VISIBLE);
        return this;
    }

    public CenterCommentDialog setTitle(String text) {
        title.setText(text);
        return this;
    }

    public CenterCommentDialog setContent(String text) {
        content.setText(text);
        return this;
    }

    /** The submit button's text. */
    public CenterCommentDialog setType2Submit(String text) {
        submit.setText(text);
        return this;
    }

    public CenterCommentDialog setOnDialogClickListener(OnDialogClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected int getDialogWidth() {
        // The width is the screen width minus 80 dp, which leaves 40 dp on each side when centred.
        // For example, a 1080 px wide screen where 80 dp is 240 px gives 840 px. The height stays
        // the inherited WRAP_CONTENT.
        return getContext().getResources().getDisplayMetrics().widthPixels - Util.dipToPixel2(80);
    }

    @Override
    protected int getDialogGravity() {
        return Gravity.CENTER;
    }
}
