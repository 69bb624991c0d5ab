/*
 * Adds, restyles and removes underlines on chapter 1 by pressing at fixed character positions,
 * switching the shadow network on and off. It compares what the book server stores with what is
 * kept locally as pending. Character i of the first line is centred at x 40 + 36 i + 18 on y LINE.
 * onServer turns the server's answer into a sorted set of "content style" strings, so order does
 * not matter, and pending reads BookSignManager's local lists by state. Setup waits for chapter 1
 * and an idle menu helper; teardown turns the network back on before the server stops.
 */
package com.raldario.reader;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.raldario.reader.view.ReaderMenuHelper;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.main.LauncherActivity;
import com.selmero.reader.dao.bean.Chapter_Sign;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import bookserver.BookServer;
import reader16.BookCache;
import reader26.BookSignManager;

import static com.raldario.reader.ReaderTestSupport.frames;
import static com.raldario.reader.ReaderTestSupport.openBook;
import static com.raldario.reader.ReaderTestSupport.press;
import static com.raldario.reader.ReaderTestSupport.serverData;
import static com.raldario.reader.ReaderTestSupport.swipe;
import static com.raldario.reader.ReaderTestSupport.tap;
import static com.raldario.reader.ReaderTestSupport.texts;
import static com.raldario.reader.ReaderTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Notes are kept locally first; what was done without a network (adds, removals, style
 * changes) goes to the server with the next change of its kind once the network is back, or all
 * at once when the app starts again with the host's switch on; chapter
 * notes come down with the chapter.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NoteSyncTest {
    // Chapter 1's first text line (y 290): "小城的春天是从一场雨开始的。三月初", 36 px a character from x 40.
    private static final int LINE = 290;
    private BookServer server;
    private Activity activity;
    private View root;

    @Before
    public void start() throws Exception {
        server = ReaderTestSupport.startServer();
        activity = openBook("1001");
        root = activity.getWindow().getDecorView();
        // Both must hold, the chapter title on screen and ReaderMenuHelper not busy, before the
        // first press is sent.
        waitFor(() -> texts(root).contains("第一章 春雨") && !ReaderMenuHelper.getInstance().isBusy());
    }

    @After
    public void stop() {
        online(true);
        server.stop();
    }

    private void online(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection; connected means a Wi-Fi network info in the
        // CONNECTED state.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Characters from..to of the first line selected and underlined (the wavy style, 2). */
    private void underline(int from, int to) throws Exception {
        // For example, underline(0, 3) presses from x 58 to x 166, covering the four characters
        // "小城的春".
        press(activity, 40 + 36 * from + 18, LINE, 40 + 36 * to + 18, LINE);
        waitFor(() -> activity.findViewById(R.id.select_dialog_scribe) != null);
        tap(activity, activity.findViewById(R.id.select_dialog_scribe));
        swipe(activity, root, 360, 120, 360, 120); // the menu closes
    }

    /** A tap on the underline at that character, then an action of its menu. */
    private void onUnderline(int at, int action) throws Exception {
        // A tap on one character inside the underline; for example, at 10 it hits x 418, inside
        // "雨开始的".
        swipe(activity, root, 40 + 36 * at + 18, LINE, 40 + 36 * at + 18, LINE);
        waitFor(() -> activity.findViewById(action) != null);
        tap(activity, activity.findViewById(action));
        // Removing the underline closes its menu; after a style, a tap beside the menu closes it.
        if (action != R.id.select_dialog_scribe) swipe(activity, root, 360, 120, 360, 120);
    }

    /** Chapter 1's underlines on the server: "text style". */
    private static TreeSet<String> onServer() throws Exception {
        JSONArray scribe = serverData("/api/front/book/chapter/notes",
                "{\"model\":{\"bookId\":\"1001\",\"chapterId\":\"100101\",\"type\":[1]}}").getJSONArray("scribe");
        TreeSet<String> out = new TreeSet<>();
        for (int i = 0; i < scribe.size(); i++) {
            // Each entry becomes content plus style, for example "小城的春 2".
            out.add(scribe.getJSONObject(i).getString("chapterContent") + " " + scribe.getJSONObject(i).getIntValue("style"));
        }
        return out;
    }

    private static TreeSet<String> set(String... items) {
        return new TreeSet<>(List.of(items));
    }

    /** The server holds exactly these underlines (its answers come in on other threads). */
    private void awaitServer(String... expected) throws Exception {
        // Polls for up to 200 frames, then asserts, so that a timeout fails showing both sets.
        for (int i = 0; i < 200 && !onServer().equals(set(expected)); i++) frames(activity, 1);
        assertEquals(set(expected), onServer());
    }

    /** The underlines kept locally that still wait for the server, by state (1 add, 2 style, -1 removal). */
    private static List<String> pending(int state) {
        // State 1 reads querySignsByType, state 2 getChapterSignsOfKind, and any other value
        // getRemovedChapterSigns, always for kind 1.
        List<Chapter_Sign> signs = state == 1 ? BookSignManager.querySignsByType(1)
                : state == 2 ? BookSignManager.getInstance().getChapterSignsOfKind(1) : BookSignManager.getInstance().getRemovedChapterSigns(1);
        List<String> out = new ArrayList<>();
        for (Chapter_Sign s : signs) out.add(s.getChapterContent());
        return out;
    }

    @Test
    public void offlineUnderlineWaitsLocallyAndGoesUpWithTheNext() throws Exception {
        // Chapter notes came down with the chapter: the other reader's idea 9001 is in the cache.
        List<Chapter_Sign> ideas = BookCache.getInstance().getTextCache(0, "1001").getSigns(3, "100101");
        // Note 9001 comes from the server's chapter data, not from anything done here.
        assertTrue(ideas != null && ideas.stream().anyMatch(s -> s.getNoteId() == 9001));

        online(false);
        underline(0, 3);
        waitFor(() -> pending(1).equals(List.of("小城的春")));
        frames(activity, 20);
        // Even after 20 frames the offline add has not reached the server.
        assertEquals(set(), onServer());

        online(true);
        underline(9, 12);
        // The online add takes the waiting one along, so both arrive with style 2.
        awaitServer("小城的春 2", "雨开始的 2");
        waitFor(() -> pending(1).isEmpty());
    }

    @Test
    public void offlineRemovalAndStyleChangeGoUpWhenTheNetworkIsBack() throws Exception {
        underline(0, 3);
        underline(9, 12);
        awaitServer("小城的春 2", "雨开始的 2");

        online(false);
        onUnderline(1, R.id.select_dialog_scribe); // 取消划线
        onUnderline(10, R.id.select_dialog_scribe_sl);
        // While offline, the removal waits under state -1 and the style change under state 2, and
        // the server still holds both underlines unchanged.
        waitFor(() -> pending(-1).equals(List.of("小城的春")) && pending(2).equals(List.of("雨开始的")));
        assertEquals(set("小城的春 2", "雨开始的 2"), onServer());

        // Back online, each next change takes the waiting ones of its kind along: a style change
        // the style changes, a removal the removals.
        online(true);
        onUnderline(10, R.id.select_dialog_scribe_bg);
        // The server now shows style 0 for "雨开始的", while the offline removal of "小城的春" stays
        // pending until a removal goes up.
        awaitServer("小城的春 2", "雨开始的 0");
        assertEquals(List.of("小城的春"), pending(-1));
        // Removing the second underline takes the pending removal along, which leaves the server
        // empty.
        onUnderline(10, R.id.select_dialog_scribe);
        awaitServer();
    }

    @Test
    public void offlineChangesGoUpWhenTheAppStartsAgainWithTheHostSwitchOn() throws Exception {
        underline(0, 3);
        underline(9, 12);
        awaitServer("小城的春 2", "雨开始的 2");

        online(false);
        // Characters 14 to 16 are "三月初", added while offline.
        underline(14, 16);
        onUnderline(1, R.id.select_dialog_scribe); // 取消划线
        onUnderline(10, R.id.select_dialog_scribe_bg);
        // One change waits in each state: add, removal and style.
        waitFor(() -> pending(1).size() == 1 && pending(-1).size() == 1 && pending(2).size() == 1);
        assertEquals(set("小城的春 2", "雨开始的 2"), onServer());

        // The app ends and starts again, online, with the host's switch on.
        online(true);
        // The switch is a preference, committed synchronously so that the relaunch reads it.
        activity.getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit().putBoolean("meta_net/requestData", true).commit();
        // Clears PluginRely's static appContext so that the launcher's start sets it again, as on
        // a fresh start.
        ReflectionHelpers.setStaticField(PluginRely.class, "appContext", null);
        Robolectric.buildActivity(LauncherActivity.class).setup();
        // All three offline changes arrive from the start alone: "小城的春" removed, "雨开始的" at style 0
        // and "三月初" added with style 2.
        awaitServer("雨开始的 0", "三月初 2");
    }
}
