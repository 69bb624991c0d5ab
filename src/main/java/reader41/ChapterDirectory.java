/*
 * Identifies one chapter's temporary directory by book id, chapter name and chapter index, and
 * supplies that directory as its SystemInfo temp path.
 */
package reader41;

import com.selmero.reader.app.PathHelper;

import org.geometerplus.zlibrary.core.util.SystemInfo;

import kotlin.jvm.internal.Intrinsics;

/**
 * equals and hashCode compare bookId, chapterName and chapterIndex, so two chapters of the same book
 * count as equal only when their tempDirectory is the same.
 */
public final class ChapterDirectory implements SystemInfo {

    public final String bookId, chapterName;
    public final int chapterIndex;

    public ChapterDirectory(String bookId, String chapterName, int index) {
        this.bookId = bookId;
        this.chapterName = chapterName;
        this.chapterIndex = index;
    }

    @Override
    public String tempDirectory() {
        // The path is PathHelper's chapter path followed by the index and a trailing slash, so
        // index 3 gives "<chapter path>/3/".
        return PathHelper.getChapterPath(bookId, chapterName) + "/" + chapterIndex + "/";
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ChapterDirectory)) {
            return false;
        }
        ChapterDirectory other = (ChapterDirectory) o;
        // Intrinsics.areEqual compares with equals and treats two nulls as equal.
        return Intrinsics.areEqual(other.bookId, this.bookId)
                && Intrinsics.areEqual(other.chapterName, this.chapterName)
                && other.chapterIndex == this.chapterIndex;
    }

    @Override
    public int hashCode() {
        // bookId is hashed without a null check, so hashCode needs a non-null bookId, while a null
        // chapterName counts as 0; with chapterName null and index 2 the result is 31 * (31 *
        // bookId hash) + 2.
        int result = bookId.hashCode();
        result = 31 * result + (chapterName == null ? 0 : chapterName.hashCode());
        return 31 * result + chapterIndex;
    }
}
