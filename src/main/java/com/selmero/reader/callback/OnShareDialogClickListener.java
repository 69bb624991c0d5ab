/*
 * A boolean click callback for the share dialog, keyed by item index rather than by button action.
 */
package com.selmero.reader.callback;

import android.view.View;

import com.selmero.reader.ui.dialog.BaseDialog;

/** A click on an item (index) of the share dialog; returns whether the click was handled. */
public interface OnShareDialogClickListener {
    boolean onClick(BaseDialog dialog, int index, View view);
}
