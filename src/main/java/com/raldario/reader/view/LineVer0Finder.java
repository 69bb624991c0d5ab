/*
 * Finds the line_ver0 container in an outline row for a lazy field and returns it cast to
 * FrameLayout.
 */
package com.raldario.reader.view;

import android.view.View;
import android.widget.FrameLayout;

import com.raldario.reader.R;

import kotlin.jvm.functions.Function0;

public final class LineVer0Finder extends kotlin.jvm.internal.Lambda implements Function0 {
    public final View viewParam;

    public LineVer0Finder(View view) {
        super(0);
        this.viewParam = view;
    }

    @Override
    public final Object invoke() {
        return (FrameLayout) viewParam.findViewById(R.id.line_ver0);
    }
}
