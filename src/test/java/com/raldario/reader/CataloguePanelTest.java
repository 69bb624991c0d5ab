/*
 * Robolectric tests that drive the reader's catalogue panel against a book server started for
 * every test: each test opens book 1001, waits for its first chapter to render, then opens the
 * panel through the reading menu and taps chapter rows, outline sections or search hits. Outcomes
 * are read from the pager singleton's shown chapter and page index, the latest toast, and the
 * search highlights taken from the cached text view of chapter 100103. The helpers openCatalogue
 * and openHit depend on start having run, and stop shuts the server down after every test,
 * including failing ones.
 */
package com.raldario.reader;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.geometerplus.zlibrary.text.view.q;
import org.geometerplus.zlibrary.text.view.z;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import bookserver.BookServer;
import com.raldario.reader.view.ReaderMenuHelper;
import com.raldario.reader.view.SideCatalogueView;

import reader16.BookCache;
import reader31.PagerController;
import reader65.ReaderTextView;

import static com.raldario.reader.ReaderTestSupport.findText;
import static com.raldario.reader.ReaderTestSupport.frames;
import static com.raldario.reader.ReaderTestSupport.openBook;
import static com.raldario.reader.ReaderTestSupport.swipe;
import static com.raldario.reader.ReaderTestSupport.tap;
import static com.raldario.reader.ReaderTestSupport.texts;
import static com.raldario.reader.ReaderTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The catalogue panel (menu action 889): chapter tree and jump, AI outline, in-book search. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CataloguePanelTest {
    /**
     * Started fresh in start and stopped in stop, so no test sees another's server.
     */
    private BookServer server;
    private Activity activity;
    private View root;

    @Before
    public void start() throws Exception {
        // The server must be running before openBook, which loads book 1001 from it.
        server = ReaderTestSupport.startServer();
        activity = openBook("1001");
        root = activity.getWindow().getDecorView();
        // Tests begin only once the first chapter's title is on screen.
        waitFor(() -> texts(root).contains("第一章 春雨"));
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The reading menu, then its catalogue button (889). */
    private void openCatalogue() throws Exception {
        // The menu is requested only after the menu helper stops reporting busy.
        waitFor(() -> !ReaderMenuHelper.getInstance().isBusy());
        // The top band of the page (above the text) opens the menu.
        swipe(activity, root, 360, 120, 360, 120);
        waitFor(() -> activity.findViewById(R.id.menu_bottom_catalogue_view) != null);
        tap(activity, activity.findViewById(R.id.menu_bottom_catalogue_view));
        // "共5章" shows while the chapter list is open; tests later use its absence to tell that the
        // panel has closed.
        waitFor(() -> texts(root).contains("共5章"));
    }

    private static String shownChapter() {
        // The chapter on screen is taken from the pager singleton's pagerInfoPrev.
        return PagerController.getInstance().pagerInfoPrev.getChapter().getId();
    }

    @Test
    public void catalogueRowOpensItsChapterAndLockedOneIsRefused() throws Exception {
        openCatalogue();
        assertTrue(texts(root).containsAll(List.of("搜本书", "目录", "AI大纲")));
        waitFor(() -> ((ImageView) activity.findViewById(R.id.side_catalogue_bookCove)).getDrawable() != null);
        // An open chapter must close the panel and land on its first page, index 0.
        tap(activity, findText(root, "第三章 秋市"));
        waitFor(() -> "100103".equals(shownChapter()) && !texts(root).contains("共5章"));
        assertEquals(0, PagerController.getInstance().pagerInfoPrev.getIndex());

        openCatalogue();
        // The locked chapter must show the permission toast and leave chapter 100103 on screen.
        tap(activity, findText(root, "第四章 冬雪"));
        // A fixed number of frames is run instead of waitFor, because the expected result is that
        // nothing changes.
        frames(activity, 20);
        assertEquals("本章需开通阅读权限", ShadowToast.getTextOfLatestToast());
        assertEquals("100103", shownChapter());
    }

    @Test
    public void rowThatShowedASubChapterShowsATopLevelOneAsBefore() throws Exception {
        openCatalogue();
        RecyclerView list = activity.findViewById(R.id.side_catalogue_item_recycler);
        SideCatalogueView.SideItemHolder row = (SideCatalogueView.SideItemHolder) list.findViewHolderForAdapterPosition(0);
        TextView name = row.itemView.findViewById(R.id.side_catalogue_item_name);
        float size = name.getTextSize();
        int indent = name.getPaddingStart();
        ViewGroup.LayoutParams params = name.getLayoutParams();
        // Binding the row as a grade 2 chapter and then as grade 1 checks that the bind restores
        // the top-level look instead of keeping the sub-chapter one.
        row.chapter.setTreeGrade(2); // the row is reused for a chapter one level down
        list.getAdapter().onBindViewHolder(row, 0);
        row.chapter.setTreeGrade(1);
        list.getAdapter().onBindViewHolder(row, 0);
        assertEquals(size, name.getTextSize(), 0);
        assertEquals(indent, name.getPaddingStart());
        // Integer.MAX_VALUE is TextView's value for an unlimited line count.
        assertEquals(Integer.MAX_VALUE, name.getMaxLines());
        assertTrue(name.getTypeface().isBold());
        // The layout params object must be the same one, not a replacement.
        assertSame(params, name.getLayoutParams());
    }

    @Test
    public void outlineSectionOpensItsChapter() throws Exception {
        openCatalogue();
        tap(activity, findText(root, "AI大纲"));
        waitFor(() -> texts(root).contains("小城的春天是从一场雨开始的。"));
        // Chapter 2's sections are below the fold: the list is dragged up, and held before the
        // finger lifts so that it does not fling.
        long now = SystemClock.uptimeMillis();
        // The drag goes down at y 1200, then ten moves 40 px up each (k = 5 gives y 1000) to reach
        // 800, then ten more at 800 so the velocity has decayed before ACTION_UP.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 360, 1200, 0));
        for (int k = 1; k <= 20; k++) {
            frames(activity, 1);
            float y = k <= 10 ? 1200 - 40 * k : 800;
            root.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 360, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 360, 800, 0));
        frames(activity, 20);
        tap(activity, findText(root, "夏天的小城属于夜晚。"));
        // The outline section must open chapter 100102 and close the panel.
        waitFor(() -> "100102".equals(shownChapter()) && !texts(root).contains("AI大纲"));
    }

    /** A search in the catalogue panel's 搜本书 tab (an earlier word first, when given), then a tap on the hit of that sentence. */
    private void openHit(String missing, String word, String sentence) throws Exception {
        openCatalogue();
        tap(activity, findText(root, "搜本书"));
        EditText edit = find(root, EditText.class);
        // When given, a word with no hits is searched first, so the empty-result message shows
        // before the real search.
        if (missing != null) {
            edit.setText(missing);
            edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            waitFor(() -> texts(root).contains("未找到关于“" + missing + "”的相关内容\n请换一下关键词试试？"));
        }
        edit.setText(word);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> texts(root).contains(sentence));
        tap(activity, findText(root, sentence));
        // After the tap, chapter 100103 must be shown along with the hit panel's result text.
        waitFor(() -> "100103".equals(shownChapter()) && texts(root).contains("本书包含“" + word + "”的结果"));
    }

    @Test
    public void searchHitIsHighlightedAndItsPanelStepsThroughHits() throws Exception {
        // The second hit of chapter 3; the third is in the locked chapter 5.
        openHit("灯塔", "集市", "集市上最多的是新米和柿子。");
        // Each entry is "paragraph:element word"; here paragraph 2, element 0.
        assertEquals(List.of("2:0 集市"), highlights("100103"));

        tap(activity, activity.findViewById(R.id.prev_bt));
        waitFor(() -> highlights("100103").equals(List.of("1:11 集市")));
        // At the first hit the previous button has no click listener, so it cannot step further
        // back.
        assertFalse("no hit before the first", activity.findViewById(R.id.prev_bt).hasOnClickListeners());

        tap(activity, activity.findViewById(R.id.next_bt));
        waitFor(() -> highlights("100103").equals(List.of("2:0 集市")));
        // Stepping past the last open hit toward the locked chapter shows the toast and keeps both
        // the chapter and the highlight unchanged.
        tap(activity, activity.findViewById(R.id.next_bt));
        frames(activity, 20);
        assertEquals("本章需开通阅读权限", ShadowToast.getTextOfLatestToast());
        assertEquals("100103", shownChapter());
        assertEquals(List.of("2:0 集市"), highlights("100103"));

        // Closing the hit panel ends the search: the next catalogue panel opens on its chapters,
        // not in search mode with the old hits.
        tap(activity, activity.findViewById(R.id.bt_iv_right));
        openCatalogue();
        // find returns null when no EditText is shown, so the panel opened outside search mode.
        assertEquals(null, find(root, EditText.class));
    }

    @Test
    public void searchHitOpensThePageOfItsWord() throws Exception {
        // The hit's sentence starts on the chapter's first page, the word is on its second.
        openHit(null, "脖子", "围观的孩子们一边往后躲，一边又忍不住伸长脖子看。");
        assertEquals(List.of("3:59 脖子"), highlights("100103"));
        // The word sits on the chapter's second page, index 1, even though its sentence starts on
        // the first.
        assertEquals(1, PagerController.getInstance().pagerInfoPrev.getIndex());
    }

    /** The search highlights of the chapter's view: "paragraph:element text". */
    private static List<String> highlights(String chapterId) {
        // Reads the text cache of slot 0 for book 1001; when the chapter has no cached view, or
        // the view has no highlights, the list comes back empty.
        ReaderTextView view = BookCache.getInstance().getTextCache(0, "1001").findCache(chapterId);
        List<String> out = new ArrayList<>();
        if (view != null && view.j != null) {
            for (q highlight : view.j) {
                // The start and end positions of each highlight are read by reflection.
                z start = ReflectionHelpers.callInstanceMethod(highlight, "start");
                z end = ReflectionHelpers.callInstanceMethod(highlight, "end");
                out.add(start.e() + ":" + start.d() + " " + view.extractText(start, end).text);
            }
        }
        return out;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search in child order that returns the first match that is shown, meaning
        // the view and all its ancestors are visible and attached.
        if (type.isInstance(view) && view.isShown()) return type.cast(view);
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
