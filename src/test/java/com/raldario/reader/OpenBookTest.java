/*
 * Checks where the reader opens a book. The first open lands on chapter 1 at page index 0, and a
 * reopen after reading into chapter 2 lands on chapter 2. Each test goes through openBook, so the
 * book is reached from the host's detail screen. Position is read from the PagerController
 * singleton's pagerInfoPrev.
 */
package com.raldario.reader;

import android.app.Activity;
import android.view.View;

import com.raldario.reader.view.ReaderView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import bookserver.BookServer;
import reader31.PagerController;

import static com.raldario.reader.ReaderTestSupport.openBook;
import static com.raldario.reader.ReaderTestSupport.swipe;
import static com.raldario.reader.ReaderTestSupport.texts;
import static com.raldario.reader.ReaderTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A book opens from the start at its first page, with the chapter's title and the progress;
 * opened again, it opens at the chapter of its saved reading record.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OpenBookTest {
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
    public void bookOpensAtItsFirstPage() throws Exception {
        Activity activity = openBook("1001");
        waitFor(() -> texts(activity.getWindow().getDecorView()).contains("第一章 春雨"));
        PagerController pager = PagerController.getInstance();
        assertEquals("100101", pager.pagerInfoPrev.getChapter().getId());
        assertEquals(0, pager.pagerInfoPrev.getIndex());
        ReaderView reader = activity.findViewById(R.id.root_readerView);
        // A positive width on the reader view's first child shows the page was laid out, not only
        // loaded.
        assertTrue(reader.getChildAt(0).getWidth() > 0);
    }

    @Test
    public void reopenedBookOpensAtTheSavedChapter() throws Exception {
        Activity first = openBook("1001");
        waitFor(() -> texts(first.getWindow().getDecorView()).contains("第一章 春雨"));
        View page = first.getWindow().getDecorView();
        // Taps on the right part of the 720-pixel-wide screen (360dp at xhdpi); two of them take
        // the pager from chapter 1 into chapter 2.
        swipe(first, page, 650, 640, 650, 640);
        swipe(first, page, 650, 640, 650, 640);
        waitFor(() -> "100102".equals(PagerController.getInstance().pagerInfoPrev.getChapter().getId()));
        // Leaving through back is what saves the reading record that the second open reads.
        first.onBackPressed();
        assertTrue(first.isFinishing());

        Activity again = openBook("1001");
        waitFor(() -> texts(again.getWindow().getDecorView()).contains("第二章 夏夜"));
        assertEquals("100102", PagerController.getInstance().pagerInfoPrev.getChapter().getId());
        assertEquals(0, PagerController.getInstance().pagerInfoPrev.getIndex());
    }
}
