// Stand-in for the FBReader engine (not the real engine), written from its callers in this app.
package org.geometerplus.zlibrary.text.view;

/** A hyperlink: kind a (0 none, 1 internal, 2 footnote, 3 external) and target Id. */
public final class r {
    public final byte a;
    public final String Id;

    public r(byte kind, String id) {
        this.a = kind;
        this.Id = id;
    }
}
