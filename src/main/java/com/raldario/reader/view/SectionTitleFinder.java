/*
 * Zero-argument function for a lazy field that finds tv_ai_outline_content_title in a section row
 * and returns it cast to TextView.
 */
package com.raldario.reader.view;

import android.view.View;
import android.widget.TextView;

import com.raldario.reader.R;

import kotlin.jvm.functions.Function0;

public final class SectionTitleFinder extends kotlin.jvm.internal.Lambda implements Function0 {
    public final View viewParam;

    public SectionTitleFinder(View view) {
        super(0);
        this.viewParam = view;
    }

    @Override
    public final Object invoke() {
        return (TextView) viewParam.findViewById(R.id.tv_ai_outline_content_title);
    }

}
