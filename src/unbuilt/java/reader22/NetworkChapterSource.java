/*
 * Fetches a chapter outside the local catalogue path, splitting by book type. For pdf books it
 * fetches the catalogue, finds the requested chapter in it, and stores it on the request with
 * source 0 and saved status 1, then calls onSkipped. Any null along that path ends in onError with
 * code 10014. For every other type it builds a synchronous, network-only ChapterInfoFetcher keyed
 * by bookId and chapterId, whose result goes to a FetchResultListener that continues the chain.
 */
package reader22;

import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.model.CacheMode;
import com.selmero.reader.model.bean.Chapter;
import com.raldario.reader.fetcher.ChapterInfoFetcher;
import com.raldario.reader.model.bean.ChapterRequestInfo;

import java.util.LinkedHashMap;
import java.util.Map;

import reader15.BookCache;
import reader16.SignCache;
import reader17.CatalogueManager;
import reader19.ChapterChain;
import reader19.ChapterFetchHandler;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class NetworkChapterSource implements ChapterFetchHandler {
  
  @Override
  public void handle(ChapterRequestInfo chapterInfo, ChapterChain handleChain) {
    CatalogueManager catalogue;
    Intrinsics.checkNotNullParameter(chapterInfo, "info");
    Intrinsics.checkNotNullParameter(handleChain, "handleChain");
    if(Intrinsics.areEqual(chapterInfo.getBookType(), "pdf")) {
      BookCache.Companion companion = BookCache.companion;
      BookCache bookCache = companion.getInstance();
      if(bookCache != null) {
        catalogue = bookCache.getChapter(chapterInfo.getBookId(), chapterInfo.getOriginType());
      }
      else {
        catalogue = null;
      }
      if(catalogue != null) {
        // fetchCatalogue(true) runs before the lookup below, which reads the catalogue through a
        // new getChapter call.
        catalogue.fetchCatalogue(true);
      }
      BookCache bookCache2 = companion.getInstance();
      // result is set only on the success path, so a null BookCache, catalogue or chapter all end
      // in the 10014 error.
      Unit result = null;
      if(bookCache2 != null) {
        CatalogueManager catalogue2 = bookCache2.getChapter(chapterInfo.getBookId(), chapterInfo.getOriginType());
        if(catalogue2 != null) {
          Chapter chapter = catalogue2.findChapterById(chapterInfo.getChapterId());
          if(chapter != null) {
            String id = chapter.getId();
            Intrinsics.checkNotNull(id);
            chapterInfo.setChapterId(id);
            chapterInfo.setChapter(chapter);
            BookCache bookCache3 = companion.getInstance();
            if(bookCache3 != null) {
              String id1 = chapterInfo.getBookId();
              // This book lookup passes no origin type from the request, unlike the catalogue
              // lookups above.
              SignCache signCache = BookCache.getBook$default(bookCache3, id1, 0, 2, null);
              if(signCache != null) {
                signCache.saveStatus(chapterInfo.getChapter(), 1);
              }
            }
            Chapter loadedChapter = chapterInfo.getChapter();
            Intrinsics.checkNotNull(loadedChapter);
            loadedChapter.setSource(0);
            handleChain.onSkipped(chapterInfo);
            result = Unit.INSTANCE;
          }
        }
      }
      if(result == null) {
        handleChain.onError(chapterInfo, 10014, "pdf目录获取失败");
      }
    }
    else {
      Fetcher.Build chapterFetcher = new Fetcher.Build();
      // LinkedHashMap keeps the parameters in insertion order: bookId, then chapterId.
      Map params = new LinkedHashMap();
      params.put("bookId", chapterInfo.getBookId());
      params.put("chapterId", chapterInfo.getChapterId());
      chapterFetcher.setParams(params);
      chapterFetcher.setCacheType(CacheMode.NET_ONLY);
      chapterFetcher.setSync(true);
      // The listener holds the same request and chain, so the fetch result decides between
      // fetchFromNetwork and onError.
      chapterFetcher.setOnFetchListener(new FetchResultListener(chapterInfo, handleChain));
      ((ChapterInfoFetcher)chapterFetcher.build(ChapterInfoFetcher.class)).fetch();
      return;
    }
  }
}
