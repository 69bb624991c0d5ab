/*
 * A plain generic bean for one page of a list. Its counts start at 0 and records starts at null
 * until set. Nothing here checks that current lies within pages or that records agree with total.
 */
package com.selmero.reader.model.bean;

import java.util.List;

/** One page of a paged list: its records, the page number and the number of pages. */
public class NetPagerInfo<T> {
    private List<T> records;
    private int current;
    private int pages;
    private int total;

    public List<T> getRecords() {
        return records;
    }

    public void setRecords(List<T> records) {
        this.records = records;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
