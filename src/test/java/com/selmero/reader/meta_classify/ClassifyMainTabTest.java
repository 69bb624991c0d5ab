/*
 * Tests the category tab that the launcher opens first, against a local BookServer whose base URL
 * is passed through the reader.server system property before the activity is built. The expected
 * category names are read from the server itself, so the assertions follow its data. waitFor,
 * texts and findText walk the view tree, and ClassifyScreensTest reuses the first two.
 */
package com.selmero.reader.meta_classify;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmero.reader.main.LauncherActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import bookserver.BookServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The category main tab, from the launcher: tenant tabs, each a grid of the server's top categories. */
@RunWith(RobolectricTestRunner.class)
public class ClassifyMainTabTest {
    private BookServer server;

    @After
    public void stopServer() {
        // Null when a test failed before it started the server.
        if (server != null) server.stop();
    }

    @Test
    public void mainTabShowsTheServersTopCategories() throws Exception {
        // Port 0 lets the server pick a free port, and getBaseUrl and getPort report the one it
        // got.
        server = BookServer.start(0);
        System.setProperty("reader.server", server.getBaseUrl());
        Activity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        List<String> expected = topCategoryNames("BOOK_TYPE_TEXT");

        waitFor(() -> texts(activity.getWindow().getDecorView()).containsAll(expected));

        List<String> onScreen = texts(activity.getWindow().getDecorView());
        // Besides the categories, both tab labels must show.
        assertTrue(onScreen.contains("图书"));
        assertTrue(onScreen.contains("听书"));
        // The message lists both what was on screen and what was expected, so a failure shows
        // which names are missing.
        assertTrue(onScreen + " lacks " + expected, onScreen.containsAll(expected));
    }

    @Test
    public void networkErrorThenReloadShowsTheGrid() throws Exception {
        server = BookServer.start(0);
        // The server is started only to obtain a free port and is then stopped, so the launcher's
        // first requests to that port fail.
        int port = server.getPort();
        server.stop();
        System.setProperty("reader.server", "http://127.0.0.1:" + port);
        Activity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("网络错误"));
        RecyclerView grid = root.findViewById(R.id.recycler_view);
        assertEquals(View.GONE, grid.getVisibility());

        // Restarted on the same port, so the address the app already holds works again.
        server = BookServer.start(port);
        View reload = findText(root, "重新加载");
        reload.performClick();
        List<String> expected = topCategoryNames("BOOK_TYPE_TEXT");
        waitFor(() -> texts(root).containsAll(expected));
        assertEquals(View.VISIBLE, grid.getVisibility());
    }

    private List<String> topCategoryNames(String type) throws Exception {
        try (InputStream in = new URL(server.getBaseUrl() + "/api/front/book/categories?catId=0&type=" + type).openStream()) {
            JSONArray data = JSONObject.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("data");
            List<String> names = new ArrayList<>();
            for (int i = 0; i < data.size(); i++) names.add(data.getJSONObject(i).getString("name"));
            // An empty list would make containsAll pass trivially, so at least one category is
            // required.
            assertTrue(names.size() > 0);
            return names;
        }
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 200 rounds; each one runs the main looper's pending work and then sleeps 20
        // ms so background requests can finish, which is at least about 4 seconds before it gives
        // up.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A last idle and check, so a condition that became true during the final sleep still
        // passes.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not VISIBLE is skipped along with all its children, so text under a GONE
        // or INVISIBLE parent is never collected.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons and other TextView subclasses count too; a ViewGroup is walked depth first, with
        // children in index order.
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static View findText(View view, String text) {
        // Unlike texts, this requires isShown, so every ancestor must be visible as well; the
        // first match in depth-first order wins, and null means no shown view matched.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
