/*
 * Zero-argument function behind a lazy field; invoke finds tv_chapter_child_number in the stored
 * row view and returns it cast to TextView.
 */
package com.raldario.reader.view;

import android.view.View;
import android.widget.TextView;

import com.raldario.reader.R;

import kotlin.jvm.functions.Function0;

public final class ChapterNumberFinder extends kotlin.jvm.internal.Lambda implements Function0 {
    public final View viewParam;

    public ChapterNumberFinder(View view) {
        super(0);
        this.viewParam = view;
    }

    @Override
    public final Object invoke() {
        return (TextView) viewParam.findViewById(R.id.tv_chapter_child_number);
    }
}
