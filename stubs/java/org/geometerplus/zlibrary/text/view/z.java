// Stand-in for the FBReader engine (not the real engine), written from its callers in this app.
package org.geometerplus.zlibrary.text.view;

/** A position in the text: paragraph e(), element d(), character c() inside the element. */
public abstract class z {
    public abstract int c();

    public abstract int d();

    public abstract int e();

    /** Compares with another position: negative, 0 or positive. */
    public final int b(z other) {
        if (e() != other.e()) return e() < other.e() ? -1 : 1;
        if (d() != other.d()) return d() < other.d() ? -1 : 1;
        return Integer.compare(c(), other.c());
    }
}
