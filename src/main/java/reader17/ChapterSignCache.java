/*
 * Keeps per-book reading state for a small window of chapters: one page view and one integer state
 * per cached chapter, plus four maps of sign lists keyed by chapter id, one map per sign type.
 * switchBook sets the current book and clears everything when the book, the read mode or the
 * two-column setting changes. addChapter then admits chapters of that book only, and once more
 * than capacity are held it evicts one by book order. The chapter id list and the view map change
 * together under lock, while sign lists are read and replaced through getSigns and putSigns.
 */
package reader17;

import com.selmero.reader.dao.bean.Chapter_Sign;
import com.selmero.reader.model.bean.Chapter;
import com.selmero.reader.util.Logger;
import com.raldario.reader.view.ReaderMenuHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

import kotlin.Unit;

import reader30.BitmapPool;
import reader25.ConfigManager;
import reader12.ReaderUtils;
import reader39.ReaderPresenter2;
import reader65.ReaderTextView;

// Chapter reading cache management

public final class ChapterSignCache {
    /**
     * Ids of the cached chapters. It holds at most capacity entries between calls and is sorted
     * into book order only when an eviction happens; it is guarded by lock together with
     * pageCaches.
     */
    public final ArrayList<String> chapterIds = new ArrayList<>();
    /**
     * Maps a chapter id to its ReaderTextView; an entry exists only for ids in chapterIds.
     */
    public final ConcurrentSkipListMap pageCaches = new ConcurrentSkipListMap();
    /**
     * Snapshot of the config's refreshAutoTurn value, which switchBook compares to detect a
     * changed setting; it is null when no ConfigManager instance exists.
     */
    public Boolean twoColumnMode;
    public final ConcurrentSkipListMap type1Signs = new ConcurrentSkipListMap();
    public final ConcurrentSkipListMap type3Signs = new ConcurrentSkipListMap();
    public final ConcurrentSkipListMap type2Signs = new ConcurrentSkipListMap();
    public final ConcurrentSkipListMap type500Signs = new ConcurrentSkipListMap();
    /**
     * Integer state per chapter id; getChapterState reports 0 for ids without an entry.
     */
    public final ConcurrentHashMap chapterStates = new ConcurrentHashMap();
    public final int capacity = 2; // max number of cached chapters
    /**
     * Empty array used only as a monitor for chapterIds and pageCaches.
     */
    public final Object[] lock = new Object[0];
    /**
     * Book whose chapters are cached; addChapter ignores ids of any other book, so switchBook must
     * run first.
     */
    public String bookId = "";
    /**
     * Value of ReaderUtils.currentMode at the last reset, which switchBook compares.
     */
    public int readMode;

    /**
     * Takes the initial two-column snapshot; readMode stays 0 and bookId empty until switchBook
     * records them.
     */
    public ChapterSignCache() {
        Boolean refreshed = null;
        ConfigManager config = ConfigManager.getInstance();
        if (config != null) {
            refreshed = Boolean.valueOf(config.refreshAutoTurn());
        }
        this.twoColumnMode = refreshed;
    }

    /**
     * True when both signs cover the same start and end paragraph and index; fields such as note
     * id or type are not compared.
     */
    public static boolean sameRange(Chapter_Sign mark, Chapter_Sign other) {
        return mark.getStartParagraph() == other.getStartParagraph()
                && mark.getStartIndex() == other.getStartIndex()
                && mark.getEndParagraph() == other.getEndParagraph()
                && mark.getEndIndex() == other.getEndIndex();
    }

    /**
     * Appends to the stored list when one exists, so callers holding that list see the new sign;
     * otherwise it stores a new one-element list.
     */
    public final void addSign(int type, String chapterId, Chapter_Sign sign) {
        List<Chapter_Sign> existing = getSigns(type, chapterId);
        if (existing != null) {
            existing.add(sign);
            return;
        }

        ArrayList<Chapter_Sign> newSigns = new ArrayList<Chapter_Sign>();
        newSigns.add(sign);
        putSigns(type, chapterId, newSigns);
    }

