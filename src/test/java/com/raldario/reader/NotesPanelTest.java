/*
 * Drives one book through the reader's notes panel end to end, against a book server started fresh
 * for each test. The test first makes an underline through the text-selection menu. It then opens
 * the panel from the reading menu and checks each tab in turn against the server's data. Finally
 * it taps the bookmark row and expects the pager to land on that chapter with the panel gone.
 * Every step uses ReaderTestSupport's touch helpers, which advance the main looper, so each check
 * goes through waitFor rather than following the action directly.
 */
package com.raldario.reader;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.raldario.reader.view.ReaderMenuHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import bookserver.BookServer;
import reader31.PagerController;

import static com.raldario.reader.ReaderTestSupport.findText;
import static com.raldario.reader.ReaderTestSupport.openBook;
import static com.raldario.reader.ReaderTestSupport.press;
import static com.raldario.reader.ReaderTestSupport.swipe;
import static com.raldario.reader.ReaderTestSupport.tap;
import static com.raldario.reader.ReaderTestSupport.texts;
import static com.raldario.reader.ReaderTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

/** The notes panel (menu action 906) lists underlines, ideas and bookmarks; a row opens its place. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NotesPanelTest {
    private BookServer server;

    @Before
    public void start() throws Exception {
        server = ReaderTestSupport.startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void panelListsUnderlineIdeaAndBookmarkAndOpensTheBookmarkedChapter() throws Exception {
        Activity activity = openBook("1001");
        View root = activity.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("第一章 春雨") && !ReaderMenuHelper.getInstance().isBusy());
        // An underline made through the selection menu, on the first line of chapter 1.
        press(activity, 60, 290, 300, 290);
        tap(activity, activity.findViewById(R.id.select_dialog_scribe));
        // Two taps at one point near the top of the page; only after the second does the test wait
        // for the reading menu's notes button to exist.
        swipe(activity, root, 360, 120, 360, 120);

        swipe(activity, root, 360, 120, 360, 120);
        waitFor(() -> activity.findViewById(R.id.menu_bottom_sign_view) != null);
        tap(activity, activity.findViewById(R.id.menu_bottom_sign_view));
        // The underline shows in the panel as the start of chapter 1's first line, the text
        // pressed over above.
        waitFor(() -> texts(root).contains("小城的春天是从一"));
        tap(activity, findText(root, "想法"));
        // The idea another reader wrote on chapter 1 (server data).
        waitFor(() -> texts(root).contains("祖母说，惊蛰以后的雨是有声音的。"));
        tap(activity, findText(root, "书签"));
        // The bookmark kept on the server, in chapter 2.
        waitFor(() -> texts(root).contains("夏天的小城属于夜晚。"));
        // Its row spans the list.
        View row = findText(root, "夏天的小城属于夜晚。");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        // The view compared is the list's direct child reached by the climb above, so a row
        // narrower than the list fails even when its label is wide.
        assertEquals(((View) row.getParent()).getWidth(), row.getWidth());
        tap(activity, findText(root, "夏天的小城属于夜晚。"));
        // The tap has landed when the pager shows chapter 2 and the bookmarks tab label is no
        // longer visible, meaning the panel closed.
        waitFor(() -> "100102".equals(PagerController.getInstance().pagerInfoPrev.getChapter().getId())
                && !texts(root).contains("书签"));
        assertEquals(0, PagerController.getInstance().pagerInfoPrev.getIndex());
    }
}
