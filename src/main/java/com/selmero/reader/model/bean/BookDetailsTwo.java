/*
 * A mutable bean for a listed book, where every field is a String with a getter and setter, so
 * unset fields read as null. Its bookId, bookVersion, bookName and bookType line up with the first
 * four arguments of PluginRely.openBookDetail.
 */
package com.selmero.reader.model.bean;

/** A book of a server list, as the classification lists give it. */
public class BookDetailsTwo {
    private String bookId;
    private String bookVersion;
    private String bookName;
    private String bookType;
    /**
     * Named bookCoverUrl here but coverUrl in BookDetail, so copying between the two beans must
     * rename the field.
     */
    private String bookCoverUrl;
    private String bookAuthors;
    /**
     * Has no counterpart in BookDetail, so the summary is lost when mapping to it.
     */
    private String summary;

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

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
