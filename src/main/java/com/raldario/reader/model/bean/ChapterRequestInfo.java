/*
 * Describes one chapter request. The book and chapter ids are fixed at construction. Setters add
 * the book version and type, the local and online source paths, a cursor, an action code, a
 * callback, the chapter content and the resources to fetch. No setter validates its input.
 * Defaults give the version, type and path getters non-null values until a caller overrides them.
 */
package com.raldario.reader.model.bean;

import com.selmero.reader.model.bean.Chapter;
import com.selmero.reader.model.bean.ChapterResources;

import java.io.Serializable;
import java.util.List;

import reader22.ChapterRespondCallback;

import org.jetbrains.annotations.NotNull;

/**
 *
 * @property bookVersion 书的版本 默认为1.0
 * @property bookId 书的id
 * @property chapterId 章节id
 * @property chapter 章节内容
 * @property bookType 书的类型
 * @property originType 书源来源
 * @property localPath 本地书源路径
 * @property sourcePath 线上书源路径
 * @property resources 需要拉取的资源
 */
final public class ChapterRequestInfo  implements Serializable{
    private String                bookVersion = "1.0";
    private String                bookType = "epub";
    private int                   bookSource;
    private String                bookId;
    private String                chapterId;
    /**
     * The paths start as empty strings rather than null, so callers can read them without a null
     * check.
     */
    private String                localPath = "";
    private String                sourcePath = "";
    /**
     * Stays null until setCursor is called.
     */
    private ReaderCursor          cursor;
    /**
     * A plain int code carried with the request. This class gives it no meaning of its own.
     */
    private int                   action;
    /**
     * The callback object travels with the request. This class only stores it and never calls it.
     */
    private ChapterRespondCallback listener;
    private Chapter               chapter;
    private int                   originType;
    /**
     * A plain flag, false unless setEnd(true) is called.
     */
    private boolean               isEnd;
    private boolean               firstOpen;        // 是否第一次打开电子书
    /**
     * Null until setResources is called. The list reference is stored as given, so the caller and
     * this object share one list.
     */
    private List<ChapterResources> resources;       //需要请求的资源

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    /**
     * Only the two ids are required. Every other field keeps its default until it is set.
     */
    public ChapterRequestInfo(@NotNull String bookId,@NotNull String chapterId) {
        this.bookId = bookId;
        this.chapterId = chapterId;
    }

    public ReaderCursor getCursor(){
        return cursor;
    }

    public void setCursor(ReaderCursor cursor) {
        this.cursor = cursor;
    }

    public int getBookSource() {
        return bookSource;
    }

    public void setBookSource(int bookSource) {
        this.bookSource = bookSource;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    @NotNull
    public String getBookId() {
        return bookId;
    }

    public void setBookId(@NotNull String bookId) {
        this.bookId = bookId;
    }

    @NotNull
    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(@NotNull String chapterId) {
        this.chapterId = chapterId;
    }

    public Chapter getChapter() {
        return chapter;
    }

    public void setChapter(Chapter chapter) {
        this.chapter = chapter;
    }

    @NotNull
    public String getBookVersion() {
        return bookVersion;
    }

    public void setBookVersion(@NotNull String bookVersion) {
        this.bookVersion = bookVersion;
    }

    @NotNull
    public String getBookType() {
        return bookType;
    }

    public void setBookType(@NotNull String bookType) {
        this.bookType = bookType;
    }

    public ChapterRespondCallback getListener() {
        return listener;
    }

    public void setListener(ChapterRespondCallback listener) {
        this.listener = listener;
    }

    public int getOriginType() {
        return originType;
    }

    public void setOriginType(int originType) {
        this.originType = originType;
    }

    public boolean isEnd() {
        return isEnd;
    }

    public void setEnd(boolean end) {
        isEnd = end;
    }

    public boolean getFirstOpen() {
        return firstOpen;
    }

    public void setFirstOpen(boolean firstOpen) {
        this.firstOpen = firstOpen;
    }

    public List<ChapterResources> getResources() {
        return resources;
    }

    public void setResources(List<ChapterResources> resources) {
        this.resources = resources;
    }

    @Override
    public String toString() {
        // Prints only the ids and the chapter. Paths, cursor, callback and resources are left out.
        return "ChapterRequestInfo(bookId='" + bookId + "', chapterId='" + chapterId + "', chapter=" + chapter + ')';
    }
}
