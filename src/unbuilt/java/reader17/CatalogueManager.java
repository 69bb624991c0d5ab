/*
 * Holds the chapter list and table of contents of one book at a time and answers position
 * questions about them: lookups by chapter or id, index, progress fraction, and an order between
 * two ids. setBook must run first, because it records the book id, clears the old lists when the
 * id changes, and creates the reusable probe chapters that the id lookups depend on. It also sets
 * the read-all flag and chapter limit and may start a fetch. The lists come either from the
 * catalogue file through loadCatalogue or from the fetch callback, and both swap them in under the
 * lock object that many readers also hold. The state methods combine the chapter limit with a book
 * cache status to give one byte per chapter.
 */
package reader17;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.selmero.reader.app.PathHelper;
import com.selmero.reader.fetcher.Catalogue;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.model.bean.CatalogueInfo;
import com.selmero.reader.model.bean.Chapter;
import com.selmero.reader.model.bean.ChapterResources;
import com.selmero.reader.util.FileUtil;
import com.raldario.reader.model.bean.ReaderInfo;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import reader13.PermissionGuard;
import reader15.BookCache;
import reader16.SignCache;
import reader41.ReaderHost;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class CatalogueManager {
    private String bookId;
    private ChapterResources resources;
    /**
     * Reusable probe for the id lookups. Its id is overwritten before each search, so the searches
     * mutate it while holding the lock.
     */
    private Chapter lookupChapter;
    /**
     * Separate probe used only by compareChapters, so an ordering check does not overwrite the id
     * lookups' probe.
     */
    private Chapter compareChapter;
    /**
     * Empty array used only as a monitor, guarding list swaps and the searches below.
     */
    private final Object[] lock = new Object[0];
    private volatile List<Chapter> tocList;
    private volatile List<Chapter> chapterList;
    /**
     * When true, the chapter limit is ignored by getNextState and getState.
     */
    private boolean readerAll = true;
    /**
     * Chapter limit checked against list indexes when readerAll is false.
     */
    private int totalChapters;
    private String bookUrl;

    /**
     * Returns the list's own element that equals the given chapter under Chapter's equals, or null
     * when there is no list or no match.
     */
    public final Chapter findChapter(Chapter chapter) {
        Intrinsics.checkNotNullParameter(chapter, "chapter");
        if (this.chapterList != null) {
            List<Chapter> chapters = this.chapterList;
            Intrinsics.checkNotNull(chapters);
            if (chapters.size() >= 0) {
                synchronized (this.lock) {
                    chapters = this.chapterList;
                    Intrinsics.checkNotNull(chapters);
                    int indexOf = chapters.indexOf(chapter);
                    if (indexOf >= 0) {
                        chapters = this.chapterList;
                        Intrinsics.checkNotNull(chapters);
                        return chapters.get(indexOf);
                    }
                }
                return null;
            }
        }
        return null;
    }

    /**
     * Reads the volatile field once without locking, so it gives 0 before any catalogue is loaded.
     */
    public final int getChapterCount() {
        List<Chapter> list = this.chapterList;
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    /**
     * Fraction from 0 to 1 of chapters before this one: index divided by size, 4 decimals,
     * half-up. For example, index 1 of 3 gives 0.3333. Returns 0 when the chapter is missing or no
     * list is loaded.
     */
    public final BigDecimal getProgress(Chapter chapter) {
        Intrinsics.checkNotNullParameter(chapter, "chapter");
        synchronized (this.lock) {
            List<Chapter> list = this.chapterList;
            if (list != null) {
                int indexOf = list.indexOf(chapter);
                if (indexOf != -1) {
                    BigDecimal bigDecimal = new BigDecimal(indexOf).divide(new BigDecimal(list.size()), 4, 4);
                    Intrinsics.checkNotNullExpressionValue(bigDecimal, "BigDecimal(it).divide(\n …                        )");
                    return bigDecimal;
                }
            }
        }
        return new BigDecimal(0);
    }

    /**
     * Share of 100 taken by one chapter, with 4 decimals and half-up rounding. For example, 3
     * chapters give 33.3333. Returns 0 when no list is loaded or it is empty.
     */
    public final BigDecimal getPercentPerChapter() {
        synchronized (this.lock) {
            List<Chapter> list = this.chapterList;
            if (list != null) {
                if (list.isEmpty()) {
                    return new BigDecimal(0);
                }
                BigDecimal bigDecimal = new BigDecimal(100).divide(new BigDecimal(list.size()), 4, 4);
                Intrinsics.checkNotNullExpressionValue(bigDecimal, "BigDecimal(100).divide(B…BigDecimal.ROUND_HALF_UP)");
                return bigDecimal;
            }
        }
        return new BigDecimal(0);
    }

    public final int getTotalChapters() {
        return this.totalChapters;
    }

    public final String getBookUrl() {
        return this.bookUrl;
    }

    /**
     * Loads the list from the book's catalogue file only when none is loaded yet. bookId must
     * already be set by setBook, since it is checked non-null.
     */
    public final Unit loadCatalogue() {
        if (this.chapterList != null) {
            List<Chapter> chapters = this.chapterList;
            Intrinsics.checkNotNull(chapters);
            if (chapters.size() != 0) {
                return Unit.INSTANCE;
            }
        }
        String id = this.bookId;
        Intrinsics.checkNotNull(id);
        String bookCatalogueFile = PathHelper.getBookCatalogueFile(id);
        if (new File(bookCatalogueFile).exists()) {
            String read = FileUtil.read(bookCatalogueFile);
            // An empty file leaves the lists as they are.
            if (TextUtils.isEmpty(read)) {
                return Unit.INSTANCE;
            }
            try {
                CatalogueInfo catalogueInfo = (CatalogueInfo) JSON.parseObject(read, CatalogueInfo.class);
                // Both lists are swapped together under the lock, so locked readers never see a
                // toc from one catalogue with chapters from another.
                synchronized (this.lock) {
                    this.tocList = catalogueInfo.getToc();
                    this.chapterList = catalogueInfo.getChapters();
                }
                this.bookUrl = catalogueInfo.getUrl();
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        return Unit.INSTANCE;
    }

    public final List<Chapter> getChapters() {
        return this.chapterList;
    }

    public final List<Chapter> getToc() {
        return this.tocList;
    }

    /**
     * Finds the chapter whose id matches. It gives the first chapter for an empty or "0" id and
     * null when nothing matches or no list is loaded.
     */
    public final Chapter findChapterById(String chapterId) {
        if (this.chapterList != null) {
            List<Chapter> chapters = this.chapterList;
            Intrinsics.checkNotNull(chapters);
            if (chapters.size() != 0) {
                Chapter result;
                synchronized (this.lock) {
                    // an empty id or "0" means the first chapter
                    if (TextUtils.isEmpty(chapterId) || Intrinsics.areEqual(chapterId, "0")) {
                        chapters = this.chapterList;
                        Intrinsics.checkNotNull(chapters);
                        return chapters.get(0);
                    }
                    // Searches a copy of the list, so the search runs on a snapshot taken while
                    // holding the lock.
                    ArrayList<Chapter> arrayList = new ArrayList<>();
                    chapters = this.chapterList;
                    Intrinsics.checkNotNull(chapters);
                    arrayList.addAll(chapters);
                    Chapter probe = this.lookupChapter;
                    Intrinsics.checkNotNull(probe);
                    // The probe keeps only the wanted id with an empty href, and indexOf then
                    // finds the list element that Chapter's equals treats as matching it.
                    probe.setHref("");
                    probe = this.lookupChapter;
                    Intrinsics.checkNotNull(probe);
                    probe.setId(chapterId);
                    probe = this.lookupChapter;
                    Intrinsics.checkNotNull(probe);
                    int indexOf = arrayList.indexOf(probe);
                    if (indexOf < 0 || indexOf > arrayList.size() - 1) {
                        return null;
                    }
                    result = arrayList.get(indexOf);
                }
                return result;
            }
        }
        return null;
    }

    /**
     * Like findChapterById, but null, empty or "0" ids give null instead of the first chapter, so
     * getNextState and getPreState get null past either end.
     */
    public final Chapter getChapterById(String chapterId) {
        if (this.chapterList != null) {
            List<Chapter> chapters = this.chapterList;
            Intrinsics.checkNotNull(chapters);
            if (chapters.size() != 0 && chapterId != null) {
                Chapter result;
                synchronized (this.lock) {
                    if (TextUtils.isEmpty(chapterId) || Intrinsics.areEqual(chapterId, "0")) {
                        return null;
                    }
                    ArrayList<Chapter> arrayList = new ArrayList<>();
                    chapters = this.chapterList;
                    Intrinsics.checkNotNull(chapters);
                    arrayList.addAll(chapters);
                    Chapter probe = this.lookupChapter;
                    Intrinsics.checkNotNull(probe);
                    probe.setHref("");
                    probe = this.lookupChapter;
                    Intrinsics.checkNotNull(probe);
                    probe.setId(chapterId);
                    probe = this.lookupChapter;
                    Intrinsics.checkNotNull(probe);
                    int indexOf = arrayList.indexOf(probe);
                    if (indexOf < 0 || indexOf > arrayList.size() - 1) {
                        return null;
                    }
                    result = arrayList.get(indexOf);
                }
                return result;
            }
        }
        return null;
    }

    /**
     * Index of the chapter with this id. An empty or "0" id, an unknown id and an unloaded list
     * all give 0, which cannot be told apart from the first chapter.
     */
    public final int indexOfId(String chapterId) {
        if (this.chapterList != null) {
            List<Chapter> chapters = this.chapterList;
            Intrinsics.checkNotNull(chapters);
            if (chapters.size() != 0) {
                int indexOf;
                synchronized (this.lock) {
                    if (TextUtils.isEmpty(chapterId) || Intrinsics.areEqual(chapterId, "0")) {
                        return 0;
                    }
                    ArrayList<Chapter> arrayList = new ArrayList<>();
                    chapters = this.chapterList;
                    Intrinsics.checkNotNull(chapters);
                    arrayList.addAll(chapters);
                    Chapter probe = this.lookupChapter;
                    Intrinsics.checkNotNull(probe);
                    probe.setHref("");
                    probe = this.lookupChapter;
                    Intrinsics.checkNotNull(probe);
                    probe.setId(chapterId);
                    probe = this.lookupChapter;
                    Intrinsics.checkNotNull(probe);
                    indexOf = arrayList.indexOf(probe);
                    if (indexOf < 0 || indexOf > arrayList.size() - 1) {
                        return 0;
                    }
                }
                return indexOf;
            }
        }
        return 0;
    }

    /**
     * Copies the list under the lock and indexes the copy. An index outside 0 to size minus 1
     * makes ArrayList.get throw.
     */
    public final Chapter getChapterAt(int index) {
        if (this.chapterList != null) {
            List<Chapter> chapters = this.chapterList;
            Intrinsics.checkNotNull(chapters);
            if (chapters.size() != 0) {
                Chapter result;
                synchronized (this.lock) {
                    ArrayList<Chapter> arrayList = new ArrayList<>();
                    chapters = this.chapterList;
                    Intrinsics.checkNotNull(chapters);
                    arrayList.addAll(chapters);
                    result = arrayList.get(index);
                }
                return result;
            }
        }
        return null;
    }

    /**
     * Switches to a book and configures access. The id comparison is case-sensitive, and calling
     * again with the same id keeps the loaded lists.
     */
    public final void setBook(String bookId, boolean defaultReaderAll, int totalChapters, int openMode) {
        if (!StringsKt.equals(bookId, this.bookId, false)) {
            this.bookId = bookId;
            synchronized (this.lock) {
                List<Chapter> list = this.tocList;
                if (list != null) {
                    // The old lists are emptied in place before being dropped, so callers still
                    // holding them from getChapters or getToc see them empty.
                    list.clear();
                }
                this.tocList = null;
                List<Chapter> chapters = this.chapterList;
                if (chapters != null) {
                    chapters.clear();
                }
                this.chapterList = null;
            }
            // Probes are reset rather than replaced when they exist. Both branches leave all three
            // non-null, which the id lookups and compareChapters require.
            Chapter chapter = this.lookupChapter;
            if (chapter != null) {
                chapter.setId("");
                chapter.setHref("");
            } else {
                this.lookupChapter = new Chapter();
            }
            Chapter comparing = this.compareChapter;
            if (comparing != null) {
                comparing.setId("");
                comparing.setHref("");
            } else {
                this.compareChapter = new Chapter();
            }
            ChapterResources chapterResources = this.resources;
            if (chapterResources != null) {
                chapterResources.setId("");
                chapterResources.setHref("");
            } else {
                this.resources = new ChapterResources();
            }
        } else {
            if (this.lookupChapter == null) {
                this.lookupChapter = new Chapter();
            }
            if (this.compareChapter == null) {
                this.compareChapter = new Chapter();
            }
            if (this.resources == null) {
                this.resources = new ChapterResources();
            }
        }
        PermissionGuard permissionGuard = PermissionGuard.companion.getInstance();
        // The permission guard's answer wins when it exists; defaultReaderAll is used only when
        // there is no guard.
        this.readerAll = permissionGuard != null ? permissionGuard.runFunction("meta_home/readerAll", false) : defaultReaderAll;
        // Open mode 3 forces full access regardless of the guard.
        if (openMode == 3) {
            this.readerAll = true;
        }
        this.totalChapters = totalChapters;
        // Only open mode 0 fetches the catalogue here, and never for a pdf book. bookId is already
        // set, so the fetch callback accepts the result for this book.
        if (openMode == 0) {
            String bookType = null;
            ReaderHost host = ReaderHost.NightModeHolder.getInstance();
            if (host != null) {
                ReaderInfo readerInfo = host.getReaderInfo();
                if (readerInfo != null) {
                    bookType = readerInfo.getBookType();
                }
            }
            if (!Intrinsics.areEqual(bookType, "pdf")) {
                fetchCatalogue(false);
            }
        }
    }

    public final boolean hasChapters() {
        boolean result;
        synchronized (this.lock) {
            if (this.chapterList != null) {
                List<Chapter> list = this.chapterList;
                Intrinsics.checkNotNull(list);
                result = !list.isEmpty();
            } else {
                result = false;
            }
        }
        return result;
    }

    public final boolean isReaderAll() {
        return this.readerAll;
    }

    /**
     * Gives 1 when the next chapter is beyond the limit. For example, with readerAll false and
     * totalChapters 10, a chapter at index 9 gives 9 + 1 = 10, not below 10, so 1. Otherwise it
     * resolves the next chapter's cache state.
     */
    public final byte getNextState(Chapter chapter, int cacheType) {
        Intrinsics.checkNotNullParameter(chapter, "c");
        if (this.readerAll || indexOfId(chapter.getId()) + 1 < this.totalChapters) {
            return resolveState(getChapterById(chapter.getNextId()), cacheType);
        }
        return (byte) 1;
    }

    /**
     * No limit check here: the previous chapter is always resolved, with cache type 0.
     */
    public final byte getPreState(Chapter chapter) {
        Intrinsics.checkNotNullParameter(chapter, "c");
        return resolveState(getChapterById(chapter.getPreId()), 0);
    }

    /**
     * With readerAll false and totalChapters 5, a chapter at index 5 or more gives 1. Because
     * unknown ids index as 0, they pass this check.
     */
    public final byte getState(Chapter chapter) {
        Intrinsics.checkNotNullParameter(chapter, "c");
        if (!this.readerAll && indexOfId(chapter.getId()) >= this.totalChapters) {
            return (byte) 1;
        }
        return resolveState(chapter, 0);
    }

    /**
     * Pdf books always give 0. Otherwise the status comes from the book's cache for this cache
     * type.
     */
    private final byte resolveState(Chapter chapter, int cacheType) {
        ReaderHost host = ReaderHost.NightModeHolder.getInstance();
        ReaderInfo readerInfo;
        String bookType;
        if (host != null && (readerInfo = host.getReaderInfo()) != null) {
            bookType = readerInfo.getBookType();
        } else {
            bookType = null;
        }
        if (Intrinsics.areEqual(bookType, "pdf")) {
            return (byte) 0;
        }
        int status;
        BookCache bookCache = BookCache.companion.getInstance();
        if (bookCache != null) {
            String id = this.bookId;
            Intrinsics.checkNotNull(id);
            SignCache book = bookCache.getBook(id, cacheType);
            if (book != null) {
                status = book.getStatus(chapter);
            } else {
                // When the cache or the book entry is missing, status stays 0, which gives state
                // 3.
                status = 0;
            }
        } else {
            status = 0;
        }
        // status -1 and 4 give 0, status 0 gives 3, any other status gives 2
        byte state = 0;
        if (status != -1) {
            if (status != 0) {
                if (status != 4) {
                    state = 2;
                }
            } else {
                state = 3;
            }
        }
        return state;
    }

    /**
     * Requests the catalogue, with refresh passed through. The book id is captured now, so the
     * callback can tell whether it still applies.
     */
    public final void fetchCatalogue(boolean refresh) {
        String id = this.bookId;
        Intrinsics.checkNotNull(id);
        Catalogue.getBookCatalogue(refresh, id, new Fetcher.OnFetchFinishListener<CatalogueInfo>() {

            @Override
            public void showView(CatalogueInfo catalogueInfo, boolean isCache) {
                // Results for a book other than the current one are dropped, so a late response
                // after setBook switched books cannot replace the new lists. The isCache flag is
                // not used.
                if (catalogueInfo != null && Intrinsics.areEqual(id, CatalogueManager.this.bookId)) {
                    CatalogueManager catalogueManager = CatalogueManager.this;
                    synchronized (catalogueManager.lock) {
                        catalogueManager.setToc(catalogueInfo.getToc());
                        catalogueManager.setChapters(catalogueInfo.getChapters());
                    }
                    catalogueManager.setBookUrl(catalogueInfo.getUrl());
                }
            }
        });
    }

    public final void setBookUrl(String url) {
        this.bookUrl = url;
    }

    /**
     * These setters assign the volatile fields without the lock; callers that must swap toc and
     * chapters together wrap them in the lock, as the fetch callback does.
     */
    public final void setChapters(List<Chapter> chapters) {
        this.chapterList = chapters;
    }

    public final void setToc(List<Chapter> toc) {
        this.tocList = toc;
    }

    /**
     * Orders two chapter ids by their positions in the list, like a comparator. For example, ids
     * at 2 and 5 give -1. An unknown id gets index -1 and so sorts before every found id. It gives
     * 0 when no list is loaded.
     */
    public final int compareChapters(String o1, String o2) {
        Intrinsics.checkNotNullParameter(o1, "o1");
        Intrinsics.checkNotNullParameter(o2, "o2");
        List<Chapter> list = this.chapterList;
        if (list == null) {
            return 0;
        }
        // Runs without the lock, and the probe is filled with o1 and then reused for o2, so the
        // first index must be taken before the probe is overwritten.
        Chapter probe = this.compareChapter;
        Intrinsics.checkNotNull(probe);
        probe.setId(o1);
        probe = this.compareChapter;
        Intrinsics.checkNotNull(probe);
        probe.setHref("");
        probe = this.compareChapter;
        Intrinsics.checkNotNull(probe);
        int indexOf = list.indexOf(probe);
        probe = this.compareChapter;
        Intrinsics.checkNotNull(probe);
        probe.setId(o2);
        probe = this.compareChapter;
        Intrinsics.checkNotNull(probe);
        probe.setHref("");
        probe = this.compareChapter;
        Intrinsics.checkNotNull(probe);
        int otherIndex = list.indexOf(probe);
        if (indexOf == otherIndex) {
            return 0;
        }
        if (indexOf < otherIndex) {
            return -1;
        }
        return indexOf > otherIndex ? 1 : 0;
    }
}
