/*
 * A generic answer wrapper whose data type is chosen by the caller.
 */
package com.selmero.reader.model.bean;

/** Envelope of every book-server answer: a code (0 = success), a message and the data. */
public class NetInfo<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /** Code 0 is success (the book server's envelope). */
    public boolean isSuccess() {
        return code == 0;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
