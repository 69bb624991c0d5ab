/*
 * Resolves a reader cursor to a page index inside an already laid-out chapter view, then completes
 * the request. The view is looked up in BookCache by origin type, book id and the cursor's chapter
 * id. A stored paragraph/element position is used as is, or mapped first when the cursor asks for
 * it. A position of (0,0) is replaced by the first search keyword hit found in the view. The index
 * of the first page containing the position is written back to the cursor. With a non-null chain,
 * each call ends in exactly one completeRequest.
 */
package reader24;

import com.selmero.reader.model.bean.TextPosition;
import com.raldario.reader.model.bean.ChapterRequestInfo;
import com.raldario.reader.model.bean.ReaderCursor;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.geometerplus.zlibrary.text.view.p;
import org.geometerplus.zlibrary.text.view.x;
import org.geometerplus.zlibrary.text.view.y;

import reader16.BookCache;
import reader17.ChapterSignCache;
import reader19.ChapterRequestDispatcher;
import reader20.ChapterFetchTask;
import kotlin.Unit;
import reader65.ReaderTextView;

public final class ChapterCursorLocator implements ChapterFetchTask {
    @Override // reader20.ChapterFetchTask
    public final void fetch(ChapterRequestInfo info, ChapterRequestDispatcher chain) {
        locateCursor(info, chain);
    }

    /**
     * The cursor's index is the only result; a null cursor skips all lookup, and a missing view
     * leaves index 0.
     */
    public final void locateCursor(ChapterRequestInfo info, ChapterRequestDispatcher chain) {
        ReaderCursor cursor = info.getCursor();
        if (cursor != null) {
            int paragraphIndex = cursor.getParagraphIndex();
            int elementIndex = cursor.getElementIndex();
            ReaderTextView readerTextView = null;
            BookCache instance = BookCache.getInstance();
            if (instance != null) {
                String bookId = info.getBookId();
                ChapterSignCache textCache = instance.getTextCache(info.getOriginType(), bookId);
                // The view stays null when there is no BookCache instance or no text cache for
                // this origin type and book; that case ends in the else branch that sets index 0.
                readerTextView = textCache != null ? textCache.findCache(cursor.getChapterId()) : null;
            }
            Unit loadState;
            if (readerTextView != null) {
                if (cursor.isToFb()) {
                    // The paragraph is mapped first because the element mapping below takes the
                    // already mapped paragraph index.
                    paragraphIndex = readerTextView.mapIndexFromModel(paragraphIndex);
                    elementIndex = readerTextView.mapElementIndexFromModel(paragraphIndex, elementIndex);
                }
                if (paragraphIndex == 0 && elementIndex == 0) {
                    // No stored position: fall back to the first search hit
                    TextPosition textPosition = cursor.getTextPosition();
                    if (textPosition != null) {
                        Map searchContent = textPosition.searchContent;
                        if (searchContent != null) {
                            // The label lets the first usable hit leave both the key loop and the
                            // keyword loop at once.
                            search:
                            for (Integer key : (Set<Integer>) searchContent.keySet()) {
                                List keywords = (List) searchContent.get(key);
                                if (keywords == null) {
                                    continue;
                                }
                                List hlPosition = textPosition.hlPosition;
                                // hlPosition is read with the same key as searchContent, so each
                                // key's keywords share one highlight string.
                                String highlight = (String) hlPosition.get(key);
                                int size = keywords.size();
                                for (int i = 0; i < size; i++) {
                                    String keyword = (String) keywords.get(i);
                                    org.geometerplus.zlibrary.text.model.e mark;
                                    // All three calls on m run in one block synchronized on the
                                    // view, so h() is read right after the b() call in the same
                                    // block.
                                    synchronized (readerTextView) {
                                        // A null m or an empty keyword yields no mark, and the
                                        // loop moves on to the next keyword.
                                        if (readerTextView.m != null && keyword.length() != 0) {
                                            int searchEnd = readerTextView.m.j();
                                            if (readerTextView.m.b(searchEnd, keyword) > 0) {
                                                mark = readerTextView.m.h();
                                            } else {
                                                mark = null;
                                            }
                                        } else {
                                            mark = null;
                                        }
                                    }
                                    if (mark != null) {
                                        int markParagraph = mark.a;
                                        int markStart = mark.b;
                                        // The end is inclusive: with b = 4 and c = 3, markEnd = 3
                                        // + 4 - 1 = 6.
                                        int markEnd = mark.c + markStart - 1;
                                        if (cursor.getHighlighting()) {
                                            p start = new p(markParagraph, markStart, 0, 0);
                                            p end = new p(markParagraph, markEnd, 0, 0);
                                            kotlinx.coroutines.internal.p range = readerTextView.extractText(start, end);
                                            if (range != null) {
                                                String text = range.b;
                                                // The highlight's offset inside the extracted text
                                                // is added to the start: start 10 plus offset 5
                                                // gives 15, and a 3-character highlight ends at 15 +
                                                // 3 - 1 = 17.
                                                int indexOf = text.indexOf(highlight, 0);
                                                if (indexOf != -1) {
                                                    int startChar = start.c += indexOf;
                                                    end.c = highlight.length() + startChar - 1;
                                                    // The cursor goes to the word, not to the start of its sentence.
                                                    markStart = startChar;
                                                    // The cache is cleared before the new highlight
                                                    // element is added.
                                                    readerTextView.clearCache(false);
                                                    x highlighting = new x(readerTextView, start, end);
                                                    highlighting.e = 0;
                                                    readerTextView.addCachedElement(highlighting);
                                                }
                                            }
                                        }
                                        // The first mark found wins and fixes the position, even
                                        // when highlighting was skipped or the highlight was not
                                        // found.
                                        if (paragraphIndex == 0 && elementIndex == 0) {
                                            paragraphIndex = markParagraph;
                                            elementIndex = markStart;
                                            break search;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // With no hit, the page index is 0 and the request is completed here; the
                    // early return stops the completion at the end from running a second time.
                    if (paragraphIndex == 0 && elementIndex == 0) {
                        cursor.setIndex(0);
                        if (chain != null) {
                            chain.completeRequest(info);
                        }
                        return;
                    }
                }
                // Find the page that contains the resolved position
                Vector pages = readerTextView.o;
                // Page 0 is kept when the view has no pages or no page contains the position.
                int pageIndex = 0;
                if (pages != null && pages.size() != 0) {
                    int i = 0;
                    for (y page : (Vector<y>) pages) {
                        if (ReaderTextView.isPositionInRange(page, paragraphIndex, elementIndex)) {
                            pageIndex = i;
                            break;
                        }
                        i++;
                    }
                }
                cursor.setIndex(pageIndex);
                // loadState only records whether a view was found; a null value sends the cursor
                // to page 0.
                loadState = Unit.INSTANCE;
            } else {
                loadState = null;
            }
            if (loadState == null) {
                cursor.setIndex(0);
            }
        }
        if (chain != null) {
            chain.completeRequest(info);
        }
    }
}