    /**
     * Admits a chapter of the current book into the window and ignores duplicates. When the window
     * overflows, the evicted chapter's view is reset and reused for the new one, so at most
     * capacity views exist.
     */
    public final void addChapter(String bookId, String chapterId) {
        Logger.I("\u7ae0\u8282",
                "cacheView-\u65b0\u7f13\u5b58\u76ee\u6807\uff1a" + bookId + ",c=" + chapterId);

        if (!bookId.equals(this.bookId)) {
            return;
        }

        synchronized (this.lock) {
            // Check if not already exists
            if (this.chapterIds.contains(chapterId)) {
                return;
            }

            // Add chapterId to cache
            this.chapterIds.add(chapterId);
            // With capacity 2 this branch always sees exactly three ids, which the three get calls
            // for the log rely on.
            if (this.chapterIds.size() > this.capacity) {
                // Cache is full, need to remove one chapter
                ArrayList ids = this.chapterIds;
                // Sorts by position in the book's catalogue so that the eviction can pick an end
                // of the reading window.
                Collections.sort(ids, new ChapterIdComparator(bookId));
                int indexToRemove = 0;

                // Reads the id the presenter is waiting on and falls back to the current chapter
                // id when that is empty; with no menu helper it stays null and indexOf gives -1.
                String currentChapterId = null;
                ReaderMenuHelper menuHelper = ReaderMenuHelper.getInstance();

                if (menuHelper != null) {
                    String pendingChapterId = "";
                    ReaderPresenter2 presenter = menuHelper.readerPresenter;
                    if (presenter != null) {
                        String chapterIdValue2 = presenter.pendingWaitExt;
                        if (Objects.equals(chapterIdValue2, "")) {
                            chapterIdValue2 = presenter.getReaderInfo().getChapterId();
                        }
                        if (chapterIdValue2 != null) {
                            pendingChapterId = chapterIdValue2;
                        }
                    }
                    currentChapterId = pendingChapterId;
                }

                int currentIndex = this.chapterIds.indexOf(currentChapterId);

                // Logic to determine which to delete
                if (this.capacity == 3 && currentIndex < 2) {
                    indexToRemove = this.chapterIds.size() - 1;
                }
                // Example: sorted [c3, c4, c5] after adding c3 removes index 2 (c5), while sorted
                // [c4, c5, c6] after adding c6 removes index 0 (c4); the new chapter is never the
                // one removed.
                if (this.capacity == 2) {
                    // if the added chapterId sorts first, delete index 2, otherwise delete index 0
                    if (this.chapterIds.indexOf(chapterId) == 0) {
                        indexToRemove = 2;
                    }
                }

                String item0 = (String) this.chapterIds.get(0);
                String item1 = (String) this.chapterIds.get(1);
                String item2 = (String) this.chapterIds.get(2);
                Logger.I("\u7ae0\u8282",
                        "\u65b0\u7f13\u5b58\u76ee\u6807\uff1a" + chapterId
                        + "\u7f13\u5b58\u5220\u9664\u5224\u65ad\u961f\u5217=" + item0 + "," + item1 + "," + item2
                        + ",\u5220\u9664\u4f4d\u7f6e\uff1a" + indexToRemove);

                // Remove from list
                String removedId = (String) this.chapterIds.remove(indexToRemove);

                // Get cache view and reset
                ReaderTextView cache = (ReaderTextView) this.pageCaches.remove(removedId);
                // Dropping the state as well keeps chapterStates limited to cached chapters.
                this.chapterStates.remove(removedId);
                Logger.I("\u7ae0\u8282",
                        "\u65b0\u7f13\u5b58\u76ee\u6807\uff1a" + removedId + "\uff0c\u72b6\u6001\u5220\u9664=" + this.chapterStates);

                // Move to new slot
                Unit result = null;

                if (cache != null) {
                    Logger.I("\u7ae0\u8282", "\u5220\u9664\u7684\u7ae0\u8282\u7f13\u5b58=".concat(chapterId));
                    // The view is cleared and its s field takes the new id before it is filed
                    // under that id, so it no longer holds the evicted chapter.
                    cache.resetState();
                    cache.s = chapterId;
                    this.pageCaches.put(chapterId, cache);
                    result = Unit.INSTANCE;
                }

                // No evicted view to reuse, so create a new one
                if (result == null) {
                    ReaderTextView reader = new ReaderTextView(chapterId);
                    this.pageCaches.put(chapterId, reader);
                }
            } else {
                // Cache not full yet, just add
                ReaderTextView reader2 = new ReaderTextView(chapterId);
                this.pageCaches.put(chapterId, reader2);
            }
        }
    }

    /**
     * Returns the first stored sign of that type and chapter whose four positions equal the given
     * ones, or null when none match or no list is stored.
     */
    public final Chapter_Sign findSign(int type, String chapterId, int startPara, int startIndex, int endPara, int endIndex) {
        List<Chapter_Sign> signs = getSigns(type, chapterId);
        if (signs != null) {
            for (Chapter_Sign sign : signs) {
                int startParaDiff = startPara - sign.getStartParagraph();
                int startIdxDiff = startIndex - sign.getStartIndex();
                int endParaDiff = endPara - sign.getEndParagraph();
                int endIdxDiff = endIndex - sign.getEndIndex();
                if (startParaDiff == 0 && startIdxDiff == 0 && endParaDiff == 0 && endIdxDiff == 0) {
                    return sign;
                }
            }
            return null;
        }
        return null;
    }

