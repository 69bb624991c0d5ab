/*
 * Decides whether a chapter request is served from a local file or downloaded. If both caches
 * exist, it first records status 2 for the chapter in the book's SignCache. It then builds the
 * file path from the book and chapter ids plus an .html or .epub suffix and stores it on the
 * request, where NetworkChapterHandler later reads it as the download target.
 */
package reader20;

import com.selmero.reader.app.PathHelper;
import com.selmero.reader.model.bean.Chapter;
import com.selmero.reader.util.Logger;
import com.raldario.reader.model.bean.ChapterRequestInfo;

import java.io.File;

import reader15.BookCache;
import reader16.SignCache;
import reader19.ChapterChain;
import reader19.ChapterHandler;
import reader40.ReadChainTimer;

public final class LocalChapterHandler implements ChapterHandler {

    @Override
    public void handle(ChapterRequestInfo info, ChapterChain handleChain) {
        Chapter chapter = info.getChapter();
        Logger.I("章节", "本地：chapterContent==type=" + info.getOriginType() + "--"
                + (chapter != null ? chapter.getName() : null) + "==" + Thread.currentThread().getName());
        BookCache bookCache = BookCache.Companion.getInstance();
        if (bookCache != null) {
            SignCache book = bookCache.getBook(info.getBookId(), info.getOriginType());
            if (book != null) {
                book.saveStatus(info.getChapter(), 2);
            }
        }
        String extension = "html".equals(info.getBookType()) ? ".html" : ".epub";
        String chapterPath = PathHelper.getChapterPath(info.getBookId(), info.getChapterId()) + extension;
        info.setSourcePath(chapterPath);
        // Html books go to the network even when the file exists; an epub whose file is present
        // goes to onLocalLoaded.
        if ("html".equals(info.getBookType()) || !new File(chapterPath).exists()) {
            handleChain.fetchFromNetwork(info);
        } else {
            ReadChainTimer.logElapsed("本地章节中成功获取");
            handleChain.onLocalLoaded(info);
        }
    }
}
