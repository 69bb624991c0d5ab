// Stand-in for the FBReader engine (not the real engine), written from its callers in this app.
package org.geometerplus.zlibrary.text.view;

import java.util.ArrayList;
import java.util.List;

/** A page: from cursor c (inclusive) to cursor d (exclusive), its lines f and their element areas. */
public final class y {
    /** One line: elements start..end-1 of a paragraph, placed in a column at a top offset. */
    public static final class Line {
        final int paragraph, start, end, height, ascent;
        final float width;
        final boolean center;
        final int column, top;

        Line(int paragraph, int start, int end, float width, int height, int ascent, boolean center, int column, int top) {
            this.paragraph = paragraph;
            this.start = start;
            this.end = end;
            this.width = width;
            this.height = height;
            this.ascent = ascent;
            this.center = center;
            this.column = column;
            this.top = top;
        }

        Line placed(int column, int top) {
            return new Line(paragraph, start, end, width, height, ascent, center, column, top);
        }
    }

    /** The PagerInfo showing this page; the pool does not hand out a page while it is set. */
    public Object a;
    public final k0 c = new k0();
    public final k0 d = new k0();
    public final List<Line> f = new ArrayList<>();
    /** 0 for a new page, 2 once it has been laid out. */
    public int h;
    final List<ZLTextElementArea> areas = new ArrayList<>();
    int columns = 1;
}
