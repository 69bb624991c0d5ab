/*
 * Saves reading marks and comments off the caller's thread, then uploads whatever is pending.
 * sendLog puts an Item on a bounded save queue. One background thread applies it to the local
 * store through BookSignManager, drops the payload and passes the Item on to a bounded post queue.
 * A second thread then re-reads every pending record of that type and sends each one to the
 * server. The post queue's thread exists only when the signPost config flag was set at
 * construction; postLog pushes a type -1 Item straight onto that queue, and server callbacks write
 * back noteId and state.
 */
package com.raldario.reader.fetcher

import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.TypeReference
import com.selmero.reader.dao.bean.Chapter_Sign
import com.selmero.reader.dao.bean.Chapter_Sign_Comment
import com.selmero.reader.fetcher.Comment
import com.selmero.reader.global.net.Fetcher
import com.selmero.reader.global.net.model.CacheMode
import com.selmero.reader.global.net.path.UrlManager
import com.selmero.reader.model.bean.NetInfo
import com.selmero.reader.util.NetUtil
import com.raldario.reader.model.bean.PageSignListenerInfo
import reader16.BookCache
import reader25.ConfigManager
import reader26.BookSignManager
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.BlockingQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Only one instance is meant to exist, obtained through getInstance; the constructor starts the
 * worker threads, so creating an instance has side effects.
 */
class SendLogUtils private constructor() {

    /**
     * One unit of work on both queues: type picks the branch in saveLocal and postLocal, item is
     * the record to store, and listenerInfo carries the callback and the noteId that results are
     * matched against for types 5 and 8.
     */
    class Item(val type: Int, var item: Any?, var listenerInfo: PageSignListenerInfo? = null) {

    }

    /**
     * Both queues are filled with offer, so a 31st waiting save or a 61st waiting post is dropped
     * silently instead of blocking the caller.
     */
    private val save_Logs: BlockingQueue<Item> = ArrayBlockingQueue<Item>(30)
    private val post_Logs: BlockingQueue<Item> = ArrayBlockingQueue<Item>(60)

    /**保存log线程*/
    private val saveRunnable = Runnable {
        while (mRunning) {
            // take blocks until work arrives, and items are handled one at a time in queue order,
            // so saves of the same record apply in the order sendLog was called.
            val item = save_Logs.take()
            saveLocal(item)
            // The payload is no longer needed because postLocal reloads pending rows from the
            // store instead of reading this object.
            item.item = null
            offerAction(item)
        }
    }

    /**上传log线程*/
    private val postRunnable = Runnable {
        while (mRunning) {
            // This loop runs only when post was true at construction, and it uploads one item's
            // category at a time.
            val item = post_Logs.take()
            postLocal(item)
        }
    }

    private val mSaveService: ExecutorService
    /**
     * Stays null when posting is disabled.
     */
    private var mPostService: ExecutorService? = null

    /**
     * Both worker loops read this flag; nothing in this class clears it, so the threads run as
     * long as the process does.
     */
    private var mRunning = true
    /**
     * Read once in init, so a later change to signPost has no effect on this instance.
     */
    private var post = true

    init {
        post = ConfigManager.getConfig().signPost

        mSaveService = Executors.newSingleThreadExecutor { r ->
            object : Thread(r, "static-log-service#save") {
                init {
                    // Priority is one below normal, so these threads are scheduled below
                    // default-priority threads.
                    priority = Thread.NORM_PRIORITY - 1
                }

            }
        }
        // The save loop starts at once and keeps the executor's only thread for good.
        mSaveService.execute(saveRunnable)

        // With posting off, no post thread exists and offerAction discards everything, so changes
        // are only saved locally.
        if (post) {
            mPostService = Executors.newSingleThreadExecutor { r ->
                object : Thread(r, "static-log-service#post") {
                    init {
                        priority = Thread.NORM_PRIORITY - 1
                    }
                }
            }
            mPostService?.execute(postRunnable)
        }

    }

