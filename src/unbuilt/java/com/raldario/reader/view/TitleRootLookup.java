/*
 * Function0 that looks up the LinearLayout with id title_root under the given view when invoked;
 * findViewById yields null if no such id exists.
 */
package com.raldario.reader.view;

import android.view.View;
import android.widget.LinearLayout;

import com.raldario.reader.R;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class TitleRootLookup extends Lambda implements Function0 {
    public final View view;

    public TitleRootLookup(View view) {
        super(0);
        this.view = view;
    }

    @Override
    public final Object invoke() {
        return this.view.<LinearLayout>findViewById(R.id.title_root);
    }
}
