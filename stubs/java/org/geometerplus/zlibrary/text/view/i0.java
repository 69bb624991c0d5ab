// Stand-in for the FBReader engine (not the real engine), written from its callers in this app.
package org.geometerplus.zlibrary.text.view;

public final class i0 {
    private i0() {
    }

    /** Image fitting: none (natural size), covers (shrink to fit), all (scale to the column). */
    public enum a { none, covers, all }
}