    private fun offerAction(item: Item) {
        if (post) {
            // offer returns false and loses the item when 60 are already waiting.
            post_Logs.offer(item)
        }
    }

    /**
     * Ignores item.item and asks the store for the rows still pending in the category, then hands
     * them to sendListNet under the same type code; only types 5 and 8 pass the listener on. Any
     * other type, including the -1 from postLog, runs all seven categories in turn without a
     * listener.
     */
    private fun postLocal(item: Item) {
        when (item.type) {
            1 -> {
                BookSignManager.querySignsByType(1)
                    .let { list -> sendListNet(1, list) }
            }
            2 -> {
                BookSignManager.getInstance().getRemovedChapterSigns(1)
                    .let { list -> sendListNet(2, list) }
            }
            4 -> {
                BookSignManager.getInstance().getChapterSignsOfKind(1)
                    .let { list -> sendListNet(4, list) }
            }
            5 -> {
                BookSignManager.querySignsByType(3)
                    .let { list -> sendListNet(5, list, item.listenerInfo) }
            }
            8 -> {
                BookSignManager.getInstance().getSignCommentsByState(1.toByte())
                    .let { list -> sendListNet(8, list, item.listenerInfo) }
            }
            6 -> {
                BookSignManager.querySignsByType(2)
                    .let { list -> sendListNet(6, list) }
            }
            7 -> {
                BookSignManager.getInstance().getRemovedChapterSigns(2)
                    .let { list -> sendListNet(7, list) }
            }

            else -> {

                BookSignManager.querySignsByType(1)
                    .let { list -> sendListNet(1, list) }
                BookSignManager.getInstance().getRemovedChapterSigns(1)
                    .let { list -> sendListNet(2, list) }
                BookSignManager.getInstance().getChapterSignsOfKind(1)
                    .let { list -> sendListNet(4, list) }

                BookSignManager.querySignsByType(3)
                    .let { list -> sendListNet(5, list) }
                BookSignManager.getInstance().getSignCommentsByState(1.toByte())
                    .let { list -> sendListNet(8, list) }

                BookSignManager.querySignsByType(2)
                    .let { list -> sendListNet(6, list) }
                BookSignManager.getInstance().getRemovedChapterSigns(2)
                    .let { list -> sendListNet(7, list) }

            }
        }
        // The listener is detached after dispatch, so any callback that reads it afterwards finds
        // null and reports nothing.
        item.listenerInfo?.listener = null
    }

