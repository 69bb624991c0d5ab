/*
 * Drives a chapter-based reader on top of ReaderPresenter3. openBook fills the shared ReaderInfo,
 * binds the book id into the BookCache, SignCache and SignStore singletons, and binds
 * ChapterImageShowManager to the fragment's reader layout. It then either resumes from the saved
 * record or starts at a given chapter. onChapterRespond handles load results: on the first open it
 * shows pages, shows a refusal dialog, or closes the reader. Navigation through turnChapter,
 * onChapterChanged and openChapterWithLabel asks the CatalogueManager for a chapter state, where 0
 * lets the chapter load and 1 leads to the permission refusal. Each getInstance() lookup is
 * null-checked, so a missing instance silently skips that step.
 */
package reader38;

import android.text.TextUtils;
import android.view.View;

import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.model.bean.Chapter;
import com.selmero.reader.model.bean.OpenReadInfo;
import com.selmero.reader.mvp.FragmentPresenter;
import com.selmero.reader.ui.dialog.BaseDialog;
import com.selmero.reader.util.Logger;
import com.raldario.reader.ReaderFragment;
import com.raldario.reader.fetcher.StartReadFetcher;
import com.raldario.reader.model.bean.ChapterRespondInfo;
import com.raldario.reader.model.bean.ReaderInfo;

import java.util.Objects;

import reader11.PageTracker;
import reader13.PermissionGuard;
import reader15.BookCache;
import reader16.SignCache;
import reader17.CatalogueManager;
import reader18.ChapterLoader;
import reader25.SignStore;
import reader29.ChapterImageShowManager;
import reader40.ReadChainTimer;
import reader40.ReadTimeTracker;
import reader40.InvalidValueChecker;

public final class ReaderPresenter2 extends ReaderPresenter3 {
    public ReaderPresenter2(ReaderFragment fragment) {
        super(fragment);
    }

    /**
     * When the pager resumes, the image manager redraws its page backgrounds; nothing happens if
     * there is no manager instance.
     */
    @Override
    public void onResumePager() {
        ChapterImageShowManager.Companion companion = ChapterImageShowManager.Companion;
        ChapterImageShowManager manager = companion.getInstance();
        if (manager != null) {
            manager.refreshPageBackgrounds();
        }
    }

    /**
     * On stop, the image manager re-applies its theme; this is skipped when no instance exists.
     */
    @Override
    public void onStopPager() {
        ChapterImageShowManager.Companion companion = ChapterImageShowManager.Companion;
        ChapterImageShowManager manager = companion.getInstance();
        if (manager != null) {
            manager.applyTheme();
        }
    }

