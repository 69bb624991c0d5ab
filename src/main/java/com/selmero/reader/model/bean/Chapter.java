/*
 * Holds the server's chapter fields, which fastjson reads and writes through the getters and
 * setters, and the reader's own state. The JSONField flags keep that state out of JSON and the
 * transient modifier keeps it out of Java serialization, so it comes back at its defaults after
 * either round trip. Identity rests on one key, the id or else the href, which equals and hashCode
 * share, so chapters work in sets, maps and list lookups. Children form the catalogue tree and
 * stay non-null through the setter.
 */
package com.selmero.reader.model.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One chapter of a book as the book server gives it (the catalogue's tree and reading order),
 * plus the reader's own marks on it (where it was loaded from, its state in the catalogue list,
 * its neighbours). Two chapters are equal when their ids are equal; a chapter without an id is
 * matched by its href. So a blank chapter with only an id set finds the listed one.
 */
public class Chapter implements Serializable {
    private String id;
    private String bookId;
    private String name;
    private String href;
    private String url;
    private String version;
    private String preId;
    private String nextId;
    private int offset;
    private int wordCount;
    private int treeGrade;
    private int state;
    private String fragmentId;
    private String thumbnail;
    /**
     * Starts empty rather than null, so the tree walk in CatalogueInfo can recurse without a null
     * check.
     */
    private List<Chapter> children = new ArrayList<>();
    /** Index in the book's reading order (set by {@link CatalogueInfo}). */
    private int position;
    /** Where the content came from: 0 local, 1 network, 2 a failed request. */
    private transient int source;
    private transient int showState;
    private transient boolean selected;
    /**
     * The neighbour links are transient, so serializing one chapter does not pull in the chain of
     * chapters before and after it.
     */
    private transient Chapter prevChapter;
    private transient Chapter nextChapter;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The name, as the catalogue rows read it. */
    @JSONField(serialize = false, deserialize = false)
    public String getChapterName() {
        return name;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPreId() {
        return preId;
    }

    public void setPreId(String preId) {
        this.preId = preId;
    }

    public String getNextId() {
        return nextId;
    }

    public void setNextId(String nextId) {
        this.nextId = nextId;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getWordCount() {
        return wordCount;
    }

    public void setWordCount(int wordCount) {
        this.wordCount = wordCount;
    }

    public int getTreeGrade() {
        return treeGrade;
    }

    public void setTreeGrade(int treeGrade) {
        this.treeGrade = treeGrade;
    }

    /** 0 readable, 1 refused (past the free chapters). */
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getFragmentId() {
        return fragmentId;
    }

    public void setFragmentId(String fragmentId) {
        this.fragmentId = fragmentId;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public List<Chapter> getChildren() {
        return children;
    }

    public void setChildren(List<Chapter> children) {
        // A null from a caller or the parser becomes a fresh empty list, which keeps the
        // never-null rule.
        this.children = children == null ? new ArrayList<>() : children;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @JSONField(serialize = false, deserialize = false)
    public int getSource() {
        return source;
    }

    @JSONField(serialize = false, deserialize = false)
    public void setSource(int source) {
        this.source = source;
    }

    @JSONField(serialize = false, deserialize = false)
    public int getShowState() {
        return showState;
    }

    @JSONField(serialize = false, deserialize = false)
    public void setShowState(int showState) {
        this.showState = showState;
    }

    @JSONField(serialize = false, deserialize = false)
    public boolean isSelected() {
        return selected;
    }

    @JSONField(serialize = false, deserialize = false)
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @JSONField(serialize = false, deserialize = false)
    public Chapter getPrevChapter() {
        return prevChapter;
    }

    @JSONField(serialize = false, deserialize = false)
    public void setPrevChapter(Chapter prevChapter) {
        this.prevChapter = prevChapter;
    }

    @JSONField(serialize = false, deserialize = false)
    public Chapter getNextChapter() {
        return nextChapter;
    }

    @JSONField(serialize = false, deserialize = false)
    public void setNextChapter(Chapter nextChapter) {
        this.nextChapter = nextChapter;
    }

    private String key() {
        // An empty id counts as absent: a chapter with id "" and href "a.html" keys as "a.html".
        return id != null && !id.isEmpty() ? id : href;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Chapter)) return false;
        String k = key();
        // A chapter with no usable key equals only itself, so two blank chapters never match each
        // other.
        return k != null && !k.isEmpty() && k.equals(((Chapter) o).key());
    }

    @Override
    public int hashCode() {
        String k = key();
        // All keyless chapters hash to 0. Equal chapters share a key and therefore share a hash.
        return k == null ? 0 : k.hashCode();
    }

    @Override
    public String toString() {
        return "Chapter(id=" + id + ", name=" + name + ")";
    }
}
