// Stand-in for the FBReader engine (not the real engine), written from its callers in this app.
package org.geometerplus.zlibrary.text.view;

/** An element of a paragraph: a space (k), a no-break space (l), a character (j0) or an image (u). */
public class l {
    public static final l k = new l();
    public static final l l = new l();

    protected l() {
    }

    /** Set in small print (superscript, subscript). */
    public boolean r() {
        return false;
    }
}
