/*
 * Prepares the host presenter's ReaderInfo before chapters are fetched, working as a Kotlin
 * Function0 that returns Unit. The saved record is looked up by book id, type and version through
 * ReaderDataManager, pushed into BookSignManager, and copied field by field into ReaderInfo, with
 * a cursor built from the saved chapter, paragraph and element indexes. The restore path and the
 * insert path both end in the same ChapterLoader request. The restore path returns early once that
 * request is made, so no second record is inserted.
 */
package reader39;

import androidx.annotation.NonNull;

import com.selmero.reader.dao.ReaderDataManager;
import com.selmero.reader.dao.bean.ReadRecord_Book;
import com.raldario.reader.model.bean.ReaderCursor;
import com.raldario.reader.model.bean.ReaderInfo;

import reader12.ReaderUtils;
import reader19.ChapterLoader;
import reader26.BookSignManager;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;

/**
 * Loads the saved reading record of the book and restores the reading position from it;
 * when there is no record, a new one is inserted. Then the chapters are requested.
 */
public final class BookRecordLoader extends Lambda implements Function0 {

    @NonNull
    public final ReaderPresenter2 host;

    public BookRecordLoader(@NonNull ReaderPresenter2 presenter) {
        // Arity 0 tells the Kotlin Lambda base that invoke takes no arguments.
        super(0);
        host = presenter;
    }

    @Override
    @NonNull
    public Object invoke() {
        // The lookup and restore run only when a sign manager instance exists; otherwise control
        // goes straight to the insert path below.
        BookSignManager mgr = BookSignManager.getInstance();
        if (mgr != null) {
            final String bookId = host.getReaderInfo().getBookId();
            // Throws a NullPointerException if the book id is null, before the query uses it.
            Intrinsics.checkNotNull(bookId);
            final String bookType = host.getReaderInfo().getBookType();
            final String bookVersion = host.getReaderInfo().getBookVersion();
            Intrinsics.checkNotNullParameter(bookType,  "bookType");
            Intrinsics.checkNotNullParameter(bookVersion, "bookVersion");
            // A record matches only when id, type and version all agree, so a new version of the
            // same book is looked up separately.
            ReadRecord_Book b = ReaderDataManager.getInstance().queryReaderRecord(bookId, bookType, bookVersion);
            Unit tmp = null;
            if (b != null) {
                mgr.setReadRecord(b);
                // The manager receives both the record and its stored progress before ReaderInfo
                // is updated.
                mgr.loadProgressList(b.getRealProgress());
            }
            if (b != null) {
                // The record's word count only fills a missing one: 0 or a negative value is
                // replaced, while a positive count already in ReaderInfo is kept.
                if (host.getReaderInfo().getWordCount() <= 0) {
                    host.getReaderInfo().setWordCount(b.getWordCount());
                }
                host.getReaderInfo().setBookVersion(b.getBookVersion());
                host.getReaderInfo().setBookId(b.getBookId());
                host.getReaderInfo().setBookName(b.getBookName());
                host.getReaderInfo().setBookType(b.getBookType());
                host.getReaderInfo().setChapterId(b.getChapterId());

                final String chapterId = b.getChapterId();
                // A cursor is set only when the record names a chapter; otherwise ReaderInfo keeps
                // whatever cursor it had.
                if (chapterId != null) {
                    ReaderCursor c = new ReaderCursor();
                    c.setChapterId(chapterId);
                    c.setParagraphIndex(b.getParaIndex());
                    c.setElementIndex(b.getElemIndex());
                    c.setToFb(true);
                    host.getReaderInfo().setReaderCursor(c);
                }
                ReaderUtils.logElapsed("开始请求");
                ChapterLoader loader = ChapterLoader.getInstance();
                if (loader != null) {
                    // Same request and argument 2 as on the insert path, so both paths load
                    // chapters the same way.
                    ChapterLoader.requestNeighborChapter(loader, host.getReaderInfo(), 2);
                    tmp = Unit.INSTANCE;
                }
                // tmp becomes non-null only after the request above, so a restored book returns
                // here and never reaches the insert below.
                if (tmp != null) {
                    return tmp;
                }
            }
        }
        BookSignManager mgr2 = BookSignManager.getInstance();
        if (mgr2 != null) {
            final String bookId = host.getReaderInfo().getBookId();
            Intrinsics.checkNotNull(bookId);
            // Creates a record from the values ReaderInfo currently holds, including the word
            // count and cover.
            mgr2.insertReadRecord(bookId, host.getReaderInfo().getBookName(), host.getReaderInfo().getBookType(), host.getReaderInfo().getBookVersion(), host.getReaderInfo().getBookSource(), host.getReaderInfo().getWordCount(), host.getReaderInfo().getCove());
        }
        ReaderUtils.logElapsed("开始请求");
        ChapterLoader loader = ChapterLoader.getInstance();
        if (loader != null) {
            ChapterLoader.requestNeighborChapter(loader, host.getReaderInfo(), 2);
        }
        return Unit.INSTANCE;
    }
}
