// Stand-in for the FBReader engine (not the real engine), written from its callers in this app.
package org.geometerplus.zlibrary.text.view;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The shared pool of pages no longer used; h0.M() takes pages from it. */
public final class g {
    private static final g INSTANCE = new g();
    public final List<y> f = Collections.synchronizedList(new ArrayList<>());

    private g() {
    }

    public static g a() {
        return INSTANCE;
    }
}
