/*
 * Makes sure a chapter's local file is available and sets the request's local path before calling
 * onLocalLoaded. Actions 5 and 6 pass straight through. Epub books from book source 3 and html
 * books take the source path. All others are checked with PluginRely.oneTwoThere; a nonzero code
 * triggers a resource config request and exactly one more check, and a second failure becomes
 * error 10007.
 */
package reader23;

import com.selmero.reader.app.PathHelper;
import com.selmero.reader.fetcher.Config;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.model.bean.Chapter;
import com.selmero.reader.util.Logger;
import com.raldario.reader.model.bean.ChapterRequestInfo;

import reader19.ChapterCacheHandler;
import reader19.ChapterChain;
import kotlin.jvm.internal.Intrinsics;

public final class CacheCheckHandler implements ChapterCacheHandler {
   @Override
   public void handle(ChapterRequestInfo info, ChapterChain handleChain) {
      Intrinsics.checkNotNullParameter(info, "info");
      Intrinsics.checkNotNullParameter(handleChain, "handleChain");
      if(info.getAction() != 5 && info.getAction() != 6) {
         Chapter chapter = info.getChapter();
         Logger.I("章节", "Untie：chapterReceipt==type=" + info.getOriginType() + "--" + (chapter != null ? chapter.getName() : null) + "==" + Thread.currentThread().getName());
         // True unless the book is an epub from source 3 or an html book; those two cases use
         // getSourcePath instead.
         if((!Intrinsics.areEqual(info.getBookType(), "epub") || info.getBookSource() != 3) && !Intrinsics.areEqual(info.getBookType(), "html")) {
            int code = PluginRely.oneTwoThere(info.getBookSource(), info.getBookId(), info.getChapterId());
            if(code != 0) {
               // Code -5 calls deleteOne for the book id before the config request, and again
               // before reporting the second failure.
               if(code == -5) {
                  PluginRely.deleteOne(info.getBookId());
               }

               Config.requestResConfig(true, info.getBookId(), info.getBookVersion(), null);
               code = PluginRely.oneTwoThere(info.getBookSource(), info.getBookId(), info.getChapterId());
               if(code != 0) {
                  if(code == -5) {
                     PluginRely.deleteOne(info.getBookId());
                  }

                  // The error text sent to the chain comes from oneMsg for the failing code.
                  String str = PluginRely.oneMsg(code);
                  Intrinsics.checkNotNullExpressionValue(str, "oneMsg(code)");
                  handleChain.onError(info, 10007, str);
                  return;
               }
            }

            // The path is the chapter directory from PathHelper followed by /.cache.epub.
            info.setLocalPath(PathHelper.getChapterPath(info.getBookId(), info.getChapterId()) + "/.cache.epub");
            handleChain.onLocalLoaded(info);
            return;
         }

         info.setLocalPath(info.getSourcePath());
         handleChain.onLocalLoaded(info);
         return;
      }

      handleChain.onLocalLoaded(info);
   }
}
