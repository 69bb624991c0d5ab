/*
 * Robolectric tests that drive the reader against a local BookServer, started before each test and
 * stopped after it. Each test opens book 1001 and uses the reading menu's more sheet to add or
 * remove a page bookmark. Results are checked in three places. The first is the ribbon state of
 * PagerController's pagerInfoPrev page. The second is the sign list in BookCache. The third is the
 * server's notes endpoint, which is polled one frame at a time because the upload lags the local
 * change.
 */
package com.raldario.reader;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.raldario.reader.model.bean.PagerInfo;
import com.raldario.reader.view.ReaderMenuHelper;
import com.selmero.reader.dao.bean.Chapter_Sign;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import bookserver.BookServer;
import reader16.BookCache;
import reader31.PagerController;

import static com.raldario.reader.ReaderTestSupport.findText;
import static com.raldario.reader.ReaderTestSupport.frames;
import static com.raldario.reader.ReaderTestSupport.openBook;
import static com.raldario.reader.ReaderTestSupport.serverData;
import static com.raldario.reader.ReaderTestSupport.swipe;
import static com.raldario.reader.ReaderTestSupport.tap;
import static com.raldario.reader.ReaderTestSupport.texts;
import static com.raldario.reader.ReaderTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A page bookmark is added from the reader's more sheet, shows its ribbon, and is removed again. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BookmarkTest {
    private BookServer server;
    private Activity activity;
    private View root;

    @Before
    public void start() throws Exception {
        server = ReaderTestSupport.startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The reading menu's more button (909), then the sheet's bookmark item, whose label is given. */
    private void bookmarkItem(String label) throws Exception {
        // The swipe is only sent once the menu helper reports it is not busy.
        waitFor(() -> !ReaderMenuHelper.getInstance().isBusy());
        // A swipe whose start and end are the same point acts as a tap at (360, 120), in the
        // page's top band.
        swipe(activity, root, 360, 120, 360, 120);
        waitFor(() -> activity.findViewById(R.id.menu_top_more_view) != null);
        tap(activity, activity.findViewById(R.id.menu_top_more_view));
        Dialog sheet = ShadowDialog.getLatestDialog();
        waitFor(sheet::isShowing);
        ((View) findText(sheet.getWindow().getDecorView(), label).getParent()).performClick();
        // Twenty frames let the sheet's action and the ribbon change run before the caller checks
        // anything.
        frames(activity, 20);
    }

    private static boolean ribbonShown() {
        PagerInfo page = PagerController.getInstance().pagerInfoPrev;
        // Both must hold: the page reports a bookmark, and the private drawBookmark field of its
        // view, read by reflection, is true.
        return page.exitBookmark() && (boolean) ReflectionHelpers.getField(page.getPagerView(), "drawBookmark");
    }

    private static JSONArray serverBookmarks() throws Exception {
        // Asks for type 2 in chapter 100101, the same type number getSigns is called with for
        // bookmarks here. Entries come back in the reply's label array.
        return serverData("/api/front/book/chapter/notes",
                "{\"model\":{\"bookId\":\"1001\",\"chapterId\":\"100101\",\"type\":[2]}}").getJSONArray("label");
    }

    @Test
    public void bookmarkIsAddedWithItsRibbonAndRemovedAgain() throws Exception {
        activity = openBook("1001");
        root = activity.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("第一章 春雨"));
        // The opening page starts without a ribbon, so the wait below shows the add is what drew
        // it.
        assertFalse(ribbonShown());

        bookmarkItem("添加书签");
        waitFor(BookmarkTest::ribbonShown);
        // Local storage is checked as soon as the ribbon shows; the server copy is checked
        // separately because its upload can lag.
        List<Chapter_Sign> stored = BookCache.getInstance().getTextCache(0, "1001").getSigns(2, "100101");
        assertEquals(1, stored.size());
        // The page's text from its start, without the chapter title, 60 characters at most.
        String text = stored.get(0).getChapterContent();
        assertTrue(text, text.startsWith("小城的春天是从一场雨开始的。三月初的一个清晨"));
        assertEquals(60, text.length());
        // The first paragraph holds all 60 characters, so the range ends 60 elements on in it.
        Chapter_Sign mark = stored.get(0);
        assertEquals(mark.getStartParagraph(), mark.getEndParagraph());
        assertEquals(mark.getStartIndex() + 60, mark.getEndIndex());
        // Polls up to 200 single frames for the upload. If it never arrives, the next line fails
        // on the empty array.
        for (int i = 0; i < 200 && serverBookmarks().isEmpty(); i++) frames(activity, 1);
        assertEquals(text, serverBookmarks().getJSONObject(0).getString("chapterContent"));

        // The page is now bookmarked, so the same sheet item carries the removal label.
        bookmarkItem("删除书签");
        waitFor(() -> !ribbonShown());
        assertTrue(BookCache.getInstance().getTextCache(0, "1001").getSigns(2, "100101").isEmpty());
        // Mirrors the add: polls until the server list is empty, then asserts it.
        for (int i = 0; i < 200 && !serverBookmarks().isEmpty(); i++) frames(activity, 1);
        assertTrue(serverBookmarks().isEmpty());
    }

    @Test
    public void ribbonShowsAgainWhenTurningBackOntoTheBookmarkedPage() throws Exception {
        activity = openBook("1001");
        root = activity.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("第一章 春雨"));
        bookmarkItem("添加书签");
        waitFor(BookmarkTest::ribbonShown);
        // Two pages on and two back: the second turn back goes the same way as the one before it.
        turn(true, "100101", 1);
        turn(true, "100102", 0);
        turn(false, "100101", 1);
        turn(false, "100101", 0);
        assertTrue(ribbonShown());
    }

    private void turn(boolean forward, String chapterId, int index) throws Exception {
        // A forward turn drags from x 650 to 100 along y 640, and a backward turn drags the other
        // way.
        swipe(activity, root, forward ? 650 : 100, 640, forward ? 100 : 650, 640);
        // Each turn waits for the expected chapter and index, so the next swipe starts only after
        // the page has settled.
        waitFor(() -> chapterId.equals(PagerController.getInstance().pagerInfoPrev.getChapter().getId())
                && PagerController.getInstance().pagerInfoPrev.getIndex() == index);
    }
}
