/*
 * Implements ThemeColorListener by reading colors from StyleManager's current theme on every call,
 * with no caching, so the values follow theme changes without rebuilding this object. The bottom
 * text and bottom line colors delegate to the plain text and line methods. No content background
 * drawable is supplied.
 */
package reader39;

import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.selmero.reader.interfaces.ThemeColorListener;

import reader38.StyleManager;

/**
 * Theme colors taken from the current style; every mode gives the same colors.
 */
public final class ThemeColors implements ThemeColorListener {

    /**
     * Each method switches on mode, but case 0 falls into default, so no value of mode changes any
     * result.
     */
    public final int mode;

    public ThemeColors(int mode) {
        this.mode = mode;
    }

    @Override
    @ColorInt
    public int oneTextColor() {
        switch (this.mode) {
            case 0:
            default:
                // Fetched fresh from the current theme on each call.
                int one = StyleManager.getThemeColor().getOneTextColor();
                return one;
        }
    }

    @Override
    @ColorInt
    public int twoTextColor() {
        switch (this.mode) {
            case 0:
            default:
                int two = StyleManager.getThemeColor().getTwoTextColor();
                return two;
        }
    }

    @Override
    @ColorInt
    public int bottomOneTextColor() {
        switch (this.mode) {
            case 0:
            default:
                // Delegates to oneTextColor, so the bottom bar's first text color always matches
                // the main one.
                return oneTextColor();
        }
    }

    @Override
    @ColorInt
    public int bottomTwoTextColor() {
        switch (this.mode) {
            case 0:
            default:
                // Delegates to twoTextColor in the same way.
                return twoTextColor();
        }
    }

    @Override
    @ColorInt
    public int highlightingColor() {
        switch (this.mode) {
            case 0:
            default:
                int highlight = StyleManager.getThemeColor().getHighlightColor();
                return highlight;
        }
    }

    @Override
    @ColorInt
    public int bottomBgColor() {
        switch (this.mode) {
            case 0:
            default:
                int bottom = StyleManager.getThemeColor().getBottomBgColor();
                return bottom;
        }
    }

    @ColorInt
    @Override
    public int bottomLineColor() {
        switch (this.mode) {
            case 0:
            default:
                // The bottom line reuses the general line color instead of a separate theme value.
                return lineColor();
        }
    }

    @ColorInt
    @Override
    public int lineColor() {
        switch (this.mode) {
            case 0:
            default:
                int line = StyleManager.getThemeColor().getLineColor();
                return line;
        }
    }

    @Nullable
    @Override
    public Drawable contentBg() {
        switch (this.mode) {
            case 0:
            default:
                // Returns null, so callers get no content background drawable.
                return null;
        }
    }
}
