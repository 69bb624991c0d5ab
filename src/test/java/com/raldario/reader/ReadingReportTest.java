/*
 * Tests two side effects of reading against the book server. Opening a book reports a start of
 * reading and keeps the server's user book id in the menu helper's reader info. Leaving saves a
 * picture of the stopped page to a file named after the book, which the next open shows as the
 * reader's background until the first page is drawn. The second test compares that snapshot with a
 * page bitmap taken earlier. It then builds the next reader by hand so its state can be checked
 * between create and start.
 */
package com.raldario.reader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.selmero.reader.app.PathHelper;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.main.LauncherActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import bookserver.BookServer;
import reader31.PagerController;

import com.raldario.reader.view.ReaderMenuHelper;
import com.raldario.reader.view.ScreenViewGroup;

import static com.raldario.reader.ReaderTestSupport.openBook;
import static com.raldario.reader.ReaderTestSupport.texts;
import static com.raldario.reader.ReaderTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start-reading report and the stop-page snapshot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReadingReportTest {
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
    public void openingReportsTheStartOfReading() throws Exception {
        Activity activity = openBook("1002");
        // A non-zero id means the start-of-reading answer has arrived.
        waitFor(() -> ReaderMenuHelper.getInstance().getReaderInfo().getUserBookId() != 0L);
        // The server keeps one reading record per book: asked again, it names the same one.
        HttpURLConnection again = (HttpURLConnection) new URL(server.getBaseUrl() + "/api/front/start/reader/book").openConnection();
        again.setDoOutput(true);
        again.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = again.getOutputStream()) {
            out.write("{\"bookId\":\"1002\"}".getBytes(StandardCharsets.UTF_8));
        }
        // The reply's data field is the record's id; it must equal the one the reader was given.
        long recorded = JSONObject.parseObject(new String(again.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getLongValue("data");
        assertEquals(recorded, ReaderMenuHelper.getInstance().getReaderInfo().getUserBookId());
    }

    @Test
    public void leavingSavesTheStopPageShownWhileTheBookOpensAgain() throws Exception {
        Activity first = openBook("1001");
        waitFor(() -> texts(first.getWindow().getDecorView()).contains("第一章 春雨"));
        // Taken before leaving, while chapter 1's first page is the pager's current picture.
        Bitmap page = PagerController.getInstance().pagerInfoPrev.getPagerContent().copy(Bitmap.Config.ARGB_8888, false);
        ScreenViewGroup screen = first.findViewById(R.id.screenView);
        first.onBackPressed();
        File stop = new File(PathHelper.getBookStopImage() + "1001.png");
        // Waits for a file that also decodes, not only one that exists, so a file still being
        // written does not count.
        waitFor(() -> stop.length() > 0 && BitmapFactory.decodeFile(stop.getPath()) != null);
        Bitmap snapshot = BitmapFactory.decodeFile(stop.getPath());
        assertEquals(screen.getWidth(), snapshot.getWidth());
        assertEquals(screen.getHeight(), snapshot.getHeight());
        // The page's text is in the snapshot where it was on screen (RGB_565 keeps it close).
        int x = findInk(page);
        // Adding the reader's top turns page coordinates into screen coordinates; the ink pixel
        // must differ from the snapshot's corner.
        assertNotEquals(snapshot.getPixel(2, 2), snapshot.getPixel(x, inkRow + screen.getReaderTop()));

        // Opened again, the reader shows the snapshot until its first page is drawn.
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        PluginRely.openBookDetail("1001", null, null, null);
        waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        // Only created, not started, so the background can be read before the first page is drawn.
        ActivityController<LauncherActivity> again = Robolectric.buildActivity(LauncherActivity.class, intent).create();
        View reader = again.get().findViewById(R.id.root_readerView);
        assertTrue(reader.getBackground() instanceof BitmapDrawable);
        assertEquals(snapshot.getWidth(), ((BitmapDrawable) reader.getBackground()).getBitmap().getWidth());
        again.start().resume().visible();
        // Once running, the reader drops the snapshot background.
        waitFor(() -> reader.getBackground() == null);
    }

    /**
     * Row of the pixel found by the last findInk call; it is meaningful only after that call.
     */
    private int inkRow;

    /** A pixel of text on the page (a pixel unlike the page's corner), as x; its row in inkRow. */
    private int findInk(Bitmap page) {
        int background = page.getPixel(2, 2);
        // Scans from a quarter of the height down, row by row and left to right, so the hit is the
        // leftmost differing pixel of the first such row; for a 1200-pixel page the scan starts at
        // row 300.
        for (int y = page.getHeight() / 4; y < page.getHeight(); y++) {
            for (int x = 0; x < page.getWidth(); x++) {
                if (page.getPixel(x, y) != background) {
                    inkRow = y;
                    return x;
                }
            }
        }
        throw new AssertionError("no text on the page");
    }
}
