/*
 * Drives the reader's recommend form end to end against a local book server. Each test starts from
 * book 1001 with the form already open, fills in or picks the fields, submits, and then asks the
 * server's user-info endpoint what it stored. The setup runs in a fixed order: the chapter text
 * must show before the tap that opens the menu, and the menu must show before its recommend item
 * is clicked.
 */
package com.raldario.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import bookserver.BookServer;

import static com.raldario.reader.ReaderTestSupport.findText;
import static com.raldario.reader.ReaderTestSupport.openBook;
import static com.raldario.reader.ReaderTestSupport.swipe;
import static com.raldario.reader.ReaderTestSupport.texts;
import static com.raldario.reader.ReaderTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Recommending the book from the reading menu (913): careers, the form, the submit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RecommendTest {
    private BookServer server;
    private Activity activity;

    @Before
    public void start() throws Exception {
        // Started before the book opens, because the book, the form's defaults and the user record
        // all come from this server.
        server = ReaderTestSupport.startServer();
        activity = openBook("1001");
        View root = activity.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("第一章 春雨"));
        // A swipe that starts and ends at (360, 760) is a tap in the middle of the page, and it
        // opens the reading menu; the next wait checks for the menu's recommend item.
        swipe(activity, root, 360, 760, 360, 760);
        waitFor(() -> activity.findViewById(R.id.menu_bottom_recommend_view) != null);
        activity.findViewById(R.id.menu_bottom_recommend_view).performClick();
        // The form counts as ready only when both its commit button and its title for this book
        // are on screen.
        waitFor(() -> activity.findViewById(R.id.bt_commit) != null && texts(root).contains("推荐《小城四季》"));
    }

    @After
    public void stop() {
        server.stop();
    }

    private JSONObject user() throws Exception {
        // Reads the user record straight from the server rather than from the app, so the
        // assertions see what a submit really stored; it returns the "data" object of the JSON
        // reply.
        try (InputStream in = new URL(server.getBaseUrl() + "/api/front/user/info").openStream()) {
            return JSONObject.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
        }
    }

    /** Picks the row at index in the picker level shown now. */
    private static void pick(int index) {
        AlertDialog level = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Checks the row and then presses OK; idling the main looper lets the next level's dialog,
        // or the chosen value, appear before the caller goes on.
        level.getListView().setItemChecked(index, true);
        level.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void chosenCareerAndTextReachTheServer() throws Exception {
        View root = activity.getWindow().getDecorView();
        TextView career = activity.findViewById(R.id.item1_value_content);
        waitFor(() -> "教师".contentEquals(career.getText())); // the first career's first entry

        activity.findViewById(R.id.item1).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The careers picker has two levels, so it takes two picks, first the group and then the
        // entry within it; the result shows in item1's value.
        pick(1); // 信息技术
        pick(1); // 产品经理
        assertEquals("产品经理", career.getText().toString());

        ((EditText) activity.findViewById(R.id.item2_edit)).setText("林小晓");
        ((EditText) activity.findViewById(R.id.item3_edit)).setText("13800001111");
        ((EditText) activity.findViewById(R.id.item4_edit)).setText("四季的小城写得温柔细腻，推荐给大家。");
        findText(root, "提交").performClick();

        // Success needs both the toast and the form gone, since bt_commit becomes null once the
        // form closes.
        waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()) && activity.findViewById(R.id.bt_commit) == null);
        JSONObject user = user();
        assertEquals("林小晓", user.getString("realName"));
        assertEquals("产品经理", user.getString("userCareer"));
    }

    @Test
    public void shortTextOrBadPhoneIsNotSent() throws Exception {
        View root = activity.getWindow().getDecorView();
        ((EditText) activity.findViewById(R.id.item2_edit)).setText("林小晓");
        ((EditText) activity.findViewById(R.id.item4_edit)).setText("太短了");
        findText(root, "提交").performClick();
        // The expected toast ends in a space, and equals needs it exactly; a three-character text
        // is below the ten-character minimum that the toast names.
        waitFor(() -> "推荐语最少10个字符、最多1000字符 ".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) activity.findViewById(R.id.item4_edit)).setText("四季的小城写得温柔细腻，推荐给大家。");
        ((EditText) activity.findViewById(R.id.item3_edit)).setText("12345");
        findText(root, "提交").performClick();
        // The text is now long enough, so the five-digit phone is what stops this submit.
        waitFor(() -> "请输入正确手机号".equals(ShadowToast.getTextOfLatestToast()));

        // Gives any stray request a few frames to arrive; the real name on the server must still
        // be its seeded value, which shows that neither submit was sent.
        ReaderTestSupport.frames(activity, 10);
        assertEquals("林晓", user().getString("realName"));
    }
}
