/*
 * Holds a category's numeric id, which is 0 until set, and its name, which is null until set,
 * through plain getters and setters.
 */
package com.selmero.reader.dao.bean;

/** A category of the local (inner) library; parentId 0 marks a top category. */
public class InnerCategory {
    private long id;
    private String name;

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
}
