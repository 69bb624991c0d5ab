// Stand-in for the FBReader engine (not the real engine), written from its callers in this app.
package org.geometerplus.zlibrary.text.view;

/**
 * A fixed position: paragraph b, element c. Every element is one character, so a character
 * offset past element c is the element that many further on: d() == c + charIndex.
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
        return c + charIndex;
    }

    @Override
    public int e() {
        return b;
    }
}
