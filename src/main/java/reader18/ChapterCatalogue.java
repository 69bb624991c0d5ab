/*
 * Holds one book's chapter list and table of contents and answers lookups and status queries
 * against them. setBook points it at a book and, for op 0, starts a catalogue fetch whose listener
 * fills the lists in later. The lists are replaced and read under the lock field, and several
 * lookups copy the list before searching. Lookups by id reuse the currentChapter field as a probe
 * object, so it must be set first, which setBook ensures. Status bytes come from the per-window
 * chapter state in BookCache, with an extra cut-off at windowSize when the reader is not in local
 * mode.
 */
package reader18;

import android.text.TextUtils;

import com.selmero.reader.fetcher.Catalogue;
import com.selmero.reader.model.bean.Chapter;
import com.selmero.reader.model.bean.ChapterResources;
import com.raldario.reader.model.bean.ReaderInfo;
import com.raldario.reader.view.ReaderMenuHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import reader14.PermissionChecker;

import reader16.BookCache;

import reader17.ChapterSignCache;

import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;

public final class ChapterCatalogue {
    /**
     * True by default; isLocalMode answers true at once when it is set, and setBook forces it true
     * for op 3.
     */
    public boolean offline;
    /**
     * Outside local mode, getStatus and getNextStatus return 1 for chapters at or past this
     * position.
     */
    public int windowSize;
    /**
     * Null until a catalogue arrives; replaced whole by the fetch listener and emptied and nulled
     * by setBook when the book changes.
     */
    public volatile List<Chapter> chapters;
    /**
     * Serves as the search probe for the id lookups, which overwrite its id and href.
     */
    public Chapter currentChapter;
    public Chapter previewChapter;
    public String bookId;
    public String url;
    /**
     * Monitor shared with CatalogueFetchListener; both classes write toc and chapters only while
     * holding it.
     */
    public final Object[] lock = new Object[0];
    public ChapterResources chapterResources;

    public volatile List<Chapter> toc;


    public ChapterCatalogue() {
        this.offline = true;
    }

    /**
     * Maps the chapter's saved state in the BookCache text cache for this window and book to a
     * status byte: state 4 or -1 gives 0, state 0 gives 3, any other value gives 2. A missing
     * cache leaves the state at 0 and so gives 3, and a pdf book always gives 0. bookId must be
     * non-null whenever a non-pdf book reaches the cache lookup.
     */
    public final byte resolveStatus(int windowId, Chapter chapter) {
        if (ReaderMenuHelper.instance == null) {
            synchronized (ReaderMenuHelper.class) {
                if (ReaderMenuHelper.instance == null) {
                    ReaderMenuHelper.instance = new ReaderMenuHelper();
                }
            }
        }
        final ReaderMenuHelper readerMenuHelper = ReaderMenuHelper.instance;
        ReaderInfo readerInfo = readerMenuHelper != null ? readerMenuHelper.getReaderInfo() : null;
        final String bookType = readerInfo != null ? readerInfo.getBookType() : null;
        if (!Intrinsics.areEqual(bookType, "pdf")) {
            final BookCache instance = BookCache.getInstance();
            int chapterState = 0;
            if (instance != null) {
                String bookId = this.bookId;
                Intrinsics.checkNotNull(bookId);
                ChapterSignCache textCache = instance.getTextCache(windowId, bookId);
                if (textCache != null) {
                    chapterState = textCache.getChapterState(chapter);
                }
            }
            if (chapterState != -1) {
                return (byte) (chapterState != 0 ?
                        4 == chapterState ? 0 : 2
                        : 3);
            }
        }
        return 0;
    }

    /**
     * Reads the list under the lock so setBook cannot clear it between the empty check and the
     * division; a null list also gives 0.
     */
    public final BigDecimal calcPercent() {
        synchronized (lock) {
            final List<Chapter> list = chapters;
            if (list != null && !list.isEmpty()) {
                // Percent per chapter at four decimal places: 8 chapters gives 12.5000. An empty
                // list gives 0.
                final BigDecimal divide = new BigDecimal(100).divide(new BigDecimal(list.size()), 4, 4);
                Intrinsics.checkNotNullExpressionValue(divide, "divide(...)");
                return divide;
            }
        }
        return new BigDecimal(0);
    }

