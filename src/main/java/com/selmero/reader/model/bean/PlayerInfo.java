/*
 * A mutable bean for the book and chapter being played, filled field by field and read back as
 * stored. copy gives a separate object, so setting a field on one holder does not change the
 * other.
 */
package com.selmero.reader.model.bean;

/** What the read-aloud player plays: the book, its free chapters, the chapter being read, and a free slot (ext). */
public class PlayerInfo implements Cloneable {
    private String bookId;
    private String bookName;
    private String authors;
    private String bookType;
    private String bookVersion;
    private int bookSource;
    private String cover;
    private int wordCount;
    private boolean free;
    private int freeNum;
    private String chapterId;
    private String chapterName;
    /**
     * An untyped slot: a reader has to cast it to whatever type the writer stored.
     */
    private Object ext;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getAuthors() {
        return authors;
    }

    public void setAuthors(String authors) {
        this.authors = authors;
    }

    public String getBookType() {
        return bookType;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
    }

    public String getBookVersion() {
        return bookVersion;
    }

    public void setBookVersion(String bookVersion) {
        this.bookVersion = bookVersion;
    }

    public int getBookSource() {
        return bookSource;
    }

    public void setBookSource(int bookSource) {
        this.bookSource = bookSource;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getWordCount() {
        return wordCount;
    }

    public void setWordCount(int wordCount) {
        this.wordCount = wordCount;
    }

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public int getFreeNum() {
        return freeNum;
    }

    public void setFreeNum(int freeNum) {
        this.freeNum = freeNum;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public Object getExt() {
        return ext;
    }

    public void setExt(Object ext) {
        this.ext = ext;
    }

    /** A field-by-field copy, for handing to another thread. */
    public PlayerInfo copy() {
        // Object.clone copies each field's value. The strings and primitives are therefore
        // independent per object, but ext refers to the same object in both, so changes made
        // inside that object show in both copies.
        try {
            return (PlayerInfo) clone();
        } catch (CloneNotSupportedException e) {
            // This cannot be reached while the class implements Cloneable, so the checked
            // exception becomes an error instead of being declared.
            throw new AssertionError(e);
        }
    }
}
