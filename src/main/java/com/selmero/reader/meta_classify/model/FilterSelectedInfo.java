/*
 * A plain holder for the five current picks of the filter header: a category, a sub-category, a
 * year, a publisher and a sort. Every field starts as null, so a new instance means no filter on
 * any row.
 */
package com.selmero.reader.meta_classify.model;

/** The choices made in the filter header; null (or a title item) means no filter on that row. */
public class FilterSelectedInfo {
    private ClassifyItemInfo selectClassify;
    /**
     * Set on its own, independently of selectClassify; nothing here keeps the two consistent.
     */
    private ClassifyItemInfo selectClassifyChild;
    private FilterYearInfo selectYear;
    private FilterPublisherInfo selectPublisher;
    /**
     * Holds one FilterSortInfo despite the plural name.
     */
    private FilterSortInfo selectSorts;

    public ClassifyItemInfo getSelectClassify() {
        return selectClassify;
    }

    public void setSelectClassify(ClassifyItemInfo selectClassify) {
        this.selectClassify = selectClassify;
    }

    public ClassifyItemInfo getSelectClassifyChild() {
        return selectClassifyChild;
    }

    public void setSelectClassifyChild(ClassifyItemInfo selectClassifyChild) {
        this.selectClassifyChild = selectClassifyChild;
    }

    public FilterYearInfo getSelectYear() {
        return selectYear;
    }

    public void setSelectYear(FilterYearInfo selectYear) {
        this.selectYear = selectYear;
    }

    public FilterPublisherInfo getSelectPublisher() {
        return selectPublisher;
    }

    public void setSelectPublisher(FilterPublisherInfo selectPublisher) {
        this.selectPublisher = selectPublisher;
    }

    public FilterSortInfo getSelectSorts() {
        return selectSorts;
    }

    public void setSelectSorts(FilterSortInfo selectSorts) {
        this.selectSorts = selectSorts;
    }
}
