/*
 * Holds one list of top entries, each of which may nest further entries through ClassifyItemInfo's
 * children; the list is null until set.
 */
package com.selmero.reader.meta_classify.model;

import java.util.List;

/** One level of a classification (中图分类 or 学科分类): its entries, each with its sub-entries. */
public class Classify5Info {
    private List<ClassifyItemInfo> list;

    public List<ClassifyItemInfo> getList() {
        return list;
    }

    public void setList(List<ClassifyItemInfo> list) {
        this.list = list;
    }
}
