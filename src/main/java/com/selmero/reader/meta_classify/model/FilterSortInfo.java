/*
 * Describes one sort option in a filter: a display name, a value, a selected flag, a title flag
 * and an attached View. equals and hashCode both use name, value and select, and leave isTitle and
 * tag out of comparisons.
 */
package com.selmero.reader.meta_classify.model;

import android.view.View;

import com.selmero.reader.util.Util;

public class FilterSortInfo
{
    private String name;
    private String value;
    private boolean select;
    private boolean isTitle;

    /**
     * This field is public, like its accessors. It is excluded from equality, so rebinding a View
     * never changes equals or hashCode.
     */
    public View tag;

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FilterSortInfo that = (FilterSortInfo) o;
        return select == that.select && Util.equals(name, that.name) && Util.equals(value, that.value);
    }

    public String getName()
    {
        return name;
    }

    public View getTag()
    {
        return tag;
    }

    public String getValue()
    {
        return value;
    }

    @Override
    public int hashCode()
    {
        return Util.hash(name, value, select);
    }

    public boolean isSelect()
    {
        return select;
    }

    public boolean isTitle()
    {
        return isTitle;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * select is part of both equality and the hash, so toggling it changes both results.
     */
    public void setSelect(boolean select)
    {
        this.select = select;
    }

    public void setTag(View tag)
    {
        this.tag = tag;
    }

    public void setTitle(boolean title)
    {
        isTitle = title;
    }

    public void setValue(String value)
    {
        this.value = value;
    }
}
