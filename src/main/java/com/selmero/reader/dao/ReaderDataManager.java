/*
 * Persists the reader's per-user state in reader.db through a lazily created singleton. Its public
 * data methods are all synchronized on that one instance, so reads and writes from different
 * threads run one at a time. Notes and comments share one column set and one identity rule:
 * local_id is the row key set on first insert and written back into the bean, while note_id is the
 * server id and stays 0 until known. Queries join comment_user by comment_user_id to attach the
 * author's name and avatar. Reading records are keyed by user, book, type and version.
 */
package com.selmero.reader.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selmero.reader.dao.bean.Chapter_Sign;
import com.selmero.reader.dao.bean.Chapter_Sign_Comment;
import com.selmero.reader.dao.bean.CommentUser;
import com.selmero.reader.dao.bean.ReadRecord_Book;
import com.selmero.reader.global.rely.PluginRely;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader's local data in the app's SQLite database (reader.db): the user's notes
 * (chapter_sign) and comments (sign_comment) with their upload state, the authors shown on them
 * (comment_user), and the reading record of each book (read_record). Notes whose state is -1
 * (delete pending) are left out of the chapter and book queries. A note or comment that has a
 * server id is kept once: storing it again replaces the stored row.
 */
public class ReaderDataManager extends SQLiteOpenHelper {
    private static ReaderDataManager instance;

    private ReaderDataManager() {
        // onCreate runs only when reader.db does not exist yet; with version 1 and an empty
        // onUpgrade, a changed CREATE statement is not applied to a file that already exists.
        super(PluginRely.getAppContext(), "reader.db", null, 1);
    }

