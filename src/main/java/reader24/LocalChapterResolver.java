/*
 * Sets the local file path of a chapter request and passes it on, or fails it. Actions 5 and 6
 * skip all of this. EPUB books from source 3 and HTML books use their source path directly. Every
 * other chapter must pass the PluginRely.oneTwoThere check, which is retried once after the
 * resource config is refreshed. A chapter that passes gets its path under the chapter directory.
 */
package reader24;

import com.selmero.reader.app.PathHelper;
import com.selmero.reader.fetcher.Config;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.model.bean.Chapter;
import com.selmero.reader.util.Logger;
import com.raldario.reader.model.bean.ChapterRequestInfo;

import reader19.ChapterRequestDispatcher;
import reader20.ChapterFetchTask;
import kotlin.jvm.internal.Intrinsics;

public final class LocalChapterResolver implements ChapterFetchTask {
    @Override // reader20.ChapterFetchTask
    public final void fetch(ChapterRequestInfo info, ChapterRequestDispatcher nextFetcher) {
        int action = info.getAction();
        if (action != 5 && action != 6) {
            int originType = info.getOriginType();
            Chapter chapter = info.getChapter();
            Logger.I("章节", "Untie：chapterReceipt==type=" + originType + "--" + (chapter != null ? chapter.getName() : null) + "==" + Thread.currentThread().getName());
            if ((Intrinsics.areEqual(info.getBookType(), "epub") && info.getBookSource() == 3) || Intrinsics.areEqual(info.getBookType(), "html")) {
                info.setLocalPath(info.getSourcePath());
                nextFetcher.requestReceipt(info);
                return;
            }
            int oneTwoThere = PluginRely.oneTwoThere(info.getBookSource(), info.getBookId(), info.getChapterId());
            // A non-zero result triggers one retry; -5 also deletes the book's entry before the
            // retry.
            if (oneTwoThere != 0) {
                if (oneTwoThere == -5) {
                    PluginRely.deleteOne(info.getBookId());
                }
                // Refresh the resource config and check once more
                Config.requestResConfig(true, info.getBookId(), info.getBookVersion(), null);
                int oneTwoThere2 = PluginRely.oneTwoThere(info.getBookSource(), info.getBookId(), info.getChapterId());
                // A second failure passes the code's message from oneMsg along with error 10007.
                if (oneTwoThere2 != 0) {
                    if (oneTwoThere2 == -5) {
                        PluginRely.deleteOne(info.getBookId());
                    }
                    nextFetcher.failRequest(info, 10007, PluginRely.oneMsg(oneTwoThere2));
                    return;
                }
            }
            info.setLocalPath(PathHelper.getChapterPath(info.getBookId(), info.getChapterId()) + "/.cache.epub");
            nextFetcher.requestReceipt(info);
            return;
        }
        nextFetcher.requestReceipt(info);
    }
}
