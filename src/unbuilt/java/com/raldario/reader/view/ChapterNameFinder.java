package com.raldario.reader.view;

import android.view.View;
import android.widget.TextView;

import com.raldario.reader.R;

import functions.ViewFinder;

/**
 * Finds the chapter name text. It is set from the item's name, or null when the item is null.
 */
public final class ChapterNameFinder extends lambdas.LambdaBase implements ViewFinder {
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
