package com.selmero.reader.meta_classify;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selmero.reader.dao.InnerDataManager;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.main.LauncherActivity;
import com.selmero.reader.model.bean.OpenReadInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import bookserver.BookServer;

import static com.selmero.reader.meta_classify.ClassifyMainTabTest.texts;
import static com.selmero.reader.meta_classify.ClassifyMainTabTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The category screens the host reaches by plugin URL, each against the book server. */
@RunWith(RobolectricTestRunner.class)
public class ClassifyScreensTest {
    private BookServer server;

    @Before
    public void startServer() throws Exception {
        server = BookServer.start(0);
        // Set before any launch so the screens use this test's server.
        System.setProperty("reader.server", server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static Activity launch(String page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class);
        // Without a page the launcher shows its main tab.
        if (page != null) intent.putExtra(LauncherActivity.EXTRA_URL, "plugin://meta_classify/" + page);
        return Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
    }

    @Test
    public void categoryTapOpensSubCategoryTabsWithTheirBooks() throws Exception {
        Activity activity = launch(null);
        View root = activity.getWindow().getDecorView();
        // Once 文学 shows, the click goes to its parent, the grid cell that holds the label, and not
        // to the label itself.
        waitFor(() -> texts(root).contains("文学"));
        ((View) find(root, "文学").getParent()).performClick();
        waitFor(() -> texts(root).containsAll(List.of("散文随笔", "小说", "诗歌", "小城四季")));
    }

    @Test
    public void networkThreePaneLoadsMoreBooksAtTheEndAfterAFailedDrag() throws Exception {
        View root = launch("Classify2VpFragment").getWindow().getDecorView();
        RecyclerView books = root.findViewById(R.id.rcThree);
        // Ten books make up the list's first load.
        waitFor(() -> books.getAdapter().getItemCount() == 10);
        // Page 2 fails: the books stay, a toast tells of it and no error view covers the list.
        int port = server.getPort();
        server.stop();
        // Scrolling to the last book asks for the next page, and with the server down that request
        // fails.
        books.scrollToPosition(9);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(10, books.getAdapter().getItemCount());
        // The toast's text must not appear anywhere in the view tree, so no error view covers the
        // list.
        assertFalse(texts(root).contains(ShadowToast.getTextOfLatestToast()));

        server = BookServer.start(port);
        // Scrolling back to the top and idling first lets the later scroll to position 9 reach the
        // end again and ask for a new load.
        books.scrollToPosition(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        books.scrollToPosition(9);
        // The second load adds four books, 10 + 4 = 14.
        waitFor(() -> books.getAdapter().getItemCount() == 14);
        books.scrollToPosition(13);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Scrolling to the new end adds nothing more, so 14 is the whole list.
        assertEquals(14, books.getAdapter().getItemCount());
    }

    @Test
    public void localThreePaneShowsTheInnerLibrary() throws Exception {
        // PluginRely is set up with a bare activity before InnerDataManager's database is reached.
        PluginRely.init(Robolectric.buildActivity(Activity.class).get());
        android.database.sqlite.SQLiteDatabase db = InnerDataManager.getInstance().getWritableDatabase();
        // The rows go straight into the inner library; the second category's last value, 1, is the
        // first category's id, and the book's last value, 2, is the second category's id.
        db.execSQL("INSERT INTO inner_category VALUES (?, ?, ?, ?)", new Object[]{1, "本地文学", "BOOK_TYPE_TEXT", 0});
        db.execSQL("INSERT INTO inner_category VALUES (?, ?, ?, ?)", new Object[]{2, "本地散文", "BOOK_TYPE_TEXT", 1});
        db.execSQL("INSERT INTO inner_book VALUES (?, ?, ?, ?, ?, ?, ?)", new Object[]{"1001", "1", "小城四季", "html", null, "林晚", 2});
        View root = launch("Classify3VpFragment").getWindow().getDecorView();
        waitFor(() -> texts(root).containsAll(List.of("电子书", "本地文学", "本地散文", "小城四季")));
        // All the inserted rows are BOOK_TYPE_TEXT, and no 听书 tab may show.
        assertFalse(texts(root).contains("听书"));
    }

    @Test
    public void classificationTabsShowCnclassThenMajors() throws Exception {
        View root = launch("ClassIfy5VpFragment").getWindow().getDecorView();
        waitFor(() -> texts(root).containsAll(List.of("中图分类", "学科分类", "文学", "中国文学", "小城四季")));
        // The second tab, 学科分类, is built beside the first and loads the majors.
        waitFor(() -> texts(root).contains("中国语言文学"));
    }

    @Test
    public void reloadAfterNetworkErrorBringsBackAllThreePanes() throws Exception {
        int port = server.getPort();
        // The server is down before the launch, so the screen's very first load fails.
        server.stop();
        View root = launch("ClassIfy5VpFragment").getWindow().getDecorView();
        waitFor(() -> texts(root).contains("网络错误"));
        server = BookServer.start(port);
        find(root, "重新加载").performClick();
        waitFor(() -> texts(root).containsAll(List.of("文学", "中国文学", "小城四季")));
    }

    @Test
    public void filterChoiceChangesTheListAndABookOpensInTheReader() throws Exception {
        Activity activity = launch("FilterFragment");
        View root = activity.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("The Lighthouse Keeper's Notebook"));
        // Choosing the 2023 filter must drop the lighthouse book and show 园中草木记 instead.
        find(root, "2023").performClick();
        waitFor(() -> !texts(root).contains("The Lighthouse Keeper's Notebook"));
        List<String> onScreen = texts(root);
        assertTrue(onScreen.toString(), onScreen.contains("园中草木记"));

        ((View) find(root, "园中草木记").getParent().getParent()).performClick();
        // The click before this went to the title's grandparent, the book's row; peek waits for
        // the started activity without taking it, and getNextStartedActivity then takes it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        OpenReadInfo info = (OpenReadInfo) started.getSerializableExtra(LauncherActivity.EXTRA_OPEN_INFO);
        assertEquals("1003", info.getBookId());
        // The book opens as book 1003 and as gratis.
        assertTrue(info.isGratis());
    }

    private static TextView find(View view, String text) {
        // The same walk as ClassifyMainTabTest.findText, but it returns a TextView.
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
