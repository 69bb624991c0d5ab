// Stand-in for the FBReader engine (not the real engine), written from its callers in this app.
package org.geometerplus.zlibrary.text.view;

/**
 * A fixed position: paragraph b, element c. Every element is one character, so a character
 * count from element c ends on the element that many on, counting c itself: d() == c + charIndex - 1
 * (c when the count is 0).
 */
public final class p extends z {
    public int b;
    public int c;
    private final int charIndex;

    /** The fourth argument (0 or 1 at the callers) is not used by the stand-in. */
    public p(int paragraph, int element, int charIndex, int unused) {
        this.b = paragraph;
        this.c = element;
        this.charIndex = charIndex;
    }

    @Override
    public int c() {
        return 0;
    }

    @Override
    public int d() {
        return charIndex > 0 ? c + charIndex - 1 : c;
    }

    @Override
    public int e() {
        return b;
    }
}
