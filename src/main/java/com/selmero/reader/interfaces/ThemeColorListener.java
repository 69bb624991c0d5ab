/*
 * Declares the getters a themed dialog calls for each text, highlight, bottom-bar and line colour
 * as colour ints, plus its content background drawable.
 */
package com.selmero.reader.interfaces;

import android.graphics.drawable.Drawable;

/** The colours (and background) a themed dialog takes from the reader's theme. */
public interface ThemeColorListener {
    int oneTextColor();

    int twoTextColor();

    int bottomOneTextColor();

    int bottomTwoTextColor();

    int highlightingColor();

    int bottomBgColor();

    int bottomLineColor();

    int lineColor();

    Drawable contentBg();
}
