/*
 * Zero-argument function for a lazy field that finds root_ai_outline_content2 in a section row and
 * returns it cast to LinearLayout.
 */
package com.raldario.reader.view;

import android.view.View;
import android.widget.LinearLayout;

import com.raldario.reader.R;

import kotlin.jvm.functions.Function0;

public final class SectionRootFinder extends kotlin.jvm.internal.Lambda implements Function0 {
    public final View viewParam;

    public SectionRootFinder(View view) {
        super(0);
        this.viewParam = view;
    }

    @Override
    public final Object invoke() {
        return (LinearLayout) viewParam.findViewById(R.id.root_ai_outline_content2);
    }

}
