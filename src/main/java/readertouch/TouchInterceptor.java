/*
 * The two boolean methods report whether the handler took the long click or motion event; reset
 * clears it between gestures.
 */
package readertouch;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch handler of ReaderView, asked before the page-turn animation: it may take a long click or
 * an event, and is reset when a new gesture starts that nobody took.
 */
public interface TouchInterceptor {
    boolean handleLongClick(View view);

    boolean onInterceptTouchEvent(MotionEvent event);

    void reset();
}
