/*
 * Keeps the open book's reading record in a process-wide singleton and writes it to the database
 * through ReaderDataManager. loadReadRecord or createReadRecord must run first, because they set
 * the lateinit readRecord_Book and chapterReaderProgress that most other methods read. Chapter
 * changes and paragraph positions update the record and store it together with the per-chapter
 * progress list serialized as JSON. saveProgress, by contrast, only refreshes the in-memory list
 * entry for the current chapter. The remaining methods pass bookmarks, sign comments and shelf
 * state between BookManager's sign store, ShelfDataManager and the database.
 */
package reader25

import android.text.TextUtils

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.selmero.reader.dao.NetSendDataManager
import com.selmero.reader.dao.ReaderDataManager
import com.selmero.reader.dao.ShelfDataManager
import com.selmero.reader.dao.bean.Chapter_Sign
import com.selmero.reader.dao.bean.Chapter_Sign_Comment
import com.selmero.reader.dao.bean.ReadRecord_Book
import com.selmero.reader.global.rely.PluginRely
import com.selmero.reader.model.bean.Chapter
import com.raldario.reader.fetcher.SendLogUtils
import com.raldario.reader.model.bean.ChapterRealReaderProgress

import reader11.EventTracker
import reader15.BookManager
import reader24.AppConfig
import reader30.PagerManager
import reader40.ReadTimer

class ReadRecordManager private constructor() {
    /**
     * Volatile, so a record assigned on one thread is seen by other threads.
     */
    @Volatile
    lateinit var readRecord_Book: ReadRecord_Book
    lateinit var chapterReaderProgress: MutableList<ChapterRealReaderProgress>
    /**
     * Reusable probe object. updateProgress sets its chapter id and version and finds the matching
     * entry with indexOf, so matching depends on ChapterRealReaderProgress.equals. New entries
     * added to the list are always fresh objects, not this instance.
     */
    private val chapterRealReaderProgress = ChapterRealReaderProgress()
    /**
     * When no record is stored, it returns null and leaves both fields as they were (still unset
     * on the first call).
     */
    fun loadReadRecord(bookId: String, bookType: String, bookVersion: String): ReadRecord_Book? {
        val readRecord: ReadRecord_Book? = ReaderDataManager.getInstance().queryReaderRecord(bookId, bookType, bookVersion)
        if (readRecord != null) {
            readRecord_Book = readRecord
            parseChapterProgress(readRecord.getRealProgress())
        }

        return readRecord
    }

    /**
     * If parseArray throws, or yields null so that the cast to the non-null list type throws, the
     * catch assigns an empty ArrayList. Either way the field is set once this returns.
     */
    @Suppress("UNCHECKED_CAST")
    fun parseChapterProgress(progress: String?) {
        try {
            chapterReaderProgress =
                JSONObject.parseArray(
                    progress,
                    ChapterRealReaderProgress::class.java
                ) as MutableList<ChapterRealReaderProgress>
        } catch (e: Exception) {
            chapterReaderProgress =
                java.util.ArrayList()
        }
    }

    private fun updateChapter(s: String, s1: String, s2: String) {
        // For the same chapter id nothing is written, so returning to the current chapter keeps
        // its saved paragraph and element position.
        if (readRecord_Book.getChapterId() == s) {
            return
        }
        readRecord_Book.setChapterId(s)
        readRecord_Book.setChapterName(s1)
        readRecord_Book.setChapterVersion(s2)
        // A new chapter starts at paragraph 0, element 0. Overall progress falls back to "0" when
        // no PagerManager exists.
        readRecord_Book.setParaIndex(0)
        readRecord_Book.setElemIndex(0)
        readRecord_Book.setProgress(PagerManager.getInstance()?.getProgress() ?: "0")
        // Stores the progress list as it currently stands. updateProgress is not called here, so
        // the new chapter gets its list entry only at a later saveProgress.
        readRecord_Book.setRealProgress(serializeProgress())
        ReaderDataManager.getInstance().updateReadRecord_book(readRecord_Book)
    }