    // type -1 merges the lists of every type
    public final List<Chapter_Sign> getSigns(int type, String chapterId) {
        ConcurrentSkipListMap type1Map = this.type1Signs;
        ConcurrentSkipListMap type2Map = this.type2Signs;
        ConcurrentSkipListMap type3Map = this.type3Signs;
        ConcurrentSkipListMap type500Map = this.type500Signs;

        // The merged list is new on each call and ordered type 3, then 1, 2 and 500; changes to it
        // do not reach the stored lists, whereas the single-type case below returns the stored
        // list itself.
        if (type == -1) {
            // Combine all sign lists
            List combinedSigns = new ArrayList();

            List type3Signs = (List) type3Map.get(chapterId);
            if (type3Signs != null) {
                combinedSigns.addAll(type3Signs);
            }

            List type1Signs = (List) type1Map.get(chapterId);
            if (type1Signs != null) {
                combinedSigns.addAll(type1Signs);
            }

            List type2Signs = (List) type2Map.get(chapterId);
            if (type2Signs != null) {
                combinedSigns.addAll(type2Signs);
            }

            List type500Signs = (List) type500Map.get(chapterId);
            if (type500Signs != null) {
                combinedSigns.addAll(type500Signs);
            }

            return combinedSigns;
        }

        switch (type) {
            case 1:
                return (List) type1Map.get(chapterId);
            case 2:
                return (List) type2Map.get(chapterId);
            case 3:
                return (List) type3Map.get(chapterId);
            case 500:
                return (List) type500Map.get(chapterId);
            // Unknown types yield null, which addSign treats as no list yet.
            default:
                return null;
        }
    }

    /**
     * A null chapter, an unknown id or a null id (looked up as the empty string) all give state 0.
     */
    public final int getChapterState(Chapter chapter) {
        int state = 0;
        if (chapter != null) {
            String chapterIdStr = chapter.getId();
            if (chapterIdStr == null) {
                chapterIdStr = "";
            }

            ConcurrentHashMap states = this.chapterStates;
            Integer stateValue = (Integer) states.get(chapterIdStr);
            if (stateValue != null) {
                state = stateValue;
            }
        }
        return state;
    }

    /**
     * Logs and returns null for a null chapter or a null id; otherwise it defers to findCache.
     */
    public final ReaderTextView getChapterCache(Chapter chapter) {
        if (chapter != null) {
            if (chapter.getId() == null) {
                Logger.I("ChapterRespond", "id==null,name=" + chapter.getName());
                return null;
            }
            return findCache(chapter.getId());
        } else {
            Logger.I("ChapterRespond", "chapter==null");
            return null;
        }
    }

    public final ReaderTextView findCache(String chapterId) {
        if (chapterId == null) {
            return null;
        }

        // Checking chapterIds under the lock means a view is returned only while its chapter is
        // still in the window.
        synchronized (this.lock) {
            if (!this.chapterIds.contains(chapterId)) {
                return null;
            }
            return (ReaderTextView) this.pageCaches.get(chapterId);
        }
    }

    /**
     * The screen turned: the read mode follows the orientation, so the chapters are laid out again
     * for the new page size.
     */
    public final void updateOrientation(int orientation) {
        // Sets the global mode first, so switchBook with type 0 and the same book sees readMode
        // differ and resets when the orientation changed.
        ReaderUtils.currentMode = orientation;
        switchBook(0, this.bookId);
    }

    /**
     * For the same book, type 0 is a refresh request and any other type does nothing; a different
     * book always resets.
     */
    public final void switchBook(int switchType, String newBookId) {
        if (Objects.equals(this.bookId, newBookId)) {
            if (switchType != 0) {
                return;
            }

            boolean shouldSwitch = true;

            // Example: readMode 2 and current mode 2 reset only if refreshAutoTurn now differs
            // from the snapshot, equal modes other than 2 keep the cache, and differing modes
            // always reset.
            if (this.readMode == ReaderUtils.currentMode) {
                int mode = ReaderUtils.currentMode;
                if (mode != 2) {
                    shouldSwitch = false;
                } else {
                    // Mode 2 - check two-column setting change
                    Boolean oldTwoColumn = this.twoColumnMode;

                    ConfigManager config = ConfigManager.getInstance();
                    Boolean newTwoColumn = null;
                    if (config != null) {
                        newTwoColumn = Boolean.valueOf(config.refreshAutoTurn());
                    }

                    shouldSwitch = !Objects.equals(oldTwoColumn, newTwoColumn);
                }
            }

            if (!shouldSwitch) {
                return;
            }
        }

        // Clear and reset
        synchronized (this.lock) {
            // Views, ids, signs and states are all dropped together, and later addChapter calls
            // rebuild the window.
            this.chapterIds.clear();
            this.pageCaches.clear();
            this.clearAll();
        }

        if (!Objects.equals(this.bookId, newBookId)) {
            BitmapPool.getInstance();
        }

        // Update state
        this.bookId = newBookId;
        this.readMode = ReaderUtils.currentMode;

        // Records the setting compared in the next switchBook. Without a manager instance it is
        // null, as in the constructor and the comparison.
        ConfigManager config = ConfigManager.getInstance();
        if (config != null) {
            this.twoColumnMode = Boolean.valueOf(config.refreshAutoTurn());
        } else {
            this.twoColumnMode = null;
        }
    }

