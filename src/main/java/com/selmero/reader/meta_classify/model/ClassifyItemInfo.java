/*
 * A mutable tree node. Each item carries the server's fields (id, name, code, all) and two display
 * flags (select and title). children holds the next level, so a whole classification fits in one
 * nested list.
 */
package com.selmero.reader.meta_classify.model;

import java.util.List;

/** One category of the book server: its id, name, sub-categories, and whether it is selected. */
public class ClassifyItemInfo {
    /**
     * A primitive long, so an item whose id was never set reads as 0.
     */
    private long id;
    private String name;
    private String code;
    /**
     * An int flag rather than a boolean; unset, it reads as 0.
     */
    private int all;
    /**
     * Not part of the category's identity; changing it does not affect id or children.
     */
    private boolean select;
    private boolean title;
    /**
     * Null until set; the same type nests to any depth.
     */
    private List<ClassifyItemInfo> children;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The category's code (e.g. a 中图分类 class mark), or none. */
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /** 1 for an entry that stands for all books of its category. */
    public int getAll() {
        return all;
    }

    public void setAll(int all) {
        this.all = all;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    /** A title entry stands for "all" at the head of a filter row. */
    public boolean isTitle() {
        return title;
    }

    public void setTitle(boolean title) {
        this.title = title;
    }

    public List<ClassifyItemInfo> getChildren() {
        return children;
    }

    public void setChildren(List<ClassifyItemInfo> children) {
        this.children = children;
    }
}