    private fun updateProgress() {
        chapterRealReaderProgress.setChapterId(readRecord_Book.getChapterId())
        chapterRealReaderProgress.setChapterVersion(readRecord_Book.getChapterVersion())
        // Returns -1 when no entry equals the probe, meaning this chapter has no progress entry
        // yet.
        val indexlp: Int = chapterReaderProgress.indexOf(chapterRealReaderProgress)
        if (indexlp == -1) {
            chapterReaderProgress.add(
                ChapterRealReaderProgress().apply {
                    chapterId = chapterRealReaderProgress.getChapterId()
                    chapterVersion = chapterRealReaderProgress.getChapterVersion()
                    // Both values are null when no PagerManager exists.
                    realProgress =PagerManager.getInstance()?.getRealProgress()
                    bookProgress =PagerManager.getInstance()?.getBookProgress()
                }
            )
        } else {
            // An existing entry is updated in place, so repeated saves for the same chapter do not
            // grow the list.
            chapterReaderProgress[indexlp].apply {
                realProgress = PagerManager.getInstance()?.getRealProgress()
                bookProgress = PagerManager.getInstance()?.getBookProgress()
            }
        }
    }

    private fun serializeProgress(): String {
        // Serializes the whole chapterReaderProgress list.
        return JSONObject.toJSONString(chapterReaderProgress)
    }

    /**
     * Writes the whole record on every call, including the progress list as last refreshed by
     * saveProgress.
     */
    fun updateParaPosition(paraIndex: Int, elemIndex: Int) {
        readRecord_Book.setParaIndex(paraIndex)
        readRecord_Book.setElemIndex(elemIndex)
        readRecord_Book.setProgress(PagerManager.getInstance()?.getProgress() ?: "0")
        readRecord_Book.setRealProgress(serializeProgress())
        ReaderDataManager.getInstance().updateReadRecord_book(readRecord_Book)
    }

    fun updateSign2(sign: Chapter_Sign) {
        ReaderDataManager.getInstance().updateSign(sign)
    }

    /**
     * The toast appears only when b is true, but the shelf insert and the tracking event happen
     * either way. Without a BookManager or gratis status, the book is stored with isGratis true
     * and gratis chapter 0.
     */
    fun addToShelf(b: Boolean) {
        if (b) {
            PluginRely.showToast("《" + readRecord_Book.getBookName() + "》加入书架")
        }
        val shelfBook = readRecord_Book.toShelfBook()
        val gratisStatus  =BookManager.getInstance()?.getGratisStatus(readRecord_Book.getBookId())
        shelfBook.setIsGratis(gratisStatus?.isGratis()?:true)
        val gratisStatus1  =BookManager.getInstance()?.getGratisStatus(readRecord_Book.getBookId())
        shelfBook.setGratisChapter(gratisStatus1?.getGratisChapter()?:0)
        ShelfDataManager.getInstance().addShelf(shelfBook)
        // 上报书架点击
        EventTracker.track(
            "rightTopShelf"
        )
    }

    companion object {
        @Volatile
        private var instance: ReadRecordManager? = null

        /**
         * Double-checked locking: the outer check skips the lock once the instance exists, and the
         * inner check stops two threads that both saw null from each creating one. The result is
         * non-null after this call.
         */
        fun getInstance(): ReadRecordManager? {
            if (instance == null) synchronized(
                ReadRecordManager::class.java
            ) {
                if (instance == null) instance =
                    ReadRecordManager()
            }
            return instance
        }
    }


    /**
     * If any link is missing (PagerManager, BookManager, the sign store, or the page view for the
     * current chapter), the position update is skipped, but ReadTimer.save() still runs. A missing
     * current position is treated as 0.
     */
    fun updateReaderPosition() {
        val pagerManager = PagerManager.getInstance()
        if (pagerManager != null) {
            val bookManager = BookManager.getInstance()
            if (bookManager != null) {
                val bid = readRecord_Book.getBookId()
                val view = bookManager.getSignStore(bid)
                if (view != null) {
                    val cid: String = readRecord_Book.getChapterId()
                    val pageView = view.getPageView(cid)
                    if (pageView != null) {
                        val location = pagerManager.getCurrentPosition()?.e() ?: 0

                        val paraIndex = pageView.getParaIndex(location)
                        val elemIndex =
                            pageView.getElemIndex(location, pagerManager.getCurrentPosition()?.d() ?: 0)
                        updateParaPosition(paraIndex, elemIndex)
                    }
                }
            }
        }
        ReadTimer.save()
    }

