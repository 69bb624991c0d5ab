/*
 * Robolectric tests of ideas and underlines, against a local BookServer with book 1001 opened on
 * chapter 1 before each test. Two tests select text on the first line, optionally underline it,
 * and write an idea through the selection menu. writeIdeaOn then polls the server's chapter notes
 * until the idea appears and checks its quoted passage and user. Two tests tap the underlined idea
 * 9001 to open its page. openIdea waits for that note to be in the cached chapter view before
 * tapping. From that page the tests like and unlike a comment, add a comment, or open the share
 * sheet, checking the server's records through comment.
 */
package com.raldario.reader;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.raldario.reader.view.ReaderMenuHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;


import bookserver.BookServer;
import reader16.BookCache;

import static com.raldario.reader.ReaderTestSupport.findText;
import static com.raldario.reader.ReaderTestSupport.frames;
import static com.raldario.reader.ReaderTestSupport.openBook;
import static com.raldario.reader.ReaderTestSupport.press;
import static com.raldario.reader.ReaderTestSupport.serverData;
import static com.raldario.reader.ReaderTestSupport.swipe;
import static com.raldario.reader.ReaderTestSupport.tap;
import static com.raldario.reader.ReaderTestSupport.texts;
import static com.raldario.reader.ReaderTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * An idea written on selected text or on an underline, and the page of another reader's
 * idea (9001, underlined on chapter 1's line "祖母说，惊蛰以后的雨是有声音的。"): its comments, a
 * like, a comment added.
 * That idea shared from its page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class IdeaTest {
    /**
     * An existing comment on idea 9001, shown on its page and used to find that comment's row.
     */
    private static final String COMMENT = "我也喜欢听雨落在芭蕉叶上的声音。";
    private BookServer server;
    private Activity activity;
    private View root;

    @Before
    public void start() throws Exception {
        server = ReaderTestSupport.startServer();
        activity = openBook("1001");
        root = activity.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("第一章 春雨") && !ReaderMenuHelper.getInstance().isBusy());
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The comment with that id on idea 9001, as the server keeps it. */
    private static JSONObject comment(long noteId) {
        // serverData's checked exception is rethrown unchecked, so comment can be called without
        // handling checked exceptions.
        JSONArray records;
        try {
            records = serverData("/api/front/book/note/marks", "{\"model\":{\"noteId\":9001}}").getJSONArray("records");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        for (int i = 0; i < records.size(); i++) {
            // Matches on each record's noteId field. A null return lets waitFor keep polling until
            // a new comment arrives.
            if (records.getJSONObject(i).getLongValue("noteId") == noteId) return records.getJSONObject(i);
        }
        return null;
    }

    /** A tap on the underlined idea opens its page with the idea and its comments. */
    private void openIdea() throws Exception {
        // The notes come with the chapter, on their own request: the idea is on the page once drawn.
        waitFor(() -> BookCache.getInstance().getTextCache(0, "1001").findCache("100101").i.stream()
                .anyMatch(h -> h.getTag() != null && h.getTag().getNoteId() == 9001));
        // A tap at (200, 622) on the underlined line.
        swipe(activity, root, 200, 622, 200, 622);
        // The page is ready only once both the idea's text and its comment are shown.
        waitFor(() -> texts(root).contains("小时候也听外婆这样说过，雨声真的各不相同。") && texts(root).contains(COMMENT));
    }

    /** The like button of the shown comment with that text. */
    private View likeOf(String text) {
        // The comment row is the grandparent of the matched text view, and it holds the like
        // button.
        ViewGroup row = (ViewGroup) findText(root, text).getParent().getParent();
        return row.findViewById(R.id.item_sign_like_root);
    }

    /** The editor under the page: opened, filled and sent. */
    private void write(String text) throws Exception {
        tap(activity, activity.findViewById(R.id.idea_write_bg1));
        // The editor field only becomes visible after the tap, so setText waits for it.
        waitFor(() -> activity.findViewById(R.id.idea_write_edit).isShown());
        ((EditText) activity.findViewById(R.id.idea_write_edit)).setText(text);
        tap(activity, findText(root, "发布"));
    }

    /** The editor that 笔记 opened quotes the passage; 发布 puts the idea on it on the server. */
    private void writeIdeaOn(String passage) throws Exception {
        tap(activity, activity.findViewById(R.id.select_dialog_idea));
        // The editor is both present and shown before its text is set.
        waitFor(() -> activity.findViewById(R.id.idea_write_edit) != null && activity.findViewById(R.id.idea_write_edit).isShown());
        // The editor quotes the selected passage after a quote prefix.
        assertTrue(texts(root).contains("引用: " + passage));
        ((EditText) activity.findViewById(R.id.idea_write_edit)).setText("春雨从这里开始。");
        tap(activity, findText(root, "发布"));
        // Sending closes the editor, which removes its field from the view tree.
        waitFor(() -> activity.findViewById(R.id.idea_write_edit) == null);

        JSONObject mine = null;
        // Polls up to 200 frames, one server request per frame, for a type 3 note whose content is
        // the written text. If none arrives, mine stays null and the next assertion fails.
        for (int i = 0; i < 200 && mine == null; i++) {
            JSONArray marks = serverData("/api/front/book/chapter/notes",
                    "{\"model\":{\"bookId\":\"1001\",\"chapterId\":\"100101\",\"type\":[3]}}").getJSONArray("mark");
            for (int k = 0; k < marks.size(); k++) {
                if ("春雨从这里开始。".equals(marks.getJSONObject(k).getString("content"))) mine = marks.getJSONObject(k);
            }
            frames(activity, 1);
        }
        assertEquals(passage, mine.getString("chapterContent"));
        // The idea is stored under user id 1.
        assertEquals(1L, mine.getLongValue("commentUserId"));
    }

    @Test
    public void ideaWrittenOnASelectionReachesTheServer() throws Exception {
        // Selects characters 0 to 3 of the line at y 290: x 58 to 166.
        press(activity, 40 + 18, 290, 40 + 36 * 3 + 18, 290); // "小城的春"
        waitFor(() -> activity.findViewById(R.id.select_dialog_idea) != null);
        writeIdeaOn("小城的春");
    }

    @Test
    public void ideaWrittenOnATappedUnderlineReachesTheServer() throws Exception {
        press(activity, 40 + 18, 290, 40 + 36 * 3 + 18, 290);
        waitFor(() -> activity.findViewById(R.id.select_dialog_scribe) != null);
        tap(activity, activity.findViewById(R.id.select_dialog_scribe));
        // The underline exists once getSigns for type 1 is no longer null.
        waitFor(() -> BookCache.getInstance().getTextCache(0, "1001").getSigns(1, "100101") != null);
        swipe(activity, root, 360, 120, 360, 120); // the menu closes
        // The same tap form on character 1 of the underlined run opens the underline's menu, where
        // 笔记 is then tapped.
        swipe(activity, root, 40 + 36, 290, 40 + 36, 290); // a tap on the underline opens its menu
        writeIdeaOn("小城的春");
    }

    @Test
    public void ideaPageListsCommentsTakesALikeAndAComment() throws Exception {
        openIdea();
        tap(activity, likeOf(COMMENT));
        TextView count = likeOf(COMMENT).findViewById(R.id.item_sign_like_count);
        // Liking raises the shown count from 1 to 2, and the server records the like and the
        // count.
        waitFor(() -> "2".contentEquals(count.getText()));
        assertTrue(comment(9002).getBooleanValue("like"));
        assertEquals(2, comment(9002).getIntValue("likesCount"));

        // A second tap takes the like back.
        tap(activity, likeOf(COMMENT));
        // The row is looked up again, not reused, before its count is read.
        waitFor(() -> "1".contentEquals(((TextView) likeOf(COMMENT).findViewById(R.id.item_sign_like_count)).getText()));
        assertFalse(comment(9002).getBooleanValue("like"));

        write("我小时候也在雨里听过。");
        // The new comment is expected under id 10001 and user 1.
        waitFor(() -> comment(10001) != null);
        assertEquals("我小时候也在雨里听过。", comment(10001).getString("content"));
        assertEquals(1L, comment(10001).getLongValue("commentUserId"));
    }

    @Test
    public void ideaIsSharedFromItsPage() throws Exception {
        openIdea();
        tap(activity, activity.findViewById(R.id.select_dialog_share));
        Dialog share = ShadowDialog.getLatestDialog();
        // The share dialog's decor view is searched for its texts, apart from the page behind it.
        View sheet = share.getWindow().getDecorView();
        assertTrue(share.isShowing());
        assertTrue(texts(sheet).contains("小城四季"));
        // The sheet shows the book name and the underlined sentence in quotes.
        assertTrue(texts(sheet).contains("“祖母说，惊蛰以后的雨是有声音的。”"));
        assertFalse(texts(root).contains(COMMENT)); // the idea page closed

        findText(sheet, "分享给好友").performClick();
        frames(activity, 5);
        // Picking a share target closes the sheet within a few frames.
        assertFalse(share.isShowing());
    }
}
