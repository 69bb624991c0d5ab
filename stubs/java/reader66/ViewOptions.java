// Stand-in for the FBReader engine (not the real engine), written from its callers in this app.
package reader66;

import android.content.res.Resources;

import org.geometerplus.zlibrary.core.options.ZLBooleanOption;
import org.geometerplus.zlibrary.core.options.ZLIntegerOption;
import org.geometerplus.zlibrary.core.options.ZLStringOption;

import reader79.FontOptions;
import reader79.TextStyleCollection;

/**
 * Layout and colour options: margins (left/right px, top/bottom dp as ReaderTextView reads them),
 * two columns (also named a_3), the colour theme (styleOption) and the text styles.
 */
public final class ViewOptions {
    public final ZLBooleanOption twoColumnView = new ZLBooleanOption("Options", "TwoColumnView", false);
    public final ZLBooleanOption a_3 = twoColumnView;
    public final ZLIntegerOption leftMargin = new ZLIntegerOption("Options", "LeftMargin", dp(20));
    public final ZLIntegerOption rightMargin = new ZLIntegerOption("Options", "RightMargin", dp(20));
    public final ZLIntegerOption topMargin = new ZLIntegerOption("Options", "TopMargin", 40);
    public final ZLIntegerOption bottomMargin = new ZLIntegerOption("Options", "BottomMargin", 40);
    public final ZLIntegerOption spaceBetweenColumns = new ZLIntegerOption("Options", "SpaceBetweenColumns", dp(24));
    /** Name of the colour theme (assets theme/<name>.json). */
    public final ZLStringOption styleOption = new ZLStringOption("Options", "ColorProfile", "defaultDark");
    private final TextStyleCollection textStyles = new TextStyleCollection();

    private static int dp(int value) {
        return Math.round(value * Resources.getSystem().getDisplayMetrics().density);
    }

    public ThemeColorSet getThemeColorSet() {
        return ThemeColorSet.getTheme(styleOption.getValue());
    }

    public ThemeColorSet getTheme() {
        return getThemeColorSet();
    }

    public TextStyleCollection getTextStyleCollection() {
        return textStyles;
    }

    public TextStyleCollection b() {
        return textStyles;
    }

    /** The base style. */
    public FontOptions getTextStyle() {
        return textStyles.a();
    }
}
