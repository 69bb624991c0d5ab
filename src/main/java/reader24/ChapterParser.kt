/*
 * Parses a chapter file that is already on local storage into the chapter's cached text model and
 * reports the outcome to the dispatcher. Actions 5 and 6 skip parsing and go straight to a
 * receipt. Other requests first record a chapter state, then read the document into the cache
 * entry. For originType 0 they also prepare the paint context with sizes from ReaderUtils. The
 * local file is removed once parsing ends, and the request then succeeds or fails with a numeric
 * error code.
 */
package reader24

import com.selmero.reader.global.rely.PluginRely
import com.selmero.reader.util.Logger
import com.raldario.reader.model.bean.ChapterRequestInfo
import reader12.ReaderUtils
import reader16.BookCache
import reader19.ChapterRequestDispatcher
import reader20.ChapterFetchTask
import reader41.ChapterDirectory
import java.io.File
import org.geometerplus.fbreader.bookmodel.ChapterDocumentReader
import org.geometerplus.zlibrary.core.filesystem.ZLFile

class ChapterParser: ChapterFetchTask {
    override fun fetch(info: ChapterRequestInfo, dispatcher: ChapterRequestDispatcher) {
        // These actions have nothing to parse, so they are acknowledged at once.
        if ((info.action == 5) || (info.action == 6)) {
            dispatcher.requestReceipt(info)
        } else {
            // Stores state 3 for the chapter in the slot's text cache; this is skipped when the
            // book is no longer bound to that slot.
            BookCache.getInstance()?.getTextCache(info.originType,info.bookId)?.saveChapterState(3,info.chapter)
            Logger.I("章节","native：chapterReceipt==type="+info.originType+"--"+info.chapter?.name+"=="+Thread.currentThread().name)
            val path = info.localPath
            val zlFile = ZLFile.createFileByPath(path)
            // Returns before the try, so a missing file is not deleted and no source cleanup
            // happens.
            if (!zlFile.exists()) {
                dispatcher.failRequest(info, 10004, "本地章节不存在!")
                return
            }
            // 开始正式解析文件!
            var parseSucc = false
            // The failure paths set 10015 for an empty model, 10005 for a missing cache entry and
            // 10006 for any exception; the code is read only when parseSucc stays false.
            var errorCode = 0
            try {
                // 请求一对象进行读取
                val directory: ChapterDirectory = ChapterDirectory(info.bookId, info.chapterId, info.originType)
                // Null when the book is no longer bound to this slot or the chapter cache lookup
                // returns nothing.
                val textView = BookCache.getInstance()?.getTextCache(info.originType,info.bookId)?.getChapterCache(info.chapter)
                if (textView != null) {
                    // 开始解析读取
                    val model = ChapterDocumentReader.read(zlFile.path)
                    // The model is replaced only by a different, non-null object, so a null read
                    // keeps any model already held.
                    if (model != null && model !== textView.getModel()) {
                        textView.setBookModel(model)
                    }
                    // 章节文本模型是空数据!
                    if (textView.getModel() == null) {
                        errorCode = 10015
                    } else {
                        if (info.originType == 0) {
                            // config!! throws when no entry exists, and that ends up as error
                            // 10006; first and second each fill two of the four size arguments.
                            val config = ReaderUtils.getCacheByType(2)
                            var paintContext = textView.paintContext
                            // The first parse creates the context, and later parses reuse it with
                            // a new directory and sizes.
                            if (paintContext == null) {
                                paintContext = reader82.b(
                                    directory, (config!!.first as Number).toInt(), (config.second as Number).toInt(), (config.first as Number).toInt(), (config.second as Number).toInt())
                                paintContext.v = info.chapterId
                                textView.paintContext = paintContext
                            } else {
                                paintContext.a = directory
                                paintContext.i((config!!.first as Number).toInt(), (config.second as Number).toInt(), (config.first as Number).toInt(), (config.second as Number).toInt())
                                paintContext.v = info.chapterId
                            }
                        }
                        Logger.I("测试段落数量","type="+info.originType+"--"+info.chapter?.name+","+info.chapter?.id+","+textView.getModel()?.j())
                        parseSucc = true
                    }
                }else {
                    Logger.I("章节","ChapterReceipt_C-type="+info.originType+"--当前章节以被弃用="+info.bookId+","+info.chapterId)
                    errorCode = 10005
                }
            }  catch (e: Throwable) {
                e.printStackTrace()
                PluginRely.postThrowable(e)
                Logger.I("章节","native出错==type="+info.originType+"----"+e.message)
                // 解析出错!
                errorCode = 10006
            } finally {
                // Runs on every path after the existence check and deletes the local file unless
                // bookSource is 3; a null path only prints a stack trace.
                if (info.bookSource != 3) {
                    try {
                        File(path!!).delete()
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            }
            if (parseSucc) {
                ReaderUtils.logElapsed("c层成功解析")
                Logger.I("章节","native完成=type="+info.originType+"--")
                dispatcher.requestReceipt(info)
            } else {
                // After a failure, bookSource 0 also removes the source file before the error is
                // reported.
                if (info.bookSource == 0) {
                    try {
                        File(info.sourcePath!!).delete()
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
                dispatcher.failRequest(info, errorCode, "章节解析失败!")
            }
        }
    }
}
