/*
 * Base dialog whose window layout comes from overridable getters applied in onStart, so subclasses
 * change size and position by overriding getDialogWidth, getDialogHeight and getDialogGravity.
 * Content set through either overridden setContentView is wrapped in a fresh FrameLayout before
 * layoutParams gets the chance to size it.
 */
package com.selmero.reader.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

/**
 * The host's dialog: no title, a transparent window of getDialogWidth() by getDialogHeight() at
 * getDialogGravity() (full width at the bottom unless a subclass says otherwise). The content is
 * put in a FrameLayout, which layoutParams(frame) may size.
 */
public class BaseDialog extends Dialog {
    public BaseDialog(Context context) {
        super(context);
        // A window feature must be requested before any content is set, so this stays in the
        // constructor, ahead of any subclass setContentView call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    protected int getDialogWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    protected int getDialogHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    protected int getDialogGravity() {
        return Gravity.BOTTOM;
    }

    /** Sizes the frame that holds the content; by default it fills the window. */
    public void layoutParams(FrameLayout frame) {
    }

    @Override
    public void setContentView(int layoutResID) {
        // The layout is inflated with no parent, so the layout root's own layout_ attributes are
        // not applied.
        setContentView(LayoutInflater.from(getContext()).inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        FrameLayout frame = new FrameLayout(getContext());
        frame.addView(view);
        super.setContentView(frame);
        layoutParams(frame);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window == null) return;
        // The window is transparent so that only the content's own background, such as a
        // subclass's rounded shape, is drawn.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(getDialogGravity());
        window.setLayout(getDialogWidth(), getDialogHeight());
    }
}
