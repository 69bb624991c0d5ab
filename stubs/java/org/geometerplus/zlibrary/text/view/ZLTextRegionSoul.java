// Stand-in for the FBReader engine (not the real engine), written from its callers in this app.
package org.geometerplus.zlibrary.text.view;

/** What a touched region is: elements start..end (inclusive) of a paragraph. */
public abstract class ZLTextRegionSoul {
    final int paragraph, start, end;

    ZLTextRegionSoul(int paragraph, int start, int end) {
        this.paragraph = paragraph;
        this.start = start;
        this.end = end;
    }

    boolean contains(ZLTextElementArea area) {
        return area.paragraph == paragraph && area.element >= start && area.element <= end;
    }
}
