/*
 * A plain bean for one shelf entry, with getters and setters and no logic.
 * ReadRecord_Book.toShelfBook fills its book fields and leaves the rest to other callers. Nothing
 * here enforces the bookSource or operateState codes: any int is stored as given.
 */
package com.selmero.reader.dao.bean;

/** A book on the user's shelf: the book, its source (3 = imported local EPUB), its free chapters and the state of its import (operateState: 5 done, -1 failed). */
public class ShelfBook {
    private String bookId;
    private String bookName;
    private String bookAuthors;
    private String bookCoverUrl;
    private String bookType;
    private String bookVersion;
    private int bookSource;
    private int wordCount;
    /**
     * gratis and gratisChapter are stored independently, with no check between them, and default
     * to false and 0.
     */
    private boolean gratis;
    private int gratisChapter;
    /**
     * Defaults to 0, which is neither documented code (5 or -1), so a fresh entry reads as neither
     * done nor failed.
     */
    private int operateState;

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

    public String getBookAuthors() {
        return bookAuthors;
    }

    public void setBookAuthors(String bookAuthors) {
        this.bookAuthors = bookAuthors;
    }

    public String getBookCoverUrl() {
        return bookCoverUrl;
    }

    public void setBookCoverUrl(String bookCoverUrl) {
        this.bookCoverUrl = bookCoverUrl;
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

    public int getWordCount() {
        return wordCount;
    }

    public void setWordCount(int wordCount) {
        this.wordCount = wordCount;
    }

    public boolean isGratis() {
        return gratis;
    }

    public void setGratis(boolean gratis) {
        this.gratis = gratis;
    }

    public int getGratisChapter() {
        return gratisChapter;
    }

    public void setGratisChapter(int gratisChapter) {
        this.gratisChapter = gratisChapter;
    }

    public int getOperateState() {
        return operateState;
    }

    public void setOperateState(int operateState) {
        this.operateState = operateState;
    }
}
