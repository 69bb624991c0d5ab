/*
 * Processes chapter requests on the looper it is given, while callbacks go back to the main thread
 * through its ChapterHandler. enqueueRequest records a chapter in the text cache, then posts what
 * 1 to this handler. handleMessage then starts a fresh ChapterRequestDispatcher for the request.
 * Messages with what 3 are dispatched by request action.
 */
package reader22

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import com.selmero.reader.util.Logger
import com.raldario.reader.model.bean.ChapterRequestInfo
import com.raldario.reader.model.bean.ChapterRespondInfo
import reader16.BookCache
import reader19.ChapterRequestDispatcher
import reader24.ChapterCursorLocator
import reader24.ChapterViewLayouter

class ChapterLoader(looper: Looper): Handler(looper) {
    @JvmField
    val handler = ChapterHandler(Looper.getMainLooper())


    fun notifyRespond(callback: ChapterRespondCallback?, info: ChapterRespondInfo) {
        // Wraps the callback and result in a what-2 message for the main-thread handler.
        val msg: Message = handler.obtainMessage(2, callback)
        msg.data.putSerializable("info", info)
        handler.sendMessage(msg)
    }

    /**
     * 添加页阅读请求
     */
    fun enqueueRequest(request: ChapterRequestInfo?) {
        // A null request throws here before anything is queued.
        val info = request!!
        // 排除：pdf文件的请求
        if (info.bookType != "pdf") {
            val chapterId = info.chapterId
            // Empty ids and the ids "0" and "-1" are not recorded in the cache.
            if (!TextUtils.isEmpty(chapterId) && chapterId != "0" && chapterId != "-1") {
                // Only action 0 registers the chapter, and only when the book is still bound to
                // the slot named by originType.
                if (info.action == 0) BookCache.getInstance()
                    ?.getTextCache(info.originType, info.bookId)?.addChapter(info.bookId, info.chapterId)
            }
        }
        Logger.I("章节","Work,start-开始解析，保存="+info.bookId+","+info.chapterId)
        // Queued for every request, including pdf ones that skipped the cache step.
        sendMessage(obtainMessage(1, info))
    }

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        when (msg.what) {
            1-> {
                val info = msg.obj as ChapterRequestInfo
                Logger.I("章节开始请求","00::::"+info)
                // Each request gets its own dispatcher, which is given this handler.
                val dispatcher = ChapterRequestDispatcher(this)
                dispatcher.requestInfo(info)
            }
            3-> {
                val request = msg.obj as ChapterRequestInfo
                // Actions other than 0, 5 and 6 are dropped without a reply.
                when (request.action) {
                    0 -> {
                        Logger.I("章节开始请求","00::::"+request)
                        val dispatcher = ChapterRequestDispatcher(this)
                        dispatcher.requestInfo(request)
                    }
                    5 -> {
                        val layouter = ChapterViewLayouter()
                        layouter.layoutChapter(request, null)
                    }
                    6 -> {
                        val locator = ChapterCursorLocator()
                        locator.locateCursor(request, null)
                    }
                }
            }
        }
    }
}
