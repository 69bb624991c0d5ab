/*
 * Function0 that looks up the TextView with id tv_content under the given view when invoked;
 * findViewById yields null if no such id exists.
 */
package com.raldario.reader.view;

import android.view.View;
import android.widget.TextView;

import com.raldario.reader.R;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ContentLookup extends Lambda implements Function0 {
    public final View view;

    public ContentLookup(View view) {
        super(0);
        this.view = view;
    }

    @Override
    public final Object invoke() {
        return this.view.<TextView>findViewById(R.id.tv_content);
    }
}
