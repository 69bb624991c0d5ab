/*
 * Runs chapter requests on the looper it is given and posts results to the main thread.
 * submitParse queues what 1, which starts the request whatever its action is. enqueueRequest
 * queues what 3, which routes the request by its action code. postRespond and postChapterEnd send
 * what 2 and what 4 to a ChapterRespondHandler on the main looper.
 */
package reader21

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.selmero.reader.util.Logger
import com.raldario.reader.model.bean.ChapterRequestInfo
import com.raldario.reader.model.bean.ChapterRespondInfo
import reader15.BookCache
import reader18.ChapterRequestDispatcher
import reader23.CursorPositionHandler
import reader23.ViewReceiptHandler
import reader40.InvalidValueChecker

class ChapterRequestHandler(looper: Looper) : Handler(looper) {

    /**
     * It is built on the main looper, so callbacks posted through it run there.
     */
    private val mainHandler: Handler = ChapterRespondHandler(Looper.getMainLooper())

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        // Other what codes are ignored; obj must be a ChapterRequestInfo or the cast throws.
        when (msg.what) {
            1 -> startRequest(msg.obj as ChapterRequestInfo)
            3 -> dispatchRequest(msg.obj as ChapterRequestInfo)
        }
    }

    // Routes a submitted request by its action code
    private fun dispatchRequest(chapterRequestInfo: ChapterRequestInfo) {
        // Any other action code gets no work and no reply.
        when (chapterRequestInfo.action) {
            0 -> startRequest(chapterRequestInfo)
            5 -> ViewReceiptHandler().dispatchView(chapterRequestInfo, null)
            6 -> CursorPositionHandler().applyCursor(chapterRequestInfo, null)
        }
    }

    fun enqueueRequest(chapterRequestInfo: ChapterRequestInfo) {
        sendMessage(
            this.obtainMessage(
                3,
                chapterRequestInfo
            )
        )
    }

    fun postChapterEnd(chapterRequestInfo: ChapterRequestInfo) {
        val msg = mainHandler.obtainMessage(
            4,
            chapterRequestInfo.listener
        )
        // The listener travels in obj and the chapter id in the data bundle, which is where
        // ChapterRespondHandler reads them for what 4.
        msg.data.putString("chapterId", chapterRequestInfo.chapterId)
        mainHandler.sendMessage(msg)
    }

    fun postRespond(callback: ChapterCallback?, data: ChapterRespondInfo) {
        val msg = mainHandler.obtainMessage(
            2,
            callback
        )
        msg.data.putSerializable("info", data)
        mainHandler.sendMessage(msg)
    }

    fun submitParse(chapterRequestInfo: ChapterRequestInfo) {
        // Registers the chapter only for non-pdf books with a usable chapter id and action 0.
        // Because originType is the BookCache slot index, a slot not bound to bookId skips the
        // registration.
        if (chapterRequestInfo.bookType != "pdf" && !InvalidValueChecker.isBlankOrDefault(chapterRequestInfo.chapterId) && chapterRequestInfo.action == 0) {
            BookCache.getInstance()?.getBook(chapterRequestInfo.bookId, chapterRequestInfo.originType)?.addChapter(chapterRequestInfo.bookId, chapterRequestInfo.chapterId)
        }
        Logger.I(
            "章节",
            ("Work,start-开始解析，保存=" + chapterRequestInfo.bookId) + "," + chapterRequestInfo.chapterId
        )
        sendMessage(this.obtainMessage(1, chapterRequestInfo))
    }

    private fun startRequest(chapterRequestInfo: ChapterRequestInfo) {
        Logger.I("章节开始请求", ("00::::" + chapterRequestInfo))
        // Each request gets a new dispatcher, which is given this handler.
        ChapterRequestDispatcher(this).onRetry(chapterRequestInfo)
    }
}
