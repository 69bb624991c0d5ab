// Stand-in for the FBReader engine (not the real engine), written from its callers in this app.
package org.geometerplus.zlibrary.core.library;

import android.content.res.Resources;

public final class ZLibrary {
    private static final ZLibrary INSTANCE = new ZLibrary();

    public static ZLibrary Instance() {
        return INSTANCE;
    }

    /** The display's density in dots per inch. */
    public int b() {
        return Resources.getSystem().getDisplayMetrics().densityDpi;
    }
}
