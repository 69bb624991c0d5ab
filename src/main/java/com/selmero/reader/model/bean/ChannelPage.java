/*
 * A tab descriptor whose type and channelId always start as the same string, matched by name and
 * type.
 */
package com.selmero.reader.model.bean;

import com.selmero.reader.mvp.FragmentWrapper;

/**
 * One tab of a pager: its title, the book type or id that its page loads, and the page's
 * fragment once built.
 */
public class ChannelPage {
    public String name;
    public String type;
    public String channelId;
    public FragmentWrapper mFragmentClient;

    /** A tab for a book type or a classification ("0"/"1"), or a sub-category by its id. */
    public ChannelPage(String name, String typeOrId) {
        this.name = name;
        this.type = typeOrId;
        this.channelId = typeOrId;
    }

    /**
     * A numeric id becomes its decimal string, so id 42 gives type and channelId "42".
     */
    public ChannelPage(String name, long id) {
        this(name, String.valueOf(id));
    }

    /**
     * The built fragment and channelId are left out, so a tab matches the same entry in a list
     * before and after its page is built.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ChannelPage)) return false;
        ChannelPage other = (ChannelPage) o;
        return java.util.Objects.equals(name, other.name) && java.util.Objects.equals(type, other.type);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(name, type);
    }
}
