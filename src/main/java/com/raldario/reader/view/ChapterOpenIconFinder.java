/*
 * Zero-argument function for a lazy field that finds iv_chapter_open in the stored row view and
 * returns it cast to IconView.
 */
package com.raldario.reader.view;

import android.view.View;

import com.selmero.reader.ui.widget.IconView;
import com.raldario.reader.R;

import kotlin.jvm.functions.Function0;

public final class ChapterOpenIconFinder extends kotlin.jvm.internal.Lambda implements Function0 {
    public final View viewParam;

    public ChapterOpenIconFinder(View view) {
        super(0);
        this.viewParam = view;
    }

    @Override
    public final Object invoke() {
        return (IconView) viewParam.findViewById(R.id.iv_chapter_open);
    }
}
