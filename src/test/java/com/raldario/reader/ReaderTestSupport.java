/*
 * Shared helpers for the Robolectric reader tests. startServer prepares a fresh book server and
 * resets the app's static singletons, openBook goes through the host to the reader activity, and
 * the touch helpers synthesize MotionEvents on the decor view. Every helper moves time by idling
 * the main looper in 16 ms steps, and waitFor is how a test waits for what that time brings. The
 * text queries walk only visible views. startServer must run before openBook and serverData, since
 * it sets the server address they rely on.
 */
package com.raldario.reader;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.main.LauncherActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import bookserver.BookServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opens books as the program does (the host's book detail, then the reader) and drives the screen. */
public final class ReaderTestSupport {
    private ReaderTestSupport() {
    }

    public static BookServer startServer() throws Exception {
        // A chapter that an earlier test's reader still loads lands first, on the caches it was asked for.
        if (reader19.ChapterLoader.instance != null) {
            // Draining the chapter loader's handler and then the main looper lets that chapter
            // finish before the caches are reset below.
            shadowOf(reader19.ChapterLoader.instance.requestHandler.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
        BookServer server = BookServer.start(0);
        // serverData reads the address back from this property.
        System.setProperty("reader.server", server.getBaseUrl());
        // A phone's memory class (Robolectric's device reports 16 MB): the picture cache holds pages.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setMemoryClass(256);
        // The graphics runtime looks up its buffer classes here, on the main thread (a device has them from its start).
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        // Each test's app has its own files and server: the database singleton opens this test's
        // reader.db and the book cache fetches the catalogue again (chapter URLs carry the port),
        // so reading records, notes and chapters of earlier tests in the JVM do not carry over.
        ReflectionHelpers.setStaticField(com.selmero.reader.dao.ReaderDataManager.class, "instance", null);
        reader16.BookCache.instance = null;
        // Nor the host's switches, read from this test's preferences.
        ReflectionHelpers.setStaticField(reader13.AppSettings.class, "instance", null);
        // Nor a search session (static, it outlives a reader): the catalogue panel would open in
        // search mode with the hits of an earlier test.
        reader36.SearchCache._searchPanel = null;
        reader36.SearchCache.results.clear();
        reader36.SearchCache.currentPage = 1;
        return server;
    }

    /** The category tab first, then the book as a tap on it in a list opens it. */
    public static Activity openBook(String bookId) throws Exception {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The host answers by starting the reader's intent from the launcher; the test takes that
        // intent and builds it as a second LauncherActivity.
        PluginRely.openBookDetail(bookId, null, null, null);
        waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        Intent reader = shadowOf(launcher).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(LauncherActivity.class, reader).setup().get();
        // Forty frames let the reader's opening animations and first layout run before a test
        // touches it.
        frames(activity, 40);
        return activity;
    }

    /** Runs the main looper until the condition holds (the clock advancing, the window drawn). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds, each advancing the main looper's clock 16 ms and sleeping 10 ms of
        // real time so background work progresses. That gives a condition about 8 s of app time
        // before the final assertion fails with timed out.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Draws the window n times, 16 ms apart, so animations that advance on drawing run. */
    public static void frames(Activity activity, int n) throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        // At least 1 x 1, since the root has no size before its first layout; drawing is skipped
        // until it has one.
        Bitmap frame = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < n; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // The frame's time, as a window traversal sets it: view animations (the menu's slides) read it.
            if (root.getWidth() > 0) {
                ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
                root.draw(new Canvas(frame));
            }
            Thread.sleep(5);
        }
    }

    /** A finger from (x0, y0) to (x1, y1) in ten moves; a tap when both points are the same. */
    public static void swipe(Activity activity, View view, float x0, float y0, float x1, float y1) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Ten moves, each a tenth of the way: from x 100 to 300 they go to 120, 140 and on to 300.
        // When both points match the loop never runs, so the gesture is only a down and an up.
        for (int k = 1; k <= 10 && (x0 != x1 || y0 != y1); k++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 16 * k, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * k / 10, y0 + (y1 - y0) * k / 10, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        // The up is stamped 200 ms after the down, however many moves there were.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, x1, y1, 0));
        frames(activity, 40);
    }

    /** A long press at (x0, y0), held past the reader's long-press time (twice the system's), then dragged to (x1, y1). */
    public static void press(Activity activity, float x0, float y0, float x1, float y1) throws InterruptedException {
        View view = activity.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Holds the finger down for twice the long-press timeout plus 100 ms of looper time; with
        // a 500 ms timeout that is 1100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2L * android.view.ViewConfiguration.getLongPressTimeout() + 100));
        for (int k = 1; k <= 5 && (x0 != x1 || y0 != y1); k++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // Unlike swipe, the moves carry the current clock as event time, which is already past
            // the hold.
            view.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * k / 5, y0 + (y1 - y0) * k / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1, 0));
        frames(activity, 30);
    }

    /** A tap on the middle of a shown view of the activity's window. */
    public static void tap(Activity activity, View target) throws InterruptedException {
        int[] at = new int[2];
        target.getLocationInWindow(at);
        // Window coordinates of the view's centre; the events go to the decor view, which starts
        // at the window's origin.
        float x = at[0] + target.getWidth() / 2f, y = at[1] + target.getHeight() / 2f;
        swipe(activity, activity.getWindow().getDecorView(), x, y, x, y);
    }

    /** The data of the book server's answer to a JSON POST (as the app sends them). */
    public static com.alibaba.fastjson.JSONObject serverData(String path, String json) throws Exception {
        // Posts json to path on this test's server and returns the data object of the reply.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(System.getProperty("reader.server") + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        try (java.io.InputStream in = c.getInputStream()) {
            return com.alibaba.fastjson.JSON.parseObject(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8)).getJSONObject("data");
        }
    }

    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not VISIBLE drops its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons and other TextView subclasses are included; texts come out in depth-first order.
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The shown view whose text is the given one. */
    public static TextView findText(View view, String text) {
        TextView found = find(view, text);
        assertNotNull("no view shows " + text, found);
        return found;
    }

    private static TextView find(View view, String text) {
        // Matches the whole text exactly, and only on a view shown along with all its ancestors;
        // the first match in depth-first order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
