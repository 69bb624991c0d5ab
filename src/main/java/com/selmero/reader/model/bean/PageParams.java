/*
 * The defaults ask for page 1 with 10 items, so a caller that sets only the model requests the
 * first ten records. The model stays null until set.
 */
package com.selmero.reader.model.bean;

/** The body of a paged request: page number, page size and the query (the model). */
public class PageParams<T> {
    private long current = 1;
    private long size = 10;
    private T model;

    public long getCurrent() {
        return current;
    }

    public void setCurrent(long current) {
        this.current = current;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public T getModel() {
        return model;
    }

    public void setModel(T model) {
        this.model = model;
    }
}
