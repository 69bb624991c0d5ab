// Stand-in for the FBReader engine (not the real engine), written from its callers in this app.
package reader79;

import android.content.res.Resources;

import org.geometerplus.zlibrary.core.fonts.FontEntry;
import org.geometerplus.zlibrary.core.options.ZLIntegerOption;
import org.geometerplus.zlibrary.core.options.ZLStringOption;

/** The base text style: font size (px), line spacing (percent of the font height) and font family. */
public final class FontOptions {
    public final ZLIntegerOption n = new ZLIntegerOption("Style", "Base:fontSize",
            Math.round(18 * Resources.getSystem().getDisplayMetrics().density));
    public final ZLIntegerOption lineSpace = new ZLIntegerOption("Style", "Base:lineSpacing", 150);
    public final ZLStringOption fontFamily = new ZLStringOption("Style", "Base:fontFamily", "系统字体");

    public FontEntry getFont() {
        return new FontEntry(fontFamily.getValue());
    }
}
