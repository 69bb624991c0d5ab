/*
 * Downloads a chapter file from the chapter's URL into the request's source path and reports early
 * failures itself. A missing or non-http URL fails with 10001. A request without a chapter fails
 * with 10003 after a placeholder chapter is attached. Otherwise a synchronous HttpHandler runs
 * with a NetChapterCallback, which reports success or failure to the same dispatcher. HTML books
 * also send NetConfig's common header parameters.
 */
package reader21;

import android.text.TextUtils;

import com.selmero.reader.app.PathHelper;
import com.selmero.reader.global.net.HttpHandler;
import com.selmero.reader.global.net.NetConfig;
import com.selmero.reader.model.bean.Chapter;
import com.selmero.reader.util.Logger;
import com.raldario.reader.model.bean.ChapterRequestInfo;

import java.io.File;

import reader19.ChapterRequestDispatcher;
import reader20.ChapterFetchStrategy;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class NetChapterFetcher implements ChapterFetchStrategy {
    @Override
    public void fetchContent(ChapterRequestInfo requestInfo, ChapterRequestDispatcher dispatcher) {
        // 记录章节请求日志
        int originType = requestInfo.getOriginType();
        Chapter chapter = requestInfo.getChapter();
        Logger.I("章节", "网络：chapterContent==type=" + originType + "--" +
                (chapter != null ? chapter.getName() : null) + "==" + Thread.currentThread().getName());

        // Acts as a flag that becomes non-null only once a download has been started. The early
        // failure returns skip the fallback below, so each request gets exactly one failRequest.
        Unit result = null;
        Chapter chapterData = requestInfo.getChapter();
        if (chapterData != null) {
            // 检查章节URL有效性
            if (TextUtils.isEmpty(chapterData.getUrl())) {
                dispatcher.failRequest(requestInfo, 10001, "章节内容获取失败！");
                return;
            }

            // 验证URL协议
            String url = chapterData.getUrl();
            Intrinsics.checkNotNullExpressionValue(url, "getUrl(...)");
            if (!url.startsWith("http")) {
                dispatcher.failRequest(requestInfo, 10001, "章节内容获取失败！");
                return;
            }

            // 创建本地存储目录
            String bookPath = PathHelper.getChapterDIRPath(chapterData.getBookId());
            File bookDir = new File(bookPath);
            // Creates the book's chapter directory, including missing parents, before the file is
            // written into it.
            if (!bookDir.isDirectory()) {
                bookDir.mkdirs();
            }

            // 配置HTTP请求
            HttpHandler httpHandler = new HttpHandler();
            if ("html".equals(requestInfo.getBookType())) {
                httpHandler.setRequestProperty(NetConfig.getInstance().getCommentHeaderParms());
            }

            // 设置同步回调并发起请求
            httpHandler.sync = true;
            NetChapterCallback callback = new NetChapterCallback(requestInfo, dispatcher);
            httpHandler.setOnHttpCallback(callback);
            // Writes to the request's sourcePath, which LocalChapterFetcher fills with the chapter
            // path plus extension.
            httpHandler.sendRequestForFile(chapterData.getUrl(), requestInfo.getSourcePath());

            result = Unit.INSTANCE;
        }

        // 处理空数据情况
        if (result == null) {
            // The placeholder gives the failure listener a chapter carrying the book id, chapter
            // id and source 2, matching what NetChapterCallback builds on a download error.
            Chapter fallbackChapter = new Chapter();
            fallbackChapter.setBookId(requestInfo.getBookId());
            fallbackChapter.setId(requestInfo.getChapterId());
            fallbackChapter.setSource(2);
            requestInfo.setChapter(fallbackChapter);
            dispatcher.failRequest(requestInfo, 10003, "章节内容获取失败！");
        }
    }
}
