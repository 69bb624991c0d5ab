/*
 * Holds one book's listing data as seven strings that can be set and read freely, and packs them
 * into an Android Parcel and back so the object can pass between components. writeToParcel writes
 * the fields in a fixed order and the Parcel constructor reads them in that same order, so the two
 * must always be changed together. Any field may be null.
 */
package com.selmero.reader.meta_classify.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ListBookBean implements Parcelable {

    /**
     * Android calls this to rebuild instances from a Parcel; newArray returns an array of the
     * given size with every slot null.
     */
    public static final Creator<ListBookBean> CREATOR = new Creator<ListBookBean>() {
        @Override
        public ListBookBean createFromParcel(Parcel source) {
            return new ListBookBean(source);
        }

        @Override
        public ListBookBean[] newArray(int size) {
            return new ListBookBean[size];
        }
    };

    private String bookId;
    private String bookVersion;
    private String bookName;
    private String bookType;
    private String bookCoverUrl;
    private String summary;
    private String bookAuthors;

    /**
     * Leaves every field null until the setters are called.
     */
    public ListBookBean() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field on
     * only one side shifts every later value into the wrong field.
     */
    protected ListBookBean(Parcel in) {
        bookId = in.readString();
        bookVersion = in.readString();
        bookName = in.readString();
        bookType = in.readString();
        bookCoverUrl = in.readString();
        summary = in.readString();
        bookAuthors = in.readString();
    }


    public String getBookAuthors() {
        return bookAuthors;
    }

    public String getBookCoverUrl() {
        return bookCoverUrl;
    }

    public String getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public String getBookType() {
        return bookType;
    }

    public String getBookVersion() {
        return bookVersion;
    }

    public String getSummary() {
        return summary;
    }

    public void setBookAuthors(String bookAuthors) {
        this.bookAuthors = bookAuthors;
    }

    public void setBookCoverUrl(String bookCoverUrl) {
        this.bookCoverUrl = bookCoverUrl;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
    }

    public void setBookVersion(String bookVersion) {
        this.bookVersion = bookVersion;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    @Override
    public int describeContents() {
        // Zero, because only strings are written and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor.
        dest.writeString(this.bookId);
        dest.writeString(this.bookVersion);
        dest.writeString(this.bookName);
        dest.writeString(this.bookType);
        dest.writeString(this.bookCoverUrl);
        dest.writeString(this.summary);
        dest.writeString(this.bookAuthors);
    }
}
