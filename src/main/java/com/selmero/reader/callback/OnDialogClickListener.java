/*
 * One void callback that receives the clicked dialog, the button's action code and the view.
 */
package com.selmero.reader.callback;

import android.view.View;

import com.selmero.reader.ui.dialog.BaseDialog;

/** A click on a dialog's button (which = the button's action). */
public interface OnDialogClickListener {
    void onClick(BaseDialog dialog, int which, View view);
}