    /**
     * Applies the change to the local store. The payload must be a Chapter_Sign for types 1, 2, 4,
     * 5, 6 and 7 and a Chapter_Sign_Comment for type 8, or the cast throws. Epub records with
     * bookSource 3 get state 0, which is the same state a successful upload writes back.
     */
    private fun saveLocal(item: Item) {
        when (item.type) {
            1 -> {
                val obj = item.item as Chapter_Sign
                obj.state =
                    if ("epub" == obj.bookType && obj.bookSource == 3)
                        0
                    else
                        1
                BookSignManager.getInstance().saveSignWithUserId(obj)
            }
            2 -> {
                val sign = item.item as Chapter_Sign
                // A noteId of 0 means no server id was ever assigned, so the row is deleted
                // outright; otherwise it is kept with state -1.
                if (sign.noteId == 0L) {
                    BookSignManager.deleteSign(sign)
                } else {
                    sign.state = -1
                    BookSignManager.updateSign2(sign)
                }
            }
            4 -> {
                val obj = item.item as Chapter_Sign
                // Style edits use state 2, where new records use 1.
                obj.state =
                    if ("epub" == obj.bookType && obj.bookSource == 3)
                        0
                    else
                        2
                BookSignManager.updateSign2(obj)
            }
            5 -> {
                val annotation = item.item as Chapter_Sign
                annotation.state =
                    if ("epub" == annotation.bookType && annotation.bookSource == 3)
                        0
                    else
                        1
                // A new annotation with a listener gets the current time in milliseconds as a
                // temporary noteId, copied into listenerInfo, so the server callback can tell
                // which pending row belongs to this caller; without listenerInfo the id stays 0.
                if(annotation.noteId==0L&&item.listenerInfo!=null){
                    annotation.noteId=System.currentTimeMillis()
                    item.listenerInfo?.noteId=annotation.noteId
                }
                BookSignManager.getInstance().saveSignWithUserId(annotation)
            }
            8 -> {
                val comment = item.item as Chapter_Sign_Comment
                comment.state =
                    if ("epub" == comment.bookType && comment.bookSource == 3)
                        0
                    else
                        1
                // Uses the same temporary-id scheme as type 5.
                if(comment.noteId==0L&&item.listenerInfo!=null){
                    comment.noteId=System.currentTimeMillis()
                    item.listenerInfo?.noteId=comment.noteId
                }
                BookSignManager.getInstance().saveOwnSignComment(comment)
            }
            6 -> {
                val obj = item.item as Chapter_Sign
                obj.state =
                    if ("epub" == obj.bookType && obj.bookSource == 3)
                        0
                    else
                        1
                BookSignManager.getInstance().saveSignWithUserId(obj)
            }
            7 -> {
                val bookmark = item.item as Chapter_Sign
                if (bookmark.noteId == 0L) {
                    BookSignManager.deleteSign(bookmark)
                } else {
                    bookmark.state = -1
                    BookSignManager.updateSign2(bookmark)
                }
            }
            else -> {
                // Types not handled above hand the whole Item to saveNetData.
                BookSignManager.getInstance().saveNetData(item)
            }
        }

    }

    private fun sendAddNet_annotation(sign: Chapter_Sign, listenerInfo: PageSignListenerInfo? = null) {

        // Every add request is sent with version 1.
        sign.version = 1
        Comment.addComment(
            true,
            JSONObject.toJSONString(sign),
            object : Fetcher.OnFetchFinishListener<NetInfo<Long>>() {
                override fun showError(errorCode: Int, msg: String?) {
                    val oldId = sign.noteId
                    // Only a sensitive-content rejection removes the annotation from the text
                    // cache, the store and its comments, and reports that code. Any other error is
                    // reported as 0 with the server message and leaves the row unchanged.
                    val code = if (errorCode == Fetcher.CODE_COMMENT_SENSITIVE) {
                        BookCache.getInstance()?.getTextCache(0, sign.bookId)?.removeSign(sign.type, sign.chapterId, sign)
                        BookSignManager.deleteSign(sign)
                        BookSignManager.getInstance().deleteChapterSignComments2(sign.noteId, sign.noteId)
                        errorCode
                    } else {
                        0
                    }
                    listenerInfo?.let {
                        // postLocal sends every pending annotation with the same listenerInfo, so
                        // this check lets only the matching row notify the listener: with rows 111
                        // and 222 and listenerInfo.noteId 222, only row 222's response does.
                        if (oldId == listenerInfo.noteId) {
                            listenerInfo.listener?.onResult(code, msg)
                        }
                    }
                }

                override fun showView(data: NetInfo<Long>, isSame: Boolean) {
                    val oldId = sign.noteId
                    // The id returned by the server replaces the temporary or zero id in the cache
                    // and in the store.
                    sign.noteId = data.data
                    sign.state = 0
                    BookCache.getInstance()?.getTextCache(0, sign.bookId)?.updateNoteId(sign)
                    BookSignManager.updateSign2(sign)
                    // Comments tagged with the temporary id move to the server id.
                    BookSignManager.getInstance().updateChapterSignComments2(oldId, sign.noteId)
                    listenerInfo?.let {
                        if (oldId == listenerInfo.noteId) {
                            listenerInfo.listener?.onResult(0, null)
                        }
                    }
                }
            })
    }