    public static synchronized ReaderDataManager getInstance() {
        // This static synchronized method locks the class, which is a separate lock from the
        // instance lock the data methods hold.
        if (instance == null) instance = new ReaderDataManager();
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both statements are compile-time constants, so using them here ahead of their
        // declarations further down works.
        db.execSQL(SIGN_CREATE);
        db.execSQL(COMMENT_CREATE);
        // The id is the author's user id, so storing the same user again replaces the row (see
        // updateComment).
        db.execSQL("CREATE TABLE comment_user (id INTEGER PRIMARY KEY, avatar TEXT, nick_name TEXT)");
        // The composite key allows one row per user, book, type and version; updateReadRecord_book
        // relies on it to overwrite through CONFLICT_REPLACE.
        db.execSQL("CREATE TABLE read_record (user_id TEXT, book_id TEXT, book_name TEXT, book_type TEXT, book_version TEXT,"
                + " book_source INTEGER, word_count INTEGER, cover TEXT, chapter_id TEXT, chapter_name TEXT, chapter_version TEXT,"
                + " para_index INTEGER, elem_index INTEGER, progress TEXT, real_progress TEXT, last_read_time INTEGER,"
                + " PRIMARY KEY (user_id, book_id, book_type, book_version))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // ---- notes ----------------------------------------------------------------------------------

    /** Stores a note: its own row when it has one, else the row with its server id, else a new row. */
    public synchronized void insertOrReplace(Chapter_Sign sign) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues v = signValues(sign);
        // Row lookup order: the bean's own local_id, else the row holding its note_id, else 0.
        // Example: server note 900, never stored here, gives 0 and falls through to an insert.
        long row = sign.getLocalId() != 0 ? sign.getLocalId() : rowOfNote(db, "chapter_sign", sign.getNoteId());
        // update returns the number of changed rows; 0 means the remembered row is gone, so a new
        // row is inserted instead.
        if (row != 0 && db.update("chapter_sign", v, "local_id = ?", args(row)) > 0) {
            // The found row is written back so later updates and deletes can address it by
            // local_id.
            sign.setLocalId(row);
            return;
        }
        // insert returns the new row id, which the bean keeps as its local_id.
        sign.setLocalId(db.insert("chapter_sign", null, v));
    }

    /** Writes a stored note's fields back (found by its row, else by its server id). */
    public synchronized void updateSign(Chapter_Sign sign) {
        SQLiteDatabase db = getWritableDatabase();
        // Nothing is written when both ids are 0; unlike insertOrReplace, this method never adds a
        // row.
        if (sign.getLocalId() != 0) {
            db.update("chapter_sign", signValues(sign), "local_id = ?", args(sign.getLocalId()));
        } else if (sign.getNoteId() != 0) {
            db.update("chapter_sign", signValues(sign), "note_id = ?", args(sign.getNoteId()));
        }
    }

    /** Removes a note: by its row, else by its server id, else by its chapter, type and range. */
    public synchronized void deleteChapterSign(Chapter_Sign sign) {
        SQLiteDatabase db = getWritableDatabase();
        if (sign.getLocalId() != 0) {
            db.delete("chapter_sign", "local_id = ?", args(sign.getLocalId()));
        } else if (sign.getNoteId() != 0) {
            db.delete("chapter_sign", "note_id = ?", args(sign.getNoteId()));
        } else {
            // Last fallback, for a note that was never stored here and never uploaded: it is
            // matched by position. note_id = 0 keeps server-known notes with the same range.
            // Example: a type-1 mark from paragraph 3 index 5 to paragraph 4 index 2 removes every
            // such local-only row in that chapter.
            db.delete("chapter_sign", "book_id = ? AND chapter_id = ? AND type = ? AND start_paragraph = ? AND start_index = ?"
                            + " AND end_paragraph = ? AND end_index = ? AND note_id = 0",
                    new String[]{sign.getBookId(), sign.getChapterId(), String.valueOf(sign.getType()),
                            String.valueOf(sign.getStartParagraph()), String.valueOf(sign.getStartIndex()),
                            String.valueOf(sign.getEndParagraph()), String.valueOf(sign.getEndIndex())});
        }
    }

    public synchronized void deleteChapterSign_noteIds(List<Long> noteIds) {
        SQLiteDatabase db = getWritableDatabase();
        // Null ids are skipped. Each id is its own delete in autocommit mode, so a failure midway
        // keeps the earlier deletes. An id of 0 matches every note not yet known to the server.
        for (Long id : noteIds) {
            if (id != null) db.delete("chapter_sign", "note_id = ?", args(id));
        }
    }

    /** A chapter's notes of one type (not those waiting to be deleted); chapter versions are not told apart. */
    public synchronized List<Chapter_Sign> queryChapterSigns(String bookId, String bookVersion, String chapterId, String chapterVersion, int type) {
        // No ORDER BY is given, so the rows come back in no set order; the type is bound as its
        // decimal text.
        return signs("book_id = ? AND book_version = ? AND chapter_id = ? AND type = ? AND state != -1",
                bookId, bookVersion, chapterId, String.valueOf(type));
    }

    /** A chapter's notes of one type in one upload state. */
    public synchronized List<Chapter_Sign> queryChapterSigns_type_state(String bookId, String bookVersion, String chapterId, String chapterVersion, int type, byte state) {
        // state is matched exactly, so passing -1 lists the pending deletes. The byte is bound as
        // decimal text, e.g. (byte) -1 becomes "-1".
        return signs("book_id = ? AND book_version = ? AND chapter_id = ? AND type = ? AND state = ?",
                bookId, bookVersion, chapterId, String.valueOf(type), String.valueOf(state));
    }

    /** All notes of one type in one upload state, in every book (the pending uploads). */
    public synchronized List<Chapter_Sign> queryChapterSigns_type_state(int type, byte state) {
        // Not limited by book or user: chapter_sign has no user column, so every stored note of
        // that type and state is returned.
        return signs("type = ? AND state = ?", String.valueOf(type), String.valueOf(state));
    }

    /** A book's notes of one type (not those waiting to be deleted), newest first. */
    public synchronized List<Chapter_Sign> queryBookSigns_type(String bookId, String bookVersion, int type) {
        // ORDER BY is added inside the where text, which works because signs() puts the where part
        // last in its SQL.
        return signs("book_id = ? AND book_version = ? AND type = ? AND state != -1 ORDER BY client_time DESC",
                bookId, bookVersion, String.valueOf(type));
    }

    // ---- comments -------------------------------------------------------------------------------

    /** Stores the user's own comment: its own row, else the row with its server id, else a new row. */
    public synchronized void insertOwnChapterSign_Comment(Chapter_Sign_Comment comment) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues v = commentValues(comment);
        // The same lookup order as insertOrReplace, run against the sign_comment table.
        long row = comment.getLocalId() != 0 ? comment.getLocalId() : rowOfNote(db, "sign_comment", comment.getNoteId());
        // A zero update count, meaning the row is gone, falls back to a fresh insert.
        if (row != 0 && db.update("sign_comment", v, "local_id = ?", args(row)) > 0) {
            comment.setLocalId(row);
            return;
        }
        comment.setLocalId(db.insert("sign_comment", null, v));
    }

