/*
 * Keeps the shelf as one SQLite table behind a single, lazily built helper, so every caller shares
 * one database. addShelf writes or replaces a row keyed by book id and version. isShelf and
 * isPrivate both go through sourceOf, which reads that row's book_source. The public methods are
 * synchronized on the one instance, so a write and a lookup never run at the same time through
 * this class.
 */
package com.selmero.reader.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selmero.reader.dao.bean.ShelfBook;
import com.selmero.reader.global.rely.PluginRely;

/**
 * The user's bookshelf in the app's SQLite database (shelf.db). A book imported from the
 * device (source 3) is private: its notes are kept to the user.
 */
public class ShelfDataManager extends SQLiteOpenHelper {
    /**
     * Created on the first getInstance call; the static synchronized accessor stops two threads
     * from each building a helper.
     */
    private static ShelfDataManager instance;

    private ShelfDataManager() {
        super(PluginRely.getAppContext(), "shelf.db", null, 1);
    }

    public static synchronized ShelfDataManager getInstance() {
        if (instance == null) instance = new ShelfDataManager();
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite key allows one row per version of a book id; insertWithOnConflict in
        // addShelf matches on this pair.
        db.execSQL("CREATE TABLE shelf_book (book_id TEXT, book_version TEXT, book_name TEXT, book_authors TEXT,"
                + " book_cover_url TEXT, book_type TEXT, book_source INTEGER, word_count INTEGER, gratis INTEGER,"
                + " gratis_chapter INTEGER, add_time INTEGER, PRIMARY KEY (book_id, book_version))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Puts a book on the shelf (a book already there is updated). */
    public synchronized void addShelf(ShelfBook book) {
        ContentValues v = new ContentValues();
        v.put("book_id", book.getBookId());
        v.put("book_version", book.getBookVersion());
        v.put("book_name", book.getBookName());
        v.put("book_authors", book.getBookAuthors());
        v.put("book_cover_url", book.getBookCoverUrl());
        v.put("book_type", book.getBookType());
        v.put("book_source", book.getBookSource());
        v.put("word_count", book.getWordCount());
        v.put("gratis", book.isGratis() ? 1 : 0);
        v.put("gratis_chapter", book.getGratisChapter());
        // Stamped on every call, so putting a book back on the shelf moves its add time to now.
        v.put("add_time", System.currentTimeMillis());
        getWritableDatabase().insertWithOnConflict("shelf_book", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized boolean isShelf(String bookId, String bookVersion) {
        return sourceOf(bookId, bookVersion) != null;
    }

    /** Whether the book is on the shelf as the user's own imported book (source 3). */
    public synchronized boolean isPrivate(String bookId, String bookVersion) {
        Integer source = sourceOf(bookId, bookVersion);
        // The null check must come first, because comparing a null Integer with 3 would unbox it
        // and throw.
        return source != null && source == 3;
    }

    private Integer sourceOf(String bookId, String bookVersion) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT book_source FROM shelf_book WHERE book_id = ? AND book_version = ?",
                new String[]{String.valueOf(bookId), String.valueOf(bookVersion)})) {
            // The key allows at most one matching row; when there is none the result is null,
            // which isShelf reads as not on the shelf.
            return c.moveToFirst() ? c.getInt(0) : null;
        }
    }
}
