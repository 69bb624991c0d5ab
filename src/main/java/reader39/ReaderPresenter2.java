package reader39;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.selmero.reader.dao.bean.Chapter_Sign;
import com.selmero.reader.data.action.BuryingPointAPI;
import com.selmero.reader.data.action.JsonObject;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.model.bean.Chapter;
import com.selmero.reader.model.bean.OpenReadInfo;
import com.selmero.reader.model.bean.Point;
import com.raldario.reader.model.bean.SearchItemInfo;
import com.selmero.reader.model.bean.TextPosition;
import com.selmero.reader.mvp.FragmentPresenter;
import com.selmero.reader.ui.dialog.BaseDialog;
import com.selmero.reader.util.Logger;
import com.selmero.reader.util.ReaderTimeUtils;
import com.raldario.reader.ReaderFragment;
import com.raldario.reader.fetcher.StartReadFetcher;
import com.raldario.reader.fuction.idea.Idea_WriteFragment;
import com.raldario.reader.fuction.menu.MenuFragment;
import com.raldario.reader.model.bean.ChapterRespondInfo;
import com.raldario.reader.model.bean.IdeaWriteInfo;
import com.raldario.reader.model.bean.PagerInfo;
import com.raldario.reader.model.bean.ReaderCursor;
import com.raldario.reader.model.bean.ReaderInfo;
import com.raldario.reader.model.bean.WaitReaderCursor;
import com.raldario.reader.view.ReaderMenuHelper;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Objects;

import reader12.ReaderUtils;
import reader14.PermissionChecker;
import reader16.BookCache;
import reader17.ChapterSignCache;
import reader18.ChapterCatalogue;
import reader19.ChapterLoader;
import reader22.ChapterRespondCallback;
import reader26.BookSignManager;
import reader27.TouchMonitor;
import reader31.PagerController;
import reader35.ChapterController;
import reader40.AudioFocusHandler;
import reader40.TtsManager;
import reader42.BookShareDialog;
import reader5.AnnotationManager;
import reader5.SignManager;
import reader65.ReaderTextView;

/**
 * Base presenter of ReaderFragment: opens a book at its saved position, receives the chapters of
 * the load chain and puts them on the pager, moves between chapters and opens the reader's menus
 * and panels. ReaderPresenter is the text reader; ReaderPagePresenter (image books) overrides the
 * opening and the chapter moves.
 */
public abstract class ReaderPresenter2 extends FragmentPresenter<ReaderFragment> implements ChapterRespondCallback {

    /** Opens the reader's menu; its result comes back through handleActivityResult. */
    public static final int REQUEST_MENU = 1;

    private final ReaderInfo readerInfo = new ReaderInfo();
    /**
     * Id of the chapter an openChapter call waits for; "" when nothing is pending. The text cache
     * keeps it when it evicts chapters.
     */
    public String pendingWaitExt = "";
    private SignManager noteHelper;
    private AnnotationManager highlighter;

    public ReaderPresenter2(ReaderFragment view) {
        super(view);
        ReaderMenuHelper.getInstance().readerPresenter = this;
    }

    /** "pdf" books are pages of images; every other type is laid-out text. */
    public static ReaderPresenter2 create(ReaderFragment fragment, String bookType) {
        if ("pdf".equals(bookType)) {
            return new ReaderPagePresenter(fragment);
        }
        return new ReaderPresenter(fragment);
    }