    /**
     * Mirrors updateSign: it matches by local_id, else by note_id, and does nothing when both are
     * 0.
     */
    public synchronized void updateSign_Comment(Chapter_Sign_Comment comment) {
        SQLiteDatabase db = getWritableDatabase();
        if (comment.getLocalId() != 0) {
            db.update("sign_comment", commentValues(comment), "local_id = ?", args(comment.getLocalId()));
        } else if (comment.getNoteId() != 0) {
            db.update("sign_comment", commentValues(comment), "note_id = ?", args(comment.getNoteId()));
        }
    }

    /**
     * Mirrors deleteChapterSign; a comment that was never stored or uploaded is found by its note
     * tag and client time together.
     */
    public synchronized void deleteChapterSignComment(Chapter_Sign_Comment comment) {
        SQLiteDatabase db = getWritableDatabase();
        if (comment.getLocalId() != 0) {
            db.delete("sign_comment", "local_id = ?", args(comment.getLocalId()));
        } else if (comment.getNoteId() != 0) {
            db.delete("sign_comment", "note_id = ?", args(comment.getNoteId()));
        } else {
            // note_id = 0 leaves uploaded comments alone. Example: tag 42 and time 5000 remove the
            // local-only comments on note 42 made at 5000 ms.
            db.delete("sign_comment", "sign_tag = ? AND client_time = ? AND note_id = 0",
                    args(comment.getSignTag(), comment.getClientTime()));
        }
    }

    /** Removes the comments of a note, named by its tag or by the note they relate to. */
    public synchronized void deleteChapterSignComments(long signTag, long relationNoteId) {
        // OR removes comments matched by either value; passing 0 for one of them also removes
        // every comment whose matching column holds 0.
        getWritableDatabase().delete("sign_comment", "sign_tag = ? OR relation_note_id = ?", args(signTag, relationNoteId));
    }

    /** Moves a note's comments to the note's new id (a temporary id replaced by the server's). */
    public synchronized void updateChapterSignComments(long oldNoteId, long newNoteId) {
        ContentValues v = new ContentValues();
        // Only sign_tag changes and each comment's own note_id stays as it is. Example: comments
        // tagged 7 are re-tagged 812.
        v.put("sign_tag", newNoteId);
        getWritableDatabase().update("sign_comment", v, "sign_tag = ?", args(oldNoteId));
    }

    /** The comments of one note (by its server id). */
    public synchronized List<Chapter_Sign_Comment> queryChapterSignComment_signTag(long signTag) {
        // Oldest first by client_time; no state filter is applied here.
        return comments("sign_tag = ? ORDER BY client_time", String.valueOf(signTag));
    }

    /** The comments made in one chapter. */
    public synchronized List<Chapter_Sign_Comment> queryChapterSignComment_Chapter(String bookId, String bookType, String bookVersion, String chapterId, String chapterVersion) {
        // Matched by book id, book version and chapter id, and ordered oldest first by
        // client_time.
        return comments("book_id = ? AND book_version = ? AND chapter_id = ? ORDER BY client_time", bookId, bookVersion, chapterId);
    }

