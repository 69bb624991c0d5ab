/*
 * Keeps a small per-book cache of chapter entries, the signs of each chapter split by type 1, 2, 3
 * and 500, and a status per cached chapter. setBook must be called first: it records the book, the
 * view offset and the night-mode flag, and clears everything when the book changes or the layout
 * turns stale. addChapter then admits chapters of that book only. Once more than cacheSize
 * chapters are held, it evicts one by catalogue order and reuses the evicted entry. Signs are
 * stored by putSigns and addSign and read through getSigns, getSignList and findSign. The lock
 * guards order and cache in addChapter and getEntry.
 */
package reader16;

import com.selmero.reader.dao.UserDataManager;
import com.selmero.reader.dao.bean.Chapter_Sign;
import com.selmero.reader.model.bean.Chapter;
import com.selmero.reader.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

import reader24.ReaderOptions;
import reader29.BitmapCache;
import reader36.ReaderViewHolder;
import reader41.ReaderHost;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import reader64.ChapterData;

public final class SignCache {

    /**
     * Zero-length array used only as the monitor for the synchronized blocks over order and cache.
     */
    private final Object[] lock;
    /**
     * Maximum number of chapters held; the constructor sets it to 2, and addChapter has separate
     * eviction rules for 2 and 3.
     */
    private final int cacheSize;
    /**
     * Chapter ids currently cached; getEntry treats an id as present only if it is listed here.
     */
    private final List<String> order;
    private final Map<String, ChapterData> cache;
    /**
     * Each sign map holds, per chapter id, the list that getSignList hands out directly, so
     * addSign, removeSign and clearSigns change the stored list in place.
     */
    private final Map<String, List<Chapter_Sign>> signsType1;
    private final Map<String, List<Chapter_Sign>> signsType3;
    private final Map<String, List<Chapter_Sign>> signsType2;
    private final Map<String, List<Chapter_Sign>> signsType500;
    /**
     * Status per chapter id; saveStatus writes only for ids in order, and addChapter drops the
     * status of an evicted chapter.
     */
    private final Map<String, Integer> statuses;
    private String bookId;
    /**
     * Offset from ReaderViewHolder recorded by setBook or setMode; isStale compares the current
     * offset against it.
     */
    private int mode;
    /**
     * Value of ReaderOptions.isNightMode at the last reset, or null when no options existed;
     * isStale checks it when the offset is 2.
     */
    private Boolean twoColumn;

    /**
     * True only when the sign's start and end paragraph/index pairs equal the given ones; findSign
     * uses it.
     */
    private boolean matchesRange(
            Chapter_Sign sign,
            int startParagraph,
            int startIndex,
            int endParagraph,
            int endIndex
    ) {
        return sign.getStartParagraph() == startParagraph &&
                sign.getStartIndex() == startIndex &&
                sign.getEndParagraph() == endParagraph &&
                sign.getEndIndex() == endIndex;
    }

    /**
     * Two signs count as the same when all four range coordinates match, whatever their other
     * fields hold.
     */
    private boolean sameRange(Chapter_Sign first, Chapter_Sign second) {
        return first.getStartParagraph() == second.getStartParagraph() &&
                first.getStartIndex() == second.getStartIndex() &&
                first.getEndParagraph() == second.getEndParagraph() &&
                first.getEndIndex() == second.getEndIndex();
    }

    // Default-argument bridge: when bit 2 of the mask is set, offset is taken as 0.
    public static void setBookDefault(SignCache signCache, String bookId, int offset, int mask, Object marker) {
        // Example: mask 2 with offset 5 calls setBook(bookId, 0), mask 0 passes 5 through, and
        // marker is not used.
        signCache.setBook(bookId, (mask & 2) != 0 ? 0 : offset);
    }

    /**
     * Returns false at the first element with the same range as sign, so an empty list gives true;
     * getSigns uses it to keep type 1 signs that repeat a range out of the merged list.
     */
    private boolean notContainsSign(List<Chapter_Sign> list, Chapter_Sign sign) {
        Iterator iterator = list.iterator();

        while (iterator.hasNext()) {
            Chapter_Sign existingSign = (Chapter_Sign) iterator.next();
            if (this.sameRange(existingSign, sign)) {
                return false;
            }
        }

        return true;
    }