    /**
     * Either button closes the reader; only a button other than 1 dismisses the dialog first and
     * returns true.
     */
    public static boolean handleDialogClose(ReaderPresenter2 presenter, BaseDialog dialog, int which) {
        if (which == 1) {
            presenter.getView().finish();
            return false;
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        presenter.getView().finish();
        return true;
    }

    public ReaderInfo getReaderInfo() {
        return readerInfo;
    }

    // region Opening

    public void reopen(OpenReadInfo openInfo) {
        reopen(openInfo, true);
    }

    /**
     * Starts reading from scratch: the reader info and the pages of the previous book are dropped
     * before the book is opened.
     */
    public void reopen(OpenReadInfo openInfo, boolean isFirstOpen) {
        ReaderMenuHelper.getInstance().readerPresenter = this;
        readerInfo.reset();
        pendingWaitExt = "";
        openBook(openInfo, isFirstOpen);
    }

    /**
     * Binds the book to cache slot 0 and asks for its first chapter: the requested one, or the one
     * of the saved reading record, read on a worker thread. The chapter comes back in onRespond.
     */
    public void openBook(OpenReadInfo info, boolean isFirstOpen) {
        ReaderUtils.lastTimeMillis = System.currentTimeMillis();
        // The pages of the previous book go first; an image book (ReaderPagePresenter) builds its
        // pager anew in its own openBook, before which it has none to clear.
        clearPager();
        readerInfo.setInfo(info);
        String bookId = readerInfo.getBookId();
        BookCache cache = BookCache.getInstance();
        cache.updateKey(0, bookId);
        ChapterCatalogue catalogue = cache.getLayoutCache(0, bookId);
        if (catalogue != null) {
            catalogue.setBook(bookId, readerInfo.isGratis(), readerInfo.getGratisChapter(), readerInfo.getBookSource());
        }
        ChapterSignCache textCache = cache.getTextCache(0, bookId);
        if (textCache != null) {
            textCache.switchBook(0, bookId);
        }
        if (!TextUtils.isEmpty(info.getChapterId())) {
            applyCursor(info.getChapterId(), info.getParaIndex(), info.getElemIndex(), info.getShowContent());
            readerInfo.setChapterId(info.getChapterId());
            BookSignManager.getInstance().insertReadRecord(bookId, readerInfo.getBookName(), readerInfo.getBookType(),
                    readerInfo.getBookVersion(), readerInfo.getBookSource(), readerInfo.getWordCount(), readerInfo.getCove());
            ReaderUtils.logElapsed("开始请求");
            ChapterLoader.requestNeighborChapter(ChapterLoader.getInstance(), readerInfo, 2);
        } else {
            readerInfo.setReaderCursor(null);
            final BookRecordLoader loader = new BookRecordLoader(this);
            new Thread(loader::invoke, "book_record").start();
        }
        StartReadFetcher.Companion.sendStartRead(readerInfo, false);
        if (bookId != null) {
            ReaderTimeUtils.getInstance().start(bookId, readerInfo.getBookVersion(), readerInfo.getBookType(),
                    readerInfo.getBookSource(), readerInfo.getChainId());
            String pageTag = getView().getPageTag();
            ReaderUtils.lastKey = pageTag;
            ReaderUtils.lastValue = readerInfo.getChainId();
            if (pageTag != null) {
                BuryingPointAPI.trackShow(new JsonObject().put("page", pageTag).put("bid", bookId)
                        .put("book_type", readerInfo.getBookType()).put("chainId", readerInfo.getChainId()));
            }
        }
        TouchMonitor.contextRef = new WeakReference<>(getView().getContext());
        TouchMonitor.getInstance().reschedule();
    }

    /**
     * The position to open at: the chapter, paragraph and element given, and a text to find and
     * highlight there when one is given.
     */
    public void applyCursor(String chapterId, int paraIndex, int elemIndex, String showContent) {
        ReaderCursor cursor = new ReaderCursor();
        cursor.setChapterId(chapterId);
        cursor.setParagraphIndex(paraIndex);
        cursor.setElementIndex(elemIndex);
        cursor.setToFb(true);
        if (!TextUtils.isEmpty(showContent)) {
            cursor.setTextPosition(TextPosition.toTextPosition(showContent, showContent));
            cursor.setHighlighting(true);
        }
        readerInfo.setReaderCursor(cursor);
    }

    /** The first page is drawn: the saved stop image behind the reader is no longer needed. */
    public void showPageOrRefresh() {
        getView().dismissProgress();
        getView().root_readerView.setBackground(null);
    }

    // endregion

    // region Chapters from the load chain

    /**
     * The first answer decides whether the book opens at all; later answers are either the chapter
     * an openChapter waits for, or a neighbouring chapter whose pages are then redrawn.
     */
    @Override
    public void onRespond(ChapterRespondInfo response) {
        if (response == null) {
            return;
        }
        ReaderUtils.logElapsed("章节加载完成");
        Chapter chapter = response.getChapter();
        Logger.I("章节", (response.isSuccess() ? "请求成功" : "请求失败") + "ChapterRespond==" + (chapter != null ? chapter.getName() : null)
                + ",id=" + response.getChapterId() + ",code=" + response.getCode() + ",msg=" + response.getMsg());
        ChapterCatalogue catalogue = BookCache.getInstance().getLayoutCache(0, readerInfo.getBookId());
        if (readerInfo.getFirstOpen()) {
            readerInfo.setFirstOpen(false);
            getView().dismissProgress();
            // A chapter past the free ones is refused, and the reader closes with the dialog.
            if (catalogue != null && chapter != null && catalogue.getStatus(chapter) == 1) {
                if (PermissionChecker.getInstance() != null) {
                    PermissionChecker.refuseAction(new DialogClickHandler(this, 1));
                }
                return;
            }
            if (!response.isSuccess()) {
                PluginRely.showToast(response.getMsg() + '(' + response.getCode() + ')');
                getView().finish();
                return;
            }
            readerInfo.setChapter(chapter);
            showPager(readerInfo.getReaderCursor());
            finishWait(true);
            requestNeighbours();
            showPageOrRefresh();
        } else if (!TextUtils.isEmpty(pendingWaitExt) && Objects.equals(pendingWaitExt, response.getChapterId())) {
            pendingWaitExt = "";
            getView().dismissProgress();
            if (!response.isSuccess()) {
                PluginRely.showToast(response.getMsg() + '(' + response.getCode() + ')');
                finishWait(false);
                return;
            }
            readerInfo.setChapter(chapter);
            showPager(readerInfo.getReaderCursor());
            finishWait(true);
            requestNeighbours();
        } else if (response.isSuccess()) {
            refreshPagers(response.getChapterId(), chapter);
        } else {
            // A turn held while this chapter loaded is let go: the page can be turned again.
            reader15.PageTurner turner = reader15.PageTurnManager.getInstance().animation;
            if (turner != null && (turner.turnState == 8 || turner.turnState == 9)
                    && Objects.equals(response.getChapterId(), getChapterIdFor(turner.turnState == 8 ? 3 : 1))) {
                turner.resetState();
            }
        }
    }

    /**
     * The chain's message 4, sent only by the sign sync (SignListFetchListener) when a chapter's
     * notes arrive after its text: the pages showing that chapter are drawn again with them.
     * (Failed chapters come through onRespond.)
     */
    @Override
    public void onError(String chapterId) {
        PagerController pager = PagerController.instance;
        if (pager == null || chapterId == null) {
            return;
        }
        for (int direction : new int[]{2, 3, 1}) {
            Chapter shown = pager.getPagerInfo(direction).getChapter();
            if (shown != null && chapterId.equals(shown.getId())) {
                pager.refreshPagerInfo(direction, direction == 2);
            }
        }
    }

    /**
     * Puts the current chapter on the pager at the cursor's page: the two page views are attached
     * to the reader view, then the visible page, the previous and the next one are laid out.
     */
    private void showPager(ReaderCursor cursor) {
        PagerController pager = PagerController.getInstance();
        pager.attachView(getView().root_readerView);
        pager.readerInfo = readerInfo;
        ChapterController controller = pager.pagerAdapter;
        controller.readerInfo = readerInfo;
        controller.currentChapter = readerInfo.getChapter();
        controller.pageIndex = cursor == null || cursor.getIndex() < 0 ? 0 : cursor.getIndex();
        controller.saveReadProgress();
        pager.pagerMode = 3;
        // The slots may still hold laid-out pages of the chapter shown before (loadPager only
        // redraws a loaded slot), so they are emptied and laid out anew.
        pager.pagerInfoPrev.reset();
        pager.pagerInfoCurrent.reset();
        pager.pagerInfoNext.reset();
        pager.loadPager(2, true);
        pager.loadPager(1, false);
        pager.loadPager(3, true);
    }

    /** The chapters before and after the current one are loaded ahead of the turn into them. */
    private void requestNeighbours() {
        ChapterLoader loader = ChapterLoader.getInstance();
        ChapterLoader.requestNeighborChapter(loader, readerInfo, 3);
        ChapterLoader.requestNeighborChapter(loader, readerInfo, 1);
    }

    /** A waiting cursor learns whether its chapter opened; a search hit shows its panel. */
    private void finishWait(boolean opened) {
        Object ext = readerInfo.getWaitExt();
        readerInfo.setWaitExt(null);
        if (ext instanceof ReaderCursor) {
            ReaderCursor cursor = (ReaderCursor) ext;
            if (opened && cursor.getExt() instanceof SearchItemInfo) {
                getHighlighter().addSearchPopup((SearchItemInfo) cursor.getExt());
            }
            if (cursor instanceof WaitReaderCursor && ((WaitReaderCursor) cursor).getListener() != null) {
                ((WaitReaderCursor) cursor).getListener().onResult(opened);
            }
        }
    }

    /**
     * A neighbouring chapter arrived: the page slots that show it are laid out again, and a
     * stand-in "正在加载" chapter the reader already turned into is replaced by the real one.
     */
    private void refreshPagers(String chapterId, Chapter chapter) {
        PagerController pager = PagerController.instance;
        if (pager == null || pager.readerInfo == null || chapterId == null) {
            return;
        }
        ChapterController controller = pager.pagerAdapter;
        if (controller.currentChapter != null && chapterId.equals(controller.currentChapter.getId())) {
            controller.currentChapter = chapter;
            readerInfo.setChapter(chapter);
            controller.saveReadProgress();
        }
        for (int direction : new int[]{2, 3, 1}) {
            Chapter shown = pager.getPagerInfo(direction).getChapter();
            if (shown != null && chapterId.equals(shown.getId())) {
                pager.runPagerUpdate(direction, direction != 1 || pager.pagerMode == 1);
            }
        }
        // A turn held while this chapter loaded (turn state 8 forward, 9 back) goes on now.
        reader15.PageTurner turner = reader15.PageTurnManager.getInstance().animation;
        if (turner != null && (turner.turnState == 8 || turner.turnState == 9)) {
            int direction = turner.turnState == 8 ? 3 : 1;
            if (chapterId.equals(getChapterIdFor(direction))) {
                turner.startAnimate(direction);
            }
        }
    }

    // endregion

    // region Navigation

    public ReaderCursor currentCursor() {
        ReaderCursor cursor = new ReaderCursor();
        cursor.setChapterId(readerInfo.getChapterId());
        PagerController pager = PagerController.instance;
        if (pager != null) {
            cursor.setIndex(pager.pagerInfoPrev.getIndex());
        }
        return cursor;
    }

    /** Id of the chapter shown in the page slot of that direction (1 previous, 2 shown, 3 next). */
    public String getChapterIdFor(int direction) {
        PagerController pager = PagerController.instance;
        Chapter chapter = pager != null ? pager.getPagerInfo(direction).getChapter() : null;
        return chapter != null ? chapter.getId() : readerInfo.getChapterId();
    }

    /**
     * Opens a chapter at a cursor: the chapter is asked from the load chain and shown when it
     * arrives (onRespond). A WaitReaderCursor is told the outcome.
     */
    public void openChapter(Chapter chapter, ReaderCursor cursor) {
        getView().showProgress(null);
        readerInfo.setChapter(chapter);
        readerInfo.setReaderCursor(cursor);
        // A search result opened from the panel's list (a plain cursor) shows its panel too.
        readerInfo.setWaitExt(cursor instanceof WaitReaderCursor
                || (cursor != null && cursor.getExt() instanceof SearchItemInfo) ? cursor : null);
        pendingWaitExt = chapter.getId();
        ChapterLoader.requestNeighborChapter(ChapterLoader.getInstance(), readerInfo, 2);
    }

    /** Opens a chapter at a label (an anchor inside it, or its start when the label is empty). */
    public void openChapterWithLabel(Chapter chapter, String label) {
        ChapterCatalogue catalogue = BookCache.getInstance().getLayoutCache(0, readerInfo.getBookId());
        if (catalogue != null && catalogue.getStatus(chapter) == 1) {
            PermissionChecker.refuseAction(null);
            return;
        }
        ReaderCursor cursor = new ReaderCursor();
        cursor.setChapterId(chapter.getId());
        cursor.setExt(label);
        openChapter(chapter, cursor);
    }

    /** A chapter picked in the catalogue (index is its place there): opened at its start. */
    public void onChapterSelected(int index, Chapter chapter) {
        ChapterCatalogue catalogue = BookCache.getInstance().getLayoutCache(0, readerInfo.getBookId());
        if (catalogue == null) {
            return;
        }
        byte status = catalogue.getStatus(chapter);
        if (status == 1) {
            PermissionChecker.refuseAction(null);
            return;
        }
        ReaderCursor cursor = new ReaderCursor();
        cursor.setChapterId(chapter.getId());
        openChapter(chapter, cursor);
    }

    /**
     * A jump to a chapter by id (ReaderMenuHelper.onChapterSelected, a link into another chapter):
     * the reader is pointed at the picked chapter's start; the caller then asks for it.
     */
    public void applyLabelCursor(String currentChapterId, String chapterId) {
        ChapterCatalogue catalogue = BookCache.getInstance().getLayoutCache(0, readerInfo.getBookId());
        Chapter chapter = catalogue != null ? catalogue.findChapter(chapterId) : null;
        if (chapter == null) {
            return;
        }
        getView().showProgress(null);
        ReaderCursor cursor = new ReaderCursor();
        cursor.setChapterId(chapterId);
        readerInfo.setChapter(chapter);
        readerInfo.setReaderCursor(cursor);
        readerInfo.setWaitExt(null);
        pendingWaitExt = chapterId;
    }

    /** Turns one page: 1 back, 3 forward, as a tap in that zone does. */
    public void turnPage(int direction) {
        reader15.PageTurnManager.getInstance().turnPage(direction, true);
    }

    /** The reading menu's previous (1) / next (3) chapter buttons. */
    public void turnChapter(int direction) {
        Chapter chapter = readerInfo.getChapter();
        if (chapter == null) {
            return;
        }
        String id = direction == 1 ? chapter.getPreId() : chapter.getNextId();
        if (TextUtils.isEmpty(id) || "0".equals(id) || "-1".equals(id)) {
            PluginRely.showToast("没有章节了");
            return;
        }
        ChapterCatalogue catalogue = BookCache.getInstance().getLayoutCache(0, readerInfo.getBookId());
        Chapter target = catalogue != null ? catalogue.findChapterStrict(id) : null;
        if (target != null) {
            onChapterSelected(catalogue.indexOfChapter(id), target);
        }
        BuryingPointAPI.trackClick(new JsonObject().put("page", ReaderUtils.lastKey).put("chainId", ReaderUtils.lastValue)
                .put("element", direction == 1 ? "preChapter" : "nextChapter"));
    }

    /**
     * Whether a page turn may cross into the chapter before (1) or after (3): 0 it may, 1 not yet
     * (the chapter is still loading, and is asked for when it was not), 2 it is refused (past the
     * free chapters).
     */
    public int checkTurnStatus(int direction) {
        Chapter chapter = readerInfo.getChapter();
        ChapterCatalogue catalogue = BookCache.getInstance().getLayoutCache(0, readerInfo.getBookId());
        if (chapter == null || catalogue == null) {
            return 1;
        }
        byte status = direction == 1 ? catalogue.getPreStatus(chapter) : catalogue.getNextStatus(0, chapter);
        switch (status) {
            case 0:
                return 0;
            case 1:
                return 2;
            case 3:
                ChapterLoader.requestNeighborChapter(ChapterLoader.getInstance(), readerInfo, direction);
                return 1;
            default:
                return 1;
        }
    }

    public boolean canScrollLeft() {
        return true;
    }

    /** The reading menu's settings tab (FontMenuView). */
    public boolean canScrollRight() {
        return true;
    }

    /** The reading menu's notes tab (906). */
    public boolean canScrollUp() {
        return true;
    }

    /** 907: the typeface picked in the menu; the chapter is laid out again in it. */
    public void updateTitle(String fontName) {
        reader25.ConfigManager.getInstance().readerApp.mViewOptions.getTextStyle().fontFamily.setValue(fontName);
        onConfigChanged(null);
    }

    /** The last page of the book was turned past. */
    public void openReaderEnd() {
        PluginRely.showToast("已经是最后一页了");
    }

    // endregion

    // region Pager and settings

    /** Drops the pages of the previous book. */
    public void clearPager() {
        PagerController pager = PagerController.instance;
        if (pager != null) {
            pager.clear();
        }
    }

    /** Redraws the pages in the current theme. */
    public void resetPager() {
        PagerController pager = PagerController.instance;
        if (pager != null && pager.readerInfo != null) {
            pager.pagerViews.refreshBackground();
            pager.initPagers();
        }
    }

    /**
     * After a rotation, or a menu change of font, spacing or margins, the chapters are laid out
     * again, so the current chapter is opened again at the page shown.
     */
    public void onConfigChanged(Configuration newConfig) {
        Chapter chapter = readerInfo.getChapter();
        if (chapter != null && !readerInfo.getFirstOpen()) {
            ReaderCursor cursor = new ReaderCursor();
            cursor.setChapterId(chapter.getId());
            PagerInfo page = PagerController.getInstance().pagerInfoPrev;
            if (page.getZlTextPage() != null && page.getZlTextPage().c != null) {
                cursor.setParagraphIndex(page.getZlTextPage().c.e());
                cursor.setElementIndex(page.getZlTextPage().c.d());
            }
            // The loaded chapters are laid out again (action 5) before the chapter is located.
            ChapterLoader.preloadChapters(ChapterLoader.getInstance(), readerInfo);
            openChapter(chapter, cursor);
        }
    }

    /** The menu's brightness bar: 0–100 sets the window brightness. */
    public void applyBrightness(int progress) {
        if (getView().getActivity() == null) {
            return;
        }
        WindowManager.LayoutParams params = getView().getActivity().getWindow().getAttributes();
        params.screenBrightness = Math.max(progress, 1) / 100f;
        getView().getActivity().getWindow().setAttributes(params);
    }

    public boolean isTtsAvailable() {
        return !"pdf".equals(readerInfo.getBookType());
    }

    // endregion

    // region Menus and screens

    /** Opens the reading menu: 0 the top and bottom bars, 1 the bottom panel alone. */
    public void showMenu(int type) {
        MenuFragment menu = new MenuFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        menu.setArguments(bundle);
        menu.setParentCallbak(getView());
        getView().startFragment(menu);
    }

    /**
     * The reading menu's results: 900/910 leave the reader, 908 adds the book to the shelf, 909
     * opens the share sheet of the book with its bookmark item, 912 starts reading aloud.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case 900:
            case 910:
                getView().finish();
                break;
            case 908:
                BookSignManager.getInstance().addToShelf(true);
                break;
            case 909:
                if (getView().getActivity() != null) {
                    BookShareDialog dialog = new BookShareDialog(getView().getActivity(), readerInfo.toDetail());
                    dialog.setOnThemeListener(new ThemeColors(1));
                    dialog.setOnDialogClickListener(this::onMenuClick);
                    dialog.showShare(new int[]{0, 1, 2});
                    dialog.showMore(new int[]{11}, new ShareMoreBinder());
                    dialog.show();
                }
                break;
            case 912:
                PagerController pager = PagerController.getInstance();
                new AudioFocusHandler(TtsManager.getInstance(), readerInfo, pager.pagerInfoPrev).allow();
                break;
        }
    }

    /**
     * A selection or a tapped note: with openIdea the note page (Idea_WriteFragment) opens for the
     * sign; otherwise the selection menu shows at (x, y), for the tapped sign or, when sign is
     * null, for the text just selected.
     */
    public void showSignDialog(int direction, Chapter_Sign sign, int x, int y, boolean openIdea) {
        if (openIdea && sign != null) {
            IdeaWriteInfo info = new IdeaWriteInfo();
            // An idea (type 3) opens its card; a selection or an underline (type 1) the editor
            // quoting it.
            if (sign.getType() == 1) {
                info.setScribeSign(sign);
            } else {
                info.setFirstSign(sign);
            }
            info.setDirection(direction);
            info.setTop(y);
            info.setBottom(y);
            Idea_WriteFragment fragment = new Idea_WriteFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("info", info);
            fragment.setArguments(bundle);
            getView().startFragment(fragment);
            return;
        }
        Chapter_Sign target = sign != null ? sign : selectionSign(direction);
        if (target != null) {
            getHighlighter().addSignPopup(direction, sign != null, x, y, target);
        }
    }

    /** An underline sign for the text selected on the page of that direction. */
    private Chapter_Sign selectionSign(int direction) {
        String chapterId = getChapterIdFor(direction);
        ChapterCatalogue catalogue = BookCache.getInstance().getLayoutCache(0, readerInfo.getBookId());
        ChapterSignCache textCache = BookCache.getInstance().getTextCache(0, readerInfo.getBookId());
        Chapter chapter = catalogue != null ? catalogue.findChapter(chapterId) : null;
        ReaderTextView view = textCache != null ? textCache.findCache(chapterId) : null;
        if (chapter == null || view == null || view.currentSelection() == null) {
            return null;
        }
        var start = view.currentSelection().f();
        var end = view.currentSelection().d();
        String content = view.extractText(start, end).text;
        return getNoteHelper().createSign(chapter, view.getSignParagraphIndex(start.b), view.getSignElementIndex(start),
                view.getSignParagraphIndex(end.b), view.getSignElementIndex(end), 1, content, null, 0, 0, 0L);
    }

    public void openBookDetail(String bookId, String bookVersion, String bookName, String bookType) {
        PluginRely.openBookDetail(bookId, bookVersion, bookName, bookType);
    }

    /**
     * A share target tapped in a share sheet (logged; false lets the sheet hand its text on to the
     * share), or the more sheet's bookmark item (11): it adds a bookmark to the page shown, or
     * removes the page's bookmark.
     */
    public boolean onMenuClick(BaseDialog dialog, int index, View view) {
        if (index == 11) {
            if (PagerController.getInstance().pagerInfoPrev.exitBookmark()) {
                getNoteHelper().removeBookmark();
            } else {
                getNoteHelper().saveSign(2, 2, 0, "", 0, 0L, true);
            }
            return false;
        }
        BuryingPointAPI.trackClick(new JsonObject().put("page", ReaderUtils.lastKey).put("chainId", ReaderUtils.lastValue)
                .put("element", "share" + index));
        return false;
    }

    // endregion

    // region Helpers for signs, popups and read-aloud

    /** The layer over the pages that holds the popups. */
    public FrameLayout getContentLayout() {
        return getView().mOther_View;
    }

    public SignManager getNoteHelper() {
        if (noteHelper == null) {
            noteHelper = new SignManager(this);
        }
        return noteHelper;
    }

    public AnnotationManager getHighlighter() {
        if (highlighter == null) {
            highlighter = new AnnotationManager(this);
        }
        return highlighter;
    }

    /** The selection menu's page actions (clearTextSelect, clearScribe) are this presenter's. */
    public ReaderPresenter2 getPageController() {
        return this;
    }

    /** Drops the text selection and redraws the page. */
    public void clearTextSelect(int direction) {
        getView().root_readerView.resetInterceptors();
        PagerController.getInstance().refreshPagerInfo(direction, true);
    }

    /** Removes the sign of that type which covers the selection. */
    public void clearScribe(int direction, int type) {
        getNoteHelper().toggleSign(direction, type);
        clearTextSelect(direction);
    }

    /** The hand-drawn note marks of the page just turned to. */
    public void loadSigns(List<? extends Point> points) {
        getView().dashing((List<Point>) points);
    }

    /**
     * Read-aloud reached paragraph globalIndex, element index of a chapter: the reader follows it,
     * to the next page when the spoken text went past the page shown, or into another chapter.
     */
    public void onSpeakProgress(String bookId, int globalIndex, int index, String chapterId) {
        if (!Objects.equals(bookId, readerInfo.getBookId()) || chapterId == null || chapterId.equals(pendingWaitExt)) {
            return;
        }
        if (chapterId.equals(readerInfo.getChapterId())) {
            PagerInfo page = PagerController.getInstance().pagerInfoPrev;
            org.geometerplus.zlibrary.text.view.y textPage = page.getZlTextPage();
            if (page.getChapter() != null && chapterId.equals(page.getChapter().getId()) && textPage != null
                    && textPage.d != null && !textPage.d.h() && reader15.PageTurnManager.getInstance().getProgress() == 0f
                    && textPage.d.b(new org.geometerplus.zlibrary.text.view.p(globalIndex, index, 0, 0)) <= 0) {
                turnPage(3);
            }
            return;
        }
        ChapterCatalogue catalogue = BookCache.getInstance().getLayoutCache(0, bookId);
        Chapter chapter = catalogue != null ? catalogue.findChapter(chapterId) : null;
        if (chapter != null) {
            ReaderCursor cursor = new ReaderCursor();
            cursor.setChapterId(chapterId);
            openChapter(chapter, cursor);
        }
    }

    /** Read-aloud stopped: its highlight is taken off the page. */
    public void onSpeakStop(String bookId, String chapterId) {
        if (!Objects.equals(bookId, readerInfo.getBookId())) {
            return;
        }
        ChapterSignCache textCache = BookCache.getInstance().getTextCache(0, bookId);
        ReaderTextView view = textCache != null ? textCache.findCache(chapterId) : null;
        // A reader closed while it spoke has freed its pages (PagerController.clear): none is drawn.
        if (view != null) {
            view.clearCache(false);
            if (PagerController.getInstance().readerInfo != null) PagerController.getInstance().refreshPagerInfo(2, true);
        }
    }

    // endregion
}
