/*
 * Exposes one shared ReaderHost, created lazily through Companion, through which other code drives
 * whatever reader screen is current without holding a reference to it. A DataProvider registered
 * with setPresenter is asked for the ReaderPresenter3 on every call through getStyle, so no view
 * is cached and a new view is picked up as soon as the provider returns it. Note and highlight
 * calls go one level deeper to the presenter's SignManager, and clearSelection goes to its
 * PopupManager. Forwarding calls only take effect between setPresenter and release.
 */
package reader41;

import com.selmero.reader.dao.bean.Chapter_Sign;
import com.selmero.reader.dao.bean.NotePageConfig;
import com.selmero.reader.model.bean.Chapter;
import com.selmero.reader.mvp.FragmentPresenter;
import com.raldario.reader.ReaderFragment;
import com.raldario.reader.model.bean.ReaderCursor;
import com.raldario.reader.model.bean.ReaderInfo;

import reader11.ReaderCallback;

import reader38.ReaderPresenter3;

import reader4.PopupManager;

import reader4.SignManager;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import reader67.Hyperlink;

/**
 * Process-wide hub. Each method forwards to the ReaderPresenter3 returned by the DataProvider's
 * getStyle. It does nothing, or returns a fallback, while no provider is set or it returns no
 * view.
 */
public final class ReaderHost {

    /**
     * Volatile so the double-checked locking in Factory never hands out a partly built host.
     */
    private static volatile ReaderHost instance;

    private ReaderCallback listener;
    /**
     * Set by setPresenter and cleared by release. Everything else reads it only through
     * getReaderView.
     */
    private DataProvider presenter;

    /**
     * The single Factory through which callers reach the shared host; it is built with a null
     * marker because the marker constructor just delegates to the private one.
     */
    public static final Factory Companion = new Factory(null);

    public static final class Factory {
        private Factory() {
        }

        /**
         * The marker is never read, so null is all Companion passes.
         */
        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        // Creates the shared instance on first use (double-checked locking)
        public final ReaderHost getInstance() {
            // This first read takes no lock, so once the host exists later calls skip
            // synchronisation entirely.
            if (ReaderHost.getInstance() == null) {
                synchronized (ReaderHost.class) {
                    // Checked again under the class lock so that two threads which both saw null
                    // still create only one host.
                    if (ReaderHost.getInstance() == null) {
                        ReaderHost.setInstance(new ReaderHost(null));
                    }
                }
            }
            // Reads the volatile field once more, so a host swapped in through setInstance after
            // creation is what gets returned.
            return ReaderHost.getInstance();
        }
    }

    private ReaderHost() {
    }

    /**
     * Public so that Factory can build the host; the marker argument is not read.
     */
    public ReaderHost(DefaultConstructorMarker marker) {
        this();
    }

    public final void addBookmark(int chapterId, Chapter_Sign sign) {
        // The check runs before the view lookup, so a null sign throws even when no reader is
        // open.
        Intrinsics.checkNotNullParameter(sign, "sign");
        ReaderPresenter3 readerView = getReaderView();
        if (readerView != null) {
            readerView.showSignShare(chapterId, sign);
        }
    }

