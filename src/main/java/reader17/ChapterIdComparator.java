/*
 * Compares two chapter ids by where the matching chapters sit in one book's catalogue, which it
 * takes from the shared BookCache, so sorting ids with it puts them in book order. A null id, or a
 * missing cache, catalogue or chapter list, makes the pair compare equal.
 */
package reader17;

import com.selmero.reader.model.bean.Chapter;

import java.util.Comparator;
import java.util.List;

import reader16.BookCache;
import reader18.ChapterCatalogue;

// Orders chapter ids by their position in the book's chapter list

public final class ChapterIdComparator implements Comparator {
    public final String bookId;

    public ChapterIdComparator(String bookId) {
        this.bookId = bookId;
    }

    @Override
    public final int compare(Object left, Object right) {
        String a = (String) left;
        String b = (String) right;
        if (a == null || b == null) {
            return 0;
        }

        // Creates the shared cache on first use; the second null check inside the lock stops two
        // threads from each creating one.
        if (BookCache.instance == null) {
            synchronized (BookCache.class) {
                if (BookCache.instance == null) {
                    BookCache.instance = new BookCache();
                }
            }
        }
        BookCache cache = BookCache.instance;
        if (cache == null) {
            return 0;
        }

        ChapterCatalogue layoutCache = cache.getLayoutCache(0, this.bookId);
        if (layoutCache == null) {
            return 0;
        }

        List<Chapter> chapterList = layoutCache.chapters;
        if (chapterList == null) {
            return 0;
        }

        // The catalogue's preview chapter is reused as the lookup key for each id
        Chapter previewChapter = layoutCache.previewChapter;
        previewChapter.setId(a);

        Chapter previewChapter2 = layoutCache.previewChapter;
        previewChapter2.setHref("");

        // indexOf matches by Chapter.equals against the reused key; an id not in the list gives
        // -1, so it sorts before every listed id.
        int indexA = chapterList.indexOf(layoutCache.previewChapter);

        layoutCache.previewChapter.setId(b);
        layoutCache.previewChapter.setHref("");

        int indexB = chapterList.indexOf(layoutCache.previewChapter);

        return (indexA < indexB) ? -1 : ((indexA > indexB) ? 1 : 0);
    }
}