    private fun sendAddNet_annotation_comment(
        comment: Chapter_Sign_Comment,
        listenerInfo: PageSignListenerInfo? = null
    ) {
        Comment.addComment(
            true,
            JSONObject.toJSONString(comment),
            object : Fetcher.OnFetchFinishListener<NetInfo<Long>>() {
                override fun showError(errorCode: Int, msg: String?) {
                    val oldId = comment.noteId
                    // A sensitive-content rejection deletes only this comment; other errors leave
                    // it pending and are reported as 0.
                    val code = if (errorCode == Fetcher.CODE_COMMENT_SENSITIVE) {
                        BookSignManager.deleteComment(comment)
                        errorCode
                    } else {
                        0
                    }
                    listenerInfo?.let {
                        if (oldId == listenerInfo.noteId) {
                            listenerInfo.listener?.onResult(code, msg)
                        }
                    }
                }

                override fun showView(data: NetInfo<Long>, isSame: Boolean) {
                    val oldId = comment.noteId
                    // Throws if the server answers without an id.
                    comment.noteId = (data.data)!!
                    comment.state = 0
                    BookSignManager.getInstance().updateSignComment(comment)
                    listenerInfo?.let {
                        if (oldId == listenerInfo.noteId) {
                            listenerInfo.listener?.onResult(0, null)
                        }
                    }
                }
            })
    }

    /**
     * Has no error handler and no listener, so a failed upload leaves the row untouched.
     */
    private fun sendAddNet_bookmark(sign: Chapter_Sign) {
        sign.version = 1
        Comment.addComment(
            true,
            JSONObject.toJSONString(sign),
            object : Fetcher.OnFetchFinishListener<NetInfo<Long>>() {
                override fun showView(data: NetInfo<Long>, isSame: Boolean) {
                    sign.noteId = data.data
                    sign.state = 0
                    BookCache.getInstance()?.getTextCache(0, sign.bookId)?.updateNoteId(sign)
                    BookSignManager.updateSign2(sign)
                }
            })
    }

    /**
     * Same flow as sendAddNet_bookmark, so a failed upload is likewise ignored.
     */
    private fun sendAddNet_scribe(sign: Chapter_Sign) {
        sign.version = 1
        Comment.addComment(
            true,
            JSONObject.toJSONString(sign),
            object : Fetcher.OnFetchFinishListener<NetInfo<Long>>() {
                override fun showView(data: NetInfo<Long>, isSame: Boolean) {
                    sign.noteId = data.data
                    sign.state = 0
                    BookCache.getInstance()?.getTextCache(0, sign.bookId)?.updateNoteId(sign)
                    BookSignManager.updateSign2(sign)
                }
            })
    }

    /**
     * Sends one synchronous request for the whole batch, with the ids serialised as a JSON array
     * into the params field and the network only. The success handler is empty, so the local rows
     * are not changed here.
     */
    private fun sendDeleteNet(noteIds: List<Long>) {
        val build = Fetcher.Build<NetInfo<Boolean>>()
        build.isSync = true
        build.requestType = 3
        build.setPostParamsType(0)
        val params = LinkedHashMap<String, String>()
        val s = JSONObject.toJSONString(noteIds)
        params["params"] = s
        build.setParams(params)

        val headers = LinkedHashMap<String, String>()
        headers["Content-Type"] = "application/json"
        build.setHeadParams(headers)
        build.setCacheType(CacheMode.NET_ONLY)
        build.setOnFetchListener(object : Fetcher.OnFetchFinishListener<NetInfo<Boolean>>() {
            override fun showView(data: NetInfo<Boolean>, isSame: Boolean) {
            }
        })
        val fetcher = build.build(ChapterDeleteScribeFetcher::class.java) as ChapterDeleteScribeFetcher
        fetcher.fetch()
    }

