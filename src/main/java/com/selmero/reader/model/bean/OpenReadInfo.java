package com.selmero.reader.model.bean;

import java.io.Serializable;

/** What the reader is asked to open: the book, and where in it. */
public class OpenReadInfo implements Serializable {
    private String bookId;
    private String bookVersion;
    private String bookName;
    private String bookType;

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
}
