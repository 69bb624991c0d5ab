/*
 * Describes one year choice in a filter: a year string, a selected flag, a title flag and an
 * attached View. Equality and hashing use only year and select.
 */
package com.selmero.reader.meta_classify.model;

import android.view.View;

import com.selmero.reader.util.Util;

import java.util.Objects;

public class FilterYearInfo
{
    private boolean select;
    private String year;
    private boolean isTitle;

    public View tag;

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FilterYearInfo that = (FilterYearInfo) o;
        return select == that.select && Util.equals(year, that.year);
    }

    public View getTag()
    {
        return tag;
    }

    public String getYear()
    {
        return year;
    }

    /**
     * Hashes year and select with Objects.hash, the same two fields that equals checks. isTitle
     * and tag are left out.
     */
    @Override
    public int hashCode()
    {
        return Objects.hash(year, select);
    }

    public boolean isSelect()
    {
        return select;
    }

    public boolean isTitle()
    {
        return isTitle;
    }

    /**
     * Changing select changes both the equals and the hashCode results.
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

    public void setYear(String year)
    {
        this.year = year;
    }
}
