/*
 * A plain pair of strings with accessors. Both stay null until set, and Serializable carries them
 * as they are.
 */
package com.selmero.reader.model.bean;

import java.io.Serializable;

/** A resource (image, style sheet) that a chapter needs: its id and its href in the book. */
public class ChapterResources implements Serializable {
    private String id;
    private String href;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }
}
