// Stand-in for the FBReader engine (not the real engine), written from its callers in this app.
package org.geometerplus.zlibrary.text.view;

import java.util.List;

/** A touched region of a page: its soul a and its element areas c(). */
public final class a0 {
    public final ZLTextRegionSoul a;
    private final List<ZLTextElementArea> areas;

    a0(ZLTextRegionSoul soul, List<ZLTextElementArea> areas) {
        this.a = soul;
        this.areas = areas;
    }

    public List<ZLTextElementArea> c() {
        return areas;
    }
}
