/*
 * Tests page turning in the reader against a local book server. A test opens a book, may set a
 * turn mode, turns pages by tap, drag or volume key, and checks the shown page with assertPage.
 * That check waits on the chapter and index of PagerController's pagerInfoPrev and then looks for
 * the title in the current pager's header. The turn mode and the volume-turn option stay set after
 * a test, so stop resets both before the server goes down.
 */
package com.raldario.reader;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.raldario.reader.model.bean.PagerInfo;

import org.geometerplus.zlibrary.core.options.ZLBooleanOption;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import bookserver.BookServer;
import reader15.PageTurnManager;
import reader25.ConfigManager;
import reader31.PagerController;

import static com.raldario.reader.ReaderTestSupport.frames;
import static com.raldario.reader.ReaderTestSupport.openBook;
import static com.raldario.reader.ReaderTestSupport.texts;
import static com.raldario.reader.ReaderTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Taps and swipes turn pages in the turn modes of the menu, across chapter borders; the
 * book's ends stop the turn; the chapters past the free ones are refused; the volume keys turn
 * pages when their setting is on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TurnPagesTest {
    private BookServer server;
    private Activity activity;

    @Before
    public void start() throws Exception {
        server = ReaderTestSupport.startServer();
    }

    @After
    public void stop() {
        if (activity != null) {
            // Only when a test opened a book, re-applies the mode that ConfigManager's config
            // reports, through the same two calls that turnMode makes.
            turnMode(ConfigManager.getConfig().getRead_turn_ani());
        }
        // Turned off after every test, because volumeKeysTurnPagesOnlyWhenTheirSettingIsOn expects
        // the keys to do nothing until it sets the option itself.
        new ZLBooleanOption("Options", "read_volumeTurn", false).setValue(false);
        server.stop();
    }

    /** The turn mode as the menu's turn row sets it (FontMenuView.applyAnimation). */
    private static void turnMode(int mode) {
        ConfigManager.getInstance().setTurnAnimation(mode);
        PageTurnManager.getInstance().updateAnimation();
    }

    private Activity open(String bookId) throws Exception {
        activity = openBook(bookId);
        // The shown page's chapter is null until the first page is laid out.
        waitFor(() -> PagerController.getInstance().pagerInfoPrev.getChapter() != null);
        return activity;
    }

    /** A tap on the right of the page (a forward zone in every click model the menu offers). */
    private void tap() throws InterruptedException {
        ReaderTestSupport.swipe(activity, activity.getWindow().getDecorView(), 650, 640, 650, 640);
    }

    private void drag(boolean forward) throws InterruptedException {
        View page = activity.getWindow().getDecorView();
        // Forward drags run right to left, from x 650 to x 100, and backward drags run the other
        // way on the same y.
        if (forward) ReaderTestSupport.swipe(activity, page, 650, 640, 100, 640);
        else ReaderTestSupport.swipe(activity, page, 100, 640, 650, 640);
    }

    /** The visible page is page index of that chapter, and its title shows in the page header. */
    private void assertPage(String chapterId, int index, String title) throws InterruptedException {
        waitFor(() -> chapterId.equals(PagerController.getInstance().pagerInfoPrev.getChapter().getId())
                && PagerController.getInstance().pagerInfoPrev.getIndex() == index);
        PagerInfo shown = PagerController.getInstance().pagerInfoPrev;
        assertEquals(title, shown.getChapter().getName());
        // The title is checked twice, as the chapter's name and as text in the current pager view,
        // which holds the header.
        assertTrue(texts(PagerController.getInstance().pagerViews.getCurrentPager()).contains(title));
    }

    @Test
    public void tapsAndSwipesTurnWithinAndAcrossChaptersInCoverAndCurl() throws Exception {
        open("1001");
        assertPage("100101", 0, "第一章 春雨");
        // A backward drag on the book's first page leaves the page unchanged and shows the
        // first-page toast.
        drag(false);
        assertPage("100101", 0, "第一章 春雨");
        assertEquals("当前第一页！", ShadowToast.getTextOfLatestToast());

        turnMode(1);
        tap();
        assertPage("100101", 1, "第一章 春雨");
        // Chapter 100101 has two pages here, indexes 0 and 1, so the second tap crosses into
        // chapter 100102.
        tap();
        assertPage("100102", 0, "第二章 夏夜");
        drag(false);
        assertPage("100101", 1, "第一章 春雨");

        turnMode(3);
        drag(true);
        assertPage("100102", 0, "第二章 夏夜");
        tap();
        assertPage("100102", 1, "第二章 夏夜");
        drag(false);
        assertPage("100102", 0, "第二章 夏夜");
        drag(false);
        assertPage("100101", 1, "第一章 春雨");
    }

    /** The progress in the shown page's footer, as a number of percent. */
    private static float footerProgress() {
        TextView footer = PagerController.getInstance().pagerViews.getCurrentPager().findViewById(R.id.tv_chapter_index);
        // Dropping the % sign leaves a number that Float.parseFloat accepts; a footer of "3.2%"
        // would give 3.2.
        return Float.parseFloat(footer.getText().toString().replace("%", ""));
    }

    @Test
    public void progressRisesOnTheFirstChaptersPages() throws Exception {
        open("1001");
        assertPage("100101", 0, "第一章 春雨");
        float first = footerProgress();
        tap();
        assertPage("100101", 1, "第一章 春雨");
        // Progress is already above zero on the first page, and the next page shows more.
        assertTrue(first > 0);
        assertTrue(footerProgress() > first);
    }

    @Test
    public void chapterPastTheFreeOnesIsRefusedAndTheReaderStays() throws Exception {
        open("1001");
        // Five forward taps from 100101 page 0 go to 100101/1, 100102/0, 100102/1, 100103/0 and
        // 100103/1, since each of these chapters has two pages.
        for (int i = 0; i < 5; i++) tap();
        assertPage("100103", 1, "第三章 秋市");
        // Clearing the toasts makes sure that the toast read next comes from the refused turn.
        ShadowToast.reset();
        tap();
        assertEquals("本章需开通阅读权限", ShadowToast.getTextOfLatestToast());
        drag(true);
        // A forward drag is refused in the same way; the frames give any turn time to settle
        // before the page is checked.
        frames(activity, 10);
        assertPage("100103", 1, "第三章 秋市");
        // Two chapters on, the second chapter left the text cache: the turn back into it waits
        // for it to load and then goes on.
        drag(false);
        drag(false);
        assertPage("100102", 1, "第二章 夏夜");
    }

    @Test
    public void turnHeldForAChapterThatFailsToLoadIsLetGo() throws Exception {
        open("1001");
        // As above, five taps reach 100103 page 1, and one backward drag returns to its page 0.
        for (int i = 0; i < 5; i++) tap();
        drag(false);
        assertPage("100103", 0, "第三章 秋市");
        // A turn back (here by the volume key) waits for the second chapter, out of the text
        // cache, whose load fails with the server down: the page stays and turns again.
        server.stop();
        new ZLBooleanOption("Options", "read_volumeTurn", false).setValue(true);
        // With the option on, VOLUME_UP turns back; the 40 frames give the failing load time to
        // end.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        frames(activity, 40);
        assertPage("100103", 0, "第三章 秋市");
        // A forward tap still works afterwards, which shows the held turn was released.
        tap();
        assertPage("100103", 1, "第三章 秋市");
    }

    @Test
    public void lastPageOfTheBookStopsTheTurn() throws Exception {
        open("1003");
        turnMode(0);
        // In book 1003 the five taps end on 100306 page 0, the last page; one more tap is refused
        // with the last-page toast.
        for (int i = 0; i < 5; i++) tap();
        assertPage("100306", 0, "芦苇");
        tap();
        assertEquals("已经是最后一页了", ShadowToast.getTextOfLatestToast());
        assertPage("100306", 0, "芦苇");
    }

    @Test
    public void volumeKeysTurnPagesOnlyWhenTheirSettingIsOn() throws Exception {
        open("1001");
        // The option is off at the start because stop resets it, so this key press leaves the page
        // unchanged.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        frames(activity, 40);
        assertPage("100101", 0, "第一章 春雨");

        new ZLBooleanOption("Options", "read_volumeTurn", false).setValue(true);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        frames(activity, 40);
        assertPage("100101", 1, "第一章 春雨");
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        frames(activity, 40);
        assertPage("100102", 0, "第二章 夏夜");
        // VOLUME_DOWN turns forward and VOLUME_UP turns back, crossing the chapter border in both
        // directions.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        frames(activity, 40);
        assertPage("100101", 1, "第一章 春雨");
    }
}
