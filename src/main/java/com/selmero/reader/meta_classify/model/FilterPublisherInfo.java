/*
 * Describes one publisher choice in a filter: an id, a type, a name, a selected flag, a title flag
 * and a directly attached View. Equality and hashing use only id, name and select, so entries that
 * differ only in type, title flag or tag still compare equal.
 */
package com.selmero.reader.meta_classify.model;

import android.view.View;

import com.selmero.reader.util.Util;

public class FilterPublisherInfo
{
    private long id;
    private String type;
    private String name;
    private boolean select;
    private boolean isTitle;

    /**
     * This field is public and is also reachable through getTag and setTag. It plays no part in
     * equals or hashCode.
     */
    public View tag;

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FilterPublisherInfo info = (FilterPublisherInfo) o;
        return id == info.id && select == info.select && Util.equals(name, info.name);
    }

    public long getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public View getTag()
    {
        return tag;
    }

    public String getType()
    {
        return type;
    }

    @Override
    public int hashCode()
    {
        return Util.hash(id, name, select);
    }

    public boolean isSelect()
    {
        return select;
    }

    public boolean isTitle()
    {
        return isTitle;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Flipping select changes both the equals and the hashCode results for this object.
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

    public void setType(String type)
    {
        this.type = type;
    }
}
