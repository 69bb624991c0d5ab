/*
 * Receives the result of the network chapter request that NetworkChapterSource starts and feeds it
 * back into the ChapterChain. A non-null chapter is written onto the shared ChapterRequestInfo,
 * marked with source 1, and passed on through fetchFromNetwork. A null response or null data goes
 * to showError instead. showError and showNone both end in the chain's onError after making sure
 * the request carries a Chapter stamped with its book and chapter ids.
 */
package reader22;

import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.model.bean.Chapter;
import com.selmero.reader.model.bean.NetInfo;
import com.raldario.reader.model.bean.ChapterRequestInfo;

import reader15.BookCache;
import reader16.SignCache;
import reader19.ChapterChain;
import reader40.InvalidValueChecker;
import reader40.ReadChainTimer;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class FetchResultListener extends Fetcher.OnFetchFinishListener<NetInfo<Chapter>> {
   /**
    * The same request object the chain handlers work on; its chapter id and chapter are
    * overwritten here before the chain continues.
    */
   final ChapterRequestInfo requestInfo;
   final ChapterChain handleChain;

   FetchResultListener(ChapterRequestInfo chapterInfo, ChapterChain handleChain) {
      super();
      this.requestInfo = chapterInfo;
      this.handleChain = handleChain;
   }

   @Override
   public void showView(NetInfo<Chapter> netInfo, boolean isCache) {
      Unit result;
      Chapter data;
      Chapter loadedChapter;
      String id;
      ChapterRequestInfo request = this.requestInfo;
      if(netInfo == null) {
         data = null;
      }
      else {
         data = (Chapter)netInfo.getData();
      }
      if(data != null) {
        // Only for non-pdf books whose request held a blank or default chapter id: the id the
        // server returned is added to the book's SignCache.
        if(!Intrinsics.areEqual(request.getBookType(), "pdf") && InvalidValueChecker.INSTANCE.isBlankOrDefault(request.getChapterId())) {
          BookCache bookCache = BookCache.Companion.getInstance();
          if(bookCache != null) {
            String bookId = request.getBookId();
            // Unlike the lookups in LocalChapterSource, this one passes no origin type from the
            // request.
            SignCache book = BookCache.getBook$default(bookCache, bookId, 0, 2, null);
            if(book != null) {
              String bookId2 = request.getBookId();
              String targetId = data.getId();
              Intrinsics.checkNotNull(targetId);
              book.addChapter(bookId2, targetId);
            }
          }
        }
        id = data.getId();
        Intrinsics.checkNotNull(id);
        request.setChapterId(id);
        request.setChapter(data);
        loadedChapter = request.getChapter();
        Intrinsics.checkNotNull(loadedChapter);
        loadedChapter.setSource(1);
        ReadChainTimer.logElapsed("接口中成功获取");
        this.handleChain.fetchFromNetwork(request);
        result = Unit.INSTANCE;
      }
      else {
        result = null;
      }
      // result is null only when data is null, so missing data takes the same error path as a
      // failed request.
      if(result == null) {
        id = Fetcher.NO_WEB;
        Intrinsics.checkNotNullExpressionValue(id, "NO_WEB");
        this.showError(-1, id);
      }
    }
    
    public void showError(int errNo, String strMsg) {
      Intrinsics.checkNotNullParameter(strMsg, "msg");
      ChapterRequestInfo request = this.requestInfo;
      Chapter chapter = request.getChapter();
      if(chapter == null) {
        // A new Chapter is made when the request has none, so onError always receives a request
        // with a non-null chapter.
        chapter = new Chapter();
      }
      String bookId = request.getBookId();
      chapter.setBookId(bookId);
      String chapterId = request.getChapterId();
      chapter.setId(chapterId);
      chapter.setSource(1);
      request.setChapter(chapter);
      // errNo is not passed on; the chain gets the fixed code 10000 with the message.
      this.handleChain.onError(request, 10000, strMsg);
    }
    
    public void showNone() {
      String message = Fetcher.NO_WEB;
      Intrinsics.checkNotNullExpressionValue(message, "NO_WEB");
      this.showError(-1, message);
    }
}
