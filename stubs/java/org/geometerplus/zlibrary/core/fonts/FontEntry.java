// Stand-in for the FBReader engine (not the real engine), written from its callers in this app.
package org.geometerplus.zlibrary.core.fonts;

public final class FontEntry {
    public final String fontName;

    public FontEntry(String fontName) {
        this.fontName = fontName;
    }
}
