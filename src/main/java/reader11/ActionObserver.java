/*
 * Declares one touch hook shaped like View.dispatchTouchEvent.
 */
package reader11;

import android.view.MotionEvent;

/**
 * A page that wants the raw touch stream before the views under it; the activity hands each
 * touch to the top page that implements this.
 */
public interface ActionObserver {
    boolean dispatchTouchEvent(MotionEvent motionEvent);
}
