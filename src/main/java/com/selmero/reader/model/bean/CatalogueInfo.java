/*
 * Numbers chapter positions whenever either list is replaced, so the catalogue tree and the
 * reading list agree on each chapter's index whichever setter runs first. The pass walks the
 * reading list once, records each id's index, then walks the tree recursively and copies that
 * index onto nodes with the same id.
 */
package com.selmero.reader.model.bean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A book's catalogue from the book server: the folder URL of its chapter files, the chapter tree
 * (toc) and the chapters in reading order. Setting both lists numbers every chapter's position
 * by its place in the reading order.
 */
public class CatalogueInfo {
    private String bookId;
    private String url;
    private List<Chapter> toc;
    private List<Chapter> chapters;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<Chapter> getToc() {
        return toc;
    }

    public void setToc(List<Chapter> toc) {
        this.toc = toc;
        numberPositions();
    }

    public List<Chapter> getChapters() {
        return chapters;
    }

    public void setChapters(List<Chapter> chapters) {
        this.chapters = chapters;
        numberPositions();
    }

    /**
     * Runs after every list change. Until chapters is set it does nothing, and a toc set first is
     * numbered once chapters arrives. Example: chapters [A, B, C] get 0, 1, 2, and a toc node with
     * B's id gets 1.
     */
    private void numberPositions() {
        if (chapters == null) return;
        Map<String, Integer> index = new HashMap<>();
        for (int i = 0; i < chapters.size(); i++) {
            chapters.get(i).setPosition(i);
            // With duplicate ids the later index wins, because put replaces the earlier entry.
            index.put(chapters.get(i).getId(), i);
        }
        if (toc != null) numberTree(toc, index);
    }

    private static void numberTree(List<Chapter> tree, Map<String, Integer> index) {
        for (Chapter c : tree) {
            Integer i = index.get(c.getId());
            // A tree node whose id is not in the reading order keeps whatever position it had,
            // which is 0 on a fresh chapter.
            if (i != null) c.setPosition(i);
            // The recursion relies on children never being null; Chapter starts with an empty list
            // and setChildren turns null into one.
            numberTree(c.getChildren(), index);
        }
    }
}
