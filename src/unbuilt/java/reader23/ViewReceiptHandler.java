/*
 * Checks that the chapter's entry in the book's SignCache is present and passes the f1 check
 * before reporting it loaded. Action 6 goes straight to onLocalLoaded. Otherwise the entry is
 * looked up by chapter object when the request has one, and by chapter id when it doesn't; a
 * missing entry is error 10008. Action 5 first applies a position from ReaderViewHolder. Origin
 * type 1 then finishes with onLocalLoaded, and all others go through f1 with the chapter id. Every
 * chain call is null-guarded, so dispatchView also accepts a null chain.
 */
package reader23;

import com.selmero.reader.model.bean.Chapter;
import com.selmero.reader.util.Logger;
import com.raldario.reader.model.bean.ChapterRequestInfo;

import org.geometerplus.zlibrary.text.view.n0;

import reader15.BookCache;
import reader16.SignCache;
import reader19.ChapterCacheHandler;
import reader19.ChapterChain;
import reader36.ReaderViewHolder;
import reader40.ReadChainTimer;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

public final class ViewReceiptHandler implements ChapterCacheHandler {
   @Override
   public void handle(ChapterRequestInfo info, ChapterChain handleChain) {
      Intrinsics.checkNotNullParameter(info, "info");
      Intrinsics.checkNotNullParameter(handleChain, "handleChain");
      this.dispatchView(info, handleChain);
   }

   public final void dispatchView(ChapterRequestInfo info, ChapterChain handleChain) {
      n0 textView;
      StringBuilder builder;
      Intrinsics.checkNotNullParameter(info, "info");
      if(info.getAction() == 6) {
         if(handleChain != null) {
            handleChain.onLocalLoaded(info);
         }
      } else {
         Chapter chapter2 = info.getChapter();
         // Both lookups leave textView null when BookCache, the book or the entry is missing.
         if(chapter2 == null) {
            BookCache instance = BookCache.companion.getInstance();
            textView = null;
            if(instance != null) {
                String bookId = info.getBookId();
                SignCache book = instance.getBook(bookId, info.getOriginType());
               if(book != null) {
                  textView = book.getEntry(info.getChapterId());
               }
            }
         }
         else {
            BookCache instance2 = BookCache.companion.getInstance();
            textView = null;
            if(instance2 != null) {
                String bookId = info.getBookId();
                SignCache book2 = instance2.getBook(bookId, info.getOriginType());
               if(book2 != null) {
                  textView = book2.getChapterEntry(info.getChapter());
               }
            }
         }

         Chapter currentChapter = info.getChapter();
         Logger.I("章节", "view：chapterReceipt==type=" + info.getOriginType() + "--" + (currentChapter != null ? currentChapter.getName() : null));
         if(textView == null) {
            if(handleChain != null) {
               // The error is reported before the log line with the book and chapter ids, and
               // nothing else runs afterwards.
               handleChain.onError(info, 10008, "当前章节以被弃用!");
            }

            builder = new StringBuilder();
            builder = builder.append("ChapterReceipt_View1-type=");
            builder = builder.append(info.getOriginType());
            builder = builder.append("--");
            builder = builder.append("当前章节以被弃用=");
            builder = builder.append(info.getBookId());
            builder = builder.append(',');
            builder = builder.append(info.getChapterId());
            Logger.I("章节", builder.toString());
            return;
         }

         if(info.getAction() == 5) {
            // A null position skips d1, but Y() still runs.
            Pair<Integer, Integer> scrollPosition = ReaderViewHolder.instance.getPosition((byte) 2);
            if(scrollPosition != null) {
               textView.d1(((Number)scrollPosition.getFirst()).intValue(), ((Number)scrollPosition.getSecond()).intValue());
            }

            textView.Y();
         }

         // Origin type 1 returns before the f1 and B0() checks below.
         if(info.getOriginType() == 1) {
            if(handleChain != null) {
               handleChain.onLocalLoaded(info);
            }

            return;
         }

         // f1 true with an empty B0() list gives 10010, true with entries gives onLocalLoaded, and
         // false falls through to 10009; both errors share one message.
         if(textView.f1(info.getChapterId())) {
            if(textView.B0().size() == 0) {
               if(handleChain != null) {
                  handleChain.onError(info, 10010, "章节排版错误!");
               }
            } else {
               ReadChainTimer.logElapsed("View层成功解析");
               if(handleChain != null) {
                  handleChain.onLocalLoaded(info);
               }
            }

            return;
         }

         if(handleChain != null) {
            handleChain.onError(info, 10009, "章节排版错误!");
         }

         builder = new StringBuilder();
         builder = builder.append("ChapterReceipt_View2-type=");
         builder = builder.append(info.getOriginType());
         builder = builder.append("--");
         builder = builder.append("当前章节以被弃用=");
         builder = builder.append(info.getBookId());
         builder = builder.append(',');
         builder = builder.append(info.getChapterId());
         Logger.I("章节", builder.toString());
      }

   }
}
