// Stand-in for the FBReader engine (not the real engine), written from its callers in this app.
package org.geometerplus.zlibrary.text.model;

import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.zlibrary.text.view.r;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import reader71.j;

/**
 * The text of a chapter: paragraphs of characters. Every character is one element of the view
 * (a space or a letter), so an element index is a character index inside its paragraph.
 */
public final class ZLTextModel {
    public static final byte BOLD = 1, ITALIC = 2, HEADER = 4, SMALL = 8;

    /** One paragraph: its characters, a style per character, a hyperlink per character, images. */
    public static final class Paragraph {
        public final char[] text;
        public final byte[] styles;
        public final r[] links;
        /** Images by character index (the character there is U+FFFC). */
        public final Map<Integer, j> images;

        public Paragraph(char[] text, byte[] styles, r[] links, Map<Integer, j> images) {
            this.text = text;
            this.styles = styles;
            this.links = links;
            this.images = images;
        }
    }

    private final List<Paragraph> paragraphs;
    private final BookModel bookModel;
    private final List<e> marks = new ArrayList<>();

    public ZLTextModel(List<Paragraph> paragraphs, Map<String, Integer> labels) {
        this.paragraphs = paragraphs;
        this.bookModel = new BookModel(this, labels);
    }

    public Paragraph paragraph(int index) {
        return index >= 0 && index < paragraphs.size() ? paragraphs.get(index) : null;
    }

    /** Number of paragraphs. */
    public int j() {
        return paragraphs.size();
    }

    /** Searches paragraphs 0 .. end-1 for the text (ignoring case); returns the number of hits. */
    public synchronized int b(int end, String text) {
        marks.clear();
        if (text == null || text.isEmpty()) return 0;
        String needle = text.toLowerCase(Locale.ROOT);
        int last = Math.min(end, paragraphs.size());
        for (int i = 0; i < last; i++) {
            String hay = new String(paragraphs.get(i).text).toLowerCase(Locale.ROOT);
            for (int at = hay.indexOf(needle); at >= 0; at = hay.indexOf(needle, at + needle.length())) {
                marks.add(new e(i, at, needle.length()));
            }
        }
        return marks.size();
    }

    /** The first hit of the last search, or null. */
    public synchronized e h() {
        return marks.isEmpty() ? null : marks.get(0);
    }

    /** The book-level model of this chapter (labels for links and footnotes). */
    public BookModel e() {
        return bookModel;
    }

    /** Map from the app's paragraph numbers to the model's: none, they are the same. */
    public List<Integer> g() {
        return null;
    }

    /** Map from the model's paragraph numbers to the app's: none, they are the same. */
    public List<Integer> c() {
        return null;
    }
}
