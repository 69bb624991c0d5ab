/*
 * A per-item binding hook that receives the dialog, the item's index and that item's icon and text
 * views to fill in.
 */
package com.selmero.reader.callback;

import android.widget.TextView;

import com.selmero.reader.ui.dialog.ShareOrMoreDialog;
import com.selmero.reader.ui.widget.IconView;

/** Lets the owner of a share-or-more dialog set the icon and text of one of its items. */
public interface OnShareMoreCallback {
    void bindText(ShareOrMoreDialog dialog, int index, IconView iconView, TextView textView);
}
