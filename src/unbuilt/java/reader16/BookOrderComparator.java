/*
 * Orders chapter ids by asking the catalogue of the book id given at construction, fetched from
 * the shared book cache, to compare them.
 */
package reader16;

import java.util.Comparator;

import reader15.BookCache;
import reader17.CatalogueManager;

public final class BookOrderComparator implements Comparator<String> {
    final String bookId;

    BookOrderComparator(String bookId) {
        this.bookId = bookId;
    }

    @Override
    public int compare(String first, String second) {
        if ((first != null ? true : false) && (second != null ? true : false)) {
            BookCache cacheInstance = BookCache.Companion.getInstance();
            CatalogueManager  catalogue;
           if(cacheInstance!=null){
               catalogue = cacheInstance.getChapter(bookId, 0);
               if(catalogue!=null){
                   return catalogue.compareChapters(first,second);
               }
           }
        }

        // Null ids, a missing cache instance or a missing catalogue make the pair compare as
        // equal.
        return 0;
    }

}