    /**
     * The chapter's start as a fraction of the book, at four decimal places: index 3 of 8
     * chapters gives 0.3750. The first chapter, and an unknown one, give 0.
     */
    public final BigDecimal getProgress(Chapter chapter) {
        Intrinsics.checkNotNullParameter(chapter, "chapter");
        synchronized (lock) {
            final List<Chapter> list = chapters;
            if (list != null) {
                int indexOf = list.indexOf(chapter);
                if (indexOf != -1) {
                    // Rounding mode 4 is half-up: index 2 of 3 chapters gives 0.6667.
                    return new BigDecimal(indexOf).divide(new BigDecimal(list.size()), 4, 4);
                }
            }
        }
        return new BigDecimal(0);
    }

    public final List<Chapter> getChapters() {
        return chapters;
    }

    /** Same lookup as findChapter: an empty id or "0" gives the first chapter. */
    public final Chapter getChapter(String chapterId) {
        return findChapter(chapterId);
    }

    public final byte checkNextChapter(int windowIndex, Chapter currentChapter) {
        return getNextStatus(windowIndex, currentChapter);
    }

    /**
     * Returns null when no list is loaded, the first chapter for an empty id or "0", and otherwise
     * the element equal to the probe, or null when none matches.
     */
    public final Chapter findChapter(String chapterId){
        if (chapters == null || chapters.size() == 0) {
            return null;
        }
        synchronized (lock) {
            if (TextUtils.isEmpty(chapterId) || Intrinsics.areEqual(chapterId, "0")) {
                List<Chapter> chapters = this.chapters;
                Intrinsics.checkNotNull(chapters);
                return chapters.get(0);
            }
            final List list = new ArrayList();
            List<Chapter> chapters2 = this.chapters;
            Intrinsics.checkNotNull(chapters2);
            list.addAll(chapters2);
            final Chapter currentChapter = this.currentChapter;
            Intrinsics.checkNotNull(currentChapter);
            // The currentChapter field itself becomes the probe and keeps the searched id after
            // return, so a match is decided by Chapter.equals against an object carrying only this
            // id and an empty href.
            currentChapter.setHref("");
            Chapter currentChapter2 = this.currentChapter;
            Intrinsics.checkNotNull(currentChapter2);
            currentChapter2.setId(chapterId);
            Chapter currentChapter3 = this.currentChapter;
            Intrinsics.checkNotNull(currentChapter3);
            final int indexOf = list.indexOf(currentChapter3);
            if (indexOf < 0 || indexOf > list.size() - 1) {
                return null;
            }
            return (Chapter) list.get(indexOf);
        }
    }

    /**
     * Same probe search as findChapter, but a null, empty or "0" id gives null instead of the
     * first chapter, so a missing neighbour id resolves to no chapter.
     */
    public final Chapter findChapterStrict(String chapterId) {
        if (chapters == null || chapters.size() == 0) {
            return null;
        }
        if (chapterId != null) {
            synchronized (lock) {
                if (TextUtils.isEmpty(chapterId) || chapterId.equals("0")) {
                    return null;
                }
                final List list = new ArrayList();
                List<Chapter> chapters = this.chapters;
                Intrinsics.checkNotNull(chapters);
                list.addAll(chapters);
                final Chapter currentChapter = this.currentChapter;
                Intrinsics.checkNotNull(currentChapter);
                currentChapter.setHref("");
                Chapter currentChapter2 = this.currentChapter;
                Intrinsics.checkNotNull(currentChapter2);
                currentChapter2.setId(chapterId);
                Chapter currentChapter3 = this.currentChapter;
                Intrinsics.checkNotNull(currentChapter3);
                final int indexOf = list.indexOf(currentChapter3);
                if (indexOf < 0 || indexOf > list.size() - 1) {
                    return null;
                }
                return (Chapter) list.get(indexOf);
            }
        }
        return null;
    }

