/*
 * Drives an image book through its pages with swipes and taps against a local book server. It
 * checks which page the pager shows, whether that page's bitmap loaded, and the footer percentage.
 * A fresh server starts before each test and stops after it. The helpers find the shown page by
 * matching the pager's current item plus one against each child holder's label, because the pager
 * also keeps neighbouring pages as children.
 */
package com.raldario.reader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import bookserver.BookServer;
import reader30.ChapterImageViewer;

import static com.raldario.reader.ReaderTestSupport.openBook;
import static com.raldario.reader.ReaderTestSupport.swipe;
import static com.raldario.reader.ReaderTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

/** An image book (2001, type "pdf") pages through its chapter images. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ImageBookTest {
    private BookServer server;

    @Before
    public void start() throws Exception {
        server = ReaderTestSupport.startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The page the pager shows. */
    private static ChapterImageViewer.PageViewHolder shown() {
        ChapterImageViewer viewer = ChapterImageViewer.getInstance();
        // The item is zero-based while the label is one-based, so item 2 matches the label "3".
        String number = String.valueOf(viewer.pager.getCurrentItem() + 1);
        for (int i = 0; i < viewer.pager.getChildCount(); i++) {
            ChapterImageViewer.PageViewHolder page = (ChapterImageViewer.PageViewHolder) viewer.pager.getChildAt(i).getTag();
            if (number.contentEquals(page.getChapterName().getText())) return page;
        }
        // Null when no child carries that label yet, for example while the pager is still laying
        // the page out; showsImage treats that as not shown.
        return null;
    }

    private static Bitmap image(ChapterImageViewer.PageViewHolder page) {
        Drawable drawable = page.getPhotoView().getDrawable();
        // Anything other than a BitmapDrawable, including no drawable at all, counts as no image.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /** The page with that number is shown with its image in place of the number. */
    private static boolean showsImage(String number) {
        ChapterImageViewer.PageViewHolder page = shown();
        // All three must hold: the label matches, a bitmap is set, and the retry view is gone,
        // since a page whose image failed keeps its number visible instead.
        return page != null && number.contentEquals(page.getChapterName().getText())
                && image(page) != null && page.getRetryButton().getVisibility() == View.GONE;
    }

    @Test
    public void pagesThroughTheChapterImages() throws Exception {
        Activity activity = openBook("2001");
        View root = activity.getWindow().getDecorView();
        waitFor(() -> showsImage("1"));
        // The percentage is compared as exact text, so its two-decimal format is part of what is
        // checked.
        assertEquals("0.00%", shown().getChapterIndex().getText().toString());

        // Coordinates are window pixels: 360dp and 640dp at xhdpi give 720 by 1280 px, so x 600 to
        // 100 crosses most of the width at mid-height.
        swipe(activity, root, 600, 640, 100, 640); // a swipe to the left
        waitFor(() -> showsImage("2"));
        // The same start and end point make a tap, and x 650 lies near the right edge of the 720
        // px window.
        swipe(activity, root, 650, 640, 650, 640); // a tap on the right
        waitFor(() -> showsImage("3"));
        assertEquals("50.00%", shown().getChapterIndex().getText().toString());

        // The fourth page is past the free ones: its image is refused and its number stays.
        swipe(activity, root, 650, 640, 650, 640);
        waitFor(() -> "下载出错".equals(ShadowToast.getTextOfLatestToast()));
        // The retry view doubles as the number label: here it is visible and still holds "4".
        TextView number = shown().getRetryButton();
        assertEquals(View.VISIBLE, number.getVisibility());
        assertEquals("4", number.getText().toString());
        assertEquals(null, image(shown()));

        swipe(activity, root, 650, 640, 650, 640);
        // A further forward tap past page 4 only raises a toast, and the pager stays on that page.
        waitFor(() -> "当前最后一页".equals(ShadowToast.getTextOfLatestToast()));
        swipe(activity, root, 100, 640, 600, 640); // a swipe to the right goes back
        waitFor(() -> showsImage("3"));
    }
}
