/*
 * Callback contract: implementers receive a book when it is opened, deleted or updated, or a
 * chapter sign.
 */
package reader1;

import com.selmero.reader.dao.bean.Chapter_Sign;
import com.selmero.reader.model.bean.BookDetail;

public interface BookActionListener {
    void onBookOpened(int position, BookDetail book);
    void onBookDeleted(BookDetail book);
    void onBookUpdated(BookDetail book);

    /**
     * The chapter id arrives as its own argument, beside the Chapter_Sign object.
     */
    void onChapterSigned( int ChapterId, Chapter_Sign chapterSign);
}
