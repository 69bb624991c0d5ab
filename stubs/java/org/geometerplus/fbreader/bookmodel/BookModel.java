// Stand-in for the FBReader engine (not the real engine), written from its callers in this app.
package org.geometerplus.fbreader.bookmodel;

import org.geometerplus.zlibrary.text.model.ZLTextModel;

import java.util.Map;

/** What a chapter holds besides its text: the labels (element ids) that links point to. */
public final class BookModel {
    private final ZLTextModel text;
    private final Map<String, Integer> labels;

    public BookModel(ZLTextModel text, Map<String, Integer> labels) {
        this.text = text;
        this.labels = labels;
    }

    /** The text of the paragraph that label id starts, or null. */
    public synchronized String labelText(String id) {
        Integer index = id == null ? null : labels.get(id.startsWith("#") ? id.substring(1) : id);
        ZLTextModel.Paragraph paragraph = index == null ? null : text.paragraph(index);
        return paragraph == null ? null : new String(paragraph.text).replace('\uFFFC', ' ').trim();
    }

    /** Drops the labels. */
    public synchronized void destroy() {
        labels.clear();
    }
}
