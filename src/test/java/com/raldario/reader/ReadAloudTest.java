/*
 * Exercises read-aloud on book 1001 with the platform speech engine replaced by a shadow that only
 * records and queues utterances. Setup opens the book, starts read-aloud from the reading menu and
 * waits until the first utterance is queued. Each test then calls play to start or finish
 * utterances, firing the app's progress listener as the engine would. Assertions read the shared
 * spoken list, the control from ReadVoicedManager, the pager's shown chapter and the highlight set
 * cached on a chapter's text view.
 */
package com.raldario.reader;

import android.app.Activity;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.View;

import com.selmero.reader.interfaces.IReadVoicedControl;
import com.selmero.reader.main.update.ReadVoicedManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedDeque;

import bookserver.BookServer;
import reader16.BookCache;
import reader31.PagerController;
import reader65.ReaderTextView;

import static com.raldario.reader.ReaderTestSupport.openBook;
import static com.raldario.reader.ReaderTestSupport.swipe;
import static com.raldario.reader.ReaderTestSupport.texts;
import static com.raldario.reader.ReaderTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Read-aloud started from the reading menu (912). The platform engine is Robolectric's
 * TextToSpeech with speak held: the test starts and finishes each utterance itself.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ReadAloudTest.HeldTextToSpeech.class)
public class ReadAloudTest {
    private BookServer server;
    private TextToSpeech tts;
    private Activity activity;

    /** Robolectric's engine, but an utterance only starts and ends when the test says so. */
    @Implements(TextToSpeech.class)
    public static class HeldTextToSpeech extends ShadowTextToSpeech {
        /**
         * Every text passed to speak, in order, including a repeat after a pause; static, so start
         * clears it for each test.
         */
        static final List<String> spoken = Collections.synchronizedList(new ArrayList<>());
        /**
         * Utterance ids waiting for play to start them; stop empties it, so nothing spoken before
         * a stop can be started afterwards.
         */
        static final Deque<String> queued = new ConcurrentLinkedDeque<>();

        @Implementation
        @Override
        protected int speak(CharSequence text, int queueMode, Bundle params, String id) {
            spoken.add(text.toString());
            queued.add(id);
            return TextToSpeech.SUCCESS;
        }

        @Implementation
        @Override
        protected int stop() {
            queued.clear();
            return super.stop();
        }
    }

    /** The oldest queued utterance starts (and, with done, ends); false when none is queued. */
    private boolean play(boolean done) {
        String id = HeldTextToSpeech.queued.poll();
        if (id == null) return false;
        // The listener is the one the app registered on the engine; calling onStart and onDone
        // here plays the role of the engine's progress callbacks.
        UtteranceProgressListener listener = shadowOf(tts).getUtteranceProgressListener();
        listener.onStart(id);
        if (done) listener.onDone(id);
        return true;
    }

    @Before
    public void start() throws Exception {
        server = ReaderTestSupport.startServer();
        HeldTextToSpeech.spoken.clear();
        HeldTextToSpeech.queued.clear();
        activity = openBook("1001");
        waitFor(() -> texts(activity.getWindow().getDecorView()).contains("第一章 春雨"));
        View root = activity.getWindow().getDecorView();
        swipe(activity, root, 360, 760, 360, 760); // a tap in the middle, off the idea underlined above
        waitFor(() -> activity.findViewById(R.id.menu_bottom_tts_view) != null);
        activity.findViewById(R.id.menu_bottom_tts_view).performClick();
        // A non-empty queue means read-aloud has asked the engine to speak, so
        // getLastTextToSpeechInstance returns the engine in use.
        waitFor(() -> !HeldTextToSpeech.queued.isEmpty());
        tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
    }

    @After
    public void stop() {
        // Read-aloud is closed before the server stops; the null check covers a control that was
        // never made.
        IReadVoicedControl control = ReadVoicedManager.getInstance().getControl();
        if (control != null) control.close(false);
        server.stop();
    }

    private static String shownChapter() {
        return PagerController.getInstance().pagerInfoPrev.getChapter().getId();
    }

    /** The read-aloud highlights on the reader's page of that chapter. */
    private static Set<?> highlights(String chapterId) {
        ReaderTextView view = BookCache.getInstance().getTextCache(0, "1001").findCache(chapterId);
        // Empty when the chapter has no cached text view or its j field is null; otherwise the
        // field itself is returned.
        return view == null || view.j == null ? Collections.emptySet() : view.j;
    }

    @Test
    public void speaksHighlightsPausesFollowsAndStops() throws Exception {
        List<String> spoken = HeldTextToSpeech.spoken;
        assertEquals("第一章 春雨", spoken.get(0));
        IReadVoicedControl control = ReadVoicedManager.getInstance().getControl();

        play(false); // the title starts: it is highlighted on the page
        waitFor(() -> control.isPlaying() && !highlights("100101").isEmpty());

        control.playerOrPause(false);
        waitFor(() -> !control.isPlaying() && shadowOf(tts).isStopped());
        control.playerOrPause(false);
        // Resuming speaks the title again rather than moving on: the spoken list grows to two and
        // its second entry is the title.
        waitFor(() -> control.isPlaying() && spoken.size() == 2);
        assertEquals("第一章 春雨", spoken.get(1));

        // The chapter is read through: the reader turns its second page, then follows into the
        // next chapter.
        int[] lastPage = {0};
        waitFor(() -> {
            if ("100101".equals(shownChapter())) lastPage[0] = PagerController.getInstance().pagerInfoPrev.getIndex();
            // Each round finishes one utterance and yields false through the trailing && false, so
            // waitFor keeps calling. Once chapter 2 is shown, the || short-circuits and play is
            // not called again. The page index is recorded only while chapter 1 is shown, so
            // lastPage ends as chapter 1's last page.
            return "100102".equals(shownChapter()) || play(true) && false;
        });
        // 1 means chapter 1 ran over two pages and the reader turned to the second before moving
        // on.
        assertEquals(1, lastPage[0]);
        assertTrue(spoken.contains("小城的春天是从一场雨开始的。"));
        // Starts chapter 2's first utterance without finishing it; that start is what puts its
        // highlight on the page.
        play(false);
        waitFor(() -> !highlights("100102").isEmpty());

        control.close(false);
        // close must shut the engine down and also empty the highlight set on chapter 2's view.
        waitFor(() -> !control.isPlaying() && shadowOf(tts).isShutdown() && highlights("100102").isEmpty());
    }

    @Test
    public void backWhileSpeakingStopsAndClosesTheReader() throws Exception {
        play(false);
        waitFor(() -> ReadVoicedManager.getInstance().getControl().isPlaying());
        activity.onBackPressed();
        waitFor(() -> activity.isFinishing() && shadowOf(tts).isShutdown() && !ReadVoicedManager.getInstance().getControl().isPlaying());
    }

    @Test
    public void stopsAtTheFirstRefusedChapter() throws Exception {
        // Finishes every queued utterance until none is left. The condition also requires the
        // engine shut down and playing off, so read-aloud must end by itself.
        waitFor(() -> !play(true) && shadowOf(tts).isShutdown() && !ReadVoicedManager.getInstance().getControl().isPlaying());
        List<String> spoken = HeldTextToSpeech.spoken;
        assertEquals("本章需开通阅读权限", spoken.get(spoken.size() - 1));
        assertTrue(spoken.contains("第三章 秋市"));
        // Chapter 4's title is never spoken: reading ends at chapter 3, whose title is followed by
        // the refusal notice, instead of skipping past it.
        assertFalse(spoken.contains("第四章 冬雪"));
        assertEquals("100103", shownChapter());
    }
}
