package com.raldario.reader.view;

import android.view.View;
import android.widget.TextView;

import com.raldario.reader.R;

import functions.ViewFinder;

/**
 * Finds the section title text. It is set as plain text in the main theme text color.
 */
public final class SectionTitleFinder extends lambdas.LambdaBase implements ViewFinder {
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
