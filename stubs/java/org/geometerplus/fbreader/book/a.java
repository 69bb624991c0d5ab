// Stand-in for the FBReader engine (not the real engine), written from its callers in this app.
package org.geometerplus.fbreader.book;

/** Book helpers. */
public final class a {
    private a() {
    }

    /** Reads title and authors into the book from its format plugin (nothing for a null plugin). */
    public static void b(Book book, reader66.a plugin) {
        if (plugin != null) plugin.readMetainfo(book);
    }
}
