/*
 * Lazy lookup of the line_hor view in the stored row view, returned uncast as a View.
 */
package com.raldario.reader.view;

import android.view.View;

import com.raldario.reader.R;

import kotlin.jvm.functions.Function0;

public final class LineHorFinder extends kotlin.jvm.internal.Lambda implements Function0 {
    public final View viewParam;

    public LineHorFinder(View view) {
        super(0);
        this.viewParam = view;
    }

    @Override
    public final Object invoke() {
        return viewParam.findViewById(R.id.line_hor);
    }
}
