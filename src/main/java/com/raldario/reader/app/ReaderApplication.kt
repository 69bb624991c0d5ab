/*
 * Keeps one process-wide Application reference and offers static helpers for colour parsing,
 * notifying user-info listeners, posting logs when a setting allows, and importing a local epub
 * into a ShelfBook. The reference is set through onCreate or setContent; if neither has run, it is
 * taken from PluginRely on first use. loadEpubBook checks the file, builds a plugin collection
 * whose temporary directory is the book's cache path, reads metadata into a Book, and writes any
 * cover to disk. It then copies the title, authors and cover path onto the ShelfBook and records
 * success or failure in operateState.
 */
package com.raldario.reader.app

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.text.TextUtils
import com.selmero.reader.app.PathHelper
import com.selmero.reader.dao.bean.ShelfBook
import com.selmero.reader.global.rely.PluginRely
import com.selmero.reader.util.Logger
import com.raldario.reader.fetcher.SendLogUtils
import java.io.File
import java.io.FileOutputStream
import org.geometerplus.fbreader.book.Book
import org.geometerplus.fbreader.formats.PluginCollection
import org.geometerplus.zlibrary.core.filesystem.ZLFile
import org.geometerplus.zlibrary.core.image.ZLImage
import org.geometerplus.zlibrary.core.util.SystemInfo
import reader13.AppSettings
import reader15.UserInfo
import reader71.ZLAndroidImageManager
import reader78.ZLAndroidImageData

class ReaderApplication {
    companion object {
        /**
         * Filled by onCreate or setContent, or filled lazily from PluginRely on the first
         * getContent call; later calls reuse it.
         */
        private var content: Application? = null

        @JvmStatic
        fun getContent(): Application? {
            if (content == null) {
                // The cast throws if the app context is null or not an Application, so callers get
                // an exception rather than null here.
                content = PluginRely.getAppContext() as Application
            }
            return content
        }

        @JvmStatic
        fun setContent(application: Application?) {
            content = application
        }

        @JvmStatic
        fun onCreate(context: Application) {
            setContent(context)
        }

        @JvmStatic
        fun getInstance(): Context {
            // A missing context shows up as an exception from getContent or from the non-null
            // assertion.
            return getContent()!!
        }

        /** Parses a "#RRGGBB" or "#AARRGGBB" colour. */
        @JvmStatic
        fun toColor(color: String): Int {
            return Color.parseColor(color)
        }

        @JvmStatic
        fun getContext(): Context {
            return getContent()!!.applicationContext
        }

        @JvmStatic
        fun updateUser() {
            // Listeners are called one after another on the calling thread. A null instance or a
            // null list means nothing is notified.
            val userInfo = UserInfo.getInstance()
            if (userInfo != null) {
                val listeners = userInfo.listeners
                if (listeners != null) {
                    for (listener in listeners) {
                        listener.onUserInfoChanged()
                    }
                }
            }
        }

        @JvmStatic
        fun loadReaderData() {
            // Only posts the log when the setting is present and true; an absent setting counts
            // as false.
            if (AppSettings.getInstance().getBoolean("meta_net/requestData", false) == true) {
                SendLogUtils.getInstance()?.postLog()
            }
        }

        // Reads title, authors and cover of a local epub; operateState is 5 on success and -1 on failure.
        @JvmStatic
        fun loadEpubBook(shelfBook: ShelfBook, epubPath: String) {
            val localFile = ZLFile.createFileByPath(epubPath)
            // A missing file is reported through operateState alone; nothing is thrown.
            if (!localFile.exists()) {
                shelfBook.operateState = -1
                return
            }
            try {
                // Temporary files for this import go under this book's cache path, so each book
                // gets its own directory.
                val systemInfo = object : SystemInfo {
                    override fun tempDirectory(): String {
                        return PathHelper.getBookCachePath(shelfBook.bookId)
                    }

                    override fun networkCacheDirectory(): String {
                        return ""
                    }
                }
                val collection: PluginCollection = PluginCollection.a(systemInfo)
                collection.d(systemInfo)
                val plugin: reader66.a? = collection.b(localFile)
                // The Book is built with id 0 and the epub path; only its title and authors are
                // read back below.
                val book = Book(0L, epubPath, null, null, null)
                book.f(shelfBook.bookSource)
                org.geometerplus.fbreader.book.a.b(book, plugin)
                val image: ZLImage? = plugin?.a(localFile)
                if (image != null) {
                    var ok = true
                    // For images of type reader71.j, g() runs first, and the cover is skipped when
                    // c() then returns null.
                    if (image is reader71.j) {
                        image.g()
                        ok = image.c() != null
                    }
                    if (ok) {
                        val manager = reader71.h.a() as ZLAndroidImageManager
                        val imageData = manager.b(image, null) as ZLAndroidImageData
                        val bitmap = imageData.b(1000, 1000)
                        // Every import writes to the same fixed path under the book's directory,
                        // so a new import replaces the earlier cover.
                        val coverPath = PathHelper.getBookPath(shelfBook.bookId) + "/cover/cover.jpeg"
                        val coverFile = File(coverPath)
                        if (!coverFile.parentFile.isDirectory) {
                            coverFile.parentFile.mkdirs()
                        }
                        val fos = FileOutputStream(coverFile)
                        bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                        bitmap?.recycle()
                        fos.close()
                        shelfBook.bookCoverUrl = coverPath
                    }
                }
                // An empty or null title falls back to localFile.g().
                shelfBook.bookName = if (TextUtils.isEmpty(book.title)) localFile.g() else book.title
                shelfBook.bookAuthors = toAuthors(book.authors())
                shelfBook.operateState = 5
            } catch (e: Exception) {
                shelfBook.operateState = -1
                Logger.I("导入出错", "导入出错=${e.message}")
            }
        }

        /**
         * Author names are joined with no separator, so ["X", "Y"] gives "XY". An empty list gives
         * null, not "".
         */
        private fun toAuthors(authors: List<reader63.a>): String? {
            if (authors.isEmpty()) {
                return null
            }
            val builder = StringBuilder()
            for (author in authors) {
                builder.append(author.a)
            }
            return builder.toString()
        }
    }
}
