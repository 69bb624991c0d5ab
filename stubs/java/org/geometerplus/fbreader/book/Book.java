// Stand-in for the FBReader engine (not the real engine), written from its callers in this app.
package org.geometerplus.fbreader.book;

import java.util.ArrayList;
import java.util.List;

import reader63.a;

/** A book's file and its metadata (title, authors), filled by book.a.b(book, plugin). */
public final class Book {
    public final String path;
    public String title;
    public int source;
    private final List<a> authors = new ArrayList<>();

    /**
     * Drops the id, encoding and language, which FBReader's Book keeps.
     */
    public Book(long id, String path, String title, String encoding, String language) {
        this.path = path;
        this.title = title;
    }

    /** Sets where the book comes from (the app's book source). */
    public void f(int source) {
        this.source = source;
    }

    public List<a> authors() {
        return authors;
    }
}
