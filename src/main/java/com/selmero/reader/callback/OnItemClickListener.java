/*
 * A generic callback that gets the tapped view, its list position and its item.
 */
package com.selmero.reader.callback;

import android.view.View;

/** A tap on one item of a list, with its position and data. */
public interface OnItemClickListener<T> {
    void onItemClick(View view, int position, T data);
}
