/*
 * Robolectric tests of the dictionary lookup, against a local BookServer with book 1001 opened on
 * chapter 1 before each test. lookUp selects a run of characters on one known line, taps the
 * selection menu's dictionary item and waits until the dialog has left its searching text. The
 * tests then read the head word, title and content views of the latest dialog. They cover an exact
 * entry, a selection that includes a comma and gets a suggested word, and a word with no entry.
 */
package com.raldario.reader;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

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

import static com.raldario.reader.ReaderTestSupport.openBook;
import static com.raldario.reader.ReaderTestSupport.press;
import static com.raldario.reader.ReaderTestSupport.tap;
import static com.raldario.reader.ReaderTestSupport.texts;
import static com.raldario.reader.ReaderTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A selected word looked up in the dictionary dialog (entry XML parsed, shown as HTML). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DictionaryTest {
    // Chapter 1's line "坐在门槛边择着荠菜，让我仔细听：雨" (y 685), 36 px a character from x 40.
    private static final int LINE = 685;
    private BookServer server;
    private Activity activity;

    @Before
    public void start() throws Exception {
        server = ReaderTestSupport.startServer();
        activity = openBook("1001");
        View root = activity.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("第一章 春雨") && !ReaderMenuHelper.getInstance().isBusy());
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Characters from..to of the line selected, then the menu's 词典. */
    private TextView lookUp(int from, int to) throws Exception {
        // Each x is the centre of a character cell: 40 + 36 * index + 18. For characters 7 to 8
        // that gives 310 to 346.
        press(activity, 40 + 36 * from + 18, LINE, 40 + 36 * to + 18, LINE);
        waitFor(() -> activity.findViewById(R.id.select_dialog_dict) != null);
        tap(activity, activity.findViewById(R.id.select_dialog_dict));
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = dialog.findViewById(R.id.searchXmlContent);
        // The content view shows a searching text until the lookup answers, so the wait stops on
        // any other text.
        waitFor(() -> !"搜索中...".contentEquals(content.getText()));
        return content;
    }

    @Test
    public void selectedWordShowsItsEntry() throws Exception {
        TextView content = lookUp(7, 8);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("荠菜", ((TextView) dialog.findViewById(R.id.searchHeadWord)).getText().toString());
        // The exact entry also fills the title view, which the suggestion case does not check.
        assertEquals("基本解释", ((TextView) dialog.findViewById(R.id.searchTitle)).getText().toString());
        String text = content.getText().toString();
        // The content joins the definition and the example sentence with a newline.
        assertTrue(text, text.startsWith("一年生或二年生草本植物，叶子羽状分裂，春季开白色小花，嫩叶可以吃。\n祖母坐在门槛边择着荠菜。"));
        // The source line closes the content.
        assertTrue(text, text.endsWith("出处：示例小词典"));
    }

    @Test
    public void wordFoundInAnotherFormIsSuggestedByName() throws Exception {
        // The selection ends on the comma, so there is no exact entry and the head word reads as a
        // suggestion.
        TextView content = lookUp(7, 9); // 荠菜，
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The suggested word is the one before the comma, and its entry is shown anyway.
        assertEquals("您可能要搜索的是荠菜", ((TextView) dialog.findViewById(R.id.searchHeadWord)).getText().toString());
        assertTrue(content.getText().toString().startsWith("一年生或二年生草本植物"));
    }

    @Test
    public void wordNotInTheDictionarySaysSo() throws Exception {
        TextView content = lookUp(2, 3); // 门槛
        // Only the not-found text is shown.
        assertEquals("未找到相关数据", content.getText().toString());
    }
}
