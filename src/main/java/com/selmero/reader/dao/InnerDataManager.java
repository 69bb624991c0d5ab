/*
 * Reads the local library from inner.db through one lazily created SQLiteOpenHelper. Categories
 * form a tree through parent_id and can be filtered by type. Books point to their category through
 * category_id, so a caller walks top categories, then their children, then the books. Every query
 * opens a cursor closed by try-with-resources and returns a new list, which is empty when nothing
 * matches.
 */
package com.selmero.reader.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selmero.reader.dao.bean.InnerBook;
import com.selmero.reader.dao.bean.InnerCategory;
import com.selmero.reader.global.rely.PluginRely;

import java.util.ArrayList;
import java.util.List;

/** The local (inner) library in the app's SQLite database: categories by parent, books by category. */
public class InnerDataManager extends SQLiteOpenHelper {
    private static InnerDataManager instance;

    private InnerDataManager() {
        // onCreate runs only when inner.db does not exist yet; with version 1 and an empty
        // onUpgrade, changed CREATE statements are not applied to an existing file.
        super(PluginRely.getAppContext(), "inner.db", null, 1);
    }

    public static synchronized InnerDataManager getInstance() {
        // Synchronized so that racing first calls still build a single helper.
        if (instance == null) instance = new InnerDataManager();
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE inner_category (id INTEGER PRIMARY KEY, name TEXT, type TEXT, parent_id INTEGER)");
        db.execSQL("CREATE TABLE inner_book (book_id TEXT, book_version TEXT, book_name TEXT, book_type TEXT,"
                + " cover_url TEXT, authors TEXT, category_id INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Top categories (parentId 0) or sub-categories of one book type. */
    public List<InnerCategory> queryCategory_parent(String type, long parentId) {
        // parentId is passed as text; the INTEGER column's affinity makes "3" compare equal to 3.
        return categories("type = ? AND parent_id = ?", type, String.valueOf(parentId));
    }

    public List<InnerCategory> queryCategory_parent(long parentId) {
        return categories("parent_id = ?", String.valueOf(parentId));
    }

    public List<InnerBook> queryBooks_category(long categoryId) {
        List<InnerBook> books = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery("SELECT book_id, book_version, book_name, book_type, cover_url, authors"
                + " FROM inner_book WHERE category_id = ?", new String[]{String.valueOf(categoryId)})) {
            // Columns are read by position, so they must follow the order of the SELECT list.
            while (c.moveToNext()) {
                InnerBook book = new InnerBook();
                book.setBookId(c.getString(0));
                book.setBookVersion(c.getString(1));
                book.setBookName(c.getString(2));
                book.setBookType(c.getString(3));
                book.setBookCoverUrl(c.getString(4));
                book.setBookAuthors(c.getString(5));
                books.add(book);
            }
        }
        return books;
    }

    private List<InnerCategory> categories(String where, String... args) {
        List<InnerCategory> list = new ArrayList<>();
        // where is spliced into the SQL while its values stay bound. Only id and name are read, so
        // type and parent id are left unset on the beans.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT id, name FROM inner_category WHERE " + where + " ORDER BY id", args)) {
            while (c.moveToNext()) {
                InnerCategory category = new InnerCategory();
                category.setId(c.getLong(0));
                category.setName(c.getString(1));
                list.add(category);
            }
        }
        return list;
    }
}
