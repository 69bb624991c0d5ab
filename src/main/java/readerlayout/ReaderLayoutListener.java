/*
 * Joins long-click handling with a call that lays the reader's pages out again.
 */
package readerlayout;

import android.view.View;

/**
 * The reader view: takes long clicks, and lays its pages out again on request.
 */
public interface ReaderLayoutListener extends View.OnLongClickListener {
    void refreshLayout();
}
