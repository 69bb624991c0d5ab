/*
 * Tests text selection in the reader against a local book server. A test opens a book with open,
 * uses select to choose characters of chapter 1's first line by their index, taps an item of the
 * selection menu, and compares the chapter's underlines in the app's BookCache with those on the
 * server. Both lists are rendered as "start-end style text" strings so they can be compared with
 * equals. Changes reach the cache first and the server later, so awaitUnderlines waits on both in
 * that order.
 */
package com.raldario.reader;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.raldario.reader.view.BookContentView;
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

import java.util.ArrayList;
import java.util.List;

import bookserver.BookServer;
import reader16.BookCache;
import reader31.PagerController;

import static com.raldario.reader.ReaderTestSupport.findText;
import static com.raldario.reader.ReaderTestSupport.frames;
import static com.raldario.reader.ReaderTestSupport.openBook;
import static com.raldario.reader.ReaderTestSupport.press;
import static com.raldario.reader.ReaderTestSupport.serverData;
import static com.raldario.reader.ReaderTestSupport.swipe;
import static com.raldario.reader.ReaderTestSupport.tap;
import static com.raldario.reader.ReaderTestSupport.texts;
import static com.raldario.reader.ReaderTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A long press selects text and shows the selection menu: copy, underline (three styles),
 * remove the underline, search, dictionary, share (笔记 in IdeaTest); a footnote link shows its note.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SelectionTest {
    // The first text line of chapter 1 (y 290): "小城的春天是从一场雨开始的。", 36 px a character from x 40.
    private static final int LINE = 290;
    private BookServer server;
    private Activity activity;
    private View root;

    @Before
    public void start() throws Exception {
        // Only the server starts here, because each test opens its own book and the footnote test
        // needs a different book from the rest.
        server = ReaderTestSupport.startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    private void open(String bookId, String firstTitle) throws Exception {
        activity = openBook(bookId);
        root = activity.getWindow().getDecorView();
        // Waits both for the first chapter title and for ReaderMenuHelper to report it is no
        // longer busy, so no gesture is made before both hold.
        waitFor(() -> texts(root).contains(firstTitle) && !ReaderMenuHelper.getInstance().isBusy());
    }

    /** Characters from..to (inclusive) of the first line selected by a long press and a drag. */
    private void select(int from, int to) throws Exception {
        // Presses at the centre of character from and drags to the centre of character to, at x =
        // 40 + 36 * i + 18; select(0, 7) therefore runs from x 58 to x 310 on line y 290.
        press(activity, 40 + 36 * from + 18, LINE, 40 + 36 * to + 18, LINE);
        // The scribe item of the selection menu appearing marks that the selection is made.
        waitFor(() -> activity.findViewById(R.id.select_dialog_scribe) != null);
    }

    /** The underlines of chapter 1, here and on the server: "startIndex-endIndex style text". */
    private static List<String> localUnderlines() {
        List<String> out = new ArrayList<>();
        // Reads chapter 100101's signs from the text cache of book 1001; when the list is null it
        // returns an empty list, which equals what awaitUnderlines expects when called with no
        // arguments.
        List<Chapter_Sign> signs = BookCache.getInstance().getTextCache(0, "1001").getSigns(1, "100101");
        if (signs != null) {
            for (Chapter_Sign s : signs) out.add(s.getStartIndex() + "-" + s.getEndIndex() + " " + s.getStyle() + " " + s.getChapterContent());
        }
        return out;
    }

    private static List<String> serverUnderlines() throws Exception {
        // Asks the server for the chapter's notes of type 1 and reads its "scribe" array; the test
        // below shows that a stored underline carries type 1 in the cache as well.
        JSONArray scribe = serverData("/api/front/book/chapter/notes",
                "{\"model\":{\"bookId\":\"1001\",\"chapterId\":\"100101\",\"type\":[1]}}").getJSONArray("scribe");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < scribe.size(); i++) {
            out.add(scribe.getJSONObject(i).getIntValue("startIndex") + "-" + scribe.getJSONObject(i).getIntValue("endIndex")
                    + " " + scribe.getJSONObject(i).getIntValue("style") + " " + scribe.getJSONObject(i).getString("chapterContent"));
        }
        return out;
    }

    private void awaitUnderlines(String... expected) throws Exception {
        List<String> want = List.of(expected);
        // The local cache is checked first. The server is then polled one frame at a time for up
        // to 200 frames, because its copy changes later, and the final assertEquals shows the
        // difference if it never catches up.
        waitFor(() -> localUnderlines().equals(want));
        for (int i = 0; i < 200 && !serverUnderlines().equals(want); i++) frames(activity, 1);
        assertEquals(want, serverUnderlines());
    }

    @Test
    public void underlineIsStoredRestyledAndRemoved() throws Exception {
        open("1001", "第一章 春雨");
        select(0, 7);
        // The scribe item's second child is its label, which reads 划线 while the selection has no
        // underline yet.
        assertEquals("划线", ((android.widget.TextView) ((android.view.ViewGroup) activity.findViewById(R.id.select_dialog_scribe)).getChildAt(1)).getText().toString());
        tap(activity, activity.findViewById(R.id.select_dialog_scribe));
        // A new underline gets style 2; the scribe_sl and scribe_bg items then restyle the same
        // range to 1 and then 0, keeping its bounds and text.
        awaitUnderlines("0-7 2 小城的春天是从一");
        tap(activity, activity.findViewById(R.id.select_dialog_scribe_sl));
        awaitUnderlines("0-7 1 小城的春天是从一");
        tap(activity, activity.findViewById(R.id.select_dialog_scribe_bg));
        awaitUnderlines("0-7 0 小城的春天是从一");
        // Closed by a tap on the page; a tap on the underline opens its menu, with "取消划线".
        swipe(activity, root, 360, 120, 360, 120);
        // x 148 is the left edge of character 3, inside the underline 0 to 7, so this tap opens
        // the underline's own menu rather than a new selection.
        swipe(activity, root, 40 + 36 * 3, LINE, 40 + 36 * 3, LINE);
        assertTrue(texts(root).contains("取消划线"));
        // On an underline's menu the scribe item removes the underline, so both lists must end up
        // empty.
        tap(activity, activity.findViewById(R.id.select_dialog_scribe));
        awaitUnderlines();
        assertTrue(!texts(root).contains("取消划线"));
    }

    @Test
    public void underlineSharedStaysDrawnAndTappable() throws Exception {
        open("1001", "第一章 春雨");
        select(0, 7);
        tap(activity, activity.findViewById(R.id.select_dialog_scribe));
        awaitUnderlines("0-7 2 小城的春天是从一");
        swipe(activity, root, 360, 120, 360, 120);
        swipe(activity, root, 40 + 36 * 3, LINE, 40 + 36 * 3, LINE);
        // Sharing an underlined passage opens a dialog; after it is cancelled, the underline must
        // remain in the cache with type 1 and must still open its menu when tapped.
        tap(activity, activity.findViewById(R.id.select_dialog_share));
        Dialog share = ShadowDialog.getLatestDialog();
        findText(share.getWindow().getDecorView(), "取消").performClick();
        // Running frames lets the dismissal finish before isShowing is checked.
        frames(activity, 10);
        assertFalse(share.isShowing());
        assertEquals(1, BookCache.getInstance().getTextCache(0, "1001").getSigns(1, "100101").get(0).getType());
        swipe(activity, root, 40 + 36 * 3, LINE, 40 + 36 * 3, LINE);
        assertTrue(texts(root).contains("取消划线"));
    }

    @Test
    public void overlappingUnderlinesJoinAndOneInsideAnUnderlineRemovesIt() throws Exception {
        open("1001", "第一章 春雨");
        select(0, 7);
        tap(activity, activity.findViewById(R.id.select_dialog_scribe));
        awaitUnderlines("0-7 2 小城的春天是从一");
        swipe(activity, root, 360, 120, 360, 120);
        // Overlapping on the right: one underline over both ranges (its text stays the one selected).
        select(3, 11);
        // Characters 3 to 11 overlap the stored 0 to 7, so the joined range 0 to 11 covers both,
        // while its text is the nine characters of this selection, starting at index 3.
        tap(activity, activity.findViewById(R.id.select_dialog_scribe));
        awaitUnderlines("0-11 2 春天是从一场雨开始");
        swipe(activity, root, 360, 120, 360, 120);
        // Strictly inside it: the underline is taken away.
        select(4, 5);
        // Characters 4 and 5 lie strictly inside 0 to 11, so underlining them removes the whole
        // underline instead of adding one.
        tap(activity, activity.findViewById(R.id.select_dialog_scribe));
        awaitUnderlines();
    }

    @Test
    public void copyDictionaryAndShareActOnTheSelection() throws Exception {
        open("1001", "第一章 春雨");
        select(0, 7);
        tap(activity, activity.findViewById(R.id.select_dialog_copy));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the eight selected characters, indexes 0 to 7, on the clipboard and closes the
        // selection menu.
        assertEquals("小城的春天是从一", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(activity.findViewById(R.id.select_dialog_scribe) == null);

        select(0, 3);
        tap(activity, activity.findViewById(R.id.select_dialog_dict));
        Dialog dictionary = ShadowDialog.getLatestDialog();
        // The dictionary dialog shows the selection, characters 0 to 3.
        assertTrue(dictionary.isShowing() && texts(dictionary.getWindow().getDecorView()).contains("小城的春"));
        dictionary.dismiss();
        // Each dialog is dismissed and frames run before the next select, so the new long press
        // reaches the page and not a dialog.
        frames(activity, 10);

        select(0, 3);
        tap(activity, activity.findViewById(R.id.select_dialog_share));
        Dialog share = ShadowDialog.getLatestDialog();
        // The share dialog shows the passage inside curly quotes.
        assertTrue(share.isShowing() && texts(share.getWindow().getDecorView()).contains("“小城的春”"));
        share.dismiss();
        frames(activity, 10);
    }

    @Test
    public void shareTargetHandsThePassageAndBookToAndroidsShare() throws Exception {
        open("1001", "第一章 春雨");
        select(0, 3);
        tap(activity, activity.findViewById(R.id.select_dialog_share));
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "分享给好友").performClick();
        // peekNextStartedActivity leaves the intent queued; the chooser carries the ACTION_SEND
        // intent in its EXTRA_INTENT.
        Intent chooser = shadowOf(activity.getApplication()).peekNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The text sent is the quoted passage, a newline, then the book's title and its author.
        assertEquals("“小城的春”\n小城四季 林晚", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void footnoteLinkShowsItsNote() throws Exception {
        // Book 1002 is used here because its second chapter holds a footnote link.
        open("1002", "Chapter One: Arrival");
        // With nothing selected, a tap at (360, 120) opens the reading menu, whose catalogue leads
        // to chapter two.
        swipe(activity, root, 360, 120, 360, 120);
        waitFor(() -> activity.findViewById(R.id.menu_bottom_catalogue_view) != null);
        tap(activity, activity.findViewById(R.id.menu_bottom_catalogue_view));
        waitFor(() -> texts(root).contains("Chapter Two: The Lamp"));
        tap(activity, findText(root, "Chapter Two: The Lamp"));
        waitFor(() -> "100202".equals(PagerController.getInstance().pagerInfoPrev.getChapter().getId())
                && !ReaderMenuHelper.getInstance().isBusy());
        // The link "[1]" as the page laid it out (page coordinates; the text area starts below the header).
        Object page = PagerController.getInstance().pagerInfoPrev.getZlTextPage();
        // The first area with a non-null link gives the tap point: the middle of its float
        // xStart..xEnd and of its int yStart..yEnd. If no area has a link, both values stay 0.
        float x = 0, y = 0;
        for (Object area : (List<?>) ReflectionHelpers.getField(page, "areas")) {
            if (ReflectionHelpers.getField(area, "link") != null) {
                x = ((float) ReflectionHelpers.getField(area, "xStart") + (float) ReflectionHelpers.getField(area, "xEnd")) / 2;
                y = ((int) ReflectionHelpers.getField(area, "yStart") + (int) ReflectionHelpers.getField(area, "yEnd")) / 2f;
                break;
            }
        }
        int[] at = new int[2];
        android.view.ViewGroup pager = PagerController.getInstance().pagerInfoPrev.getPagerView();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page coordinates are shifted by the BookContentView's position in the window; if
            // the pager holds more than one such view, the last one found sets at.
            if (pager.getChildAt(i) instanceof BookContentView) pager.getChildAt(i).getLocationInWindow(at);
        }
        swipe(activity, root, x + at[0], y + at[1], x + at[0], y + at[1]);
        String note = "[1] In clear weather. In fog, as I was soon to learn, twenty miles can shrink to the length of a rowing boat.";
        waitFor(() -> texts(root).contains(note));
        // A tap beside the note closes it and ends there: no menu opens.
        swipe(activity, root, 360, 120, 360, 120);
        // The same tap at (360, 120) that opened the menu earlier is taken here by the open note,
        // so the note closes and menu_bottom_view stays absent.
        assertFalse(texts(root).contains(note));
        assertNull(activity.findViewById(R.id.menu_bottom_view));
    }
}