    /**
     * Starts the chain timer first so the later "开始请求" log measures from the open call. It then
     * prepares the reader and copies openInfo into the shared ReaderInfo, and configures the
     * caches before choosing a start path.
     */
    @Override
    public void openBook(OpenReadInfo openInfo, boolean isFirstOpen) {
        ReadChainTimer.markStart();
        ((ReaderPresenter3) this).prepareReader();
        getReaderInfo().setInfo(openInfo);
        BookCache.Companion companion = BookCache.companion;
        BookCache cache = companion.getInstance();
        if (cache != null) {
            Object book2 = getReaderInfo().getBookId();
            // Throws NullPointerException when a BookCache exists but ReaderInfo has no book id,
            // before anything is bound.
            Objects.requireNonNull(book2);
            cache.bindBookId(0, (String) book2);
        }
        BookCache cache2 = companion.getInstance();
        if (cache2 != null) {
            // The catalogue receives the book id, the isGratis flag, the gratis chapter and the
            // source, all taken from ReaderInfo.
            CatalogueManager catalogueManager = BookCache.getChapterDefault(cache2, getReaderInfo().getBookId(), 0, 2, null);
            if (catalogueManager != null) {
                catalogueManager.setBook(getReaderInfo().getBookId(), getReaderInfo().isGratis(), getReaderInfo().getGratisChapter(), getReaderInfo().getBookSource());
            }
        }
        BookCache cache3 = companion.getInstance();
        if (cache3 != null) {
            Object book = getReaderInfo().getBookId();
            Objects.requireNonNull(book);
            // The SignCache is looked up by ReaderInfo's book id but is set with
            // openInfo.getBookId().
            SignCache bookCache = BookCache.getBookDefault(cache3, (String) book, 0, 2, null);
            if (bookCache != null) {
                String bookId = openInfo.getBookId();
                SignCache.setBookDefault(bookCache, bookId, 0, 2, null);
            }
        }
        ChapterImageShowManager.Companion companion2 = ChapterImageShowManager.Companion;
        ChapterImageShowManager manager = companion2.getInstance();
        if (manager != null) {
            // Bound before either start path below, so the manager already holds the ReaderInfo
            // and the fragment's reader layout when a start is requested.
            manager.bind(getReaderInfo(), ((ReaderFragment) ((FragmentPresenter) this).mView).getReaderLayout());
        }
        // TextUtils.isEmpty treats both null and "" as no chapter. In that case the cursor is
        // cleared and the saved reading record decides where to start; otherwise the cursor is
        // placed at the given chapter, paragraph and element.
        if (TextUtils.isEmpty(openInfo.getChapterId())) {
            getReaderInfo().setReaderCursor(null);
            ((ReaderPresenter3) this).loadRecordAndStart();
        } else {
            String chapterId = openInfo.getChapterId();
            ((ReaderPresenter3) this).setStartCursor(chapterId, openInfo.getParaIndex(), openInfo.getElemIndex(), openInfo.getShowContent());
            getReaderInfo().setChapterId(openInfo.getChapterId());
            SignStore.Companion companion3 = SignStore.companion;
            SignStore signProcessor = companion3.getInstance();
            if (signProcessor != null) {
                Object book3 = getReaderInfo().getBookId();
                Objects.requireNonNull(book3);
                // Book metadata is stored through SignStore before the chapter request; the book
                // id must be non-null here as well.
                signProcessor.saveBookInfo((String) book3, getReaderInfo().getBookName(), getReaderInfo().getBookType(), getReaderInfo().getBookVersion(), getReaderInfo().getBookSource(), getReaderInfo().getWordCount(), getReaderInfo().getCove());
            }
            ReadChainTimer.logElapsed("开始请求");
            ChapterLoader.Companion companion4 = ChapterLoader.Companion;
            ChapterLoader loader = companion4.getInstance();
            if (loader != null) {
                ChapterLoader.loadAdjacentDefaults(loader, getReaderInfo(), 2, 0, 4, null);
            }
        }
        // The start-read report is sent on both paths with a false flag.
        StartReadFetcher.Companion.sendStartRead(getReaderInfo(), false);
        String bookId2 = getReaderInfo().getBookId();
        // Read-time session and page tracking are skipped for a null book id rather than throwing,
        // unlike the cache steps above.
        if (bookId2 != null) {
            ReadTimeTracker readTimeTracker = ReadTimeTracker.INSTANCE;
            readTimeTracker.startSession(bookId2, getReaderInfo().getBookVersion(), getReaderInfo().getBookType(), getReaderInfo().getBookSource(), getReaderInfo().getChainId());
            PageTracker.Companion companion5 = PageTracker.companion;
            companion5.trackPage(((ReaderFragment) getView()).getPageTag(), bookId2, getReaderInfo().getBookType(), getReaderInfo().getChainId());
        }
    }

    /**
     * Left, right and upward scrolling are all disabled; each of the three checks returns false
     * regardless of state.
     */
    @Override
    public boolean canScrollLeft() {
        return false;
    }

    @Override
    public boolean canScrollRight() {
        return false;
    }

    @Override
    public boolean canScrollUp() {
        return false;
    }

    /**
     * The first response after opening decides whether the reader shows pages, shows a refusal
     * dialog or closes. Later responses only refresh the chapter they match.
     */
    @Override
    public void onChapterRespond(ChapterRespondInfo info) {
        ReadChainTimer.logElapsed("章节加载完成");
        // The log line dereferences info.getChapter(), so every response must carry a chapter.
        Logger.I("章节", (info.isSuccess() ? "请求成功" : "请求失败") + "ChapterRespond==" + info.getChapter().getName() + ",id=" + info.getChapter().getId() + ",code=" + info.getCode() + ",msg=" + info.getMsg());
        if (getReaderInfo().getFirstOpen()) {
            // The flag is cleared before any return, so every later response takes the else
            // branch, even when this one ends in a dialog or closes the reader.
            getReaderInfo().setFirstOpen(false);
            ((ReaderFragment) ((FragmentPresenter) this).mView).hideLoading();
            BookCache companion = BookCache.companion.getInstance();
            CatalogueManager catalogueManager;
            if (companion != null && (catalogueManager = BookCache.getChapterDefault(companion, getReaderInfo().getBookId(), 0, 2, null)) != null) {
                // Catalogue state 1 blocks reading: the refusal dialog for "meta_home/readerAll"
                // is shown and the chapter is never set. A missing cache or catalogue skips this
                // check entirely.
                if (catalogueManager.getState(info.getChapter()) == 1) {
                    PermissionGuard permission = PermissionGuard.companion.getInstance();
                    if (permission != null) {
                        permission.refuseAction("meta_home/readerAll", (dialog, which, view) -> onReadDeniedDialogClick(this, dialog, which, view));
                    }
                    return;
                }
            }
            if (info.isSuccess()) {
                getReaderInfo().setChapter(info.getChapter());
                ChapterImageShowManager.Companion companion3 = ChapterImageShowManager.Companion;
                ChapterImageShowManager manager = companion3.getInstance();
                if (manager != null) {
                    manager.loadChapters();
                }
                ((ReaderPresenter3) this).showPagerOrMenu();
                return;
            }
            // A failed first load shows msg and code in a toast, then closes the reader; for
            // example, msg "timeout" with code 404 gives "timeout(404)".
            PluginRely.showToast(info.getMsg() + '(' + info.getCode() + ')');
            ((ReaderFragment) ((FragmentPresenter) this).mView).finish();
        } else if (Objects.equals(getReaderInfo().getChapterId(), info.getChapterId())) {
            ((ReaderFragment) ((FragmentPresenter) this).mView).hideLoading();
            // Only a response whose chapter id equals the current one gets here; Objects.equals
            // means two null ids also match. A failure shows a toast but still sets the chapter
            // and reloads, without closing the reader.
            if (!info.isSuccess()) {
                PluginRely.showToast(info.getMsg() + '(' + info.getCode() + ')');
            }
            getReaderInfo().setChapter(info.getChapter());
            ChapterImageShowManager.Companion companion5 = ChapterImageShowManager.Companion;
            ChapterImageShowManager manager2 = companion5.getInstance();
            if (manager2 != null) {
                manager2.loadChapters();
            }
        }
    }

