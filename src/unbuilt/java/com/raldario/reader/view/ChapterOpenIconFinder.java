package com.raldario.reader.view;

import android.view.View;

import com.selmero.reader.ui.widget.IconView;
import com.raldario.reader.R;

import functions.ViewFinder;

/**
 * Finds the arrow icon of an outline item. The caller casts the result to IconView.
 */
public final class ChapterOpenIconFinder extends lambdas.LambdaBase implements ViewFinder {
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
