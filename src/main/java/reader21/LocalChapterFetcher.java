/*
 * Resolves a chapter request against local files. It records state 2 for the chapter in the text
 * cache of the request's origin and sets the request's source path to the chapter path plus an
 * extension. It then hands the request back to the dispatcher. HTML books always go to
 * requestContent; other books go to requestReceipt when the file already exists, and to
 * requestContent otherwise.
 */
package reader21;

import com.selmero.reader.app.PathHelper;
import com.selmero.reader.model.bean.Chapter;
import com.selmero.reader.util.Logger;
import com.raldario.reader.model.bean.ChapterRequestInfo;

import java.io.File;

import reader16.BookCache;
import reader17.ChapterSignCache;
import reader19.ChapterRequestDispatcher;
import reader20.ChapterFetchStrategy;
import kotlin.jvm.internal.Intrinsics;

public final class LocalChapterFetcher implements ChapterFetchStrategy {
    @Override
    public void fetchContent(ChapterRequestInfo requestInfo, ChapterRequestDispatcher dispatcher) {
        // 记录章节获取日志
        int originType = requestInfo.getOriginType();
        Chapter chapter = requestInfo.getChapter();
        Logger.I("章节", "本地：chapterContent==type=" + originType + "--" +
                (chapter != null ? chapter.getName() : null) + "==" + Thread.currentThread().getName());

        // 确保缓存初始化
        if (BookCache.instance == null) {
            synchronized (BookCache.class) {
                if (BookCache.instance == null) {
                    BookCache.instance = new BookCache();
                }
            }
        }

        // 更新章节缓存状态
        BookCache cache = BookCache.instance;
        if (cache != null) {
            String bookId = requestInfo.getBookId();
            // Keys the cache by the request's own origin type, whereas ChapterLoader always reads
            // origin 0.
            ChapterSignCache signCache = cache.getTextCache(requestInfo.getOriginType(), bookId);
            if (signCache != null) {
                // The state is saved before any file check, so state 2 is recorded even when the
                // file turns out to be missing.
                signCache.saveChapterState(2, requestInfo.getChapter());
            }
        }

        // 构建章节文件路径
        boolean isHtml = Intrinsics.areEqual(requestInfo.getBookType(), "html");
        // Only a book type of exactly "html" gets ".html"; any other type, null included, gets
        // ".epub".
        String extension = isHtml ? ".html" : ".epub";
        String filePath = PathHelper.getChapterPath(requestInfo.getBookId(), requestInfo.getChapterId()) + extension;
        Intrinsics.checkNotNull(filePath);
        // Set before dispatching, because NetChapterFetcher later downloads into this sourcePath.
        requestInfo.setSourcePath(filePath);

        // 根据文件类型处理
        if (Intrinsics.areEqual(requestInfo.getBookType(), "html")) {
            // HTML文件处理
            dispatcher.requestContent(requestInfo);
        } else {
            // EPUB文件存在性检查
            File file = new File(filePath);
            // Only non-HTML files are checked on disk; an HTML request goes to requestContent even
            // when its file exists.
            if (file.exists()) {
                reader12.ReaderUtils.logElapsed("本地章节中成功获取");
                dispatcher.requestReceipt(requestInfo);
            } else {
                dispatcher.requestContent(requestInfo);
            }
        }
    }
}
