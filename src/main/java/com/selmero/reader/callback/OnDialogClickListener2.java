/*
 * The boolean form of OnDialogClickListener, so the handler can report whether it consumed the
 * click.
 */
package com.selmero.reader.callback;

import android.view.View;

import com.selmero.reader.ui.dialog.BaseDialog;

/** A click on a dialog's button; returns whether the click was handled. */
public interface OnDialogClickListener2 {
    boolean onClick(BaseDialog dialog, int which, View view);
}
