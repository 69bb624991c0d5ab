/*
 * Parcelable carrier for writing a note. It holds two sign records, top and bottom distances, a
 * note id and a direction. The parcel constructor reads the fields in exactly the order
 * writeToParcel writes them: firstSign, scribeSign, top, bottom, noteId, direction. The note id
 * and the chapter content are resolved from the signs when they are not set directly.
 */
package com.raldario.reader.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.selmero.reader.dao.bean.Chapter_Sign;

import org.jetbrains.annotations.NotNull;

/**
 * @property firstSign 画线标签/划线
 * @property scribeSign 写想法标签/写想法
 * @property top 镜像孪生高出顶部的距离
 * @property bottom 镜像孪生低于底部的距离
 * @property chapterContent 章节内容
 * @property direction 想法朝向
 */
public final class IdeaWriteInfo implements Parcelable {
    private Chapter_Sign firstSign;
    private Chapter_Sign scribeSign;
    private int          top;
    private int          bottom;
    private long         noteId;
    private int          direction;             //想法样式

    /**
     * The read order must match writeToParcel. Reordering either side shifts every later field.
     */
    public IdeaWriteInfo(@NotNull Parcel parcel) {
        this();
        this.firstSign = parcel.readParcelable(Chapter_Sign.class.getClassLoader());
        this.scribeSign = parcel.readParcelable(Chapter_Sign.class.getClassLoader());
        this.top = parcel.readInt();
        this.bottom = parcel.readInt();
        this.noteId = parcel.readLong();
        this.direction = parcel.readInt();
    }

    public IdeaWriteInfo() {
    }

    public Chapter_Sign getFirstSign() {
        return firstSign;
    }

    public void setFirstSign(Chapter_Sign firstSign) {
        this.firstSign = firstSign;
    }

    public Chapter_Sign getScribeSign() {
        return scribeSign;
    }

    public void setScribeSign(Chapter_Sign secondSign) {
        this.scribeSign = secondSign;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getBottom() {
        return bottom;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    @NotNull
    public String getChapterContent() {
        if (firstSign != null) {
            // The first sign is preferred. When its content is null, a fixed error text is
            // returned instead of falling through to scribeSign.
            return firstSign.getChapterContent() == null ? "程序错误" : firstSign.getChapterContent();
        } else {
            if (scribeSign != null) {
                return scribeSign.getChapterContent() == null ? "程序错误" : scribeSign.getChapterContent();
            } else {
                // The fallback text lets the @NotNull contract hold when neither sign is set.
                return "程序错误";
            }
        }

    }

    public long getNoteId() {
        // An explicit id wins, otherwise the first sign's id is used. With noteId 0 and a first
        // sign holding 42, the result is 42. With noteId 7 the result is 7. With 0 and no first
        // sign the result is 0.
        return noteId == 0 ? firstSign == null ? 0 : firstSign.getNoteId() : noteId;
    }

    public void setNoteId(long noteId) {
        this.noteId = noteId;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel dest, int i) {
        dest.writeParcelable(this.firstSign, i);
        dest.writeParcelable(this.scribeSign, i);
        dest.writeInt(this.top);
        dest.writeInt(this.bottom);
        // The resolved id is written, not the raw field. After a round trip the field holds any
        // fallback id as an explicit value.
        dest.writeLong(this.getNoteId());
        dest.writeInt(this.direction);
    }

    /**
     * Parcelable needs a static CREATOR field. Its type here is the nested class of the same name,
     * and the private constructor makes this field its only instance.
     */
    public static final CREATOR CREATOR = new CREATOR();
    public static final  class CREATOR implements Parcelable.Creator<IdeaWriteInfo> {
        private CREATOR() {
        }

        @Override
        public IdeaWriteInfo createFromParcel(@NotNull Parcel parcel) {
            return new IdeaWriteInfo(parcel);
        }

        @Override
        public IdeaWriteInfo[] newArray(int i) {
            // Returns an array of nulls of the requested length.
            return new IdeaWriteInfo[i];
        }
    }
}
