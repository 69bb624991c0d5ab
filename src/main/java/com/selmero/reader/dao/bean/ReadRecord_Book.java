/*
 * A plain data holder for one user's reading record of one book. Its only behaviour is
 * toShelfBook, which copies the fields that describe the book into a new ShelfBook. The chapter,
 * position, progress and time fields are not copied, so the shelf entry carries no reading
 * position. Every field starts at Java's default (null or 0) until a setter runs, and no setter
 * checks its value.
 */
package com.selmero.reader.dao.bean;

/** The user's reading record of a book: the book, the chapter and position last read (paragraph and element index), the progress shown (progress) and the per-chapter progress list as JSON (realProgress). */
public class ReadRecord_Book {
    private String userId;
    private String bookId;
    private String bookName;
    private String bookType;
    private String bookVersion;
    /**
     * Copied unchanged to ShelfBook.bookSource, where 3 marks an imported local EPUB.
     */
    private int bookSource;
    private int wordCount;
    /**
     * Passed to ShelfBook as bookCoverUrl, so the two classes hold the same value under different
     * names.
     */
    private String cover;
    private String chapterId;
    private String chapterName;
    private String chapterVersion;
    /**
     * paraIndex and elemIndex together locate the last-read spot inside chapterId; both are plain
     * ints with no range check here.
     */
    private int paraIndex;
    private int elemIndex;
    /**
     * Kept as text, not a number; realProgress is likewise raw JSON text that this class neither
     * parses nor checks.
     */
    private String progress;
    private String realProgress;
    /**
     * Changes only through setLastReadTime; no code here updates it when the position fields
     * change.
     */
    private long lastReadTime;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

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

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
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

    public String getChapterVersion() {
        return chapterVersion;
    }

    public void setChapterVersion(String chapterVersion) {
        this.chapterVersion = chapterVersion;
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

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public String getRealProgress() {
        return realProgress;
    }

    public void setRealProgress(String realProgress) {
        this.realProgress = realProgress;
    }

    public long getLastReadTime() {
        return lastReadTime;
    }

    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    /** The record's book as a shelf entry. */
    public ShelfBook toShelfBook() {
        // A new ShelfBook is made on each call, so changing the result never touches this record.
        // bookAuthors, gratis, gratisChapter and operateState keep their defaults of null, false,
        // 0 and 0.
        ShelfBook book = new ShelfBook();
        book.setBookId(bookId);
        book.setBookName(bookName);
        book.setBookType(bookType);
        book.setBookVersion(bookVersion);
        book.setBookSource(bookSource);
        book.setWordCount(wordCount);
        book.setBookCoverUrl(cover);
        return book;
    }
}
