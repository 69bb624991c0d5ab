/*
 * Reacts to the outcome of an audio focus request for text-to-speech reading. When focus is
 * granted, it checks the book and chapter ids and registers the TtsManager with ReadVoicedManager.
 * It then points the manager's handler at the reader presenter, switches the caches under key 1 to
 * the current book, posts message 11 carrying ReaderInfo and the page cursor values, and requests
 * the current chapter. A refusal shows a toast, a pause stops playback only while the handler
 * reports it is playing, and player does nothing.
 */
package reader40;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.interfaces.IAudioFocusListener;
import com.selmero.reader.main.update.ReadVoicedManager;
import com.raldario.reader.model.bean.PagerInfo;
import com.raldario.reader.model.bean.ReaderInfo;
import com.raldario.reader.view.ReaderMenuHelper;

import org.geometerplus.zlibrary.text.view.k0;
import org.geometerplus.zlibrary.text.view.y;

import reader16.BookCache;
import reader17.ChapterSignCache;
import reader18.ChapterCatalogue;
import reader19.ChapterLoader;
import kotlin.jvm.internal.Intrinsics;

public final class AudioFocusHandler implements IAudioFocusListener {
    public final TtsManager owner;
    public final ReaderInfo readerInfo;
    public final PagerInfo pagerInfo;

    public AudioFocusHandler(TtsManager this$0, ReaderInfo readerInfo, PagerInfo pagerView) {
        this.owner = this$0;
        this.readerInfo = readerInfo;
        this.pagerInfo = pagerView;
    }

    @Override
    public void allow() {
        TtsManager tts = owner;

        ReaderInfo readerInfo = this.readerInfo;
        PagerInfo pagerInfo = this.pagerInfo;

        // A missing or empty book or chapter id is refused with a toast.
        String bookId = readerInfo.getBookId();
        String chapterId = readerInfo.getChapterId();
        if (TextUtils.isEmpty(bookId) || TextUtils.isEmpty(chapterId)) {
            PluginRely.showToast("数据异常不能播放");
            return;
        }
        // Both ids were just checked as non-empty, so this check cannot fail here.
        Intrinsics.checkNotNull(bookId);

        ReadVoicedManager.getInstance().registerControl(tts);
        // The reader that follows the spoken text (page turn, highlight, progress).
        tts.handler.setTtsEngine(ReaderMenuHelper.getInstance().readerPresenter);

        // Each cache step fetches the instance again and is skipped when it is null, so a missing
        // cache does not stop playback from starting.
        BookCache cache = BookCache.getInstance();
        if (cache != null) {
            cache.updateKey(1, bookId);
        }

        BookCache bookCache = BookCache.getInstance();
        if (bookCache != null) {
            ChapterCatalogue cacher = bookCache.getLayoutCache(1, readerInfo.getBookId());
            if (cacher != null) {
                // The catalogue receives the book's free flag, its free chapter value and its
                // source.
                cacher.setBook(readerInfo.getBookId(), readerInfo.isGratis(), readerInfo.getGratisChapter(), readerInfo.getBookSource());
            }
        }
        BookCache bookCache2 = BookCache.getInstance();
        if (bookCache2 != null) {
            ChapterSignCache textCache = bookCache2.getTextCache(1, readerInfo.getBookId());
            if (textCache != null) {
                String bookId2 = readerInfo.getBookId();
                Intrinsics.checkNotNull(bookId2);
                textCache.switchBook(1, bookId2);

            }
        }

        Handler handler = tts.handler;
        // ReaderInfo travels as the message object; arg1 and arg2 stay 0 unless a page with a
        // cursor is available.
        Message msg = handler.obtainMessage(11, readerInfo);
        // A null page info, page or cursor leaves both args at 0, while each present level lets
        // the cursor values through.
        if (pagerInfo != null) {
            y zlTextPage = pagerInfo.getZlTextPage();
            if (zlTextPage != null) {
                k0 cursor = zlTextPage.c;
                if (cursor != null) {
                    msg.arg1 = cursor.e();
                    msg.arg2 = cursor.b;
                }
            }
        }
        handler.sendMessage(msg);

        ChapterLoader loader = ChapterLoader.getInstance();
        if (loader != null) {
            String chapterId2 = readerInfo.getChapterId();
            Intrinsics.checkNotNull(chapterId2);
            // The chapter is requested after the message is queued, passing 1 as the origin
            // argument.
            loader.requestChapterWithOrigin(readerInfo, chapterId2, 1);
        }
    }

    @Override
    public void refuse() {
        PluginRely.showToast("关闭其他声音后播放");
    }

    @Override
    public void pause() {
        TtsManager tts = owner;
        if (tts.handler.isPlaying()) {
            // Pauses only while playing, so losing focus while stopped makes no pause call.
            tts.playerOrPause(false);
        }
    }

    @Override
    public void player() {

    }
}
