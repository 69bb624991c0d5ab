/*
 * Function0 that looks up the ImageView with id icon_no under the given view when invoked;
 * findViewById yields null if no such id exists.
 */
package com.raldario.reader.view;

import android.view.View;
import android.widget.ImageView;

import com.raldario.reader.R;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class IconLookup extends Lambda implements Function0 {
    public final View view;

    public IconLookup(View view) {
        super(0);
        this.view = view;
    }

    @Override
    public final Object invoke() {
        return this.view.<ImageView>findViewById(R.id.icon_no);
    }
}