    /**
     * Position found by the same probe search; an empty catalogue, an empty or "0" id and an
     * unmatched id all give 0, the same as the first chapter, so the window checks treat an
     * unknown chapter as the first.
     */
    public final int indexOfChapter(String chapterId) {
        if (chapters == null || chapters.size() == 0) {
            return 0;
        }
        synchronized (lock) {
            if (TextUtils.isEmpty(chapterId) || Intrinsics.areEqual(chapterId, "0")) {
                return 0;
            }
            final List list = new ArrayList();
            List<Chapter> chapters = this.chapters;
            Intrinsics.checkNotNull(chapters);
            list.addAll(chapters);
            final Chapter currentChapter = this.currentChapter;
            Intrinsics.checkNotNull(currentChapter);
            currentChapter.setHref("");
            Chapter currentChapter2 = this.currentChapter;
            Intrinsics.checkNotNull(currentChapter2);
            currentChapter2.setId(chapterId);
            Chapter chapter = this.currentChapter;
            Intrinsics.checkNotNull(chapter);
            final int indexOf = list.indexOf(chapter);
            if (indexOf >= 0 && indexOf <= list.size() - 1) {
                return indexOf;
            }
            return 0;
        }
    }

    /**
     * Element at position i from a copy of the list; null when no chapters are loaded, and an
     * index outside 0 to size-1 throws IndexOutOfBoundsException.
     */
    public final Chapter getChapterAt(int i) {
        if (chapters == null || chapters.size() == 0) {
            return null;
        }
        synchronized (lock) {
            final List list = new ArrayList();
            List<Chapter> chapters = this.chapters;
            Intrinsics.checkNotNull(chapters);
            list.addAll(chapters);
            return (Chapter) list.get(i);
        }
    }

    /**
     * On a new id the old lists are emptied and dropped and the three reusable objects are
     * blanked, or created if missing; on the same id only missing ones are created and the loaded
     * lists stay. Example: op 3 with offLine false still leaves offline true.
     */
    public final void setBook(String newBookId, boolean offLine, int windowSize, int op) {
        boolean sameBook = newBookId == null ? bookId == null : newBookId.equals(bookId);
        String bookType = null;
        if (!sameBook) {
            // A different book: drop the old catalogue and reset the reusable chapter objects
            this.bookId = newBookId;
            synchronized (lock) {
                if (this.toc != null) {
                    List<Chapter> list = this.toc;
                    Intrinsics.checkNotNull(list);
                    // clear() empties the old list object itself, so any holder of that reference
                    // sees it empty too.
                    list.clear();
                }
                toc = null;
                if (chapters != null) {
                    List<Chapter> chapters = this.chapters;
                    Intrinsics.checkNotNull(chapters);
                    chapters.clear();
                }
                chapters = null;
            }
            final Chapter currentChapter = this.currentChapter;
            // state ends up null only when the object was missing, and that is what triggers
            // creating a new one.
            Unit state;
            if (currentChapter != null) {
                currentChapter.setId("");
                currentChapter.setHref("");
                state = Unit.INSTANCE;
            } else {
                state = null;
            }
            if (state == null) {
                this.currentChapter = new Chapter();
            }
            final Chapter previewChapter = this.previewChapter;
            if (previewChapter != null) {
                previewChapter.setId("");
                previewChapter.setHref("");
                state = Unit.INSTANCE;
            } else {
                state = null;
            }
            if (state == null) {
                this.previewChapter = new Chapter();
            }
            final ChapterResources chapterResources = this.chapterResources;
            if (chapterResources != null) {
                chapterResources.setId("");
                chapterResources.setHref("");
                state = Unit.INSTANCE;
            } else {
                state = null;
            }
            if (state == null) {
                this.chapterResources = new ChapterResources();
            }
        } else {
            if (currentChapter == null) {
                currentChapter = new Chapter();
            }
            if (previewChapter == null) {
                previewChapter = new Chapter();
            }
            if (this.chapterResources == null) {
                this.chapterResources = new ChapterResources();
            }
        }
        this.offline = offLine;
        if (op == 3) {
            this.offline = true;
        }
        this.windowSize = windowSize;
        if (op == 0) {
            final ReaderMenuHelper instance2 = ReaderMenuHelper.getInstance();
            ReaderInfo readerInfo = instance2 != null ? instance2.getReaderInfo() : null;
            if (readerInfo != null) {
                bookType = readerInfo.getBookType();
            }
            if (!Intrinsics.areEqual(bookType, "pdf")) {
                String bookId = this.bookId;
                Intrinsics.checkNotNull(bookId);
                // The listener captures the current bookId, so its reply is dropped if setBook
                // switches books before it arrives; bookId must be non-null here.
                Catalogue.getBookCatalogue(false, bookId, new CatalogueFetchListener(this));
            }
        }
    }

