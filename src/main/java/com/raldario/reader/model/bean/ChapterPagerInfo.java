/*
 * Keeps the laid-out pages of one chapter, identified by a key, in a list that this object owns. A
 * private lock serialises replacing the list and looking up a page by index. getNumber reports the
 * list size rather than the stored number field.
 */
package com.raldario.reader.model.bean;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.zlibrary.text.view.d0;

import org.jetbrains.annotations.NotNull;

final public class ChapterPagerInfo{
    final private Object[] lock = new Object[0];
    private String key;
    private int    number;
    private List<d0> chapterPagers = new ArrayList<>();

    private ChapterPagerInfo() {
    }

    public ChapterPagerInfo(@NotNull String key) {
        this.key = key;
    }

    public d0 getTextPager(int index) {
        synchronized (lock) {
            // The index is clamped into range. With 3 pages, 5 becomes 2 and -1 becomes 0. On an
            // empty list the upper bound is -1, so get throws IndexOutOfBoundsException.
            index = index < 0 ? 0 : index;
            index = index > chapterPagers.size() -1 ? chapterPagers.size() -1 : index;
            return chapterPagers.get(index);
        }
    }

    @NotNull
    public List<d0> getChapterPagers() {
        return chapterPagers;
    }

    public void setChapterPagers(@NotNull List<d0> chapterPagers) {
        synchronized (lock) {
            // Entries are copied into the owned list, so later changes to the caller's list do not
            // show up here.
            this.chapterPagers.clear();
            this.chapterPagers.addAll(chapterPagers);
        }
    }

    public int getNumber() {
        return chapterPagers.size();
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
