/*
 * A generic holder of three note lists with the same element type. Each list is null until set, so
 * a missing kind reads as null rather than as an empty list.
 */
package com.selmero.reader.model.bean;

import java.util.List;

/** A chapter's notes from the book server, by kind: underlines (scribe), bookmarks (label), ideas (mark). */
public class SignList<T> {
    private List<T> scribe;
    private List<T> label;
    private List<T> mark;

    public List<T> getScribe() {
        return scribe;
    }

    public void setScribe(List<T> scribe) {
        this.scribe = scribe;
    }

    public List<T> getLabel() {
        return label;
    }

    public void setLabel(List<T> label) {
        this.label = label;
    }

    public List<T> getMark() {
        return mark;
    }

    public void setMark(List<T> mark) {
        this.mark = mark;
    }
}
