/*
 * Parses a local chapter file into a text model, stores it in the cached book's entry for that
 * chapter, and then reports to the chain. Actions 5 and 6 skip parsing and are reported as loaded.
 * Otherwise the chapter is marked with status 3 and the file is parsed; for origin type 0, a paint
 * context is also sized from the reader view. Success calls onLocalLoaded. Failure calls onError
 * with 10004 for a missing file, 10005 for a missing entry, 10015 for a null model, or 10006 for
 * any thrown error.
 */
package reader23

import com.selmero.reader.global.rely.PluginRely
import com.selmero.reader.util.Logger
import com.raldario.reader.model.bean.ChapterRequestInfo
import java.io.File
import org.geometerplus.fbreader.book.Book
import org.geometerplus.fbreader.bookmodel.BookModel
import org.geometerplus.fbreader.formats.PluginCollection
import org.geometerplus.zlibrary.core.filesystem.ZLFile
import org.geometerplus.zlibrary.text.model.ZLTextModel
import reader15.BookCache
import reader19.ChapterCacheHandler
import reader19.ChapterChain
import reader36.ReaderViewHolder
import reader40.ReadChainTimer
import reader40.SystemInfoFactory
import reader81.AndroidPaintContext

class ChapterParseHandler : ChapterCacheHandler {

    override fun handle(info: ChapterRequestInfo, handleChain: ChapterChain) {
        if (info.action == 5 || info.action == 6) {
            handleChain.onLocalLoaded(info)
            return
        }
        // This step is skipped when BookCache slot originType is not bound to this bookId.
        BookCache.getInstance()?.getBook(info.bookId, info.originType)?.saveStatus(info.chapter, 3)
        Logger.I("章节", "native：chapterReceipt==type=" + info.originType + "--" + info.chapter?.name + "==" + Thread.currentThread().name)
        val localPath: String? = info.localPath
        val basicFile = ZLFile.createFileByPath(localPath)
        // This returns before the try block, so a missing file triggers no deletion.
        if (!basicFile.exists()) {
            handleChain.onError(info, 10004, "本地章节不存在!")
            return
        }
        // Each failure path sets a non-zero status; result becomes true only on success.
        var status = 0
        var result = false
        try {
            val systemInfo = SystemInfoFactory.createSystemInfo(info.bookId, info.originType)
            val collection = PluginCollection.a(systemInfo)
            collection.d(systemInfo)
            val parse = collection.b(basicFile)
            parse.attachSystemInfo(systemInfo)
            val tempBook = Book(0, basicFile.path, null, null, null)
            tempBook.h(info.chapter)
            tempBook.g(info.originType)
            tempBook.f(info.bookSource)
            org.geometerplus.fbreader.book.a.b(tempBook, parse)
            val chapterEntry  = BookCache.getInstance()?.getBook(info.bookId, info.originType)?.getChapterEntry(info.chapter)
            if (chapterEntry != null) {
                val model: ZLTextModel? = chapterEntry.textModel
                val lastModel = BookModel.createModel(tempBook, parse, model?.c()).getTextModel()
                // The entry's model is replaced even when the new one is null.
                chapterEntry.textModel = lastModel
                if (chapterEntry.textModel == null) {
                    status = 10015
                } else {
                    if (info.originType == 0) {
                        // A null pair throws on the !! below, and the catch turns that into status
                        // 10006.
                        val pair = ReaderViewHolder.instance.getPosition(2)
                        val paintContext = chapterEntry.paintContext
                        if (paintContext == null) {
                            val androidPaintContext = AndroidPaintContext(
                                systemInfo, pair!!.first, pair.second, pair.first, pair.second, 0, 0
                            )
                            androidPaintContext.setChapterId(info.chapterId)
                            chapterEntry.paintContext = androidPaintContext
                        } else {
                            // A reused context must be an AndroidPaintContext, or the cast throws
                            // and becomes status 10006.
                            paintContext.setup(systemInfo, pair!!.first, pair.second, pair.first, pair.second, 0, 0)
                            (chapterEntry.paintContext as AndroidPaintContext).setChapterId(info.chapterId)
                        }
                    }
                    // The loading flag is cleared only on success; failed entries keep their
                    // previous flag.
                    chapterEntry.isLoading = false
                    Logger.I("测试段落数量", "type=" + info.originType + "--" + info.chapter?.name + ',' + info.chapter?.id + ',' + chapterEntry.textModel!!.p())
                    status = 0
                    result = true
                }
            } else {
                Logger.I("章节", "ChapterReceipt_C-type=" + info.originType + "--当前章节以被弃用=" + info.bookId + "," + info.chapterId)
                status = 10005
            }
            // Except for book source 3, the local file is deleted after every parse attempt,
            // either here or in the catch's finally block.
            if (info.bookSource != 3) {
                try { File(localPath).delete() } catch (e: Throwable) { e.printStackTrace() }
            }
        } catch (e: Throwable) {
            try {
                e.printStackTrace()
                PluginRely.postThrowable(e)
                status = 10006
                Logger.I("章节", "native出错==type=" + info.originType + "----" + e.message)
            } finally {
                if (info.bookSource != 3) {
                    try { File(localPath).delete() } catch (deleteError: Throwable) { deleteError.printStackTrace() }
                }
            }
        }
        if (result) {
            ReadChainTimer.logElapsed("c层成功解析")
            Logger.I("章节", "native完成=type=" + info.originType + "--")
            handleChain.onLocalLoaded(info)
        } else {
            // Book source 0 also removes its source file on failure.
            if (info.bookSource == 0) {
                try { File(info.sourcePath).delete() } catch (e: Throwable) { e.printStackTrace() }
            }
            handleChain.onError(info, status, "章节解析失败!")
        }
    }
}
