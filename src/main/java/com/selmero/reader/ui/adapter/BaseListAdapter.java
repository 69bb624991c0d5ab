/*
 * Base for adapters that build item holders by view type and bind one data item of type T, with
 * its position, into a holder.
 */
package com.selmero.reader.ui.adapter;

import android.content.Context;

/** Makes and binds the items of a {@link com.selmero.reader.ui.widget.CustomGridLayout}. */
public abstract class BaseListAdapter<T, VH extends BaseListViewHolder> {
    protected final Context mContext;

    public BaseListAdapter(Context context) {
        mContext = context;
    }

    public abstract VH onCreateViewHolder(Context context, int viewType);

    public abstract void onBindHolder(VH holder, T data, int position);
}