    private fun sendListNet(
        type: Int,
        list: List<Any>,
        listenerInfo: PageSignListenerInfo? = null
    ) {
        // With nothing to send or no network, the listener gets 0 right away and the rows stay as
        // they are for a later pass.
        if (list.isEmpty() || NetUtil.isNetInvalid()) {
            listenerInfo?.listener?.onResult(0, null)
            return
        }
        when (type) {
            1 -> {
                for (sign in list) {
                    sendAddNet_scribe(sign as Chapter_Sign)
                }
            }
            2 -> {
                // Deletions are batched into one request, where adds and updates are sent one
                // request per row.
                val noteIds = ArrayList<Long>()
                for (sign in list) {
                    noteIds.add((sign as Chapter_Sign).noteId)
                }
                if (noteIds.size > 0) {
                    sendDeleteNet(noteIds)
                }
            }
            4 -> {
                for (sign in list) {
                    sendUpdateNet_scribe(sign as Chapter_Sign)
                }
            }
            5 -> {
                for (annotation in list) {
                    sendAddNet_annotation(annotation as Chapter_Sign,listenerInfo)
                }
            }
            8 -> {
                for (comment in list) {
                    sendAddNet_annotation_comment(comment as Chapter_Sign_Comment,listenerInfo)
                }
            }
            6 -> {
                for (bookmark in list) {
                    sendAddNet_bookmark(bookmark as Chapter_Sign)
                }
            }
            7 -> {
                val noteIds = ArrayList<Long>()
                for (scribe in list) {
                    noteIds.add((scribe as Chapter_Sign).noteId)
                }
                if (noteIds.size > 0) {
                    sendDeleteNet(noteIds)
                }
            }
        }
    }

    /**
     * PUTs only noteId and style to the note style path under UrlManager's base path. Success
     * resets state to 0; a failure leaves the row in state 2.
     */
    private fun sendUpdateNet_scribe(sign: Chapter_Sign) {

        val build = Fetcher.Build<NetInfo<Boolean>>().setDefHeadContent()
        val jsonBean = JSONObject()
        jsonBean["noteId"] = sign.noteId
        jsonBean["style"] = sign.style
        build.setJsonParams(jsonBean.toJSONString())
            .setOnFetchListener(object : Fetcher.OnFetchFinishListener<NetInfo<Boolean>>() {
                override fun showView(data: NetInfo<Boolean>, isSame: Boolean) {
                    sign.state = 0
                    BookSignManager.updateSign2(sign)
                }
            })
            .build { json ->
                JSONObject
                    .parseObject<NetInfo<Boolean>>(
                        json,
                        object : TypeReference<NetInfo<Boolean>>() {})
            }
            .fetch_put(UrlManager.getBasePath() + "/api/front/books/note/style")
    }

    /**
     * Skips the save queue and goes straight to the post queue; type -1 reaches postLocal's
     * catch-all branch, and the call is ignored when posting is disabled.
     */
    fun postLog() {
        offerAction(
            Item(
                -1,
                null,
                null
            )
        )
    }

    /**保存log*/
    fun sendLog(type: Int, item: Any, listenerInfo: PageSignListenerInfo? = null) {

        // A type 8 save fails fast offline with code -1000 and is not stored, while every other
        // type is still saved locally.
        if (NetUtil.isNetInvalid() && type == 8) {
            listenerInfo?.listener?.onResult(-1000, "网络异常，稍后重试")
            return
        }

        // Returns at once; if 30 saves are already waiting this item is dropped and its listener
        // is never called.
        save_Logs.offer(
            Item(
                type,
                item,
                listenerInfo
            )
        )

    }

    companion object {
        @Volatile
        private var instance: SendLogUtils? = null

        @JvmStatic
        fun getInstance(): SendLogUtils {
            // Double-checked locking: the volatile field makes the unlocked first check see a
            // fully built instance, and the second check inside the lock stops two threads from
            // both constructing one.
            if (instance == null) {
                synchronized(SendLogUtils::class.java) {
                    if (instance == null) {
                        instance = SendLogUtils()
                    }
                }
            }
            return instance!!
        }

    }

}
