/*
 * Zero-argument Kotlin function for a lazy field; each invoke looks up tv_chapter_name in the
 * stored row view and returns it as a TextView.
 */
package com.raldario.reader.view;

import android.view.View;
import android.widget.TextView;

import com.raldario.reader.R;

import kotlin.jvm.functions.Function0;

public final class ChapterNameFinder extends kotlin.jvm.internal.Lambda implements Function0 {
    public final View viewParam;

    public ChapterNameFinder(View view) {
        super(0);
        this.viewParam = view;
    }

    @Override
    public final Object invoke() {
        return (TextView) viewParam.findViewById(R.id.tv_chapter_name);
    }
}
