// Stand-in for the FBReader engine (not the real engine), written from its callers in this app.
package org.geometerplus.zlibrary.text.view;

import org.geometerplus.zlibrary.text.model.ZLTextModel;

import java.util.HashMap;
import java.util.Map;

/** The paragraph cursors of a view's model, made on demand and cached. */
public final class f {
    private final h0 view;
    private final Map<Integer, ZLTextParagraphCursor> cache = new HashMap<>();
    private ZLTextModel cachedModel;

    f(h0 view) {
        this.view = view;
    }

    /** The cursor of paragraph index (an empty one outside the text). */
    public synchronized ZLTextParagraphCursor c(int index) {
        ZLTextModel model = view.m;
        if (model != cachedModel) {
            cache.clear();
            cachedModel = model;
        }
        ZLTextParagraphCursor cursor = cache.get(index);
        if (cursor == null) {
            cursor = new ZLTextParagraphCursor(this, model, index);
            cache.put(index, cursor);
        }
        return cursor;
    }

    /** Drops the cached cursors. */
    public synchronized void b() {
        cache.clear();
        cachedModel = null;
    }
}
