/*
 * A mutable bean of one book's details, with a plain getter and setter for each field. Fields
 * start at Java defaults: null strings, a word count of 0, gratis false and gratisChapter 0.
 * Nothing here checks that the two free-content fields agree with each other.
 */
package com.selmero.reader.model.bean;

/** A book's details, as the share dialog and the book detail page show them. */
public class BookDetail {
    private String id;
    private String name;
    /**
     * The cover address as a string; nothing in this class loads it.
     */
    private String coverUrl;
    private String authors;
    private String version;
    private String bookType;
    /**
     * A primitive int, so a count that was never set reads as 0.
     */
    private int wordCount;
    private boolean gratis;
    private int gratisChapter;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getAuthors() {
        return authors;
    }

    public void setAuthors(String authors) {
        this.authors = authors;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getBookType() {
        return bookType;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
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
}
