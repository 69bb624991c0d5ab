/*
 * Mutable search-hit bean with public fields and matching accessors; the parser fills it from the
 * response, and the search list later overwrites some fields.
 */
package com.raldario.reader.model.bean;

/**
 * One full-text search hit (an element of the search answer's records). type 0 is a hit opened from
 * the result list, with previous/next navigation; index is its position in the loaded results;
 * state 1 means the hit's chapter is not readable.
 */
public class SearchItemInfo {
    public int type;
    /**
     * Overwritten with the row position each time the hit is bound in the search list; for
     * example, the third row sets 2.
     */
    public int index;
    /**
     * Stamped with the list's current keyword at bind time rather than taken from the response.
     */
    public String keyword;
    public String bookId;
    public String chapterId;
    public String chapterName;
    public String content;
    /**
     * Set by ResponseParser.parseSearch from the cached chapter status when the chapter is found;
     * otherwise the parsed value stays.
     */
    public int state;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
