/*
 * A serializable bean of strings and primitives that names a book to open and, optionally, a place
 * in it. Nothing is derived: each getter returns what its setter stored, and unset numbers read as
 * 0. A request that sets only chapterId leaves paraIndex and elemIndex at 0. The cover is held in
 * the field cove but goes in and out of JSON under bookCoverUrl.
 */
package com.selmero.reader.model.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * What the reader is asked to open: the book (its id, version, type, source, cover, free
 * chapters, the user's book id) and, when chapterId is set, where in it: the paragraph and
 * element, and a text to show there (showContent).
 */
public class OpenReadInfo implements Serializable {
    private String bookId;
    private String bookVersion;
    private String bookName;
    private String bookType;
    private String bookAuthors;
    private int bookSource;
    private int wordCount;
    /**
     * Numeric, unlike bookId; an unset value reads as 0.
     */
    private long userBookId;
    /**
     * fastjson uses bookCoverUrl as this field's key when writing and reading, so a JSON key named
     * "cove" would not fill it.
     */
    @JSONField(name = "bookCoverUrl")
    private String cove;
    private boolean gratis;
    /**
     * Kept separately from gratis; nothing here ties the two together.
     */
    private int gratisChapter;
    private String chainId;
    private String chapterId;
    private int paraIndex;
    private int elemIndex;
    private String showContent;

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

    public String getBookAuthors() {
        return bookAuthors;
    }

    public void setBookAuthors(String bookAuthors) {
        this.bookAuthors = bookAuthors;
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

    public long getUserBookId() {
        return userBookId;
    }

    public void setUserBookId(long userBookId) {
        this.userBookId = userBookId;
    }

    public String getCove() {
        return cove;
    }

    public void setCove(String cove) {
        this.cove = cove;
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

    public String getChainId() {
        return chainId;
    }

    public void setChainId(String chainId) {
        this.chainId = chainId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public int getParaIndex() {
        return paraIndex;
    }

    public void setParaIndex(int paraIndex) {
        this.paraIndex = paraIndex;
    }

    public int getElemIndex() {
        return elemIndex;
    }

    public void setElemIndex(int elemIndex) {
        this.elemIndex = elemIndex;
    }

    public String getShowContent() {
        return showContent;
    }

    public void setShowContent(String showContent) {
        this.showContent = showContent;
    }
}
