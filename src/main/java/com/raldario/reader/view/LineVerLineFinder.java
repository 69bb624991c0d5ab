/*
 * Lazy lookup of line_ver_line in the stored row view, returned as a plain View for background
 * styling.
 */
package com.raldario.reader.view;

import android.view.View;

import com.raldario.reader.R;

import kotlin.jvm.functions.Function0;

public final class LineVerLineFinder extends kotlin.jvm.internal.Lambda implements Function0 {
    public final View viewParam;

    public LineVerLineFinder(View view) {
        super(0);
        this.viewParam = view;
    }

    @Override
    public final Object invoke() {
        return viewParam.findViewById(R.id.line_ver_line);
    }
}
