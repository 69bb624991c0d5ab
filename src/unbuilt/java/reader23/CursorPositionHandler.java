/*
 * Turns the request's ReaderCursor into a page index within the cached chapter data, then calls
 * onSkipped. The data is read from the book's SignCache by the cursor's chapter id, and the
 * indices are converted first when isToFb is set. If the position is 0/0, the TextPosition search
 * strings are searched in the chapter to find one, optionally applying a highlight. findPageIndex
 * then maps the final position to the cursor index. Without a cursor nothing is changed; missing
 * data or an unresolved 0/0 position sets index 0.
 */
package reader23;

import com.selmero.reader.model.bean.TextPosition;
import com.raldario.reader.model.bean.ChapterRequestInfo;
import com.raldario.reader.model.bean.ReaderCursor;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.geometerplus.zlibrary.text.model.e;
import org.geometerplus.zlibrary.text.view.b0;
import org.geometerplus.zlibrary.text.view.c0;
import org.geometerplus.zlibrary.text.view.t;

import reader15.BookCache;
import reader16.SignCache;
import reader19.ChapterCacheHandler;
import reader19.ChapterChain;
import reader64.ChapterData;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import reader67.TextSnippet;

public final class CursorPositionHandler implements ChapterCacheHandler {
   /**
    * Linear scan over B0(), returning the first index for which ChapterData.containsPosition is
    * true; a null list, an empty list or no match all give 0, the same as the first entry. E.g.
    * with three entries and the match on the second, it returns 1.
    */
   private final int findPageIndex(ChapterData chapterData, int paragraphIndex, int elementIndex) {
      List<c0> pages = chapterData.B0();
      if(pages != null) {
         if(pages.size() == 0) {
            return 0;
         }
         Iterator<c0> iterator = pages.iterator();
         int index = 0;
         while(iterator.hasNext()) {
            if(ChapterData.containsPosition(iterator.next(), paragraphIndex, elementIndex)) {
               return index;
            }
            ++index;
         }
      }
      return 0;
   }

   @Override
   public void handle(ChapterRequestInfo chapterInfo, ChapterChain handleChain) {
      Intrinsics.checkNotNullParameter(chapterInfo, "info");
      Intrinsics.checkNotNullParameter(handleChain, "handleChain");
      this.applyCursor(chapterInfo, handleChain);
   }

   /**
    * The chain may be null here and is checked before use, so this can be called outside the chain
    * just to set the cursor index.
    */
   public final void applyCursor(ChapterRequestInfo info, ChapterChain chapterChain) {
      Intrinsics.checkNotNullParameter(info, "info");
      ReaderCursor cursor = info.getCursor();
      if(cursor != null) {
         ChapterData chapter;
         int paragraphIndex = cursor.getParagraphIndex();
         int elementIndex = cursor.getElementIndex();
         BookCache instance = BookCache.companion.getInstance();
         Unit result = null;
         if(instance != null) {
             String bookId = info.getBookId();
             SignCache book = instance.getBook(bookId, info.getOriginType());
             if(book != null) {
                chapter = book.getEntry(cursor.getChapterId());
             }
             else {
                chapter = null;
             }
         }
         else {
            chapter = null;
         }
         if(chapter != null) {
            if(cursor.isToFb()) {
               // The paragraph index is converted first, and the element conversion takes the
               // already converted paragraph index.
               paragraphIndex = chapter.convertParagraphIndex(paragraphIndex);
               elementIndex = chapter.convertElementIndex(paragraphIndex, elementIndex);
            }
            // 0/0 counts as no position; only then are the search strings used.
            if(paragraphIndex == 0 && elementIndex == 0) {
               TextPosition textPosition = cursor.getTextPosition();
               if(textPosition != null) {
                  Map searchContent = textPosition.searchContent;
                  if(searchContent != null) {
                     Intrinsics.checkNotNullExpressionValue(searchContent, "searchContent");
                     // Keys are visited in the map's own order, and the first key whose strings
                     // produce a search hit decides the position.
                     Set<Integer> keys = (Set<Integer>) searchContent.keySet();
                     Iterator<Integer> keyIterator = keys.iterator();
                     searchLoop:
                     while(keyIterator.hasNext()) {
                        Integer key = keyIterator.next();
                        List searchStrs = (List) searchContent.get(key);
                        if(searchStrs == null) {
                           continue;
                        }
                        List hlPosition = textPosition.hlPosition;
                        Intrinsics.checkNotNullExpressionValue(key, "key");
                        // hlStr is fetched from hlPosition with the same key used for
                        // searchContent.
                        String hlStr = (String) hlPosition.get(key);
                        int size = searchStrs.size();
                        for(int i = 0;i < size;++i) {
                           e search = chapter.search((String)searchStrs.get(i), true, true);
                           if(search == null) {
                              continue;
                           }
                           Intrinsics.checkNotNullExpressionValue(search, "fb.search(searchStrs[i], true, true) ?: continue");
                           int paragraph = search.a;
                           int element = search.b;
                           // E.g. element 4 with search.c equal to 3 gives endElement 6.
                           int endElement = search.c + element - 1;
                           if(cursor.getHighlighting()) {
                              t start = new t(paragraph, element, 0);
                              t end = new t(paragraph, endElement, 0);
                              TextSnippet textSnippet = chapter.getTextSnippet(start, end);
                              if(textSnippet != null) {
                                 String text = textSnippet.getText();
                                 Intrinsics.checkNotNullExpressionValue(text, "it.text");
                                 Intrinsics.checkNotNullExpressionValue(hlStr, "hlStr");
                                 // The offset of hlStr in the snippet shifts the start; e.g.
                                 // start.b 4, idx 2 and a 5-character hlStr give start.b 6 and
                                 // end.b 10.
                                 int idx = kotlin.text.StringsKt.indexOf(text, hlStr, 0, false);
                                 if(idx != -1) {
                                    start.b += idx;
                                    end.b = start.b + hlStr.length() - 1;
                                    // Search mode is switched off before the selection is built
                                    // and applied.
                                    chapter.setSearchMode(false);
                                    b0 selection = new b0(chapter, start, end);
                                    selection.e = 0;
                                    Unit unit = Unit.INSTANCE;
                                    chapter.applyHighlight(false, selection);
                                 }
                              }
                           }
                           // Still 0/0 at the first non-null hit, so this always fires there and
                           // leaves both loops; at most one highlight is applied per call.
                           if(paragraphIndex == 0 && elementIndex == 0) {
                              paragraphIndex = paragraph;
                              elementIndex = element;
                              break searchLoop;
                           }
                        }
                     }
                  }
               }
               // No string matched: index 0 and onSkipped, then return so the onSkipped at the end
               // doesn't run a second time.
               if(paragraphIndex == 0 && elementIndex == 0) {
                  cursor.setIndex(0);
                  if(chapterChain != null) {
                     chapterChain.onSkipped(info);
                  }
                  return;
               }
            }
            cursor.setIndex(this.findPageIndex(chapter, paragraphIndex, elementIndex));
            result = Unit.INSTANCE;
         }
         // Null only when no chapter data was found for the cursor's chapter id.
         if(result == null) {
            cursor.setIndex(0);
         }
      }
      // Reached with or without a cursor; onSkipped is the only chain method this handler calls.
      if(chapterChain != null) {
         chapterChain.onSkipped(info);
      }
   }
}