    // Either dialog button closes the reader; only the non-first button also dismisses the dialog.
    private static boolean onReadDeniedDialogClick(ReaderPresenter2 presenter, BaseDialog dialog, int which, View v) {
        // Returns false only for which == 1 and true for every other button id.
        boolean handled = true;
        if (which == 1) {
            ((ReaderFragment) ((FragmentPresenter) presenter).mView).finish();
            handled = false;
        } else {
            // A null dialog is tolerated; the reader still finishes.
            if (dialog != null) {
                dialog.dismiss();
            }
            ((ReaderFragment) ((FragmentPresenter) presenter).mView).finish();
        }
        return handled;
    }

    /**
     * Error messages are ignored; nothing is shown or logged.
     */
    @Override
    public void onErrorMessage(String msg) {
    }

    /**
     * dir 1 moves to the previous chapter and dir 3 to the next. Any other value changes nothing
     * but is still tracked as "nextChapter".
     */
    @Override
    public void turnChapter(int dir) {
        String debugDes = dir == 1 ? "preChapter" : "nextChapter";
        if (dir != 1) {
            if (dir == 3) {
                Chapter chapter = getReaderInfo().getChapter();
                if (chapter != null) {
                    // A blank or default next id shows "没有章节了" and returns early, so this case is
                    // not click-tracked.
                    if (InvalidValueChecker.INSTANCE.isBlankOrDefault(chapter.getNextId())) {
                        PluginRely.showToast("没有章节了");
                        return;
                    }
                    BookCache companion = BookCache.companion.getInstance();
                    CatalogueManager catalogueManager;
                    // Without a cache or catalogue the state falls back to 1, which leads to the
                    // refusal branch below.
                    byte state = (companion == null || (catalogueManager = BookCache.getChapterDefault(companion, getReaderInfo().getBookId(), 0, 2, null)) == null) ? 1 : catalogueManager.getNextState(chapter, 0);
                    if (state == 0) {
                        ReaderInfo readerInfo = getReaderInfo();
                        BookCache nextCache = BookCache.companion.getInstance();
                        CatalogueManager nextCatalogue;
                        // The next chapter is looked up by id in a freshly fetched catalogue, or
                        // set to null if that lookup finds no catalogue. The cursor is cleared
                        // before the manager turns the page.
                        readerInfo.setChapter((nextCache == null || (nextCatalogue = BookCache.getChapterDefault(nextCache, getReaderInfo().getBookId(), 0, 2, null)) == null) ? null : nextCatalogue.getChapterById(chapter.getNextId()));
                        getReaderInfo().setReaderCursor(null);
                        ChapterImageShowManager.Companion companion2 = ChapterImageShowManager.Companion;
                        ChapterImageShowManager manager = companion2.getInstance();
                        if (manager != null) {
                            manager.turnPage(dir);
                        }
                    } else if (state == 1) {
                        PermissionGuard permission = PermissionGuard.companion.getInstance();
                        if (permission != null) {
                            PermissionGuard.refuseActionDefault(permission, "meta_home/readerAll", null, 2, null);
                        }
                    }
                }
            }
        } else {
            Chapter chapter2 = getReaderInfo().getChapter();
            if (chapter2 != null) {
                // Same early return and toast as the next-chapter case when there is no previous
                // id.
                if (InvalidValueChecker.INSTANCE.isBlankOrDefault(chapter2.getPreId())) {
                    PluginRely.showToast("没有章节了");
                    return;
                }
                BookCache companion3 = BookCache.companion.getInstance();
                CatalogueManager catalogueManager2;
                // Also falls back to 1 without a catalogue, but this branch acts only on state 0.
                // A blocked or unavailable previous chapter therefore does nothing, and no dialog
                // appears.
                byte state2 = (companion3 == null || (catalogueManager2 = BookCache.getChapterDefault(companion3, getReaderInfo().getBookId(), 0, 2, null)) == null) ? 1 : catalogueManager2.getPreState(chapter2);
                if (state2 == 0) {
                    ReaderInfo readerInfo = getReaderInfo();
                    BookCache preCache = BookCache.companion.getInstance();
                    CatalogueManager preCatalogue;
                    readerInfo.setChapter((preCache == null || (preCatalogue = BookCache.getChapterDefault(preCache, getReaderInfo().getBookId(), 0, 2, null)) == null) ? null : preCatalogue.getChapterById(chapter2.getPreId()));
                    getReaderInfo().setReaderCursor(null);
                    ChapterImageShowManager.Companion companion4 = ChapterImageShowManager.Companion;
                    ChapterImageShowManager manager2 = companion4.getInstance();
                    if (manager2 != null) {
                        manager2.turnPage(dir);
                    }
                }
            }
        }
        // Reached by every path except the two no-chapter toasts, including a null current
        // chapter.
        PageTracker.Companion companion5 = PageTracker.companion;
        companion5.trackClick(debugDes);
    }

