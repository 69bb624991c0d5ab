package com.selmero.reader.model.bean;

/** The body of a paged request: page number, page size and the query (the model). */
public class PageParams<T> {
    private int current = 1;
    private int size = 10;
    private T model;

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public T getModel() {
        return model;
    }

    public void setModel(T model) {
        this.model = model;
    }
}
