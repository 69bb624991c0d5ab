/*
 * Plain bean of six string fields that identify and describe a book. Every field starts null, and
 * the setters store values without any checks.
 */
package com.selmero.reader.dao.bean;

/** A book kept in the local (inner) library. */
public class InnerBook {
    /**
     * bookId and bookVersion sit side by side, but no equals is defined, so two instances with the
     * same id and version are still distinct objects in collections.
     */
    private String bookId;
    private String bookVersion;
    private String bookName;
    private String bookType;
    private String bookCoverUrl;
    private String bookAuthors;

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

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getBookType() {
        return bookType;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
    }

    public String getBookCoverUrl() {
        return bookCoverUrl;
    }

    public void setBookCoverUrl(String bookCoverUrl) {
        this.bookCoverUrl = bookCoverUrl;
    }

    public String getBookAuthors() {
        return bookAuthors;
    }

    public void setBookAuthors(String bookAuthors) {
        this.bookAuthors = bookAuthors;
    }
}
