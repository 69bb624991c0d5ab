/*
 * Holds one set of filter options as five lists: categories, plain year strings, FilterYearInfo
 * years, publishers and sort choices. Each setter keeps the caller's list reference, and equals
 * and hashCode combine all five lists through Util, so two instances match only when every list
 * matches.
 */
package com.selmero.reader.meta_classify.model;

import com.selmero.reader.util.Util;

import java.util.List;

public class FilterInfo
{
    private List<ClassifyItemInfo> categories;
    private List<String> year;
    private List<FilterYearInfo> year2;
    private List<FilterPublisherInfo> publisher;
    private List<FilterSortInfo> sorts;

    /**
     * Only objects of exactly this class can be equal, so a subclass instance never is. The lists
     * are compared in the same order that hashCode hashes them.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FilterInfo info = (FilterInfo) o;
        return Util.equals(categories, info.categories) && Util.equals(year, info.year) && Util.equals(year2, info.year2) && Util.equals(publisher, info.publisher) && Util.equals(sorts, info.sorts);
    }

    public List<ClassifyItemInfo> getCategories()
    {
        return categories;
    }

    public List<FilterPublisherInfo> getPublisher()
    {
        return publisher;
    }

    public List<FilterSortInfo> getSorts()
    {
        return sorts;
    }

    public List<String> getYear()
    {
        return year;
    }

    public List<FilterYearInfo> getYear2()
    {
        return year2;
    }

    @Override
    public int hashCode()
    {
        return Util.hash(categories, year, year2, publisher, sorts);
    }

    /**
     * The list is stored, not copied. Later edits to it by the caller change what equals and
     * hashCode report.
     */
    public void setCategories(List<ClassifyItemInfo> categories)
    {
        this.categories = categories;
    }

    public void setPublisher(List<FilterPublisherInfo> publisher)
    {
        this.publisher = publisher;
    }

    public void setSorts(List<FilterSortInfo> sorts)
    {
        this.sorts = sorts;
    }

    public void setYear(List<String> year)
    {
        this.year = year;
    }

    public void setYear2(List<FilterYearInfo> year2)
    {
        this.year2 = year2;
    }
}