    /**
     * Shows loading first. State 0 clears the cursor, sets the chapter and moves the manager to
     * page change. State 1 shows the refusal dialog. Any other state, or no catalogue, returns
     * with nothing else done.
     */
    @Override
    public void onChapterChanged(int change, Chapter chapter) {
        ((ReaderFragment) ((FragmentPresenter) this).mView).showLoading();
        BookCache companion = BookCache.companion.getInstance();
        CatalogueManager catalogueManager;
        if (companion != null && (catalogueManager = BookCache.getChapterDefault(companion, getReaderInfo().getBookId(), 0, 2, null)) != null) {
            int state = catalogueManager.getState(chapter);
            if (state == 0) {
                getReaderInfo().setReaderCursor(null);
                getReaderInfo().setChapter(chapter);
                ChapterImageShowManager.Companion companion2 = ChapterImageShowManager.Companion;
                ChapterImageShowManager manager = companion2.getInstance();
                if (manager != null) {
                    manager.setPage(change);
                    return;
                }
                return;
            }
            if (state != 1) {
                return;
            }
            PermissionGuard permission = PermissionGuard.companion.getInstance();
            if (permission != null) {
                PermissionGuard.refuseActionDefault(permission, "meta_home/readerAll", null, 2, null);
            }
        }
    }

    /**
     * Opens a chapter only when its catalogue state is 0. Otherwise, or when no page index is
     * found, the loading view shown first is hidden again.
     */
    @Override
    public void openChapterWithLabel(Chapter chapter, String label) {
        ((ReaderFragment) ((FragmentPresenter) this).mView).showLoading();
        BookCache companion = BookCache.companion.getInstance();
        CatalogueManager catalogueManager;
        if (companion != null && (catalogueManager = BookCache.getChapterDefault(companion, getReaderInfo().getBookId(), 0, 2, null)) != null && catalogueManager.getState(chapter) == 0) {
            getReaderInfo().setReaderCursor(null);
            getReaderInfo().setChapter(chapter);
            BookCache companion2 = BookCache.companion.getInstance();
            CatalogueManager indexCatalogue;
            // Stays -1 when no catalogue is available, which takes the same hide-loading path as
            // an indexOfId result of -1.
            int index = -1;
            if (companion2 != null && (indexCatalogue = BookCache.getChapterDefault(companion2, getReaderInfo().getBookId(), 0, 2, null)) != null) {
                index = indexCatalogue.indexOfId(chapter.getId());
            }
            if (index != -1) {
                ChapterImageShowManager.Companion companion3 = ChapterImageShowManager.Companion;
                ChapterImageShowManager manager = companion3.getInstance();
                if (manager != null) {
                    // The chapter's position in the catalogue is used as the page to show.
                    manager.setPage(index);
                }
            } else {
                ((ReaderFragment) ((FragmentPresenter) this).mView).hideLoading();
            }
        } else {
            ((ReaderFragment) ((FragmentPresenter) this).mView).hideLoading();
        }
    }
}