    fun deleteSign(delete: Chapter_Sign) {
        ReaderDataManager.getInstance().deleteChapterSign(delete)
    }

    fun saveSign(sign: Chapter_Sign) {
        // Stamps the record's user id as the comment user before insertOrReplace.
        sign.setCommentUserId(readRecord_Book.getUserId().toLong())
        ReaderDataManager.getInstance().insertOrReplace(sign)
    }

    fun updateSignComment(info: Chapter_Sign_Comment) {
        ReaderDataManager.getInstance().updateSign_Comment(info)
    }

    /**
     * First refreshes the stored profile (id, avatar, nickname) of the comment's user, then marks
     * the comment as that user's before inserting it.
     */
    fun saveSignComment(it: Chapter_Sign_Comment) {
        ReaderDataManager.getInstance()
            .updateComment(
                it.user.id.toLong(),
                it.user.avatar,
                it.user.nickName
            )
        it.commentUserId = it.user.id
        ReaderDataManager.getInstance().insertOwnChapterSign_Comment(it)
    }


    fun getChapterSignComments(chapter: Chapter): List<Chapter_Sign_Comment> {
        return ReaderDataManager.getInstance()
            .queryChapterSignComment_Chapter(
                readRecord_Book.getBookId(),
                readRecord_Book.getBookType(),
                readRecord_Book.getBookVersion(),
                chapter.getId(),
                chapter.getVersion()
            )
    }

    fun getSignCommentsByTag(signTag: Long): List<Chapter_Sign_Comment> {
        return ReaderDataManager.getInstance().queryChapterSignComment_signTag(signTag)
    }

    fun isOnShelf(): Boolean {
        return ShelfDataManager.getInstance()
            .isShelf(readRecord_Book.getBookId(), readRecord_Book.getBookVersion())
    }

    fun isPrivateBook(): Boolean {
        return ShelfDataManager.getInstance()
            .isPrivate(readRecord_Book.getBookId(), readRecord_Book.getBookVersion())
    }

    fun createReadRecord(
        bookId: String,
        sourceId: String?,
        bookType: String,
        bookVersion: String,
        report_source: Int,
        report_ch: Int,
        chapterId: String?
    ) {
        readRecord_Book =
            ReaderDataManager.getInstance().insertReadRecord_book(
                bookId,
                sourceId,
                bookType,
                bookVersion,
                report_source,
                report_ch,
                chapterId,
                "",
                "",
                "",
                0,
                0,
                "0",
                ""
            )
        // Passing null leaves chapterReaderProgress empty (see parseChapterProgress), so a new
        // record starts with no progress from the book read before it.
        parseChapterProgress(null)
    }

    /**
     * Unlike saveSignComment, this takes the author from the record's user and makes no profile
     * update.
     */
    fun saveOwnSignComment(it: Chapter_Sign_Comment) {
        it.commentUserId = readRecord_Book.getUserId().toLong()
        ReaderDataManager.getInstance().insertOwnChapterSign_Comment(it)
    }

    fun deleteChapterSignComments2(
        it: Long,
        it1: Long
    ) {
        ReaderDataManager.getInstance().deleteChapterSignComments(it, it1)
    }

    fun onReadStart() {
        ReadTimer.start()
    }

    /**
     * Null chapters and empty ids are ignored, and a missing name or version is replaced by a
     * default. ReadTimer is notified even when updateChapter returns early for the same id.
     */
    fun onChapterChanged(c: Chapter?) {
        if (c == null || TextUtils.isEmpty(c.getId())) return
        val id: String = c.getId()
        val name: String = c.getName() ?: "未名"
        val version: String = c.getVersion() ?: "1.0"
        updateChapter(id, name, version)
        ReadTimer.onChapterChanged()
    }

    /**
     * Saves the timer first, then refreshes the in-memory progress entry. Nothing about the record
     * is written to the database here.
     */
    fun saveProgress() {
        ReadTimer.save()
        updateProgress()
    }

    fun updateChapterSignComments2(
        id: Long,
        chapter_id: Long
    ) {
        ReaderDataManager.getInstance().updateChapterSignComments(id, chapter_id)
    }

