/*
 * Uses the androidx list layout unchanged; its one-argument constructor gives a vertical,
 * top-to-bottom list.
 */
package com.selmero.reader.ui.widget;

import android.content.Context;

/** The host's vertical list layout. */
public class LinearLayoutManager extends androidx.recyclerview.widget.LinearLayoutManager {
    public LinearLayoutManager(Context context) {
        super(context);
    }
}
