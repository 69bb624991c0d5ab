/*
 * Carries the outcome of a chapter request: the chapter, a success flag, a numeric code, a message
 * and the action of the request. The book and chapter ids are not stored. They are read through
 * the chapter, so they exist only once a chapter is set.
 */
package com.raldario.reader.model.bean;

import com.selmero.reader.model.bean.Chapter;

import java.io.Serializable;

final public class ChapterRespondInfo implements Serializable{
    /**
     * Public field that also has a getter and a setter. Both id getters read through it.
     */
    public  Chapter chapter;
    private int     requestAction;
    private String  msg;
    private boolean isSuccess;
    private int     code;

    public ChapterRespondInfo() { }

    public int getRequestAction() {
        return requestAction;
    }

    public void setRequestAction(int requestAction) {
        this.requestAction = requestAction;
    }

    /**
     * Throws NullPointerException when no chapter has been set.
     */
    public String getBookId() {
        return getChapter().getBookId();
    }

    public Chapter getChapter() {
        return chapter;
    }

    public String getChapterId() {
        return getChapter().getId();
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    @Override
    public String toString() {
        // Reads the ids from the chapter only when one is set, so toString works while chapter is null.
        return "ChapterRespondInfo(bookId=" + (chapter == null ? null : getBookId()) + ", chapterId=" + (chapter == null ? null : getChapterId()) + ", msg=" + msg + ", isSuccess=" + isSuccess + ", chapter=" + getChapter() + ")";
    }

    public void setChapter(Chapter chapter) {
        this.chapter = chapter;
    }
}
