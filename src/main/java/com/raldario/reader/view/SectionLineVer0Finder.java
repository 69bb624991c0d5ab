/*
 * Finds the line_ver0 view inside a section row, not an outline row, and returns it uncast for a
 * lazy field.
 */
package com.raldario.reader.view;

import android.view.View;

import com.raldario.reader.R;

import kotlin.jvm.functions.Function0;

public final class SectionLineVer0Finder extends kotlin.jvm.internal.Lambda implements Function0 {
    public final View viewParam;

    public SectionLineVer0Finder(View view) {
        super(0);
        this.viewParam = view;
    }

    @Override
    public final Object invoke() {
        return viewParam.findViewById(R.id.line_ver0);
    }
}
