// Stand-in for the FBReader engine (not the real engine), written from its callers in this app.
package org.geometerplus.zlibrary.text.view;

import android.graphics.BitmapFactory;

import reader71.j;

/** An image element: r is its source (file, or zip!/entry), s is set when it cannot be read. */
public final class u extends l {
    public final String r;
    public boolean s;
    final j image;
    int width = -1;
    int height;

    public u(j image) {
        this.image = image;
        this.r = image.key();
    }

    /** Reads the natural size once; an unreadable image gets s set and size 0. */
    synchronized void measure() {
        if (width >= 0) return;
        image.g();
        byte[] data = image.c();
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        if (data != null) BitmapFactory.decodeByteArray(data, 0, data.length, o);
        s = o.outWidth <= 0 || o.outHeight <= 0;
        width = s ? 0 : o.outWidth;
        height = s ? 0 : o.outHeight;
    }
}