    public final void saveNotePage(String bookId, NotePageConfig tag) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        Intrinsics.checkNotNullParameter(tag, "tag");
        ReaderPresenter3 readerView = getReaderView();
        if (readerView != null) {
            readerView.showNoteDialog(bookId, tag);
        }
    }

    /**
     * Forwards the position to the presenter's setLineSpacing.
     */
    public final void removeBookmark(int position) {
        ReaderPresenter3 readerView = getReaderView();
        if (readerView != null) {
            readerView.setLineSpacing(position);
        }
    }

    /**
     * Passes str unchanged, including null, to jumpToLabelInChapter.
     */
    public final void setFontName(String str) {
        ReaderPresenter3 readerView = getReaderView();
        if (readerView != null) {
            readerView.jumpToLabelInChapter(str);
        }
    }

    public final void setPageIndex(int index) {
        ReaderPresenter3 readerView = getReaderView();
        if (readerView != null) {
            readerView.setPageIndex(index);
        }
    }

    /**
     * Forwards chapterId to the presenter's turnChapter.
     */
    public final void clearBookmark(int chapterId) {
        ReaderPresenter3 readerView = getReaderView();
        if (readerView != null) {
            readerView.turnChapter(chapterId);
        }
    }

    public final void addChapter(int chapterId, Chapter chapter) {
        Intrinsics.checkNotNullParameter(chapter, "chapter");
        ReaderPresenter3 readerView = getReaderView();
        if (readerView != null) {
            readerView.onChapterChanged(chapterId, chapter);
        }
    }

    public final void openChapter(Chapter chapter) {
        Intrinsics.checkNotNullParameter(chapter, "chapter");
        // A null label makes this the plain case of openChapterWithTitle, so both paths end in
        // openChapterWithLabel.
        openChapterWithTitle(chapter, null);
    }

    public final void openChapterAtCursor(Chapter chapter, ReaderCursor cursor) {
        Intrinsics.checkNotNullParameter(chapter, "chapter");
        Intrinsics.checkNotNullParameter(cursor, "cursor");
        ReaderPresenter3 readerView = getReaderView();
        if (readerView != null) {
            // Positions by the given ReaderCursor rather than by a label.
            readerView.openChapter(chapter, cursor);
        }
    }

    public final void openChapterWithTitle(Chapter chapter, String label) {
        Intrinsics.checkNotNullParameter(chapter, "chapter");
        ReaderPresenter3 readerView = getReaderView();
        if (readerView != null) {
            readerView.openChapterWithLabel(chapter, label);
        }
    }

    public final void refresh() {
        ReaderPresenter3 readerView = getReaderView();
        if (readerView != null) {
            // Forwards to the presenter's saveReadProgress.
            readerView.saveReadProgress();
        }
    }


    public final void setNightMode(boolean enabled) {
        ReaderPresenter3 readerView = getReaderView();
        if (readerView != null) {
            // Passes the flag to onFlipPages.
            readerView.onFlipPages(enabled);
        }
    }

    public final void setFontSize(int size) {
        ReaderPresenter3 readerView = getReaderView();
        if (readerView != null) {
            // The size value goes to setPageMode as it is.
            readerView.setPageMode(size);
        }
    }


    public final void setBold(boolean isBold) {
        ReaderPresenter3 readerView = getReaderView();
        if (readerView != null) {
            // The flag goes to flipChapterPage.
            readerView.flipChapterPage(isBold);
        }
    }


    public final void updateBookmark(Chapter_Sign sign) {
        Intrinsics.checkNotNullParameter(sign, "sign");
        ReaderPresenter3 readerView = getReaderView();
        if (readerView != null) {
            // Forwards the sign to openSignChapter.
            readerView.openSignChapter(sign);
        }
    }

    public final void setPresenter(DataProvider presenter) {
        // Null is accepted and is how release detaches; every later getReaderView then asks this
        // provider's getStyle.
        this.presenter = presenter;
    }

    /**
     * Does nothing when either the reader view or its note helper is null. The content must be
     * non-null, and the short overload passes an empty string.
     */
    public final void addNote(int chapterIndex, int charStart, int charEnd, String content, int type, long time, boolean update) {
        Intrinsics.checkNotNullParameter(content, "content");

        SignManager signManager;
        ReaderPresenter3 readerPresenter = getReaderView();
        // The assignment inside the condition fetches the note helper once; the second test stops
        // the save when a view exists but has no helper.
        if (readerPresenter != null && (signManager = readerPresenter.getNoteHelper()) != null) {
            signManager.saveSign(chapterIndex, charStart, charEnd, content, type, time, update);
        }
    }

    public final void addNote(int chapterIndex, int charStart, int charEnd, boolean update) {
        // Shorthand with empty content, type 0 and time 0.
        addNote(chapterIndex, charStart, charEnd, "", 0, 0, update);

    }

    public final void removeNote(int noteId) {
        SignManager signManager;
        ReaderPresenter3 readerPresenter = getReaderView();
        if (readerPresenter != null && (signManager = readerPresenter.getNoteHelper()) != null) {
            // The 2 is the Kotlin default-argument mask: bit value 2 marks the second parameter as
            // omitted, so removeNote uses its own default there, and the trailing null is the
            // unused marker.
            SignManager.removeNote$default(signManager, noteId, null, 2, null);
        }

    }

    public final void changeNoteColor(int noteId, int color) {
        SignManager signManager;
        ReaderPresenter3 readerPresenter = getReaderView();
        if (readerPresenter != null && (signManager = readerPresenter.getNoteHelper()) != null) {
            // Mask 4 marks the third parameter as omitted, so changeNoteColor gets its default for
            // it while noteId and color are passed through.
            SignManager.changeNoteColor$default(signManager, noteId, color, null, 4, null);
        }
    }

    public final String getTypeface() {
        String chapterId;
        ReaderPresenter3 readerPresenter = getReaderView();
        // Returns an empty string, never null, when there is no reader view or chapter id.
        return (readerPresenter == null || (chapterId = readerPresenter.currentChapterId()) == null) ? "" : chapterId;
    }

    public final String getFontName() {
        String typefaceName;
        ReaderPresenter3 readerPresenter = getReaderView();
        // Falls back to the system-font label when no view or typeface name is available.
        return (readerPresenter == null || (typefaceName = readerPresenter.getTypefaceName()) == null) ? "系统字体" : typefaceName;
    }


    /**
     * 获取当前章节的id
     */
    public final String getChapterId() {
        // Goes through ReaderInfo, so the id comes from a different source than getTypeface, which
        // asks currentChapterId.
        ReaderInfo readerInfo = getReaderInfo();
        if (readerInfo != null) {
            return readerInfo.getChapterId();
        }
        // Unlike getTypeface, this returns null when no reader info is available.
        return null;
    }

    public final ReaderPresenter3 getReaderView() {
        // getStyle runs on every call, so two calls in a row can see different views if the
        // provider changes what it returns.
        return presenter != null ? presenter.getStyle() : null;
    }

    public final ReaderInfo getReaderInfo() {
        ReaderInfo readerInfo = null;
        if (getReaderView() != null) {
            ReaderPresenter3 readerPresenter = getReaderView();
            // getReaderView has been called twice by this point, so getStyle runs twice; this
            // second null check covers a provider that returns null on the second call.
            readerInfo = readerPresenter != null ? readerPresenter.getReaderInfo() : null;
        }
        return readerInfo;
    }


    public final void clearSelection() {
        ReaderPresenter3 readerPresenter = getReaderView();
        PopupManager readerSignHelper;
        if (readerPresenter == null) {
            return;
        }
        // Only the helper's sign and hyperlink popups are removed; a view without a helper is left
        // alone.
        if (readerPresenter != null && (readerSignHelper = readerPresenter.getReaderSignHelper()) != null) {
            readerSignHelper.removeSignAndHyperlinkPopups();
        }
    }

    public final boolean isFullScreen() {
        // Held as FragmentPresenter because getView is reached through that type.
        FragmentPresenter readerView = getReaderView();
        if (readerView != null) {
            // The cast assumes the presenter's view is a ReaderFragment. Any other view type
            // throws ClassCastException.
            ReaderFragment fragment = (ReaderFragment) readerView.getView();
            if (fragment != null) {
                return fragment.isFullScreen();
            }
        }
        // Reports not full screen when there is no view or fragment.
        return false;
    }

    public final boolean handleFragment(String fragmentId, int charStart, int charEnd, Hyperlink hyperlink) {
        Intrinsics.checkNotNullParameter(fragmentId, "fragmentId");
        Intrinsics.checkNotNullParameter(hyperlink, "it");
        ReaderPresenter3 readerPresenter = getReaderView();
        if (readerPresenter != null) {
            // notifyFragment returns a boxed Boolean, and unboxing happens only after the null
            // check, so a null answer cannot throw here.
            Boolean bool = readerPresenter.notifyFragment(fragmentId, charStart, charEnd, hyperlink);
            // A null answer from the presenter counts as not handled.
            if (bool != null) {
                return bool;
            }
        }
        return false;
    }

    public final void showSign(int charStart, Chapter_Sign sign, int charEnd, int pageIndex, boolean showList) {
        ReaderPresenter3 readerView = getReaderView();
        if (readerView != null) {
            // Unlike addBookmark, sign is not null-checked, so a null sign reaches showIdeaOrSign.
            readerView.showIdeaOrSign(charStart, sign, charEnd, pageIndex, showList);
        }
    }

    public final void setCallback(ReaderCallback listener) {
        this.listener = listener;
    }

    public final void reloadPage() {
        ReaderPresenter3 readerPresenter = getReaderView();
        if (readerPresenter != null) {
            // Mask 1 marks the first parameter as omitted, so the 0 is a placeholder and
            // jumpMenuWithDefaults applies its own default value.
            ReaderPresenter3.jumpMenuWithDefaults$default(readerPresenter, 0, 1, null);
        }
    }

    /**
     * Returns null until Companion.getInstance or setInstance has run; unlike the Factory method,
     * it never creates a host.
     */
    public static final ReaderHost getInstance() {
        return instance;
    }

    /**
     * Replaces the shared host directly, without the lock used by Factory.getInstance.
     */
    public static final void setInstance(ReaderHost readerHost) {
        instance = readerHost;
    }

    public final void setLineSpacing(int value) {
        ReaderPresenter3 readerPresenter = getReaderView();
        if (readerPresenter != null) {
            // Forwards the value to the presenter's applyBrightness.
            readerPresenter.applyBrightness(value);
        }
    }

    public final void hideMenu() {
        ReaderPresenter3 readerPresenter = getReaderView();
        if (readerPresenter != null) {
            // Forwards to openEndFragment.
            readerPresenter.openEndFragment();
        }

    }

    public final void setHighlightColor(int color) {
        SignManager signManager;
        ReaderPresenter3 readerPresenter = getReaderView();
        if (readerPresenter != null && (signManager = readerPresenter.getNoteHelper()) != null) {
            // Runs only when the presenter has a note helper; the color goes to its refreshPage.
            signManager.refreshPage(color);
        }

    }

    public final void release() {
        // After this, getReaderView and getReaderInfo return null and every forwarding call does
        // nothing until setPresenter is called again.
        setPresenter(null);
        // Both results are discarded; with the provider now null, each returns null without
        // calling getStyle.
        getReaderView();
        getReaderInfo();
    }
}
