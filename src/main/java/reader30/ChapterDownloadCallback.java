/*
 * Carries a chapter and its path for a page view holder and reacts to that chapter's download
 * result. A finished download is handed to the holder's loadBitmap, and a failure shows a toast.
 */
package reader30;

import com.selmero.reader.global.net.AbsHttpHandler;
import com.selmero.reader.global.net.callback.OnHttpCallback;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.model.bean.Chapter;

import kotlin.jvm.internal.Intrinsics;

public final class ChapterDownloadCallback implements OnHttpCallback {
    public final ChapterImageViewer.PageViewHolder owner;
    public final Chapter chapter;
    public final String chapterPath;

    public ChapterDownloadCallback(ChapterImageViewer.PageViewHolder chapterDownloader,  Chapter chapter, String string) {
        owner = chapterDownloader;
        this.chapter = chapter;
        chapterPath = string;
    }

    @Override
    public void onHttpCallback(AbsHttpHandler absHttpHandler, int count, Object obj) {
        // These checks throw if any captured field is null, before the result code is looked at.
        Intrinsics.checkNotNullParameter(owner, "this$0");
        Intrinsics.checkNotNullParameter(chapter, "$chapter");
        Intrinsics.checkNotNullParameter(chapterPath, "$chapterPath");
        // 0 reports a failed download, 7 passes the downloaded chapter on
        if (count != 0) {
            // Any code other than 0 or 7 is ignored.
            if (count != 7) {
                return;
            }
            owner.loadBitmap(chapter, chapterPath);
        } else {
            PluginRely.showToast("下载出错");
        }
    }
}
