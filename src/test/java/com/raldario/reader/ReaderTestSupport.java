package com.raldario.reader;

import android.app.Activity;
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
        BookServer server = BookServer.start(0);
        System.setProperty("reader.server", server.getBaseUrl());
        return server;
    }

    /** The category tab first, then the book as a tap on it in a list opens it. */
    public static Activity openBook(String bookId) throws Exception {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        PluginRely.openBookDetail(bookId, null, null, null);
        waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        Intent reader = shadowOf(launcher).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(LauncherActivity.class, reader).setup().get();
        frames(activity, 40);
        return activity;
    }

    /** Runs the main looper until the condition holds (the clock advancing, the window drawn). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Draws the window n times, 16 ms apart, so animations that advance on drawing run. */
    public static void frames(Activity activity, int n) throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < n; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (root.getWidth() > 0) root.draw(new Canvas(frame));
            Thread.sleep(5);
        }
    }

    /** A finger from (x0, y0) to (x1, y1) in ten moves; a tap when both points are the same. */
    public static void swipe(Activity activity, View view, float x0, float y0, float x1, float y1) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int k = 1; k <= 10 && (x0 != x1 || y0 != y1); k++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 16 * k, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * k / 10, y0 + (y1 - y0) * k / 10, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, x1, y1, 0));
        frames(activity, 40);
    }

    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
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
