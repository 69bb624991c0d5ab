/*
 * Connects the reading menu, note list and share dialogs to the reader presenter through one
 * lazily created shared instance that holds the presenter, the lock flag and the shown menu. Each
 * method that uses the presenter checks it for null first and then does nothing, returns null or
 * false, or falls back to a default. The menu's setting actions write the new value into
 * ConfigManager and then ask the presenter to lay out the shown chapter again. A page flip updates
 * the per-chapter reading progress, logs a click event, saves note page state for the page being
 * left, and reloads signs for the previous page info.
 */
package com.raldario.reader.view;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.selmero.reader.dao.bean.Chapter_Sign;
import com.selmero.reader.dao.bean.NotePageConfig;
import com.selmero.reader.data.action.BuryingPointAPI;
import com.selmero.reader.data.action.JsonObject;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.ui.dialog.ShareOrMoreDialog;
import com.selmero.reader.util.NoteViewHelp;
import com.selmero.reader.util.ReaderTimeUtils;
import com.raldario.reader.ReaderFragment;
import com.raldario.reader.fuction.menu.MenuFragment;
import com.raldario.reader.model.bean.ReaderCursor;
import com.selmero.reader.model.bean.Chapter;
import com.raldario.reader.model.bean.ChapterRealReaderProgress;
import com.raldario.reader.model.bean.PagerInfo;
import com.raldario.reader.model.bean.ReaderInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import reader11.PopupPanel;
import reader11.SelectDialogView;
import reader11.TextSelectMenu;
import reader12.ReaderUtils;
import reader16.BookCache;
import reader18.ChapterCatalogue;
import reader19.ChapterLoader;
import reader25.ConfigManager;
import reader26.BookSignManager;
import reader31.PagerController;
import reader38.StyleManager;
import reader39.DismissListener;
import reader39.ReaderPresenter2;
import reader39.SignClickListener;
import reader39.ThemeColors;
import reader42.BookShareDialog;
import reader5.AnnotationManager;
import reader5.SignManager;

public final class ReaderMenuHelper {

    /**
     * Presenter that every action is forwarded to; it is assigned from outside, so each use copies
     * it to a local and checks for null first.
     */
    public ReaderPresenter2 readerPresenter;

    public ReaderMenuHelper() {
    }

    public static volatile ReaderMenuHelper instance;

    /**
     * Creates the shared helper lazily with double-checked locking; the volatile field makes the
     * constructed object visible to threads that skip the lock on the fast path.
     */
    public static ReaderMenuHelper getInstance() {
        if (instance == null) {
            synchronized (ReaderMenuHelper.class) {
                if (instance == null) {
                    instance = new ReaderMenuHelper();
                }
            }
        }
        return instance;
    }

    /** Set by the reading menu (892 lock / 893 unlock): while locked, touches and chapter steps are refused. */
    private boolean locked;
    /** The reading menu while it is shown, null otherwise. */
    public MenuFragment menu;