    /**
     * Without offline set, the answer comes from PermissionChecker.checkPermission with a false
     * default, after the checker singleton is created if needed.
     */
    public final boolean isLocalMode() {
        if (offline) {
            return true;
        }

        if (PermissionChecker.instance == null) {
            synchronized (PermissionChecker.class) {
                if (PermissionChecker.instance == null) {
                    PermissionChecker.instance = new PermissionChecker();
                }
            }
        }
        PermissionChecker instance2 = PermissionChecker.instance;
        return instance2 != null ? PermissionChecker.checkPermission("meta_home/readerAll", false) : offline;
    }

    public final boolean hasChapters() {
        synchronized (lock) {
            if (chapters != null) {
                final List<Chapter> list = chapters;
                Intrinsics.checkNotNull(list);
                if (!list.isEmpty()) {
                    return true;
                }
            }
            return false;
        }

    }

    /**
     * Status of the chapter after currentChapter, found by its next id. Outside local mode, with
     * windowSize 3 and the current chapter at index 2, the test 2 + 1 < 3 fails and 1 is returned.
     */
    public final byte getNextStatus(int windowIndex, Chapter currentChapter) {
        if (!isLocalMode()) {
            if (indexOfChapter(currentChapter.getId()) + 1 < windowSize) {
                return resolveStatus(windowIndex, findChapterStrict(currentChapter.getNextId()));
            }

            return (byte) 1;
        }
        return resolveStatus(windowIndex, findChapterStrict(currentChapter.getNextId()));
    }

    /**
     * Looks at the preceding chapter, always for window 0 and with no windowSize cut-off in either
     * mode.
     */
    public final byte getPreStatus(Chapter currentChapter) {
        return resolveStatus(0, findChapterStrict(currentChapter.getPreId()));
    }

    /**
     * Here the cut-off is index < windowSize: with windowSize 3, index 2 is resolved and index 3
     * gives 1.
     */
    public final byte getStatus(Chapter c) {
        Intrinsics.checkNotNullParameter(c, "c");
        if (!isLocalMode()) {
            if (indexOfChapter(c.getId()) < this.windowSize)
                return resolveStatus(0, c);

            return (byte) 1;
        }
        return resolveStatus(0, c);
    }


    /**
     * Returns the catalogue's own element equal to the given chapter rather than the object passed
     * in; null when no list is loaded or nothing matches.
     */
    public final Chapter findLoadedChapter(Chapter chapter) {
        Intrinsics.checkNotNullParameter(chapter, "chapter");
        if (this.chapters == null) {
            return null;
        }
        List<Chapter> chapters = this.chapters;
        Intrinsics.checkNotNull(chapters);
        if (chapters.size() < 0) {
            return null;
        }
        synchronized (lock) {
            List<Chapter> current = this.chapters;
            Intrinsics.checkNotNull(current);
            int indexOf = current.indexOf(chapter);
            if (indexOf >= 0) {
                List<Chapter> chapters2 = this.chapters;
                Intrinsics.checkNotNull(chapters2);
                return chapters2.get(indexOf);
            }
        }
        return null;
    }
}
