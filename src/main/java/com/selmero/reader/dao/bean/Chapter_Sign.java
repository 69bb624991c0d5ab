/*
 * Holds one note as a mutable bean that travels between Android components through Parcelable and
 * to and from JSON through fastjson. writeToParcel and the Parcel constructor walk the fields in
 * one fixed order and flatten the nested CommentUser into three values, so the two must always be
 * changed together. localId and tag are kept out of JSON by annotations on both accessors, and tag
 * is also never parcelled. equals compares server ids once either side has one and compares
 * positions otherwise; hashCode is built from fields that notes equal by position share.
 */
package com.selmero.reader.dao.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Objects;

/**
 * A note on a chapter's text: an underline (type 1), a bookmark (type 2) or an idea (type 3),
 * with its range (paragraph and character index at both ends), its text, style and visibility
 * (1 public, 2 friends, 3 private). noteId is the book server's id (0 while not uploaded);
 * localId is the row in the local database; state is the upload state (0 synced, 1 add pending,
 * 2 change pending, -1 delete pending); tag carries a page snapshot for the view. Two notes are
 * equal when their server ids are equal, or, before upload, when they cover the same range of
 * the same chapter with the same type.
 */
public class Chapter_Sign implements Parcelable {
    private long localId;
    /**
     * 0 has a special role in equals: it makes the comparison fall back to the note's position.
     */
    private long noteId;
    private int type;
    private String bookId;
    private String bookVersion;
    private String bookType;
    private int bookSource;
    private String chapterId;
    private String chapterName;
    private String chapterVersion;
    /**
     * The range is two paragraph-and-character pairs; nothing here checks that the start comes
     * before the end.
     */
    private int startParagraph;
    private int startIndex;
    private int endParagraph;
    private int endIndex;
    private String chapterContent;
    private String content;
    private int style;
    /**
     * visible, state and type are plain ints; nothing here checks them against the allowed codes,
     * so any int that is set gets stored and parcelled as it is.
     */
    private int visible;
    private long relationNoteId;
    private long clientTime;
    private long createTime;
    private long commentUserId;
    /**
     * May be null when the no-argument constructor is used and it is never set; after a parcel
     * round trip it is always a CommentUser object.
     */
    private CommentUser user;
    private int likesCount;
    private boolean like;
    private int commentsCount;
    private int recommend;
    private int star;
    private int state;
    private int version;
    /**
     * transient keeps it out of Java serialization and writeToParcel skips it, so a parcelled copy
     * arrives with tag null.
     */
    private transient Object tag;

    public Chapter_Sign() {
    }

    /**
     * Each read must match writeToParcel's write at the same position; a field added to only one
     * of them shifts every later value and mixes up the types.
     */
    protected Chapter_Sign(Parcel in) {
        localId = in.readLong();
        noteId = in.readLong();
        type = in.readInt();
        bookId = in.readString();
        bookVersion = in.readString();
        bookType = in.readString();
        bookSource = in.readInt();
        chapterId = in.readString();
        chapterName = in.readString();
        chapterVersion = in.readString();
        startParagraph = in.readInt();
        startIndex = in.readInt();
        endParagraph = in.readInt();
        endIndex = in.readInt();
        chapterContent = in.readString();
        content = in.readString();
        style = in.readInt();
        visible = in.readInt();
        relationNoteId = in.readLong();
        clientTime = in.readLong();
        createTime = in.readLong();
        commentUserId = in.readLong();
        // If the sender's user was null it wrote id 0 and two null strings, so the copy gets a
        // CommentUser with id 0 and a null name and avatar, not a null user.
        user = new CommentUser();
        user.setId(in.readLong());
        user.setNickName(in.readString());
        user.setAvatar(in.readString());
        likesCount = in.readInt();
        // The flag travels as an int; any value other than 1 reads back as false.
        like = in.readInt() == 1;
        commentsCount = in.readInt();
        recommend = in.readInt();
        star = in.readInt();
        state = in.readInt();
        version = in.readInt();
    }

    /**
     * Marking both the getter and the setter hides localId from fastjson in both directions: JSON
     * output never carries it and parsed JSON never sets it.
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

    @JSONField(serialize = false, deserialize = false)
    public Object getTag() {
        return tag;
    }

    @JSONField(serialize = false, deserialize = false)
    public void setTag(Object tag) {
        this.tag = tag;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Chapter_Sign)) return false;
        Chapter_Sign s = (Chapter_Sign) o;
        // Once either side has a server id, only the ids count: an uploaded note with id 42 and a
        // local copy with id 0 at the same spot are unequal, because 42 != 0.
        if (noteId != 0 || s.noteId != 0) return noteId == s.noteId;
        // Both ids are 0 here, so notes match on type, book, chapter and the four range ends.
        // bookVersion, chapterVersion, content and style are ignored, so two unsent notes on the
        // same span with different text are equal.
        return type == s.type && Objects.equals(bookId, s.bookId) && Objects.equals(chapterId, s.chapterId)
                && startParagraph == s.startParagraph && startIndex == s.startIndex
                && endParagraph == s.endParagraph && endIndex == s.endIndex;
    }

    @Override
    public int hashCode() {
        // Notes equal by position share chapterId and type, so they share a hash; many notes of
        // one type in one chapter land in the same bucket.
        return Objects.hash(chapterId, type);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(localId);
        dest.writeLong(noteId);
        dest.writeInt(type);
        dest.writeString(bookId);
        dest.writeString(bookVersion);
        dest.writeString(bookType);
        dest.writeInt(bookSource);
        dest.writeString(chapterId);
        dest.writeString(chapterName);
        dest.writeString(chapterVersion);
        dest.writeInt(startParagraph);
        dest.writeInt(startIndex);
        dest.writeInt(endParagraph);
        dest.writeInt(endIndex);
        dest.writeString(chapterContent);
        dest.writeString(content);
        dest.writeInt(style);
        dest.writeInt(visible);
        dest.writeLong(relationNoteId);
        dest.writeLong(clientTime);
        dest.writeLong(createTime);
        dest.writeLong(commentUserId);
        // A null user is written as three placeholder values so that the reader, which always
        // reads three, stays aligned.
        dest.writeLong(user == null ? 0 : user.getId());
        dest.writeString(user == null ? null : user.getNickName());
        dest.writeString(user == null ? null : user.getAvatar());
        dest.writeInt(likesCount);
        dest.writeInt(like ? 1 : 0);
        dest.writeInt(commentsCount);
        dest.writeInt(recommend);
        dest.writeInt(star);
        dest.writeInt(state);
        // version is written last, so a field appended after it must also be read last in the
        // Parcel constructor.
        dest.writeInt(version);
    }

    /**
     * Android's Parcelable mechanism looks up this static field to rebuild notes; newArray lets it
     * create typed arrays.
     */
    public static final Creator<Chapter_Sign> CREATOR = new Creator<Chapter_Sign>() {
        @Override
        public Chapter_Sign createFromParcel(Parcel in) {
            return new Chapter_Sign(in);
        }

        @Override
        public Chapter_Sign[] newArray(int size) {
            return new Chapter_Sign[size];
        }
    };
}
