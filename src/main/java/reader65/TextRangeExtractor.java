/*
 * Builds plain text for a span of positions by walking paragraph cursors from the start paragraph
 * to the end paragraph; text accumulates in the builder across calls.
 */
package reader65;

import java.util.ArrayList;

import org.geometerplus.zlibrary.text.view.ZLTextParagraphCursor;
import org.geometerplus.zlibrary.text.view.j0;
import org.geometerplus.zlibrary.text.view.l;
import org.geometerplus.zlibrary.text.view.z;

public final class TextRangeExtractor {
    public ArrayList<Integer> pendingItems;
    public final StringBuilder text;
    public final ReaderTextView view;

    public TextRangeExtractor(ReaderTextView readerTextView) {
        this.view = readerTextView;
        this.text = new StringBuilder();
    }

    public void appendRange(z start, z end) {
        int startParagraph = start.e();
        int endParagraph = end.e();
        ZLTextParagraphCursor cursor = this.view.Q().c(startParagraph);
        for (int i = startParagraph; i <= endParagraph; i++) {
            // Both ends are inclusive: the start paragraph begins at start.d(), the end paragraph
            // stops at end.d(), and paragraphs between run from 0 to their last element. Example:
            // (2,3) to (3,1) gives paragraph 2 from element 3 on, a newline, then elements 0 and 1
            // of paragraph 3.
            int index = i == startParagraph ? start.d() : 0;
            int last = i == endParagraph ? end.d() : cursor.d.size() - 1;
            while (index <= last) {
                l element = cursor.a(index);
                // Space and non-breaking space elements, otherwise word text
                if (element == l.k) {
                    this.text.append(" ");
                } else if (element == l.l) {
                    this.text.append("\u00a0");
                } else if (element instanceof j0) {
                    j0 word = (j0) element;
                    this.text.append(word.p, word.q, word.r);
                }
                index++;
            }
            if (i < endParagraph) {
                this.text.append("\n");
                cursor = cursor.e();
            }
        }
    }
}
