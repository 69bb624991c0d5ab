/*
 * Holds the open book's read record in a process-wide singleton and routes chapter sign and
 * comment reads and writes through ReaderDataManager, stamping the reader's user id on the user's
 * own items. setReadRecord or insertReadRecord must run before any method that calls
 * getReadRecord. refreshChapterSigns rebuilds the type 1 and type 3 entries of a chapter in the
 * BookCache text cache from the database. The companion helpers need no read record: they query
 * signs by type and state, delete and update rows, and sync fetched signs with their authors'
 * profiles.
 */
package reader26

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.selmero.reader.dao.NetSendDataManager
import com.selmero.reader.dao.ReaderDataManager
import com.selmero.reader.dao.ShelfDataManager
import com.selmero.reader.dao.bean.Chapter_Sign
import com.selmero.reader.dao.bean.Chapter_Sign_Comment
import com.selmero.reader.dao.bean.ReadRecord_Book
import com.selmero.reader.data.action.BuryingPointAPI
import com.selmero.reader.data.action.JsonObject
import com.selmero.reader.global.rely.PluginRely
import com.selmero.reader.model.bean.Chapter
import com.raldario.reader.fetcher.SendLogUtils
import com.raldario.reader.model.bean.ChapterRealReaderProgress
import reader12.ReaderUtils
import reader16.BookCache
import java.util.ArrayList

class BookSignManager {

    @Volatile
    private lateinit var readRecord: ReadRecord_Book

    /**
     * Null until loadProgressList runs. After that call it always holds a list, possibly empty.
     */
    var readProgressList: MutableList<ChapterRealReaderProgress>? = null
    val realProgress = ChapterRealReaderProgress()



    fun loadProgressList(log: String?) {
        try {
            // If parsing throws, or the cast meets a null result, the catch below leaves an empty
            // mutable list, so callers never see null here after this call.
            readProgressList = JSONObject.parseArray(log, ChapterRealReaderProgress::class.java) as MutableList<ChapterRealReaderProgress>
        } catch (e: Exception) {
            readProgressList = ArrayList<ChapterRealReaderProgress>()
        }
    }

    fun saveSignWithUserId(sign: Chapter_Sign) {
        // The record owner's id is stamped before storing, so the read record must already be set.
        sign.commentUserId = getReadRecord().userId.toLong()
        ReaderDataManager.getInstance().insertOrReplace(sign)
    }


    fun getReadRecord(): ReadRecord_Book {
        return readRecord
    }

    fun setReadRecord(record: ReadRecord_Book) {
        readRecord = record
    }

    fun insertReadRecord(
        bookId: String?, readRecord: String?, bookType: String, bookVersion: String, chapterIndex: Int, read_state: Int, userPin: String?
    ) {
        // The fields not passed in are filled with empty strings and zeros, and the returned row
        // replaces the in-memory record.
        this.readRecord = ReaderDataManager.getInstance().insertReadRecord_book(
            bookId,
            readRecord,
            bookType,
            bookVersion,
            chapterIndex,
            read_state,
            userPin,
            "",
            "",
            "",
            0,
            0,
            "0",
            ""
        )
        // Passing null falls into the empty-list fallback, so a new record starts with no progress
        // entries.
        loadProgressList(null)
    }

    /*其他行为*/
    fun addToShelf(isToast: Boolean) {
        if (isToast) PluginRely.showToast("《" + getReadRecord().bookName + "》加入书架")
        val shelfDataManager = ShelfDataManager.getInstance()
        val shelfBook = getReadRecord().toShelfBook()
        // The book counts as gratis unless a layout cache exists and reports offline == false. For
        // example, with no BookCache instance or no layout cache the value is true.
        shelfBook.isGratis = (BookCache.getInstance()?.getLayoutCache(0, getReadRecord().bookId)?.offline != false)
        // Defaults to 0 chapters when there is no cache or layout.
        shelfBook.gratisChapter = (BookCache.getInstance()?.getLayoutCache(0, getReadRecord().bookId)?.windowSize ?: 0)
        shelfDataManager.addShelf(shelfBook)
        // The click is tracked on every call, with or without a toast, using the last page key and
        // chain id held in ReaderUtils.
        BuryingPointAPI.trackClick(JsonObject().put("page", ReaderUtils.lastKey).put("chainId", ReaderUtils.lastValue).put("element", "rightTopShelf"))
    }

    /*是否私有*/
    fun isPrivateBook(): Boolean {
        return ShelfDataManager.getInstance().isPrivate(getReadRecord().bookId, getReadRecord().bookVersion)
    }

    // 刷新评论
    fun refreshChapterSigns(chapter: Chapter?) {
        chapter ?: return
        // Clearing before the reload means that an empty or null query leaves no stale type 1
        // entries in the cache.
        BookCache.getInstance()?.getTextCache(0, chapter.bookId)?.clearSigns(1, chapter.id)
        val signs = ReaderDataManager.getInstance().queryChapterSigns(  getReadRecord().bookId, getReadRecord().bookVersion, chapter.id, chapter.version, 1)
        if (signs != null && signs.size > 0) {
            BookCache.getInstance()?.getTextCache(0, chapter.bookId)?.putSigns(1, chapter.id, signs)
        }
        // Type 3 entries are cleared the same way, so comments gone from the database leave the
        // cache too.
        BookCache.getInstance()?.getTextCache(0, chapter.bookId)?.clearSigns(3, chapter.id)
        val comments = ReaderDataManager.getInstance().queryChapterSigns( getReadRecord().bookId, getReadRecord().bookVersion, chapter.id, chapter.version, 3)
        if (comments != null && comments.size > 0) {
            BookCache.getInstance()?.getTextCache(0, chapter.bookId)?.putSigns(3, chapter.id, comments)
        }
    }