    /**
     * A different offset is always stale; at offset 2 a change in isNightMode since the last
     * reset, null versus non-null included, is stale as well; any other matching offset is not.
     */
    private boolean isStale(int currentOffset) {
        if (mode != currentOffset) {
            return true;
        }
        if(currentOffset==2){
            Boolean old = this.twoColumn;
            ReaderOptions options = ReaderOptions.Companion.getInstance();
            Boolean current = options != null ? options.isNightMode():null;
            return !Intrinsics.areEqual(old, current);
        }
        return false;
    }

    // Unless all signs are to be shown, keeps only those of the current user.
    private List<Chapter_Sign> filterOwnSigns(List<Chapter_Sign> signs) {
        ReaderOptions options = ReaderOptions.Companion.getInstance();
        boolean loadAll;
        if (options != null) {
            if (options.loadAllSignsFlag()) {
                loadAll = true;
            } else {
                loadAll = false;
            }
        } else {
            loadAll = false;
        }

        if (loadAll) {
            // The input list itself, possibly null, is returned here, not a copy.
            return signs;
        } else {
            // A null input gives an empty list on this path, and signs whose comment user id is
            // null are dropped.
            List result = new ArrayList();
            if (signs != null) {
                Iterator iterator = signs.iterator();

                while (iterator.hasNext()) {
                    Chapter_Sign sign = (Chapter_Sign) iterator.next();
                    long userId = UserDataManager.getInstance().getUserId();
                    Long commentUserId = sign.getCommentUserId();
                    // Compares the unboxed comment user id with the logged-in user's id, which is
                    // fetched again for each sign.
                    if (commentUserId != null && userId == commentUserId) {
                        result.add(sign);
                    }
                }
            }

            return result;
        }
    }

    /**
     * Appends to the stored list for this type and chapter, or stores a new one-element list
     * through putSigns. For type -1, getSignList returns a fresh merged list, so the added sign
     * reaches no map.
     */
    public final void addSign(int type, String chapterId, Chapter_Sign chapterSign) {
        Intrinsics.checkNotNullParameter(chapterId, "chapterId");
        Intrinsics.checkNotNullParameter(chapterSign, "chapter_Sign");
        List list = this.getSignList(type, chapterId);
        if (list != null) {

            list.add(chapterSign);
        } else {
            List newList = new ArrayList();
            newList.add(chapterSign);
            Unit unit = Unit.INSTANCE;

            this.putSigns(type,chapterId,newList);

        }
    }

    /**
     * Returns a copy, so callers cannot reorder or change the cached ids.
     */
    public final List<String> getOrder() {
        return CollectionsKt.toMutableList(this.order);
    }

