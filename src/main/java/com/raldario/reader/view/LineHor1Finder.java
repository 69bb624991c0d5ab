/*
 * Lazy lookup of the line_hor1 connector in an outline row, returned as a FrameLayout; the cast
 * throws if that id holds another type.
 */
package com.raldario.reader.view;

import android.view.View;
import android.widget.FrameLayout;

import com.raldario.reader.R;

import kotlin.jvm.functions.Function0;

public final class LineHor1Finder extends kotlin.jvm.internal.Lambda implements Function0 {
    public final View viewParam;

    public LineHor1Finder(View view) {
        super(0);
        this.viewParam = view;
    }

    @Override
    public final Object invoke() {
        return (FrameLayout) viewParam.findViewById(R.id.line_hor1);
    }
}
