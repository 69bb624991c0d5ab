/*
 * Downloads a chapter's content to the path already stored on the request and reports the outcome
 * through the chain. The chapter URL must be non-empty and start with "http"; otherwise onError
 * gets 10001 and no request is sent. A request without a chapter ends with 10003 and a failed
 * download with 10002. A finished download goes to onLocalLoaded, the same callback
 * LocalChapterHandler uses for files on disk.
 */
package reader20;

import android.text.TextUtils;

import com.selmero.reader.app.PathHelper;
import com.selmero.reader.global.net.HttpHandler;
import com.selmero.reader.global.net.NetConfig;
import com.selmero.reader.model.bean.Chapter;
import com.selmero.reader.util.Logger;
import com.raldario.reader.model.bean.ChapterRequestInfo;

import java.io.File;

import reader19.ChapterChain;
import reader19.ChapterHandler;
import reader40.ReadChainTimer;

public final class NetworkChapterHandler implements ChapterHandler {

    @Override
    public void handle(ChapterRequestInfo info, ChapterChain handleChain) {
        Chapter current = info.getChapter();
        Logger.I("章节", "网络：chapterContent==type=" + info.getOriginType() + "--"
                + (current != null ? current.getName() : null) + "==" + Thread.currentThread().getName());
        Chapter chapter = info.getChapter();
        if (chapter != null) {
            if (TextUtils.isEmpty(chapter.getUrl())) {
                handleChain.onError(info, 10001, "章节内容获取失败！");
                return;
            }
            // The prefix test accepts both http and https; any other scheme fails with the same
            // 10001 as an empty URL.
            if (!chapter.getUrl().startsWith("http")) {
                handleChain.onError(info, 10001, "章节内容获取失败！");
                return;
            }
            // Creates the book's chapter directory if it is missing, so the downloaded file has a
            // folder to go into.
            String pDir = PathHelper.getChapterDIRPath(chapter.getBookId());
            File file = new File(pDir);
            if (!file.isDirectory()) {
                file.mkdirs();
            }
            HttpHandler handler = new HttpHandler();
            // Only html books send the common header set from NetConfig; epub downloads go without
            // it.
            if ("html".equals(info.getBookType())) {
                handler.setRequestProperty(NetConfig.instance().getCommentHeaderParms());
            }
            handler.sync = true;
            // status 7: download finished, status 0: download failed
            handler.setOnHttpCallback((httpHandler, status, result) -> {
                // Statuses other than 7 and 0 match neither branch, so the chain gets no callback
                // for them.
                if (status == 7) {
                    Chapter loaded = info.getChapter();
                    Logger.I("章节", "章节下载成功==type=" + info.getOriginType() + "--"
                            + (loaded != null ? loaded.getName() : null) + "==");
                    ReadChainTimer.logElapsed("网络章节中成功获取");
                    handleChain.onLocalLoaded(info);
                } else if (status == 0) {
                    Chapter failed = info.getChapter();
                    Logger.I("章节", "章节下载出错==type=" + info.getOriginType() + "--"
                            + (failed != null ? failed.getName() : null) + "==");
                    // Reuses the request's chapter or makes a new one. It stamps it with the
                    // request's ids and source 2 and puts it back, so the error receiver sees an
                    // identified chapter.
                    Chapter errorChapter = info.getChapter();
                    if (errorChapter == null) {
                        errorChapter = new Chapter();
                    }
                    errorChapter.setBookId(info.getBookId());
                    errorChapter.setId(info.getChapterId());
                    errorChapter.setSource(2);
                    info.setChapter(errorChapter);
                    handleChain.onError(info, 10002, "章节内容获取失败！");
                }
            });
            // The callback is registered before this call so it is ready for the result; the
            // target is the path LocalChapterHandler stored.
            handler.sendRequestForFile(chapter.getUrl(), info.getSourcePath());
        } else {
            // With no chapter there is no URL to fetch, so a new chapter built from the request's
            // ids is reported with 10003.
            Chapter emptyChapter = new Chapter();
            emptyChapter.setBookId(info.getBookId());
            emptyChapter.setId(info.getChapterId());
            emptyChapter.setSource(2);
            info.setChapter(emptyChapter);
            handleChain.onError(info, 10003, "章节内容获取失败！");
        }
    }
}
