/*
 * Holds one item view, which the subclass builds exactly once.
 */
package com.selmero.reader.ui.adapter;

import android.content.Context;
import android.view.View;

/** A holder of a {@link BaseListAdapter} item, whose view the holder builds itself. */
public abstract class BaseListViewHolder<V extends View> {
    public final V itemView;

    public BaseListViewHolder(Context context) {
        // getItemView runs inside this constructor, before the subclass constructor body, so the
        // subclass's own fields still hold their default values at that point.
        itemView = getItemView(context);
    }

    public abstract V getItemView(Context context);
}
