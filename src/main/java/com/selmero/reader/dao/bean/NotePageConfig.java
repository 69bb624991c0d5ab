/*
 * Plain bean of a chapter's identity, a text range and a pixel size. Its range uses the same
 * paragraph-and-character pairs as Chapter_Sign, so the two can be compared field by field. Every
 * field starts at 0 or null, and the setters store values without checks.
 */
package com.selmero.reader.dao.bean;

/** A page as a note sees it: the chapter, the range of text on the page, and the page's size in pixels. */
public class NotePageConfig {
    private String chapterId;
    private String chapterName;
    private String chapterVersion;
    /**
     * The start of the range is a paragraph number plus a character index within that paragraph;
     * nothing here checks that it comes before the end.
     */
    private int startParagraph;
    private int startIndex;
    private int endParagraph;
    private int endIndex;
    /**
     * width and height stay 0 until set, so a fresh instance describes a page of no size.
     */
    private int width;
    private int height;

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

    public String getChapterVersion() {
        return chapterVersion;
    }

    public void setChapterVersion(String chapterVersion) {
        this.chapterVersion = chapterVersion;
    }

    public int getStartParagraph() {
        return startParagraph;
    }

    public void setStartParagraph(int startParagraph) {
        this.startParagraph = startParagraph;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getEndParagraph() {
        return endParagraph;
    }

    public void setEndParagraph(int endParagraph) {
        this.endParagraph = endParagraph;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
