// Stand-in for the FBReader engine (not the real engine), written from its callers in this app.
package org.geometerplus.zlibrary.text.view;

/** A word (a run of letters, or one CJK character). */
public final class l0 extends ZLTextRegionSoul {
    l0(int paragraph, int start, int end) {
        super(paragraph, start, end);
    }
}
