/*
 * Holds a comment as a mutable bean whose fields match Chapter_Sign's by name, plus signTag.
 * Unlike Chapter_Sign it is not Parcelable and has no tag field. It also does not override equals
 * or hashCode, so two instances are equal only when they are the same object. localId is hidden
 * from fastjson by annotations on both accessors; every other field is read and written through
 * JSON under its bean name.
 */
package com.selmero.reader.dao.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A comment on a note (an idea): the note's fields, with signTag (and relationNoteId) naming
 * the note it belongs to. noteId is the book server's id (0 while not uploaded), localId the row
 * in the local database, state the upload state (0 synced, 1 add pending).
 */
public class Chapter_Sign_Comment {
    /**
     * Excluded from JSON through its accessors, so a comment parsed from JSON keeps localId 0
     * until it is set locally.
     */
    private long localId;
    private long noteId;
    private int type;
    private String bookId;
    private String bookVersion;
    private String bookType;
    private int bookSource;
    private String chapterId;
    private String chapterName;
    private String chapterVersion;
    private int startParagraph;
    private int startIndex;
    private int endParagraph;
    private int endIndex;
    private String chapterContent;
    private String content;
    private int style;
    private int visible;
    /**
     * relationNoteId and signTag are both longs that default to 0, so an unset link reads as 0
     * rather than null.
     */
    private long relationNoteId;
    private long clientTime;
    private long createTime;
    private long commentUserId;
    /**
     * Null until set; no step in this class fills in an empty CommentUser.
     */
    private CommentUser user;
    private int likesCount;
    /**
     * Named getLike rather than isLike; fastjson maps it through the get prefix to a JSON property
     * named like.
     */
    private boolean like;
    private int commentsCount;
    private int recommend;
    private int star;
    /**
     * state starts at 0, the value the class comment gives to synced, so a new comment counts as
     * synced until state is set.
     */
    private int state;
    /**
     * Callers set version and state; nothing in this class changes them on its own.
     */
    private int version;
    /**
     * Appended after version; it is the only field Chapter_Sign lacks.
     */
    private long signTag;

    /**
     * Annotating both the getter and the setter stops fastjson from writing localId out or filling
     * it in.
     */
    @JSONField(serialize = false, deserialize = false)
    public long getLocalId() {
        return localId;
    }

    @JSONField(serialize = false, deserialize = false)
    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public long getNoteId() {
        return noteId;
    }

    public void setNoteId(long noteId) {
        this.noteId = noteId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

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

    public String getBookType() {
        return bookType;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
    }

    public int getBookSource() {
        return bookSource;
    }

    public void setBookSource(int bookSource) {
        this.bookSource = bookSource;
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

    public String getChapterContent() {
        return chapterContent;
    }

    public void setChapterContent(String chapterContent) {
        this.chapterContent = chapterContent;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public int getVisible() {
        return visible;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }

    public long getRelationNoteId() {
        return relationNoteId;
    }

    public void setRelationNoteId(long relationNoteId) {
        this.relationNoteId = relationNoteId;
    }

    public long getClientTime() {
        return clientTime;
    }

    public void setClientTime(long clientTime) {
        this.clientTime = clientTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getCommentUserId() {
        return commentUserId;
    }

    public void setCommentUserId(long commentUserId) {
        this.commentUserId = commentUserId;
    }

    public CommentUser getUser() {
        return user;
    }

    public void setUser(CommentUser user) {
        this.user = user;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    public boolean getLike() {
        return like;
    }

    public void setLike(boolean like) {
        this.like = like;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public int getRecommend() {
        return recommend;
    }

    public void setRecommend(int recommend) {
        this.recommend = recommend;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * A plain long that is not checked here; a value of 0 is stored and serialized like any other.
     */
    public long getSignTag() {
        return signTag;
    }

    public void setSignTag(long signTag) {
        this.signTag = signTag;
    }
}
