// Stand-in for the FBReader engine (not the real engine), written from its callers in this app.
package org.geometerplus.zlibrary.text.view;

/** A cursor: paragraph cursor a, element b, character c. */
public final class k0 extends z {
    public ZLTextParagraphCursor a;
    public int b;
    public int c;

    @Override
    public int c() {
        return c;
    }

    @Override
    public int d() {
        return b;
    }

    @Override
    public int e() {
        return a == null ? 0 : a.index;
    }

    /** No paragraph. */
    public boolean i() {
        return a == null;
    }

    /** At the end of the text. */
    public boolean h() {
        return a != null && a.isLast() && b >= a.d.size();
    }

    /** Copies another cursor. */
    public void n(k0 other) {
        a = other.a;
        b = other.b;
        c = other.c;
    }

    /** Clears the cursor. */
    public void l() {
        a = null;
        b = 0;
        c = 0;
    }
}