    fun getSignCommentsByState(state: Byte): List<Chapter_Sign_Comment> {
        return ReaderDataManager.getInstance()
            .queryChapterSignComment_state(state)
    }

    fun deleteSignComment(comment: Chapter_Sign_Comment) {
        ReaderDataManager.getInstance().deleteChapterSignComment(comment)
    }

    fun deleteSignNotes(deleteTempList: List<Long>) {
        ReaderDataManager.getInstance().deleteChapterSign_noteIds(deleteTempList)
    }

    /**
     * Returns null when chapter is null; otherwise it queries by the record's book id and version
     * plus the chapter's id and version.
     */
    fun getChapterSigns(chapter: Chapter?, noteType: Int, state: Byte): MutableList<Chapter_Sign?>? {
        return chapter?.let {
            ReaderDataManager.getInstance()
                .queryChapterSigns_type_state(
                    readRecord_Book.getBookId(),
                    readRecord_Book.getBookVersion(),
                    chapter.getId(),
                    chapter.getVersion(),
                    noteType,
                    state
                )
        }
    }

    fun getChapterSignsOfType(type: Int): List<Chapter_Sign?> {
        return ReaderDataManager.getInstance()
            .queryChapterSigns_type_state(type, 1)
    }

    /**
     * Type 1 signs are always cleared in the sign store, then refilled from the database. Type 3
     * signs are cleared only when comment signs are enabled, but type 3 rows from the database are
     * added whatever that setting is. A null chapter does nothing.
     */
    fun syncChapterSigns(chapter: Chapter?) {
        if (chapter != null) {
            BookManager.getInstance()?.getSignStore(chapter.getBookId())?.resetSigns(chapter.getId(), 1)
            val chapterSigns = ReaderDataManager.getInstance()
                .queryChapterSigns(
                    readRecord_Book.getBookId(),
                    readRecord_Book.getBookVersion(),
                    chapter.getId(),
                    chapter.getVersion(),
                    1
                )
            // An empty or null result leaves the type 1 entries cleared instead of setting an
            // empty list.
            if (chapterSigns != null && chapterSigns.size > 0) {
                BookManager.getInstance()
                        ?.getSignStore(chapter.getBookId())
                        ?.setSigns(1, chapter.getId(),chapterSigns)
            }
            if (AppConfig.isCommentSignEnabled()) {
                BookManager.getInstance()?.getSignStore(chapter.getBookId())?.resetSigns(chapter.getId(), 3)
            }
            val signs2 = ReaderDataManager.getInstance()
                .queryChapterSigns(
                    readRecord_Book.getBookId(),
                    readRecord_Book.getBookVersion(),
                    chapter.getId(),
                    chapter.getVersion(),
                    3
                )
            if (signs2 != null && signs2.size > 0) {
                BookManager.getInstance()
                        ?.getSignStore(chapter.getBookId())
                        ?.setSigns(3,chapter.getId(),signs2)
            }
        }
    }

    /**
     * The same query as getChapterSignsOfType and getChapterSignsOfKind; the three differ only in
     * the state passed (1, -1 and 2).
     */
    fun getRemovedChapterSigns(type: Int): List<Chapter_Sign?> {
        return ReaderDataManager.getInstance()
            .queryChapterSigns_type_state(type, -1)
    }

    /**
     * Stores the item's payload as a JSON string under the item's type.
     */
    fun saveNetData(item: SendLogUtils.Item) {
        NetSendDataManager.getInstance()
            .insertNetData(item.getType(), JSON.toJSONString(item.getItem()))
    }

    fun getChapterSignsOfKind(type: Int): List<Chapter_Sign> {
        return ReaderDataManager.getInstance()
            .queryChapterSigns_type_state(type, 2)
    }

    /**
     * For each sign: refresh the author's stored profile, mark the sign as the author's, then
     * insert or replace it. These are the same steps saveSignComment performs for a comment.
     */
    fun saveSigns(scribe: List<Chapter_Sign>) {
        scribe.forEach {
            ReaderDataManager.getInstance()
                .updateComment(
                    it.user.id.toLong(),
                    it.user.avatar,
                    it.user.nickName,
                )
            it.commentUserId = it.user.id

            ReaderDataManager.getInstance().insertOrReplace(it)
        }
    }
}
