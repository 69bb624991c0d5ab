// Stand-in for the FBReader engine (not the real engine), written from its callers in this app.
package org.geometerplus.zlibrary.text.view;

/** Where element m of a paragraph sits on a page. */
public final class ZLTextElementArea {
    public final l m;
    final int paragraph, element, column, yStart, yEnd, baseline;
    final float xStart, xEnd;
    final byte style;
    final r link;

    ZLTextElementArea(l m, int paragraph, int element, int column, float xStart, float xEnd,
                      int yStart, int yEnd, int baseline, byte style, r link) {
        this.m = m;
        this.paragraph = paragraph;
        this.element = element;
        this.column = column;
        this.xStart = xStart;
        this.xEnd = xEnd;
        this.yStart = yStart;
        this.yEnd = yEnd;
        this.baseline = baseline;
        this.style = style;
        this.link = link;
    }
}
