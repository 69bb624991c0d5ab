/*
 * Abstract click listener whose onClick only forwards the view to the subclass's onViewClick.
 */
package com.raldario.reader.listener;

import android.view.View;

/**
 * Click listener of the idea page: hands every click on to {@link #onViewClick(View)}.
 */
public abstract class ClickListener implements View.OnClickListener {

    public abstract void onViewClick(View v);

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }
}