    public ReaderPresenter2 getPresenter() {
        return readerPresenter;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** Busy while the reader waits for a chapter (its progress dialog is shown). */
    public boolean isBusy() {
        return isProgressDialogShowing();
    }

    /**
     * Returns null when there is no presenter, because getReaderInfo returns null in that case.
     */
    public String getCurrentChapterId() {
        ReaderInfo info = getReaderInfo();
        return info != null ? info.getChapterId() : null;
    }

    /** Night mode is the configured night theme being the current style. */
    public boolean isNightMode() {
        return Objects.equals(StyleManager.color, ConfigManager.getConfig().getRead_theme_night());
    }

    public void setMenu(MenuFragment menu) {
        this.menu = menu;
    }

    /** Opens the chapter of a note list row at the note's start. */
    public void jumpToSign(Chapter_Sign sign) {
        ReaderPresenter2 presenter = readerPresenter;
        if (presenter == null) {
            return;
        }
        // The catalogue comes from the book cache under key 0 and the book id; if it is not cached
        // or the sign's chapter is missing from it, nothing opens.
        ChapterCatalogue catalogue = BookCache.getInstance().getLayoutCache(0, presenter.getReaderInfo().getBookId());
        Chapter chapter = catalogue != null ? catalogue.findChapter(sign.getChapterId()) : null;
        if (chapter == null) {
            return;
        }
        // The cursor is built from the sign's start paragraph and element index, so the chapter
        // opens at the first character of the note rather than at the chapter start.
        ReaderCursor cursor = new ReaderCursor();
        cursor.setChapterId(chapter.getId());
        cursor.setParagraphIndex(sign.getStartParagraph());
        cursor.setElementIndex(sign.getStartIndex());
        cursor.setToFb(true);
        presenter.openChapter(chapter, cursor);
    }

    /** A link picked in the footnote popup: opens the current chapter at the link's label. */
    public void onSelected(String label) {
        ReaderPresenter2 presenter = readerPresenter;
        // Does nothing while no chapter is loaded, because the label is resolved inside the
        // current chapter only.
        if (presenter != null && presenter.getReaderInfo().getChapter() != null) {
            presenter.openChapterWithLabel(presenter.getReaderInfo().getChapter(), label);
        }
    }

    /**
     * Records a sign for the given page through the presenter's note helper, passing only the page
     * index and type and fixing the remaining arguments; it is a no-op without a presenter or
     * helper.
     */
    public void sendPageAction(int pageIndex, int type) {

        ReaderPresenter2 loader = readerPresenter;
        if (loader != null) {
            SignManager signHelp = loader.getNoteHelper();
            if (signHelp != null) {
                signHelp.saveSign(pageIndex, 1, type, "", 0, 0L, false);
            }
        }
    }

    /**
     * 获取当前字体
     */
    public String getFontName() {
        // The font name is read from the config's view options only when a presenter exists;
        // without a presenter, or when the name is null, the fixed default name below is returned.
        if (readerPresenter != null) {
            ConfigManager configManager = ConfigManager.getInstance();
            String fontName = configManager.readerApp.mViewOptions
                    .getTextStyle().getFont().fontName;
            if (fontName != null) {
                return fontName;
            }
        }
        return "系统字体";
    }

    public ReaderInfo getReaderInfo() {
        ReaderPresenter2 readerPresenter = this.readerPresenter;
        if (readerPresenter != null && readerPresenter != null) {
            return readerPresenter.getReaderInfo();
        }
        return null;
    }


    /**
     * 清除Tip
     */
    public void clearTips() {
        ReaderPresenter2 reader = readerPresenter;
        if (reader == null)
            return;
        AnnotationManager highlighter = reader.getHighlighter();
        if (highlighter != null) {

            // Only text-select menus and select dialog views are hidden and removed; other popup
            // panels stay in the list, and iterator.remove avoids a
            // ConcurrentModificationException while looping.
            ArrayList<PopupPanel> panels = highlighter.panels;
            Iterator<PopupPanel> iterator = panels.iterator();
            while (iterator.hasNext()) {
                PopupPanel panel = iterator.next();
                if (panel instanceof TextSelectMenu || panel instanceof SelectDialogView) {
                    panel.hide();
                    iterator.remove();
                }
            }
            // The shared content layout is hidden only when no panel of any kind is left, so a
            // remaining non-selection panel keeps it visible.
            if (panels.isEmpty()){
                highlighter.host.getContentLayout().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reports false when either the presenter or its fragment is missing, so callers treat an
     * unattached reader as not busy.
     */
    public boolean isProgressDialogShowing() {
        ReaderPresenter2 readerPresenter1 = readerPresenter;
        if (readerPresenter1 != null) {
            ReaderFragment view = readerPresenter1.getView();
            if (view != null) {
                return view.isShowProgressDialog();
            }
        }
        return false;
    }

    /**
     * Opens the share/more sheet for a note at list position index; it needs the presenter, its
     * fragment and an attached activity, and otherwise shows nothing.
     */
    public void showShareDialog(int index, Chapter_Sign sign) {
        ReaderPresenter2 readerPresenter1 = readerPresenter;
        if (readerPresenter1 != null) {
            ReaderFragment readerFragment = readerPresenter1.getView();
            if (readerFragment != null) {
                Activity bActivity = readerFragment.getActivity();
                if (bActivity != null) {
                    // The sheet gets its own copy, so the caller's (stored) sign keeps its type.
                    // Types 1 and 3 become 11 and 31 and keep the note id as their relation id;
                    // type 0 becomes 11 with no relation; other types pass through.
                    sign = JSON.parseObject(JSON.toJSONString(sign), Chapter_Sign.class);
                    switch (sign.getType()) {
                        case 1:
                            sign.setType(11);
                            sign.setRelationNoteId(sign.getNoteId());
                            break;
                        case 3:
                            sign.setType(31);
                            sign.setRelationNoteId(sign.getNoteId());
                            break;
                        case 0:
                            sign.setType(11);
                            break;
                    }
                    // The click listener gets the converted copy, so the actions taken from the
                    // sheet see the mapped type, such as 11 for a type 1 note.
                    ShareOrMoreDialog shareDialog = new BookShareDialog(bActivity, readerPresenter1.getReaderInfo().toDetail())
                            .showInfo(sign)
                            .setOnThemeListener(new ThemeColors(1))
                            .setOnDialogClickListener(new SignClickListener(readerPresenter1, sign));
                    // The option set depends on the device: a phone gets {0, 1, 2} when
                    // isConfigGroup is true and {1, 2} otherwise; any other device gets only {0}.
                    if (PluginRely.isPhone()) {
                        if (PluginRely.isConfigGroup()) {
                            shareDialog.showShare(new int[]{0, 1, 2});
                        } else {
                            shareDialog.showShare(new int[]{1, 2});
                        }
                    } else {
                        shareDialog.showShare(new int[]{0});
                    }
                    // The dismiss listener is given the presenter and the list index, so the
                    // dismissal can be tied to the row that opened the sheet.
                    shareDialog.setOnDismissListener(new DismissListener(readerPresenter1, index));
                    shareDialog.show();
                }
            }
        }
    }

    /**
     * Runs after each page turn; isNext chooses which page's note state is saved before the notes
     * are reloaded.
     */
    public void onPageFlipped(boolean isNext) {
        ReaderPresenter2 reader = readerPresenter;
        if (reader == null)
            return;
        BookSignManager bookSignManager = BookSignManager.getInstance();
        if (bookSignManager != null) { // 做阅读进度
            ReaderTimeUtils.getInstance().read();
            // The real-progress entry takes its chapter id and version from the read record before
            // the list lookup, so indexOf compares the entry for the chapter being read.
            bookSignManager.getRealProgress().setChapterId(bookSignManager.getReadRecord().getChapterId());
            bookSignManager.getRealProgress().setChapterVersion(bookSignManager.getReadRecord().getChapterVersion());
            List<ChapterRealReaderProgress> readProgressList = bookSignManager.getReadProgressList();
            int i = readProgressList.indexOf(bookSignManager.getRealProgress());
            // When no equal entry exists, a new one is appended; otherwise the existing entry is
            // updated in place, so the list holds at most one entry per equal progress key. Both
            // values come from the controller's previous page info and are null when there is no
            // controller.
            if (i == -1) {
                ChapterRealReaderProgress progress = new ChapterRealReaderProgress();
                progress.setChapterId(bookSignManager.getRealProgress().getChapterId());
                progress.setChapterVersion(bookSignManager.getRealProgress().getChapterVersion());
                PagerController controller = PagerController.getInstance();
                progress.setRealProgress(controller != null ? controller.pagerInfoPrev.getCurrentChapterProgress() : null);
                PagerController controller1 = PagerController.getInstance();
                progress.setBookProgress(controller1 != null ? controller1.pagerInfoPrev.getCurrentToBookProgress() : null);
                readProgressList.add(progress);
            } else {
                ChapterRealReaderProgress progress = readProgressList.get(i);
                PagerController controller = PagerController.getInstance();
                progress.setRealProgress(controller != null ? controller.pagerInfoPrev.getCurrentChapterProgress() : null);
                PagerController controller1 = PagerController.getInstance();
                progress.setBookProgress(controller1 != null ? controller1.pagerInfoPrev.getCurrentToBookProgress() : null);
            }
        }
        // 翻页按钮点击
        BuryingPointAPI.trackClick(new JsonObject()
                .put("page", ReaderUtils.lastKey)
                .put("chainId", ReaderUtils.lastValue)
                .put("element", "flipPages"));

        NoteViewHelp help = NoteViewHelp.getInstance();
        PagerController pagerController = PagerController.getInstance();
        PagerInfo savedPage;
        // A forward flip saves the current page info and a backward flip saves the next page info;
        // with no controller, or no page info, savePage receives null.
        if (isNext) {
            savedPage = pagerController != null ? pagerController.pagerInfoCurrent : null;
        } else {
            savedPage = pagerController != null ? pagerController.pagerInfoNext : null;
        }
        help.savePage(savedPage != null ? savedPage.toNotePageConfig() : null);

        // The helper is cleared only after the save above, and before the reload below.
        NoteViewHelp.getInstance().clear();
        // 重新拉取 笔记
        NoteViewHelp help1 = NoteViewHelp.getInstance();
        PagerController currentController = PagerController.getInstance();
        // Notes are loaded for the controller's previous page info; config stays null when there
        // is no controller or no previous page, and loadPage is called with null in that case.
        NotePageConfig config = null;
        if (currentController != null) {
            PagerInfo prevPage = currentController.pagerInfoPrev;
            if (prevPage != null) {
                config = prevPage.toNotePageConfig();
            }
        }
        List lastPageNote = help1.loadPage(config);
        // Signs are passed to the presenter only when loadPage returns a list.
        if (lastPageNote != null) {
            reader.loadSigns(lastPageNote);
        }
        Log.e("翻页监听", "后返=" + isNext);
    }

    // The reading menu's setting actions (called from MenuFragment.onResult).

    /** 890/891: the previous (1) or next (3) chapter. */
    public void setPageTurnMode(int direction) {
        if (readerPresenter != null) {
            readerPresenter.turnChapter(direction);
        }
    }

    /** 898: the chapter picked on the seek bar, opened as one picked in the catalogue (a chapter past the free ones is refused). */
    public void setChapter(Chapter chapter) {
        if (readerPresenter != null) {
            ChapterCatalogue catalogue = BookCache.getInstance().getLayoutCache(0, readerPresenter.getReaderInfo().getBookId());
            // The catalogue index is looked up by chapter id and falls back to 0 when the
            // catalogue is not cached. The presenter gets both the index and the chapter.
            readerPresenter.onChapterSelected(catalogue != null ? catalogue.indexOfChapter(chapter.getId()) : 0, chapter);
        }
    }

    /** 899: the brightness bar (0–100). */
    public void setProgress(int progress) {
        if (readerPresenter != null) {
            readerPresenter.applyBrightness(progress);
        }
    }

    /** 901: the new font size (read_font_size_min..max). */
    public void setBookmark(int fontSize) {
        // The font size is stored even without a presenter, and relayout then does nothing, so the
        // new size takes effect the next time a layout runs.
        ConfigManager.getInstance().setFontSize(fontSize);
        relayout();
    }

    /** 902/903/904: margins default/large/small. */
    public void setFontSize(int code) {
        com.raldario.reader.manager.config.RealConfig config = ConfigManager.getConfig();
        // For example, code 903 picks the large margin and 904 the small one; 902, or any other
        // code, falls through to the default margin.
        ConfigManager.getInstance().setMargin(code == 903 ? config.getLarge_margin_left_right()
                : code == 904 ? config.getSmall_margin_left_right() : config.getMargin_left_right());
        relayout();
    }

    /** 894/895/896: line spacing default/large/small. */
    public void setMode(int code) {
        com.raldario.reader.manager.config.RealConfig config = ConfigManager.getConfig();
        // For example, 895 picks the large spacing and 896 the small one; 894, or any other code,
        // falls through to the default spacing.
        ConfigManager.getInstance().setLineSpacing(code == 895 ? config.getLarge_line_spacing()
                : code == 896 ? config.getSmall_line_spacing() : config.getDefault_line_spacing());
        relayout();
    }

    /** The chapter shown is laid out again with the new settings, at the page shown. */
    private void relayout() {
        if (readerPresenter != null) {
            // Passes null to onConfigChanged; the presenter rebuilds the layout from the values
            // already written into ConfigManager.
            readerPresenter.onConfigChanged(null);
        }
    }

    /**
     * Ignores a null or empty id, and does nothing while the reader has no current chapter id.
     */
    public void onChapterSelected(String chapterId) {
        ReaderPresenter2 readerPresenter1 = readerPresenter;
        if (readerPresenter1 != null && !TextUtils.isEmpty(chapterId)) {
            String currentChapterId = readerPresenter1.getReaderInfo().getChapterId();
            if (currentChapterId != null) { // 不为null加签
                // The label cursor is applied from the current chapter to the selected one before
                // the loader is asked for a chapter.
                readerPresenter1.applyLabelCursor(currentChapterId, chapterId);
                // The loader's shared instance is created lazily with the same double-checked
                // locking pattern as this class.
                if (ChapterLoader.instance == null) {
                    synchronized (ChapterLoader.class) {
                        if (ChapterLoader.instance == null) {
                            ChapterLoader.instance = new ChapterLoader();
                        }
                    }
                }
                ChapterLoader loader = ChapterLoader.instance;
                if (loader != null) {
                    ReaderInfo info = readerPresenter1.getReaderInfo();
                    // The chapter id is read from the reader info again after applyLabelCursor
                    // rather than taken from the argument; requireNonNull throws a
                    // NullPointerException if that id has become null.
                    String infoChapterId = Objects.requireNonNull(readerPresenter1.getReaderInfo().getChapterId());
                    ChapterLoader.requestChapter(loader, info, infoChapterId);
                }
            }
        }
    }

}
