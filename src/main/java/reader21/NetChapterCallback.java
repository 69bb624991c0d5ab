/*
 * Receives the result of a chapter file download and reports it to the dispatcher that started it.
 * Code 7 logs success and calls requestReceipt. Code 0 logs the error and stamps the request's
 * chapter with the book id, chapter id and source 2, then calls failRequest with 10002. Any other
 * code is ignored.
 */
package reader21;

import com.selmero.reader.global.net.AbsHttpHandler;
import com.selmero.reader.global.net.callback.OnHttpCallback;
import com.selmero.reader.model.bean.Chapter;
import com.selmero.reader.util.Logger;
import com.raldario.reader.model.bean.ChapterRequestInfo;

import reader19.ChapterRequestDispatcher;

public final class NetChapterCallback implements OnHttpCallback {
    public final ChapterRequestInfo request;
    public final ChapterRequestDispatcher listener;

    public NetChapterCallback(ChapterRequestInfo request, ChapterRequestDispatcher listener) {
        this.request = request;
        this.listener = listener;
    }

    @Override
    public void onHttpCallback(AbsHttpHandler absHttpHandler, int i, Object obj) {
        ChapterRequestInfo request = this.request;
        ChapterRequestDispatcher listener = this.listener;
        // Only codes 0 and 7 produce a dispatcher call; every other code returns without
        // reporting.
        if (i != 0) {
            if (i != 7) {
                return;
            }

            int originType = request.getOriginType();
            Chapter chapter = request.getChapter();
            Logger.I("章节", "章节下载成功==type=" + originType + "--" +
                    (chapter != null ? chapter.getName() : null) + "==");
            reader12.ReaderUtils.logElapsed("网络章节中成功获取");
            listener.requestReceipt(request);
        } else {
            int originType = request.getOriginType();
            Chapter chapter = request.getChapter();
            Logger.I("章节", "章节下载出错==type=" + originType + "--" +
                    (chapter != null ? chapter.getName() : null) + "==");

            // Reuses the request's chapter when present so fields set earlier survive; only a
            // missing chapter gets a fresh object.
            Chapter errorChapter = request.getChapter();
            if (errorChapter == null) {
                errorChapter = new Chapter();
            }

            errorChapter.setBookId(request.getBookId());
            errorChapter.setId(request.getChapterId());
            errorChapter.setSource(2);

            request.setChapter(errorChapter);
            listener.failRequest(request, 10002, "章节内容获取失败！");
        }
    }

}
