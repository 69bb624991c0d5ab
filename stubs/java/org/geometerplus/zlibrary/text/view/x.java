// Stand-in for the FBReader engine (not the real engine), written from its callers in this app.
package org.geometerplus.zlibrary.text.view;

/** A highlight between two fixed positions (both inclusive); e is its kind (see q). */
public final class x extends q {
    public int e;
    private final p start, end;

    public x(h0 view, z start, z end) {
        super(view);
        this.start = new p(start.e(), start.d(), 0, 0);
        this.end = new p(end.e(), end.d(), 0, 0);
    }

    @Override
    z start() {
        return start;
    }

    @Override
    z end() {
        return end;
    }

    @Override
    public int b() {
        return e;
    }
}
