// Stand-in for the FBReader engine (not the real engine), written from its callers in this app.
package org.geometerplus.zlibrary.text.view;

/** A character of text: r characters of p from q (always one here). */
public final class j0 extends l {
    public final char[] p;
    public final int q;
    public final int r;
    private final boolean small;

    public j0(char[] data, int offset, int length, boolean small) {
        this.p = data;
        this.q = offset;
        this.r = length;
        this.small = small;
    }

    @Override
    public boolean r() {
        return small;
    }
}
