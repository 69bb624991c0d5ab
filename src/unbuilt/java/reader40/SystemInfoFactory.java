/*
 * Builds SystemInfo values per book: createSystemInfo wraps a book id and chapter index in
 * BookSystemInfo, whose temporary directory is the book path from PathHelper plus the index as a
 * subfolder.
 */
package reader40;

import com.selmero.reader.app.PathHelper;

import org.geometerplus.zlibrary.core.util.SystemInfo;

import kotlin.jvm.internal.Intrinsics;

public final class SystemInfoFactory {

    public static final SystemInfoFactory INSTANCE = new SystemInfoFactory();

    private SystemInfoFactory() {
    }

    public static final SystemInfo createSystemInfo(String bookId, int currentChapterIndex) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        return new BookSystemInfo(bookId, currentChapterIndex);
    }

    public static final class BookSystemInfo implements SystemInfo {

        private final String bookId;
        private final int bookIndex;

        public BookSystemInfo(String bookId, int bookIndex) {
            Intrinsics.checkNotNullParameter(bookId, "bookId");
            this.bookId = bookId;
            this.bookIndex = bookIndex;
        }

        /**
         * Equality and hash use only bookId, so infos for two chapters of one book are equal even
         * though their tempDirectory values differ.
         */
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof BookSystemInfo)) {
                return false;
            }
            return Intrinsics.areEqual(((BookSystemInfo) obj).bookId, this.bookId);
        }

        @Override
        public int hashCode() {
            return bookId.hashCode();
        }

        @Override
        public String tempDirectory() {
            // For index 3 the result is the book path followed by "/3/".
            return PathHelper.getBookPath(bookId) + "/" + bookIndex + "/";
        }
    }
}