    /** The comments in one upload state (1: waiting to be uploaded). */
    public synchronized List<Chapter_Sign_Comment> queryChapterSignComment_state(byte state) {
        // Spans every book; sorted by client_time, so comments are listed in the order they were
        // written.
        return comments("state = ? ORDER BY client_time", String.valueOf(state));
    }

    /** Stores (or refreshes) the name and avatar shown for a note's author. */
    public synchronized void updateComment(long userId, String avatar, String nickName) {
        ContentValues v = new ContentValues();
        v.put("id", userId);
        v.put("avatar", avatar);
        v.put("nick_name", nickName);
        // CONFLICT_REPLACE deletes the row with this id and inserts the new one, so a null avatar
        // or nick name overwrites a stored value.
        getWritableDatabase().insertWithOnConflict("comment_user", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // ---- reading records ------------------------------------------------------------------------

    /**
     * The user's record of a book. A new record starts at the given chapter and position; when
     * the book already has one, only the book's fields are refreshed and its position is kept.
     */
    public synchronized ReadRecord_Book insertReadRecord_book(String bookId, String bookName, String bookType, String bookVersion,
                                                              int bookSource, int wordCount, String cover, String chapterId,
                                                              String chapterName, String chapterVersion, int paraIndex,
                                                              int elemIndex, String progress, String realProgress) {
        // The current user's existing record is looked up first; the branch below decides whether
        // the position arguments are used at all.
        ReadRecord_Book record = queryReaderRecord(bookId, bookType, bookVersion);
        if (record == null) {
            record = new ReadRecord_Book();
            // The user id is stored as text, e.g. 1234 becomes "1234"; queryReaderRecord builds
            // the same text, so the two match.
            record.setUserId(String.valueOf(UserDataManager.getInstance().getUserId()));
            record.setBookId(bookId);
            record.setBookType(bookType);
            record.setBookVersion(bookVersion);
            // An empty chapter id is stored as NULL, so the column never holds "".
            record.setChapterId(chapterId == null || chapterId.isEmpty() ? null : chapterId);
            record.setChapterName(chapterName);
            record.setChapterVersion(chapterVersion);
            record.setParaIndex(paraIndex);
            record.setElemIndex(elemIndex);
            record.setProgress(progress);
            record.setRealProgress(realProgress);
        }
        // Book fields change only when they are given: a null name, a null cover or a word count
        // of 0 or less keeps the stored value, while bookSource is always overwritten.
        if (bookName != null) record.setBookName(bookName);
        record.setBookSource(bookSource);
        if (wordCount > 0) record.setWordCount(wordCount);
        if (cover != null) record.setCover(cover);
        // Saves at once, so every call also refreshes the record's last read time.
        updateReadRecord_book(record);
        return record;
    }

    public synchronized void updateReadRecord_book(ReadRecord_Book record) {
        // The time is also set on the bean, so the caller's object matches the stored row.
        record.setLastReadTime(System.currentTimeMillis());
        ContentValues v = new ContentValues();
        v.put("user_id", record.getUserId());
        v.put("book_id", record.getBookId());
        v.put("book_name", record.getBookName());
        v.put("book_type", record.getBookType());
        v.put("book_version", record.getBookVersion());
        v.put("book_source", record.getBookSource());
        v.put("word_count", record.getWordCount());
        v.put("cover", record.getCover());
        v.put("chapter_id", record.getChapterId());
        v.put("chapter_name", record.getChapterName());
        v.put("chapter_version", record.getChapterVersion());
        v.put("para_index", record.getParaIndex());
        v.put("elem_index", record.getElemIndex());
        v.put("progress", record.getProgress());
        v.put("real_progress", record.getRealProgress());
        v.put("last_read_time", record.getLastReadTime());
        // An existing row with the same key is deleted and rewritten in full, so every column has
        // to be put above; any column left out would become NULL.
        getWritableDatabase().insertWithOnConflict("read_record", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The signed-in user's record of a book, or null. */
    public synchronized ReadRecord_Book queryReaderRecord(String bookId, String bookType, String bookVersion) {
        // Uses whoever is signed in at call time, so after an account switch the other user's
        // records are not found.
        String user = String.valueOf(UserDataManager.getInstance().getUserId());
        // A null column list selects every column, so the values below are read by name, not by
        // position.
        try (Cursor c = getReadableDatabase().query("read_record", null, "user_id = ? AND book_id = ? AND book_type = ? AND book_version = ?",
                new String[]{user, bookId, bookType, bookVersion}, null, null, null)) {
            // No row, as on this user's first open of the book, gives null.
            if (!c.moveToFirst()) return null;
            ReadRecord_Book r = new ReadRecord_Book();
            r.setUserId(c.getString(c.getColumnIndexOrThrow("user_id")));
            r.setBookId(c.getString(c.getColumnIndexOrThrow("book_id")));
            r.setBookName(c.getString(c.getColumnIndexOrThrow("book_name")));
            r.setBookType(c.getString(c.getColumnIndexOrThrow("book_type")));
            r.setBookVersion(c.getString(c.getColumnIndexOrThrow("book_version")));
            r.setBookSource(c.getInt(c.getColumnIndexOrThrow("book_source")));
            r.setWordCount(c.getInt(c.getColumnIndexOrThrow("word_count")));
            r.setCover(c.getString(c.getColumnIndexOrThrow("cover")));
            r.setChapterId(c.getString(c.getColumnIndexOrThrow("chapter_id")));
            r.setChapterName(c.getString(c.getColumnIndexOrThrow("chapter_name")));
            r.setChapterVersion(c.getString(c.getColumnIndexOrThrow("chapter_version")));
            r.setParaIndex(c.getInt(c.getColumnIndexOrThrow("para_index")));
            r.setElemIndex(c.getInt(c.getColumnIndexOrThrow("elem_index")));
            r.setProgress(c.getString(c.getColumnIndexOrThrow("progress")));
            r.setRealProgress(c.getString(c.getColumnIndexOrThrow("real_progress")));
            r.setLastReadTime(c.getLong(c.getColumnIndexOrThrow("last_read_time")));
            return r;
        }
    }

    // ---- rows -----------------------------------------------------------------------------------

    private static String[] args(long... values) {
        // Turns each long into its decimal text for binding, e.g. args(42, 5000) gives {"42",
        // "5000"}.
        String[] out = new String[values.length];
        for (int i = 0; i < values.length; i++) out[i] = String.valueOf(values[i]);
        return out;
    }

    private static long rowOfNote(SQLiteDatabase db, String table, long noteId) {
        // 0 means there is no server id yet, so no lookup is made.
        if (noteId == 0) return 0;
        try (Cursor c = db.rawQuery("SELECT local_id FROM " + table + " WHERE note_id = ?", args(noteId))) {
            // If several rows share the note id, the first one the cursor returns is used.
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }

    private List<Chapter_Sign> signs(String where, String... whereArgs) {
        List<Chapter_Sign> list = new ArrayList<>();
        // LEFT JOIN keeps notes whose author is not in comment_user, and their avatar and name
        // come back null. The joined columns are aliased with u_ so readUser can fetch them by
        // name.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT s.*, u.avatar AS u_avatar, u.nick_name AS u_nick_name FROM chapter_sign s"
                + " LEFT JOIN comment_user u ON u.id = s.comment_user_id WHERE " + where, whereArgs)) {
            while (c.moveToNext()) {
                Chapter_Sign s = readSign(c);
                // A user object is attached even when the join found nothing, so every queried
                // note has one.
                s.setUser(readUser(c, s.getCommentUserId()));
                list.add(s);
            }
        }
        return list;
    }

    private List<Chapter_Sign_Comment> comments(String where, String... whereArgs) {
        List<Chapter_Sign_Comment> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery("SELECT s.*, u.avatar AS u_avatar, u.nick_name AS u_nick_name FROM sign_comment s"
                + " LEFT JOIN comment_user u ON u.id = s.comment_user_id WHERE " + where, whereArgs)) {
            while (c.moveToNext()) {
                Chapter_Sign_Comment s = readComment(c);
                s.setUser(readUser(c, s.getCommentUserId()));
                list.add(s);
            }
        }
        return list;
    }

    private static CommentUser readUser(Cursor c, long userId) {
        // The id comes from the note row, not from the join, so it is set even when the author row
        // is missing.
        CommentUser user = new CommentUser();
        user.setId(userId);
        user.setAvatar(c.getString(c.getColumnIndexOrThrow("u_avatar")));
        user.setNickName(c.getString(c.getColumnIndexOrThrow("u_nick_name")));
        return user;
    }

    /**
     * This column list is shared with signValues and readSign, so a new column has to be added in
     * all three places.
     */
    private static final String SIGN_CREATE = "CREATE TABLE chapter_sign (local_id INTEGER PRIMARY KEY AUTOINCREMENT, note_id INTEGER, "
            + "type INTEGER, book_id TEXT, book_version TEXT, book_type TEXT, book_source INTEGER, "
            + "chapter_id TEXT, chapter_name TEXT, chapter_version TEXT, start_paragraph INTEGER, "
            + "start_index INTEGER, end_paragraph INTEGER, end_index INTEGER, chapter_content TEXT, "
            + "content TEXT, style INTEGER, visible INTEGER, relation_note_id INTEGER, client_time INTEGER, "
            + "create_time INTEGER, comment_user_id INTEGER, likes_count INTEGER, is_like INTEGER, "
            + "comments_count INTEGER, recommend INTEGER, star INTEGER, state INTEGER, version INTEGER)";
    /**
     * The same columns as chapter_sign plus sign_tag, the id of the note a comment belongs to.
     */
    private static final String COMMENT_CREATE = "CREATE TABLE sign_comment (local_id INTEGER PRIMARY KEY AUTOINCREMENT, note_id INTEGER, "
            + "type INTEGER, book_id TEXT, book_version TEXT, book_type TEXT, book_source INTEGER, "
            + "chapter_id TEXT, chapter_name TEXT, chapter_version TEXT, start_paragraph INTEGER, "
            + "start_index INTEGER, end_paragraph INTEGER, end_index INTEGER, chapter_content TEXT, "
            + "content TEXT, style INTEGER, visible INTEGER, relation_note_id INTEGER, client_time INTEGER, "
            + "create_time INTEGER, comment_user_id INTEGER, likes_count INTEGER, is_like INTEGER, "
            + "comments_count INTEGER, recommend INTEGER, star INTEGER, state INTEGER, version INTEGER, "
            + "sign_tag INTEGER)";

    /**
     * Holds every column except local_id, so an update never changes a row's key and an insert
     * lets SQLite assign it.
     */
    private static ContentValues signValues(Chapter_Sign s) {
        ContentValues v = new ContentValues();
        v.put("note_id", s.getNoteId());
        v.put("type", s.getType());
        v.put("book_id", s.getBookId());
        v.put("book_version", s.getBookVersion());
        v.put("book_type", s.getBookType());
        v.put("book_source", s.getBookSource());
        v.put("chapter_id", s.getChapterId());
        v.put("chapter_name", s.getChapterName());
        v.put("chapter_version", s.getChapterVersion());
        v.put("start_paragraph", s.getStartParagraph());
        v.put("start_index", s.getStartIndex());
        v.put("end_paragraph", s.getEndParagraph());
        v.put("end_index", s.getEndIndex());
        v.put("chapter_content", s.getChapterContent());
        v.put("content", s.getContent());
        v.put("style", s.getStyle());
        v.put("visible", s.getVisible());
        v.put("relation_note_id", s.getRelationNoteId());
        v.put("client_time", s.getClientTime());
        v.put("create_time", s.getCreateTime());
        v.put("comment_user_id", s.getCommentUserId());
        v.put("likes_count", s.getLikesCount());
        // The boolean is stored as 1 or 0; readSign maps only 1 back to true.
        v.put("is_like", s.getLike() ? 1 : 0);
        v.put("comments_count", s.getCommentsCount());
        v.put("recommend", s.getRecommend());
        v.put("star", s.getStar());
        // Written as is; -1 marks a pending delete that the note queries leave out.
        v.put("state", s.getState());
        v.put("version", s.getVersion());
        return v;
    }

    /**
     * The same mapping as signValues plus sign_tag; it must stay in step with COMMENT_CREATE and
     * readComment.
     */
    private static ContentValues commentValues(Chapter_Sign_Comment s) {
        ContentValues v = new ContentValues();
        v.put("note_id", s.getNoteId());
        v.put("type", s.getType());
        v.put("book_id", s.getBookId());
        v.put("book_version", s.getBookVersion());
        v.put("book_type", s.getBookType());
        v.put("book_source", s.getBookSource());
        v.put("chapter_id", s.getChapterId());
        v.put("chapter_name", s.getChapterName());
        v.put("chapter_version", s.getChapterVersion());
        v.put("start_paragraph", s.getStartParagraph());
        v.put("start_index", s.getStartIndex());
        v.put("end_paragraph", s.getEndParagraph());
        v.put("end_index", s.getEndIndex());
        v.put("chapter_content", s.getChapterContent());
        v.put("content", s.getContent());
        v.put("style", s.getStyle());
        v.put("visible", s.getVisible());
        v.put("relation_note_id", s.getRelationNoteId());
        v.put("client_time", s.getClientTime());
        v.put("create_time", s.getCreateTime());
        v.put("comment_user_id", s.getCommentUserId());
        v.put("likes_count", s.getLikesCount());
        v.put("is_like", s.getLike() ? 1 : 0);
        v.put("comments_count", s.getCommentsCount());
        v.put("recommend", s.getRecommend());
        v.put("star", s.getStar());
        v.put("state", s.getState());
        v.put("version", s.getVersion());
        v.put("sign_tag", s.getSignTag());
        return v;
    }

    private static Chapter_Sign readSign(Cursor c) {
        Chapter_Sign s = new Chapter_Sign();
        // Columns are looked up by name, so the order of s.* does not matter; a missing column
        // throws IllegalArgumentException.
        s.setLocalId(c.getLong(c.getColumnIndexOrThrow("local_id")));
        s.setNoteId(c.getLong(c.getColumnIndexOrThrow("note_id")));
        s.setType(c.getInt(c.getColumnIndexOrThrow("type")));
        s.setBookId(c.getString(c.getColumnIndexOrThrow("book_id")));
        s.setBookVersion(c.getString(c.getColumnIndexOrThrow("book_version")));
        s.setBookType(c.getString(c.getColumnIndexOrThrow("book_type")));
        s.setBookSource(c.getInt(c.getColumnIndexOrThrow("book_source")));
        s.setChapterId(c.getString(c.getColumnIndexOrThrow("chapter_id")));
        s.setChapterName(c.getString(c.getColumnIndexOrThrow("chapter_name")));
        s.setChapterVersion(c.getString(c.getColumnIndexOrThrow("chapter_version")));
        s.setStartParagraph(c.getInt(c.getColumnIndexOrThrow("start_paragraph")));
        s.setStartIndex(c.getInt(c.getColumnIndexOrThrow("start_index")));
        s.setEndParagraph(c.getInt(c.getColumnIndexOrThrow("end_paragraph")));
        s.setEndIndex(c.getInt(c.getColumnIndexOrThrow("end_index")));
        s.setChapterContent(c.getString(c.getColumnIndexOrThrow("chapter_content")));
        s.setContent(c.getString(c.getColumnIndexOrThrow("content")));
        s.setStyle(c.getInt(c.getColumnIndexOrThrow("style")));
        s.setVisible(c.getInt(c.getColumnIndexOrThrow("visible")));
        s.setRelationNoteId(c.getLong(c.getColumnIndexOrThrow("relation_note_id")));
        s.setClientTime(c.getLong(c.getColumnIndexOrThrow("client_time")));
        s.setCreateTime(c.getLong(c.getColumnIndexOrThrow("create_time")));
        s.setCommentUserId(c.getLong(c.getColumnIndexOrThrow("comment_user_id")));
        s.setLikesCount(c.getInt(c.getColumnIndexOrThrow("likes_count")));
        // Any stored value other than 1 reads as false.
        s.setLike(c.getInt(c.getColumnIndexOrThrow("is_like")) == 1);
        s.setCommentsCount(c.getInt(c.getColumnIndexOrThrow("comments_count")));
        s.setRecommend(c.getInt(c.getColumnIndexOrThrow("recommend")));
        s.setStar(c.getInt(c.getColumnIndexOrThrow("star")));
        s.setState(c.getInt(c.getColumnIndexOrThrow("state")));
        s.setVersion(c.getInt(c.getColumnIndexOrThrow("version")));
        return s;
    }

    private static Chapter_Sign_Comment readComment(Cursor c) {
        Chapter_Sign_Comment s = new Chapter_Sign_Comment();
        // Mirrors readSign and adds sign_tag at the end.
        s.setLocalId(c.getLong(c.getColumnIndexOrThrow("local_id")));
        s.setNoteId(c.getLong(c.getColumnIndexOrThrow("note_id")));
        s.setType(c.getInt(c.getColumnIndexOrThrow("type")));
        s.setBookId(c.getString(c.getColumnIndexOrThrow("book_id")));
        s.setBookVersion(c.getString(c.getColumnIndexOrThrow("book_version")));
        s.setBookType(c.getString(c.getColumnIndexOrThrow("book_type")));
        s.setBookSource(c.getInt(c.getColumnIndexOrThrow("book_source")));
        s.setChapterId(c.getString(c.getColumnIndexOrThrow("chapter_id")));
        s.setChapterName(c.getString(c.getColumnIndexOrThrow("chapter_name")));
        s.setChapterVersion(c.getString(c.getColumnIndexOrThrow("chapter_version")));
        s.setStartParagraph(c.getInt(c.getColumnIndexOrThrow("start_paragraph")));
        s.setStartIndex(c.getInt(c.getColumnIndexOrThrow("start_index")));
        s.setEndParagraph(c.getInt(c.getColumnIndexOrThrow("end_paragraph")));
        s.setEndIndex(c.getInt(c.getColumnIndexOrThrow("end_index")));
        s.setChapterContent(c.getString(c.getColumnIndexOrThrow("chapter_content")));
        s.setContent(c.getString(c.getColumnIndexOrThrow("content")));
        s.setStyle(c.getInt(c.getColumnIndexOrThrow("style")));
        s.setVisible(c.getInt(c.getColumnIndexOrThrow("visible")));
        s.setRelationNoteId(c.getLong(c.getColumnIndexOrThrow("relation_note_id")));
        s.setClientTime(c.getLong(c.getColumnIndexOrThrow("client_time")));
        s.setCreateTime(c.getLong(c.getColumnIndexOrThrow("create_time")));
        s.setCommentUserId(c.getLong(c.getColumnIndexOrThrow("comment_user_id")));
        s.setLikesCount(c.getInt(c.getColumnIndexOrThrow("likes_count")));
        s.setLike(c.getInt(c.getColumnIndexOrThrow("is_like")) == 1);
        s.setCommentsCount(c.getInt(c.getColumnIndexOrThrow("comments_count")));
        s.setRecommend(c.getInt(c.getColumnIndexOrThrow("recommend")));
        s.setStar(c.getInt(c.getColumnIndexOrThrow("star")));
        s.setState(c.getInt(c.getColumnIndexOrThrow("state")));
        s.setVersion(c.getInt(c.getColumnIndexOrThrow("version")));
        s.setSignTag(c.getLong(c.getColumnIndexOrThrow("sign_tag")));
        return s;
    }
}
