package com.raldario.reader.view;

import android.view.View;
import android.widget.TextView;

import com.raldario.reader.R;

import functions.ViewFinder;
import internal.LambdaBase;

/**
 * Lazy view lookup: returns the TextView with id tv_title from the given view when invoked.
 */
public final class TitleLookup extends LambdaBase implements ViewFinder {
    public final View view;

    public TitleLookup(View view) {
        super(0);
        this.view = view;
    }

    @Override
    public final Object invoke() {
        return this.view.<TextView>findViewById(R.id.tv_title);
    }
}
