/*
 * Exercises the reader's settings tab through its own views on books served by a local book
 * server. Font size, margin and line-spacing changes must move where the first page ends. A
 * typeface pick downloads a font file and draws its progress on its row, the turn mode and the
 * more-settings switches must take effect, and every choice must survive closing and reopening the
 * book. The helpers read layout and settings from the shared singletons (PagerController,
 * BookCache, ConfigManager) rather than from pixels where they can. Teardown restores the
 * statically held turn animation and the "m_m_i0" value so that the next test starts from
 * defaults.
 */
package com.raldario.reader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.selmero.reader.app.PathHelper;
import com.selmero.reader.data.SmallDataManager;

import org.geometerplus.zlibrary.core.options.ZLBooleanOption;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import bookserver.BookServer;
import reader15.PageTurnManager;
import reader16.BookCache;
import reader15.ScrollAnimation;
import reader25.ConfigManager;
import reader31.PagerController;

import static com.raldario.reader.MenuTest.openMenu;
import static com.raldario.reader.MenuTest.press;
import static com.raldario.reader.MenuTest.slide;
import static com.raldario.reader.ReaderTestSupport.findText;
import static com.raldario.reader.ReaderTestSupport.frames;
import static com.raldario.reader.ReaderTestSupport.texts;
import static com.raldario.reader.ReaderTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The menu's settings tab: font size, margins and line spacing lay the page out again;
 * the typeface list downloads a font from the book server and shows its progress; the turn mode
 * is the one turning uses; the "more settings" switches. Each is kept when the book is opened
 * again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MenuSettingsTest {
    private BookServer server;
    /**
     * Set to false by a test that stops the server itself, so teardown does not stop it a second
     * time.
     */
    private boolean serverUp;

    @Before
    public void start() throws Exception {
        server = ReaderTestSupport.startServer();
        serverUp = true;
    }

    @After
    public void stop() {
        // The turn mode and the dark mode are kept in statics beside their options: back to the defaults.
        ConfigManager.getInstance().setTurnAnimation(ConfigManager.getConfig().getRead_turn_ani());
        PageTurnManager.getInstance().updateAnimation();
        // moreSettingsSwitchesWorkAndAreKept leaves this key at 2.
        SmallDataManager.getInstance().setInt("m_m_i0", 0);
        if (serverUp) server.stop();
    }

    private static Activity reopen(Activity activity, String bookId) throws Exception {
        // Finishing the activity and running frames lets the old activity go before openMenu
        // starts a new one, so what the new one shows must come from stored settings.
        activity.finish();
        frames(activity, 5);
        return openMenu(bookId);
    }

    /** Where the shown chapter's first page ends (paragraph, character): less text fits in a larger layout. */
    private static int firstPageEnd() {
        String bookId = PagerController.getInstance().readerInfo.getBookId();
        // The text cache is looked up by the id of the chapter in pagerInfoPrev, the page shown,
        // and the first entry of its list is taken.
        org.geometerplus.zlibrary.text.view.y first = BookCache.getInstance().getTextCache(0, bookId)
                .findCache(PagerController.getInstance().pagerInfoPrev.getChapter().getId()).o.get(0);
        // The two values are packed as first * 100000 + second, so comparisons order by the first
        // and then the second while the second stays below 100000; for example, 3 and 42 give
        // 300042.
        return first.d.e() * 100000 + first.d.d();
    }

    private static String label(Activity activity, int row) {
        // Takes the row's first child as its TextView, so it depends on the row layout putting the
        // label first.
        return ((TextView) ((android.view.ViewGroup) activity.findViewById(row)).getChildAt(0)).getText().toString();
    }

    /** Blue pixels (the other reader's idea underline) the window shows between the top bar and the menu. */
    private static int blueUnderline(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // The whole decor view is drawn offscreen, so overlays such as the menu are counted as
        // they would be on screen.
        Bitmap window = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(window));
        int count = 0;
        // Scans y from 140 up to 714, every second row and column, and counts samples whose blue
        // exceeds red by more than 60; the result is a sample count, not an area.
        for (int y = 140; y < 715; y += 2) {
            for (int x = 0; x < window.getWidth(); x += 2) {
                int c = window.getPixel(x, y);
                if (Color.blue(c) > Color.red(c) + 60) count++;
            }
        }
        return count;
    }

    @Test
    public void fontSizeMarginsAndSpacingLayThePageOutAgainAndAreKept() throws Exception {
        Activity activity = openMenu("1001");
        press(activity, R.id.menu_bottom_setting_view);
        // Baseline taken before any change; relayout happens asynchronously, so waitFor polls
        // until the end moves earlier.
        int end = firstPageEnd();
        // Expects each of the four presses to add exactly one size step, which holds only while
        // the starting size is at least four below the maximum.
        int size = ConfigManager.getInstance().getFontSize() + 4;
        for (int i = 0; i < 4; i++) press(activity, R.id.menu_font_add);
        waitFor(() -> firstPageEnd() < end);
        assertEquals(size, ConfigManager.getInstance().getFontSize());
        int bigger = firstPageEnd();

        // A slide from the middle to the full width, then lifted, picks each bar's last step,
        // which the asserts expect to be the config's large margin and large spacing.
        slide(activity, R.id.menu_font_margin_view, 0.5f, 1f, true);
        slide(activity, R.id.menu_font_spacing_view, 0.5f, 1f, true);
        assertEquals(ConfigManager.getConfig().getLarge_margin_left_right(), ConfigManager.getInstance().getMargin());
        assertEquals(ConfigManager.getConfig().getLarge_line_spacing(), ConfigManager.getInstance().getLineSpacing());
        waitFor(() -> firstPageEnd() < bigger);
        int larger = firstPageEnd();

        Activity again = reopen(activity, "1001");
        press(again, R.id.menu_bottom_setting_view);
        assertTrue(texts(again.findViewById(R.id.menu_font_progress_view)).contains(String.valueOf(size)));
        // The reopened margin bar shows step 2, the step stored by the slide to the end.
        assertEquals(2, ((com.raldario.reader.view.ReaderRectProgress) again.findViewById(R.id.menu_font_margin_view)).getProgress());
        // Exact equality: the reopened book must lay the first page out exactly as before it was
        // closed.
        assertEquals(larger, firstPageEnd());
    }

    @Test
    public void fontSizeStopsAtItsLimits() throws Exception {
        Activity activity = openMenu("1001");
        press(activity, R.id.menu_bottom_setting_view);
        int min = ConfigManager.getConfig().getRead_font_size_min();
        // Limited to 40 presses so that a button which stops changing the size cannot loop
        // forever; the extra press that follows must leave the size at the minimum.
        for (int i = 0; i < 40 && ConfigManager.getInstance().getFontSize() > min; i++) press(activity, R.id.menu_font_minus);
        press(activity, R.id.menu_font_minus);
        assertEquals(min, ConfigManager.getInstance().getFontSize());
        assertTrue(texts(activity.findViewById(R.id.menu_font_progress_view)).contains(String.valueOf(min)));
    }

    @Test
    public void typefaceIsDownloadedWithItsProgressAndKept() throws Exception {
        Activity activity = openMenu("1002");
        press(activity, R.id.menu_bottom_setting_view);
        press(activity, R.id.menu_font_bt_view);
        assertTrue(texts(activity.findViewById(R.id.menu_font_root_view)).containsAll(java.util.List.of("系统字体", "DejaVuSansMono", "DejaVuSerif")));
        // Copied so that later redraws into the same bitmap cannot change the baseline that sameAs
        // compares against.
        Bitmap before = PagerController.getInstance().pagerInfoPrev.getPagerContent().copy(Bitmap.Config.ARGB_8888, false);

        TextView serif = findText(activity.getWindow().getDecorView(), "DejaVuSerif");
        serif.performClick();
        // The download runs on a worker; its progress reports wait on the main thread, run here one by one.
        File font = new File(PathHelper.getFontDirs() + "DejaVuSerif.ttf");
        // Polls up to 250 times at 20 ms, about 5 s, for the font file to appear before the main
        // looper is driven.
        for (int i = 0; i < 250 && !font.exists(); i++) Thread.sleep(20);
        boolean partial = false;
        // Runs queued main-thread tasks one at a time and redraws the row after each, so an
        // intermediate progress frame is caught before the queue drains. Partial progress shows as
        // differing pixels at the row's left and right edges at mid-height. The loop stops at the
        // first partial frame or when the looper is idle.
        while (!partial && !shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            Bitmap item = Bitmap.createBitmap(serif.getWidth(), serif.getHeight(), Bitmap.Config.ARGB_8888);
            serif.draw(new Canvas(item));
            partial = item.getPixel(4, item.getHeight() / 2) != item.getPixel(item.getWidth() - 4, item.getHeight() / 2);
        }
        assertTrue("no progress shown", partial);
        // The font counts as applied once the text style's font family option holds its name.
        waitFor(() -> "DejaVuSerif".equals(ConfigManager.getInstance().readerApp.mViewOptions.getTextStyle().fontFamily.getValue()));
        assertEquals("DejaVuSerif下载完成！", ShadowToast.getTextOfLatestToast());
        // The shown page must then be redrawn in the new font, unlike the copied baseline.
        waitFor(() -> !before.sameAs(PagerController.getInstance().pagerInfoPrev.getPagerContent()));

        Activity again = reopen(activity, "1002");
        press(again, R.id.menu_bottom_setting_view);
        assertEquals("DejaVuSerif", label(again, R.id.menu_font_bt_view));
    }

    @Test
    public void typefaceDownloadFailureKeepsTheFont() throws Exception {
        Activity activity = openMenu("1002");
        press(activity, R.id.menu_bottom_setting_view);
        press(activity, R.id.menu_font_bt_view);
        // Stopping the server before the pick makes the download fail, and serverUp tells teardown
        // not to stop it again.
        server.stop();
        serverUp = false;
        findText(activity.getWindow().getDecorView(), "DejaVuSansMono").performClick();
        waitFor(() -> "DejaVuSansMono下载失败！".equals(ShadowToast.getTextOfLatestToast()));
        // The family stays at the system font entry, and no font file is left behind.
        assertEquals("系统字体", ConfigManager.getInstance().readerApp.mViewOptions.getTextStyle().fontFamily.getValue());
        assertFalse(new File(PathHelper.getFontDirs() + "DejaVuSansMono.ttf").exists());
    }

    @Test
    public void turnModeIsTheOneTurningUsesAndIsKept() throws Exception {
        Activity activity = openMenu("1001");
        press(activity, R.id.menu_bottom_setting_view);
        press(activity, R.id.menu_turn_bt_view);
        // Choosing this mode must set a ScrollAnimation and turn type 2 on PageTurnManager
        // immediately, before the menu is left.
        press(activity, R.id.menu_color_ani_ub);
        assertTrue(PageTurnManager.getInstance().animation instanceof ScrollAnimation);
        assertEquals(2, PageTurnManager.getInstance().lastTurnType);
        press(activity, R.id.menu_back_bt);
        assertEquals("上下滚动", label(activity, R.id.menu_turn_bt_view));

        Activity again = reopen(activity, "1001");
        press(again, R.id.menu_bottom_setting_view);
        assertEquals("上下滚动", label(again, R.id.menu_turn_bt_view));
        // The stored "ani"/"turn" option, whose default is 1, must read 2, the same value as
        // lastTurnType.
        assertEquals(2, new org.geometerplus.zlibrary.core.options.ZLIntegerOption("ani", "turn", 1).getValue());
    }

    @Test
    public void moreSettingsSwitchesWorkAndAreKept() throws Exception {
        Activity activity = openMenu("1001");
        // The underline must be visible first; otherwise the later count of 0 would pass without
        // any switch having an effect.
        waitFor(() -> blueUnderline(activity) > 0);
        press(activity, R.id.menu_bottom_setting_view);
        press(activity, R.id.menu_more_setting_view);
        press(activity, R.id.menu_more_item1);
        press(activity, R.id.menu_more_item2);
        press(activity, R.id.menu_more_item3);
        frames(activity, 10);
        assertEquals(0, blueUnderline(activity));
        // After the three switches are pressed, "m_m_i0" must read 2.
        assertEquals(2, SmallDataManager.getInstance().getInt("m_m_i0"));

        // The volume keys then turn pages (TurnPagesTest presses them).
        assertTrue(new ZLBooleanOption("Options", "read_volumeTurn", false).getValue());

        Activity again = reopen(activity, "1001");
        press(again, R.id.menu_bottom_setting_view);
        press(again, R.id.menu_more_setting_view);
        // All three switches must be checked again when the book is reopened.
        for (int id : new int[]{R.id.menu_more_item1, R.id.menu_more_item2, R.id.menu_more_item3}) {
            assertTrue(((Switch) again.findViewById(id)).isChecked());
        }
    }

    @Test
    public void volumeTurningIsRefusedInScrollMode() throws Exception {
        Activity activity = openMenu("1001");
        press(activity, R.id.menu_bottom_setting_view);
        press(activity, R.id.menu_turn_bt_view);
        press(activity, R.id.menu_color_ani_ub);
        press(activity, R.id.menu_back_bt);
        press(activity, R.id.menu_more_setting_view);
        press(activity, R.id.menu_more_item3);
        // Scroll mode was chosen just before, so the third switch is refused with a toast: it
        // stays unchecked and its option stays false.
        assertEquals("上下滑动不能使用音量翻页！", ShadowToast.getTextOfLatestToast());
        assertFalse(((Switch) activity.findViewById(R.id.menu_more_item3)).isChecked());
        assertFalse(new ZLBooleanOption("Options", "read_volumeTurn", false).getValue());
    }
}
