/*
 * Opens the reading menu with a tap on the page and presses its top bar, chapter buttons, chapter
 * seek bar and colour panel. It checks both the shared state (PagerController, StyleManager, the
 * shelf) and what the window draws. Its static helpers (openMenu, press, slide and pixel) are also
 * used by MenuSettingsTest. Each action is followed by a fixed number of frames so that posted
 * work and redraws are done before anything is asserted. The theme field captures
 * StyleManager.color when the instance is created, and teardown writes it back.
 */
package com.raldario.reader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldario.reader.view.ReaderRectProgress;
import com.selmero.reader.dao.ShelfDataManager;

import org.geometerplus.zlibrary.core.options.ZLStringOption;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import bookserver.BookServer;
import reader26.BookSignManager;
import reader31.PagerController;
import reader38.StyleManager;
import reader66.ThemeColorSet;
import reader9.BottomMenuView;

import static com.raldario.reader.ReaderTestSupport.frames;
import static com.raldario.reader.ReaderTestSupport.openBook;
import static com.raldario.reader.ReaderTestSupport.texts;
import static com.raldario.reader.ReaderTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The reading menu, with the theme redraw and progress, opened by a tap in the
 * page's middle; its top bar, chapter buttons and seek bar, theme colours, background styles and
 * brightness, each pressed through the menu's own views.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MenuTest {
    private BookServer server;
    /**
     * Read when the instance is created, before the test can change the static.
     */
    private final String theme = StyleManager.color;

    @Before
    public void start() throws Exception {
        server = ReaderTestSupport.startServer();
    }

    @After
    public void stop() {
        // The style name is kept in a static beside its option; the next test starts from the default.
        StyleManager.color = theme;
        server.stop();
    }

    /** Opens the book and the menu. */
    static Activity openMenu(String bookId) throws Exception {
        Activity activity = openBook(bookId);
        // The tap is sent only after a chapter has been loaded into the shown page.
        waitFor(() -> PagerController.getInstance().pagerInfoPrev.getChapter() != null);
        openMenu(activity);
        return activity;
    }

    /** Opens the menu with a tap in the page's middle (off the notes). */
    static void openMenu(Activity activity) throws Exception {
        View page = activity.findViewById(R.id.root_readerView);
        // A down and an up at the same point make a tap, at half the page's width and 40 % of its
        // height.
        ReaderTestSupport.swipe(activity, activity.getWindow().getDecorView(), page.getWidth() / 2f, page.getHeight() * 0.4f,
                page.getWidth() / 2f, page.getHeight() * 0.4f);
        waitFor(() -> activity.findViewById(R.id.menu_bottom_view) != null);
        // Extra frames after the menu appears let its views settle before they are pressed.
        frames(activity, 25);
    }

    static void press(Activity activity, int id) throws InterruptedException {
        // performClick calls the click handling directly without touch events, so hit testing and
        // overlapping views are not exercised.
        activity.findViewById(id).performClick();
        frames(activity, 10);
    }

    /** A finger on a bar: down at one fraction of its width, moved to another, lifted. */
    static void slide(Activity activity, int id, float from, float to, boolean lift) throws InterruptedException {
        View bar = activity.findViewById(id);
        // All event times derive from one base: the move comes 50 ms after the down and the up 100
        // ms after it. Positions are in the bar's own coordinates, because the events go straight
        // to the bar.
        long now = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() * from, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, bar.getWidth() * to, y, 0));
        // With lift false the finger stays down, so state shown only while dragging can be
        // checked; a later call sends a new down and can lift.
        if (lift) bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, bar.getWidth() * to, y, 0));
        frames(activity, 10);
    }

    /** The colour the window shows at (x, y). */
    static int pixel(Activity activity, int x, int y) {
        View root = activity.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(frame));
        // x and y are window pixels, 720 by 1280 with the configured qualifiers.
        return frame.getPixel(x, y);
    }

    /** The book progress in the shown page's footer. */
    static String shownProgress() {
        // Reads the footer of the page view held by pagerInfoPrev, the page on screen.
        return ((TextView) PagerController.getInstance().pagerInfoPrev.getPagerView().findViewById(R.id.tv_chapter_index)).getText().toString();
    }

    @Test
    public void topBarAddsToShelfAndBackClosesTheReader() throws Exception {
        Activity activity = openMenu("1001");
        press(activity, R.id.menu_top_shelf_view);
        // Shelf membership is checked by book id together with the read record's book version.
        assertTrue(ShelfDataManager.getInstance().isShelf("1001", BookSignManager.getInstance().getReadRecord().getBookVersion()));
        assertTrue(texts(activity.findViewById(R.id.menu_top_view)).contains(activity.getString(R.string.icon_already_add_book_shelf)));

        press(activity, R.id.menu_top_back_view);
        // The back button only starts finishing, so waitFor polls isFinishing.
        waitFor(activity::isFinishing);
    }

    @Test
    public void tapThatClosesTheMenuDoesNotReachThePage() throws Exception {
        Activity activity = openMenu("1001");
        View root = activity.getWindow().getDecorView();
        // On the page's right edge: the menu closes and the page does not turn.
        ReaderTestSupport.swipe(activity, root, 650, 640, 650, 640);
        assertNull(activity.findViewById(R.id.menu_bottom_view));
        // Index 0 means the shown page is still the first one.
        assertEquals(0, PagerController.getInstance().pagerInfoPrev.getIndex());
        // In the page's middle: the menu closes and no other opens.
        openMenu(activity);
        // The second tap lands near the window's centre; after the menu closes, it must not open
        // again.
        ReaderTestSupport.swipe(activity, root, 360, 520, 360, 520);
        assertNull(activity.findViewById(R.id.menu_bottom_view));
    }

    @Test
    public void chapterButtonsAndSeekBarJumpToTheChapter() throws Exception {
        Activity activity = openMenu("1001");
        press(activity, R.id.menu_bottom_next_chapter_view);
        waitFor(() -> "第二章 夏夜".equals(PagerController.getInstance().pagerInfoPrev.getChapter().getName()));
        // The seek bar's progress is the zero-based chapter index: chapter two gives 1.
        assertEquals(1, ((ReaderRectProgress) activity.findViewById(R.id.menu_bottom_seek_chapter_view)).getProgress());
        // Saved so that the footer can be shown to change after the jump.
        String progress = shownProgress();

        // The bubble over the bar names the chapter under the finger; letting go opens it.
        slide(activity, R.id.menu_bottom_seek_chapter_view, 0.3f, 0.5f, false);
        BottomMenuView bottom = activity.findViewById(R.id.menu_bottom_view);
        assertTrue(bottom.getProgressWindow().isShowing());
        // The second text in the bubble is the chapter name; with five chapters, half the bar's
        // width falls on index 2 of 0 to 4, chapter three.
        assertEquals("第三章 秋市", texts(bottom.getProgressWindow().getContentView()).get(1));
        // A second slide that lifts at the same point commits the jump.
        slide(activity, R.id.menu_bottom_seek_chapter_view, 0.5f, 0.5f, true);
        waitFor(() -> "第三章 秋市".equals(PagerController.getInstance().pagerInfoPrev.getChapter().getName()));
        frames(activity, 20);
        assertTrue(texts(activity.getWindow().getDecorView()).contains("第三章 秋市"));
        assertFalse(progress.equals(shownProgress()));

        press(activity, R.id.menu_bottom_preve_chapter_view);
        waitFor(() -> "第二章 夏夜".equals(PagerController.getInstance().pagerInfoPrev.getChapter().getName()));
    }

    @Test
    public void seekBarRefusesAChapterPastTheFreeOnes() throws Exception {
        Activity activity = openMenu("1001");
        // 1001 has 3 free chapters of 5: the bar's end is chapter 5.
        slide(activity, R.id.menu_bottom_seek_chapter_view, 0.3f, 1f, true);
        frames(activity, 20);
        // The jump to a chapter past the free ones is refused: the shown chapter stays "100101",
        // its title stays on screen, and a toast explains.
        assertEquals("100101", PagerController.getInstance().pagerInfoPrev.getChapter().getId());
        assertTrue(texts(activity.getWindow().getDecorView()).contains("第一章 春雨"));
        assertEquals("本章需开通阅读权限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void themeAndBackgroundRedrawThePageAndAreKept() throws Exception {
        Activity activity = openMenu("1001");
        // The brightness button opens the colour panel that holds the theme and background rows.
        press(activity, R.id.menu_bottom_brightness_view);
        // The first theme button is the light theme, the second background tile the paper.
        ViewGroup themes = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.menu_color_view)).getChildAt(1);
        themes.getChildAt(0).performClick();
        frames(activity, 20);
        assertEquals("defaultLight", StyleManager.color);
        // The point (5, 600) lies on the page's background and (5, 1275) near the window's bottom
        // inside the menu, which must use the theme's menu colour.
        assertEquals(0xFFFFFFFF, pixel(activity, 5, 600));
        assertEquals(StyleManager.getThemeColor().getMenuBg(), pixel(activity, 5, 1275));

        ViewGroup tiles = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.menu_color_view)).getChildAt(2);
        // The first tile starts selected, and clicking another must move the selection rather than
        // add to it.
        assertTrue(tiles.getChildAt(0).isSelected());
        tiles.getChildAt(1).performClick();
        frames(activity, 20);
        assertEquals(0xFFF7F3EA, pixel(activity, 5, 600));
        assertTrue(tiles.getChildAt(1).isSelected() && !tiles.getChildAt(0).isSelected());

        slide(activity, R.id.menu_color_seek_view, 0.5f, 0.8f, true);
        // Sliding to 0.8 of the bar must raise the window's brightness attribute above 0.7.
        assertTrue(activity.getWindow().getAttributes().screenBrightness > 0.7f);

        // Reopened as a new start would: the theme's colours are read again.
        activity.finish();
        // Clearing the theme cache makes the reopened book read the theme's colours again from the
        // stored options.
        ThemeColorSet.themeCache.clear();
        Activity again = openBook("1001");
        waitFor(() -> PagerController.getInstance().pagerInfoPrev.getChapter() != null);
        frames(again, 20);
        // The theme name is stored under the "ColorProfile" option.
        assertEquals("defaultLight", new ZLStringOption("Options", "ColorProfile", "").getValue());
        assertEquals(0xFFF7F3EA, pixel(again, 5, 600));
    }
}
