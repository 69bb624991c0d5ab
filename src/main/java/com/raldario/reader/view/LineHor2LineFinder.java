/*
 * Lazy lookup that returns an outline row's line_hor2_line view uncast; binding sets or clears its
 * background for each level.
 */
package com.raldario.reader.view;

import android.view.View;

import com.raldario.reader.R;

import kotlin.jvm.functions.Function0;

public final class LineHor2LineFinder extends kotlin.jvm.internal.Lambda implements Function0 {
    public final View viewParam;

    public LineHor2LineFinder(View view) {
        super(0);
        this.viewParam = view;
    }

    @Override
    public final Object invoke() {
        return viewParam.findViewById(R.id.line_hor2_line);
    }
}
