/*
 * Resolves a chapter request against the catalogue cached in BookCache before anything is fetched.
 * It loads the catalogue and looks up the requested id. On a hit it stores the found chapter on
 * the request and hands it on: actions 5 and 6 go to onLocalLoaded, pdf books to onSkipped, and
 * the rest to fetchFromNetwork. On a miss with a non-empty catalogue it switches the request to
 * the first chapter and runs itself again; with no chapters it saves status and calls onRetry.
 * Every BookCache, catalogue and book lookup is null-checked, and a null skips that step.
 */
package reader22;

import com.selmero.reader.model.bean.Chapter;
import com.selmero.reader.util.Logger;
import com.raldario.reader.model.bean.ChapterRequestInfo;

import java.util.List;

import reader15.BookCache;
import reader16.SignCache;
import reader17.CatalogueManager;
import reader19.ChapterChain;
import reader19.ChapterFetchHandler;
import reader40.InvalidValueChecker;
import reader40.ReadChainTimer;
import kotlin.jvm.internal.Intrinsics;

public final class LocalChapterSource implements ChapterFetchHandler {
   
   @Override
   public void handle(ChapterRequestInfo chapterInfo, ChapterChain handleChain) {
      CatalogueManager catalogue;
      boolean hasChapters;
      CatalogueManager catalogue2;
      Chapter targetChapter;
      CatalogueManager catalogue3;
      boolean found;
      Chapter loadedChapter;
      // Both checks throw at once on a null argument, before any cache access.
      Intrinsics.checkNotNullParameter(chapterInfo, "info");
      Intrinsics.checkNotNullParameter(handleChain, "handleChain");
      Logger.I("章节", "目录：chapterInfo==type=" + chapterInfo.getOriginType() + "--" + chapterInfo.getChapterId() + "==" + Thread.currentThread().getName());
      BookCache.Companion companion = BookCache.companion;
      BookCache bookCache = companion.getInstance();
      if(bookCache != null) {
         catalogue = bookCache.getChapter(chapterInfo.getBookId(), chapterInfo.getOriginType());
      }
      else {
         catalogue = null;
      }
      if(catalogue != null) {
         // Loading runs before hasChapters and findChapterById, which read the same catalogue
         // through fresh getChapter calls.
         catalogue.loadCatalogue();
      }
      BookCache bookCache2 = companion.getInstance();
      if(bookCache2 != null) {
         catalogue3 = bookCache2.getChapter(chapterInfo.getBookId(), chapterInfo.getOriginType());
      }
      else {
         catalogue3 = null;
      }
      if(catalogue3 != null) {
         // hasChapters is read before the lookup and decides the miss branch: true leads to the
         // first-chapter retry, false leads to onRetry.
         hasChapters = catalogue3.hasChapters();
      }
      else {
         hasChapters = false;
      }
      BookCache bookCache3 = companion.getInstance();
      if(bookCache3 != null) {
         catalogue2 = bookCache3.getChapter(chapterInfo.getBookId(), chapterInfo.getOriginType());
      }
      else {
         catalogue2 = null;
      }
      if(catalogue2 != null) {
         targetChapter = catalogue2.findChapterById(chapterInfo.getChapterId());
      }
      else {
         targetChapter = null;
      }
      if(targetChapter == null) {
         found = false;
      }
      else {
         // pdf books and requests that already name a concrete chapter skip this; only a blank or
         // default id gets the resolved id added to the SignCache.
         if(!Intrinsics.areEqual(chapterInfo.getBookType(), "pdf") && InvalidValueChecker.INSTANCE.isBlankOrDefault(chapterInfo.getChapterId())) {
            BookCache bookCache4 = companion.getInstance();
            if(bookCache4 != null) {
               String id = chapterInfo.getBookId();
               SignCache signCache = bookCache4.getBook(id, chapterInfo.getOriginType());
               if(signCache != null) {
                  String bookId = chapterInfo.getBookId();
                  String targetId = targetChapter.getId();
                  Intrinsics.checkNotNull(targetId);
                  signCache.addChapter(bookId, targetId);
               }
            }
         }
         String id2 = targetChapter.getId();
         Intrinsics.checkNotNull(id2);
         // The request's id is replaced by the catalogue chapter's own id, which can differ from
         // the blank or default id it held.
         chapterInfo.setChapterId(id2);
         chapterInfo.setChapter(targetChapter);
         // Actions 5 and 6 return right after onLocalLoaded, without saving status or setting the
         // source.
         if(chapterInfo.getAction() != 5 && chapterInfo.getAction() != 6) {
            BookCache bookCache5 = companion.getInstance();
            if(bookCache5 != null) {
               String id3 = chapterInfo.getBookId();
               SignCache book = bookCache5.getBook(id3, chapterInfo.getOriginType());
               if(book != null) {
                  Chapter currentChapter = chapterInfo.getChapter();
                  book.saveStatus(currentChapter, 1);
               }
            }
            loadedChapter = chapterInfo.getChapter();
            Intrinsics.checkNotNull(loadedChapter);
            // Source 0 is set on a catalogue hit, where FetchResultListener sets 1 for server
            // results.
            loadedChapter.setSource(0);
            ReadChainTimer.logElapsed("目录中成功获取");
            // Even after a hit, non-pdf chapters still go on to fetchFromNetwork; pdf chapters go
            // to onSkipped.
            if(Intrinsics.areEqual(chapterInfo.getBookType(), "pdf")) {
               handleChain.onSkipped(chapterInfo);
            }
            else {
               handleChain.fetchFromNetwork(chapterInfo);
            }
         }
         else {
            handleChain.onLocalLoaded(chapterInfo);
            return;
         }
         found = true;
      }
      if(!found) {
         if(hasChapters) {
            // 目录中未找到时，退回到第一章重新查找
            String firstChapterId = null;
            BookCache bookCache6 = companion.getInstance();
            if(bookCache6 != null) {
               CatalogueManager catalogue4 = bookCache6.getChapter(chapterInfo.getBookId(), chapterInfo.getOriginType());
               if(catalogue4 != null) {
                  List<Chapter> chapters = catalogue4.getChapters();
                  if(chapters != null) {
                     Chapter firstChapter = chapters.get(0);
                     if(firstChapter != null) {
                        firstChapterId = firstChapter.getId();
                     }
                  }
               }
            }
            // If the catalogue, its list or the first entry is missing, the id becomes the empty
            // string.
            if(firstChapterId == null) {
               firstChapterId = "";
            }
            chapterInfo.setChapterId(firstChapterId);
            BookCache bookCache7 = companion.getInstance();
            if(bookCache7 != null) {
               SignCache book2 = bookCache7.getBook(chapterInfo.getBookId(), chapterInfo.getOriginType());
               if(book2 != null) {
                  // The replacement id is recorded in the SignCache before the request is handled
                  // again.
                  book2.addChapter(chapterInfo.getBookId(), chapterInfo.getChapterId());
               }
            }
            // Re-runs the whole lookup with the new id; e.g. a request for id X, where X is absent
            // and the first entry is A, is retried as A.
            this.handle(chapterInfo, handleChain);
            return;
         }
         // Reached only when the catalogue has no chapters: status 1 is saved for whatever chapter
         // the request already carries, then the chain's onRetry is called.
         BookCache bookCache8 = companion.getInstance();
         if(bookCache8 != null) {
            SignCache signCache2 = bookCache8.getBook(chapterInfo.getBookId(), chapterInfo.getOriginType());
            if(signCache2 != null) {
               Chapter chapter = chapterInfo.getChapter();
               signCache2.saveStatus(chapter, 1);
            }
         }
         handleChain.onRetry(chapterInfo);
      }
    }
}
