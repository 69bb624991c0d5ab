/*
 * A plain query bean with no defaults. Each string stays null and the type array stays null until
 * set, and every getter returns exactly what was stored.
 */
package com.selmero.reader.model.bean;

/** The query of a chapter's notes: the book, the chapter and the note types (1, 2, 3) asked for. */
public class Model_note {
    private String bookId;
    private String bookVersion;
    private String chapterId;
    private String chapterVersion;
    private int[] type;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookVersion() {
        return bookVersion;
    }

    public void setBookVersion(String bookVersion) {
        this.bookVersion = bookVersion;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterVersion() {
        return chapterVersion;
    }

    public void setChapterVersion(String chapterVersion) {
        this.chapterVersion = chapterVersion;
    }

    public int[] getType() {
        return type;
    }

    /**
     * The array is kept by reference, not copied, so changing it later changes this query too.
     */
    public void setType(int[] type) {
        this.type = type;
    }
}
