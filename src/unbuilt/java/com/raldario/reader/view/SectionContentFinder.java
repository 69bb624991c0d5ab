package com.raldario.reader.view;

import android.view.View;
import android.widget.TextView;

import com.raldario.reader.R;

import functions.ViewFinder;

/**
 * Finds the section summary text. Its markdown is rendered into it, in the secondary theme color.
 */
public final class SectionContentFinder extends lambdas.LambdaBase implements ViewFinder {
    public final View viewParam;

    public SectionContentFinder(View view) {
        super(0);
        this.viewParam = view;
    }

    @Override
    public final Object invoke() {
        return (TextView) viewParam.findViewById(R.id.tv_ai_outline_content);
    }

}
