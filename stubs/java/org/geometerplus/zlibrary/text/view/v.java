// Stand-in for the FBReader engine (not the real engine), written from its callers in this app.
package org.geometerplus.zlibrary.text.view;

/** An image; d is its element. */
public final class v extends ZLTextRegionSoul {
    public final u d;

    v(int paragraph, int element, u image) {
        super(paragraph, element, element);
        this.d = image;
    }
}