    public final void addChapter(String bookId, String chapterId) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        Intrinsics.checkNotNullParameter(chapterId, "chapterId");
        Logger.I("章节", "cacheView-新缓存目标：" + bookId + ",c=" + chapterId);
        // Calls for a book other than the one set by setBook are ignored, and an id already in
        // order is not added twice.
        if (!Intrinsics.areEqual(bookId, this.bookId)) {
            return;
        }
        synchronized (this.lock) {
            if (!this.order.contains(chapterId)) {
                this.order.add(chapterId);
                // Over capacity: evict one chapter and reuse its entry for the new one.
                if (this.order.size() > this.cacheSize) {
                    // Sorting by the book catalogue puts the ids in reading order before one is
                    // picked to drop. When the comparator returns 0 for every pair, the stable
                    // sort keeps insertion order.
                    Collections.sort(this.order, new BookOrderComparator(bookId));
                    ReaderHost host = ReaderHost.Companion.getInstance();
                    String currentId = host != null ? host.getCurrentChapterId() : null;
                    // By default the first id in sorted order is dropped.
                    int removeIndex = 0;
                    int currIndex = CollectionsKt.indexOf(this.order, currentId);
                    // With three slots and the current chapter at index 0 or 1, or not found (-1),
                    // the last id is dropped instead.
                    if (this.cacheSize == 3 && currIndex < 2) {
                        removeIndex = this.order.size() - 1;
                    }
                    // With two slots the list now holds three ids: if the new chapter sorts first,
                    // the last is dropped, otherwise the first. Example: [c5, c6] plus c7 sorts to
                    // [c5, c6, c7], newIndex 2, so c5 goes; adding c4 instead gives [c4, c5, c6],
                    // newIndex 0, so c6 goes.
                    if(this.cacheSize==2){
                        int newIndex = order.indexOf(chapterId);

                        if(newIndex==0){
                            removeIndex=2;
                        }else {
                            removeIndex=0;
                        }
                    }

                    // Indices 0 to 2 exist here because, with cacheSize 2, the list holds three
                    // ids at this point.
                    Logger.I("章节", "新缓存目标：" + chapterId + "缓存删除判断队列=" + this.order.get(0) + "," + this.order.get(1) + "," + this.order.get(2) + ",删除位置：" + removeIndex);
                    String removedKey = this.order.remove(removeIndex);
                    ChapterData removedEntry = this.cache.remove(removedKey);
                    this.statuses.remove(removedKey);

                    Logger.I("章节", "新缓存目标：" + removedKey + "，状态删除=" + this.statuses);
                    ChapterData newEntry;
                    // The evicted entry is reset, flagged as recycled and relabelled with the new
                    // chapter id, so the object is reused. A fresh entry is made only when cache
                    // had none for the evicted id.
                    if (removedEntry != null) {
                        Logger.I("章节", "删除的章节缓存=" + chapterId);
                        removedEntry.reset();
                        removedEntry.recycled = true;
                        removedEntry.setChapterId(chapterId);
                        newEntry = removedEntry;
                        this.cache.put(chapterId, newEntry);
                    }else{
                        newEntry = new ChapterData(chapterId);
                        this.cache.put(chapterId,newEntry);
                    }
                } else {
                    // Below capacity each new chapter gets a fresh entry.
                    ChapterData newEntry = new ChapterData(chapterId);
                    this.cache.put(chapterId, newEntry);
                }

                Unit unit = Unit.INSTANCE;
            }

        }
    }

    /**
     * Type -1 merges type 3, then type 1 signs whose range is not yet in the merge, then all type
     * 2 and 500 signs, and filters the whole merge to the user's own signs. Types 1 and 3 are
     * filtered the same way, types 2 and 500 come back as stored, and any other type gives null.
     */
    public final List<Chapter_Sign> getSigns(final int type, final String chapterId) {
        Intrinsics.checkNotNullParameter(chapterId, "chapterId");
        List<Chapter_Sign> result = null;
        switch (type) {
            case -1:
                List list =new ArrayList<Chapter_Sign>();
                List<Chapter_Sign> sign = this.signsType3.get(chapterId);
                if(sign!=null){
                    list.addAll(sign);
                }
                List<Chapter_Sign> list1 = this.signsType1.get(chapterId);
                if(list1!=null){
                    for( Chapter_Sign item:list1){
                        if(this.notContainsSign(list,item)){
                            list.add(item);
                        }
                    }
                }
                List<Chapter_Sign> sign1 = this.signsType2.get(chapterId);
                if(sign1!=null){
                    list.addAll(sign1);
                }
                List<Chapter_Sign> sign2 = this.signsType500.get(chapterId);
                if(sign2!=null){
                    list.addAll(sign2);
                }

                return filterOwnSigns(list);
            case 1:
                result = this.filterOwnSigns(this.signsType1.get(chapterId));
                break;
            case 2:
                result = this.signsType2.get(chapterId);
                break;
            case 3:
                result = this.filterOwnSigns(this.signsType3.get(chapterId));
                break;
            case 500:
                result = this.signsType500.get(chapterId);
        }

        return result;
    }

    /**
     * Returns the first sign from getSignList whose range matches exactly, or null when none
     * matches or the type is unknown; for -1 the search runs over types 3, 1, 2 and 500 in that
     * order.
     */
    public final Chapter_Sign findSign(final int type, final String chapterId, final int startParagraph, final int startIndex, final int endParagraph, final int endIndex) {
        Intrinsics.checkNotNullParameter(chapterId, "chapterId");
        Iterable signs = this.getSignList(type, chapterId);
        if (signs != null) {

            Iterator iterator = signs.iterator();

            while (iterator.hasNext()) {
                Chapter_Sign sign = (Chapter_Sign) iterator.next();
                if (this.matchesRange(sign,startParagraph,startIndex,endParagraph,endIndex)) {
                    return sign;
                }
            }
        }

        return null;
    }

    /**
     * Nothing is filtered or deduplicated here. Type -1 returns a new list built from all four
     * maps, while a single type returns the stored list itself or null. removeSign and
     * updateNoteId work on that list, so their changes stick for single types.
     */
    public final List<Chapter_Sign> getSignList(final int type, final String chapterId) {
        Intrinsics.checkNotNullParameter(chapterId, "chapterId");
        List<Chapter_Sign> result = null;
        Map<String, List<Chapter_Sign>> signs = null;
        switch (type) {
            case -1:
                List<Chapter_Sign> all = new ArrayList();
                List<Chapter_Sign> type3Signs = this.signsType3.get(chapterId);
                if (type3Signs != null) {
                    all.addAll(type3Signs);
                }

                List<Chapter_Sign> type1Signs = this.signsType1.get(chapterId);
                if (type1Signs != null) {
                    all.addAll(type1Signs);
                }

                List<Chapter_Sign> type2Signs = this.signsType2.get(chapterId);
                if (type2Signs != null) {
                    all.addAll(type2Signs);
                }

                List<Chapter_Sign> type500Signs = this.signsType500.get(chapterId);
                if (type500Signs != null) {
                    all.addAll(type500Signs);
                }

                return all;
            case 1:
                signs = this.signsType1;
                break;
            case 2:
                signs = this.signsType2;
                break;
            case 3:
                signs = this.signsType3;
                break;
            case 500:
                signs = this.signsType500;
        }

        if (signs != null) {
            result = signs.get(chapterId);
        }

        return result;
    }

    /**
     * Returns 0 for a null chapter or when no status is stored; a chapter whose id is null is
     * looked up under the empty string.
     */
    public final int getStatus(Chapter chapter) {

        int status = 0;
        if (chapter != null) {
            Map<String, Integer> statuses = this.statuses;
            String id = chapter.getId();
            Integer value = statuses.get(id !=null?id:"");
            if (value != null) {
                status = value;
            }
        }

        return status;
    }

    /**
     * A null chapter or null id is logged under ChapterRespond and yields null; otherwise the
     * lookup goes through getEntry.
     */
    public final ChapterData getChapterEntry(Chapter chapter) {

        String tag ="ChapterRespond";
        String message = null;

        if (chapter != null) {
            if (chapter.getId() != null) {
                String id = chapter.getId();
                Intrinsics.checkNotNullExpressionValue(id, "it.id");
                return this.getEntry(id);
            }

            message = "id==null,name="+chapter.getName();
        }else{
            message = "chapter==null";
        }

        Logger.I(tag, message);

        return null;
    }

    /**
     * Checks order under the lock, so an entry comes back only for chapters admitted by addChapter
     * and not yet evicted.
     */
    public final ChapterData getEntry(String chapterId) {
        Intrinsics.checkNotNullParameter(chapterId, "chapterId");
        synchronized (this.lock) {
            if (!this.order.contains(chapterId)) {
                return null;
            } else {
                return this.cache.get(chapterId);
            }
        }
    }

    /**
     * Resets when the book changes, or when offset is 0 and isStale finds the layout changed; a
     * nonzero offset for the same book leaves everything as it is. Order, cache, signs and
     * statuses are cleared together so they stay in step, and bitmap memory is trimmed only when
     * the book changes. The current holder offset and night-mode flag then become the new baseline
     * for isStale.
     */
    public final void setBook(String bookId2, int offset) {
        Intrinsics.checkNotNullParameter(bookId2, "bookId");
        if (!Intrinsics.areEqual(this.bookId, bookId2) || (offset == 0 && this.isStale(ReaderViewHolder.Companion.getOffset()))) {
            this.order.clear();
            this.cache.clear();
            this.clearAll();
            if (!Intrinsics.areEqual(this.bookId, bookId2)) {
                BitmapCache.getInstance().trimMemory();
            }

            this.bookId = bookId2;
            this.mode = ReaderViewHolder.Companion.getOffset();
            ReaderOptions options = ReaderOptions.Companion.getInstance();
           // Without options the stored flag is null, as in the constructor and isStale.
           this.twoColumn = options != null? options.isNightMode() : null;
        }
    }

    /**
     * Replaces the list for this type and chapter; types other than 1, 2, 3 and 500 store nothing.
     */
    public final void putSigns(int type, String chapterId, List<Chapter_Sign> it) {
        Intrinsics.checkNotNullParameter(chapterId, "chapterId");
        Intrinsics.checkNotNullParameter(it, "it");
        switch (type) {
            case 1:
                this.signsType1.remove(chapterId);
                this.signsType1.put(chapterId, it);
                break;
            case 2:
                this.signsType2.remove(chapterId);
                this.signsType2.put(chapterId, it);
            case 0:
            default:
                break;
            case 3:
                this.signsType3.remove(chapterId);
                this.signsType3.put(chapterId, it);
                break;
            case 500:
                this.signsType500.remove(chapterId);
                this.signsType500.put(chapterId, it);
        }

    }

    /**
     * Stores a status only for a chapter currently in order, replacing any earlier value; calls
     * for any other chapter do nothing.
     */
    public final void saveStatus(Chapter chapter, int status) {
        if (chapter != null && chapter.getId() != null && this.order.contains(chapter.getId())) {

            Logger.I("章节", "新缓存目标：" + chapter.getId() + "，状态保存=" + this.statuses);
            Map statuses = this.statuses;
            String id = chapter.getId();
            Intrinsics.checkNotNullExpressionValue(id, "it.id");
            Integer previous = (Integer) statuses.put(id, status);
        }
    }

    /**
     * cacheSize is fixed at 2 here, so addChapter applies its two-slot eviction rule, and the
     * night-mode flag is captured as the first baseline for isStale.
     */
    public SignCache() {
       this.lock = new Object[0];
        this.cacheSize = 2;
        this.order = new ArrayList();
        this.cache = new ConcurrentSkipListMap();
        this.signsType1 = new ConcurrentSkipListMap();
        this.signsType3 = new ConcurrentSkipListMap();
        this.signsType2 = new ConcurrentSkipListMap();
        this.signsType500 = new ConcurrentSkipListMap();
        this.statuses = new ConcurrentHashMap();
        this.bookId = "";
        ReaderOptions options = ReaderOptions.Companion.getInstance();
        this.twoColumn = options !=null? options.isNightMode():null;
    }

    /**
     * Removes the first element equal to the sign by its equals, not by range; for type -1 only a
     * temporary merged list is affected.
     */
    public final void removeSign(int type, String chapterId, Chapter_Sign chapterSign) {
        Intrinsics.checkNotNullParameter(chapterId, "chapterId");
        Intrinsics.checkNotNullParameter(chapterSign, "chapter_Sign");
        List list = this.getSignList(type, chapterId);
        if (list != null) {
            list.remove(chapterSign);
        }

    }

    /**
     * Works like removeSign, but takes the type and chapter id from the sign itself.
     */
    public final void deleteSign(Chapter_Sign chapterSign) {
        Intrinsics.checkNotNullParameter(chapterSign, "chapter_Sign");
        int type = chapterSign.getType();
        String chapterId = chapterSign.getChapterId();
        Intrinsics.checkNotNullExpressionValue(chapterId, "chapter_Sign.chapterId");
        List list = this.getSignList(type, chapterId);
        if (list != null) {
            list.remove(chapterSign);
        }

    }

    /**
     * Empties the stored list in place but keeps the key, so getSignList then returns an empty
     * list, not null; type 500 and unknown types are left untouched.
     */
    public final void clearSigns(String chapterId, int type) {
        Intrinsics.checkNotNullParameter(chapterId, "chapterId");
        List list;
        switch (type) {
            case 1:
                list = this.signsType1.get(chapterId);
                if (list != null) {
                    list.clear();
                }
                break;
            case 2:
                list = this.signsType2.get(chapterId);
                if (list != null) {
                    list.clear();
                }
            case 0:
            default:
                break;
            case 3:
                list = this.signsType3.get(chapterId);
                if (list != null) {
                    list.clear();
                }
        }

    }

    /**
     * Drops all signs and statuses but leaves order and cache, so cached entries stay reachable
     * through getEntry.
     */
    public final void clearAll() {
        this.signsType1.clear();
        this.signsType3.clear();
        this.signsType2.clear();
        this.signsType500.clear();
        this.statuses.clear();
    }

    /**
     * Changes the offset baseline used by isStale without clearing anything.
     */
    public final void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Copies the scribe's note id onto every sign in its type's list with the same range, so
     * several matches all receive it and nothing happens when none match.
     */
    public final void updateNoteId(Chapter_Sign scribe) {
        Intrinsics.checkNotNullParameter(scribe, "scribe");
        int type = scribe.getType();
        String chapterId = scribe.getChapterId();
        Intrinsics.checkNotNullExpressionValue(chapterId, "scribe.chapterId");
        Iterable signs = getSignList(type,chapterId);
        if (signs != null) {

            Iterator iterator = signs.iterator();

            while (iterator.hasNext()) {
                Chapter_Sign sign = (Chapter_Sign) iterator.next();
                if (this.sameRange(sign,scribe)) {
                    sign.setNoteId(scribe.getNoteId());
                }
            }
        }
    }

}