    /**
     * Rows are filtered to the current book id and version, plus the given chapter id, version,
     * type and state.
     */
    fun querySigns(chapter: Chapter, type: Int, state: Byte): List<Chapter_Sign> {
        return ReaderDataManager.getInstance()
            .queryChapterSigns_type_state(getReadRecord().bookId, getReadRecord().bookVersion, chapter.id, chapter.version, type, state)
    }


    // Pending-upload queries and comment writes, ported from ReadRecordManager for SendLogUtils.
    fun getChapterSignsOfKind(type: Int): List<Chapter_Sign> {
        // State 2 is queried by type alone, not limited to the current book.
        return ReaderDataManager.getInstance().queryChapterSigns_type_state(type, 2)
    }

    fun getRemovedChapterSigns(type: Int): List<Chapter_Sign> {
        // Same as above but for state -1.
        return ReaderDataManager.getInstance().queryChapterSigns_type_state(type, -1)
    }

    fun getSignCommentsByState(state: Byte): List<Chapter_Sign_Comment> {
        return ReaderDataManager.getInstance().queryChapterSignComment_state(state)
    }

    fun saveNetData(item: SendLogUtils.Item) {
        // Only the item's type and its payload, serialized with fastjson, are stored.
        NetSendDataManager.getInstance().insertNetData(item.type, JSON.toJSONString(item.item))
    }

    fun saveOwnSignComment(it: Chapter_Sign_Comment) {
        it.commentUserId = getReadRecord().userId.toLong()
        ReaderDataManager.getInstance().insertOwnChapterSign_Comment(it)
    }

    /** Comments stored for the note noteId (IdeaWritePresenter, former SignStore). */
    fun queryComments(noteId: Long): List<Chapter_Sign_Comment>? {
        return ReaderDataManager.getInstance().queryChapterSignComment_signTag(noteId)
    }

    /** Stores a fetched comment under its own author, whose profile is refreshed first. */
    fun saveComment(comment: Chapter_Sign_Comment) {
        // The author's avatar and nickname are updated first, then the comment is stored under the
        // author's id instead of the reader's.
        ReaderDataManager.getInstance().updateComment(comment.user.id.toLong(), comment.user.avatar, comment.user.nickName)
        comment.commentUserId = comment.user.id.toLong()
        ReaderDataManager.getInstance().insertOwnChapterSign_Comment(comment)
    }

    fun updateSignComment(info: Chapter_Sign_Comment) {
        ReaderDataManager.getInstance().updateSign_Comment(info)
    }

    /**
     * Both ids are passed through in the same order.
     */
    fun deleteChapterSignComments2(it: Long, it1: Long) {
        ReaderDataManager.getInstance().deleteChapterSignComments(it, it1)
    }

    fun updateChapterSignComments2(id: Long, chapter_id: Long) {
        ReaderDataManager.getInstance().updateChapterSignComments(id, chapter_id)
    }

    companion object {

        @Volatile
        @JvmField
        var instance: BookSignManager? = null

        @JvmStatic
        fun getInstance(): BookSignManager {
            // Double-checked locking. The volatile field plus the class-level lock mean that
            // concurrent first calls create only one instance. Because the field is a public var,
            // another caller setting it back to null makes the next call build a fresh manager.
            if (instance == null) {
                synchronized(BookSignManager::class.java) {
                    if (instance == null) {
                        instance = BookSignManager()
                    }
                }
            }
            return instance!!
        }

        @JvmStatic
        fun querySignsByType(type: Int): List<Chapter_Sign> {
            // State 1 is queried by type alone, across all books.
            return ReaderDataManager.getInstance().queryChapterSigns_type_state(type, 1)
        }

        @JvmStatic
        fun deleteSign(sign: Chapter_Sign) {
            ReaderDataManager.getInstance().deleteChapterSign(sign)
        }

        @JvmStatic
        fun deleteComment(comment: Chapter_Sign_Comment) {
            ReaderDataManager.getInstance().deleteChapterSignComment(comment)
        }

        @JvmStatic
        fun updateSign2(it: Chapter_Sign) {
            ReaderDataManager.getInstance().updateSign(it)
        }
        @JvmStatic
        fun syncCommentUsers(body: List<Chapter_Sign>, saved: List<Chapter_Sign>){
            // Every sign in body gets its author profile refreshed and its commentUserId set,
            // whether or not it is then stored. Membership in saved is checked with Chapter_Sign's
            // equals.
            body.forEach {
                ReaderDataManager.getInstance().updateComment(it.user.id.toLong(), it.user.avatar, it.user.nickName)
                it.commentUserId = it.user.id.toLong()
                // Only signs in saved are stored, so one left out there (a local deletion still
                // pending) is not written back.
                if (saved.contains(it)) ReaderDataManager.getInstance().insertOrReplace(it)
            }
        }
    }

}
