// Stand-in for the FBReader engine (not the real engine), written from its callers in this app.
package org.geometerplus.zlibrary.text.view;

import org.geometerplus.zlibrary.text.model.ZLTextModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A paragraph of the view: its elements d (one per character). */
public final class ZLTextParagraphCursor {
    public final List<l> d;
    final int index;
    final ZLTextModel.Paragraph paragraph;
    private final f manager;
    private final int count;

    ZLTextParagraphCursor(f manager, ZLTextModel model, int index) {
        this.manager = manager;
        this.index = index;
        this.count = model == null ? 0 : model.j();
        this.paragraph = model == null ? null : model.paragraph(index);
        if (paragraph == null) {
            d = Collections.emptyList();
            return;
        }
        char[] text = paragraph.text;
        List<l> elements = new ArrayList<>(text.length);
        // Each character becomes its own element here, unlike FBReader, whose cursor breaks the
        // text into word elements with spaces between them; here an element index is a character
        // index.
        for (int i = 0; i < text.length; i++) {
            char ch = text[i];
            if (paragraph.images != null && paragraph.images.containsKey(i)) {
                elements.add(new u(paragraph.images.get(i)));
            } else if (ch == ' ') {
                elements.add(l.k);
            } else if (ch == '\u00a0') {
                elements.add(l.l);
            } else {
                elements.add(new j0(text, i, 1, (paragraph.styles[i] & ZLTextModel.SMALL) != 0));
            }
        }
        d = Collections.unmodifiableList(elements);
    }

    /** The element at index, or null past the end. */
    public l a(int index) {
        return index >= 0 && index < d.size() ? d.get(index) : null;
    }

    /** The next paragraph (empty past the end of the text). */
    public ZLTextParagraphCursor e() {
        return manager.c(index + 1);
    }

    /** Number of elements. */
    public int d() {
        return d.size();
    }

    boolean isLast() {
        return index >= count - 1;
    }
}