    /**
     * Removes and then puts, replacing any stored list with the given list object; types other
     * than 1, 2, 3 and 500 are ignored.
     */
    public final void putSigns(int type, String chapterId, List<Chapter_Sign> signs) {
        switch (type) {
            case 1:
                ConcurrentSkipListMap type1Map = this.type1Signs;
                type1Map.remove(chapterId);
                type1Map.put(chapterId, signs);
                break;
            case 2:
                ConcurrentSkipListMap type2Map = this.type2Signs;
                type2Map.remove(chapterId);
                type2Map.put(chapterId, signs);
                break;
            case 3:
                ConcurrentSkipListMap type3Map = this.type3Signs;
                type3Map.remove(chapterId);
                type3Map.put(chapterId, signs);
                break;
            case 500:
                ConcurrentSkipListMap type500Map = this.type500Signs;
                type500Map.remove(chapterId);
                type500Map.put(chapterId, signs);
                break;
        }
    }

    public final void saveChapterState(int state, Chapter chapter) {
        if (chapter != null && chapter.getId() != null) {
            // States are kept only for chapters currently in the window; calls for other chapters
            // do nothing.
            if (this.chapterIds.contains(chapter.getId())) {
                String chapterId = chapter.getId();

                Logger.I("\u7ae0\u8282",
                        "\u65b0\u7f13\u5b58\u76ee\u6807\uff1a" + chapterId + "\uff0c\u72b6\u6001\u4fdd\u5b58=" + this.chapterStates);

                ConcurrentHashMap states = this.chapterStates;
                String chapterIdStr = chapter.getId();
                Integer oldState = (Integer) states.put(chapterIdStr, state);
            }
        }
    }

    /** Same as saveChapterState; 1 marks a chapter located in the catalogue. */
    public final void cacheChapter(int state, Chapter chapter) {
        saveChapterState(state, chapter);
    }

    public final void removeSign(int type, String chapterId, Chapter_Sign chapter_Sign) {
        List signs = getSigns(type, chapterId);
        if (signs != null) {
            signs.remove(chapter_Sign);
        }
    }

    /**
     * Empties the stored list in place, so holders of that list see it empty; only types 1, 2 and
     * 3 are handled.
     */
    public final void clearSigns(int type, String chapterId) {
        switch (type) {
            case 1:
                List type1Signs = (List) this.type1Signs.get(chapterId);
                if (type1Signs != null) {
                    type1Signs.clear();
                    return;
                }
                return;
            case 2:
                List type2Signs = (List) this.type2Signs.get(chapterId);
                if (type2Signs != null) {
                    type2Signs.clear();
                    return;
                }
                return;
            case 3:
                List type3Signs = (List) this.type3Signs.get(chapterId);
                if (type3Signs != null) {
                    type3Signs.clear();
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Leaves chapterIds and pageCaches untouched; switchBook clears those itself under the lock.
     */
    public final void clearAll() {
        this.type1Signs.clear();
        this.type3Signs.clear();
        this.type2Signs.clear();
        this.type500Signs.clear();
        this.chapterStates.clear();
    }

    /**
     * Copies the sign's note id onto every stored sign of the same type and chapter that covers
     * the same range, matched by sameRange rather than by identity.
     */
    public final void updateNoteId(Chapter_Sign chapter_Sign) {
        int type = chapter_Sign.getType();
        String chapterId = chapter_Sign.getChapterId();
        List signs = getSigns(type, chapterId);
        if (signs != null) {
            Iterator iterator = signs.iterator();
            while (iterator.hasNext()) {
                Object next = iterator.next();
                Chapter_Sign currentSign = (Chapter_Sign) next;
                if (sameRange(currentSign, chapter_Sign)) {
                    currentSign.setNoteId(chapter_Sign.getNoteId());
                }
            }
        }
    }
}
