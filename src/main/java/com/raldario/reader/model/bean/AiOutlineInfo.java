/*
 * Holds one node of an outline tree as plain mutable state. Each node can list child nodes and
 * point back to a parent, and it carries a list of AiSection entries that each point back to an
 * owning node. Nothing links the two directions automatically, so a caller that sets children or
 * sections must also set each entry's parent itself. Setters store the given list references
 * directly, so later changes to those lists show through the getters.
 */
package com.raldario.reader.model.bean;

import java.util.List;

public final class AiOutlineInfo {
    /**
     * Entry kept in a node's sections list; range, summary and title are free strings that nothing
     * here parses or checks.
     */
    public static final class AiSection {
        private int level;
        /**
         * Back-reference to the owning node, null until setParent is called.
         */
        private AiOutlineInfo parent;
        private String range;
        private String summary;
        private String title;

        public final int getLevel() {
            return level;
        }

        public final AiOutlineInfo getParent() {
            return parent;
        }

        public final String getRange() {
            return range;
        }

        public final String getSummary() {
            return summary;
        }

        public final String getTitle() {
            return title;
        }

        public final void setLevel(int level) {
            this.level = level;
        }

        public final void setParent(AiOutlineInfo parent) {
            this.parent = parent;
        }

        public final void setRange(String range) {
            this.range = range;
        }

        public final void setSummary(String summary) {
            this.summary = summary;
        }

        public final void setTitle(String title) {
            this.title = title;
        }
    }

    private String bookId;
    private String chapterId;
    /**
     * Null until setChildren is called; no empty list is created, so readers of getChildren must
     * handle null.
     */
    private List<AiOutlineInfo> children;
    private String fragmentId;
    private String href;
    private String id;
    /**
     * Starts false; its getter is isOpen and its setter setOpen, in the boolean bean naming style.
     */
    private boolean isOpen;
    /**
     * Stored as given; nothing derives it from the depth of the parent chain, so callers must keep
     * it consistent with the tree.
     */
    private int level;
    private String name;
    private AiOutlineInfo parent;
    private List<AiSection> sections;

    public final String getBookId() {
        return bookId;
    }

    public final String getChapterId() {
        return chapterId;
    }

    public final List<AiOutlineInfo> getChildren() {
        return children;
    }

    public final String getFragmentId() {
        return fragmentId;
    }

    public final String getHref() {
        return href;
    }

    public final String getId() {
        return id;
    }

    public final int getLevel() {
        return level;
    }

    public final String getName() {
        return name;
    }

    public final AiOutlineInfo getParent() {
        return parent;
    }

    public final List<AiSection> getSections() {
        return sections;
    }

    public final boolean isOpen() {
        return isOpen;
    }

    public final void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public final void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public final void setChildren(List<AiOutlineInfo> children) {
        this.children = children;
    }

    public final void setFragmentId(String fragmentId) {
        this.fragmentId = fragmentId;
    }

    public final void setHref(String href) {
        this.href = href;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public final void setParent(AiOutlineInfo parent) {
        this.parent = parent;
    }

    public final void setSections(List<AiSection> sections) {
        this.sections = sections;
    }
}
