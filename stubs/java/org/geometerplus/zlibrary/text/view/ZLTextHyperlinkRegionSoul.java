// Stand-in for the FBReader engine (not the real engine), written from its callers in this app.
package org.geometerplus.zlibrary.text.view;

/** A hyperlink's text; d is the hyperlink. */
public final class ZLTextHyperlinkRegionSoul extends ZLTextRegionSoul {
    public final r d;

    ZLTextHyperlinkRegionSoul(int paragraph, int start, int end, r link) {
        super(paragraph, start, end);
        this.d = link;
    }
}
