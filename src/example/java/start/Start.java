package start;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.main.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

import bookserver.BookServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start, doing the host's part: starts the book server replacement on 127.0.0.1,
 * launches the app's Activity (plainly, for a plugin URL given as -Dstart=plugin://..., or for a
 * book given as -Dstart=book:ID, opened as a tap on it in a list opens it), lets the main looper run, prints the texts on screen and writes
 * the window to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    @Test
    public void start() throws Exception {
        // The server starts before anything else because its base URL is only known once it runs,
        // and the property below must be set before any activity is built.
        BookServer server = BookServer.start(0);
        System.setProperty("reader.server", server.getBaseUrl());
        // A phone's memory class (Robolectric's device reports 16 MB): the picture cache holds pages.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setMemoryClass(256);
        // The graphics runtime looks up its buffer classes here, on the main thread (a device has them from its start).
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        // With no -Dstart the default is empty, which matches neither prefix, so the launcher
        // starts plainly.
        String arg = System.getProperty("start", "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class);
        if (arg.startsWith("plugin://")) {
            intent.putExtra(LauncherActivity.EXTRA_URL, arg);
        }
        // setup() takes the activity through create, start, resume and visible before get()
        // returns it.
        Activity activity = Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
        // This takes about three seconds: 60 rounds of looper idling with 50 ms sleeps, so work
        // posted from other threads can land.
        idle();
        if (arg.startsWith("book:")) {
            // As a tap on a book in a list does: the host's book detail opens the reader.
            PluginRely.openBookDetail(arg.substring(5), null, null, null);
            Intent reader = null;
            // Polls up to 100 times, 50 ms apart (about five seconds), and stops as soon as a
            // started activity's intent appears.
            for (int i = 0; i < 100 && reader == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                reader = shadowOf(activity).getNextStartedActivity();
                Thread.sleep(50);
            }
            activity = Robolectric.buildActivity(LauncherActivity.class, reader).setup().get();
            idle();
        }
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("== On screen ==\n" + texts);
        if (System.getProperty("start.dump") != null) dumpTree(root, "");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream fails if target does
        // not exist there.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Window written to " + png.getAbsolutePath());
        server.stop();
    }

    /**
     * Prints one line per view, depth-first and indented two spaces per level, with its position
     * in the parent, size, visibility constant, translationX and alpha.
     */
    private static void dumpTree(View v, String indent) {
        System.out.println(indent + v.getClass().getSimpleName() + " " + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight()
                + " vis=" + v.getVisibility() + " tx=" + v.getTranslationX() + " a=" + v.getAlpha());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dumpTree(((ViewGroup) v).getChildAt(i), indent + "  ");
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static void collectTexts(View view, StringBuilder out) {
        // A view that is INVISIBLE or GONE is skipped together with all its children, so texts
        // inside a hidden container never print.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out; every other text gets one line, in depth-first view order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
