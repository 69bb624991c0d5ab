/*
 * Keeps one process-wide link to the reader's ScreenViewGroup, along with an offset, a showing
 * flag and the last orientation, and passes size, scroll and position requests on to that view.
 * setView stores the view both here and in ReaderUtils.screenGroup, and clearView nulls both, so
 * the two references stay in step. While no view is attached, each forwarding method does nothing
 * or returns 0 or null.
 */
package reader36;

import android.content.res.Configuration;

import com.raldario.reader.view.ScreenViewGroup;

import kotlin.Pair;
import reader12.ReaderUtils;
import reader25.ConfigManager;

public final class ReaderViewHolder {
    public static final ReaderViewHolder instance = new ReaderViewHolder();
    private static ScreenViewGroup screenView = null;
    private static int offset = 0;
    private static boolean isShowing = false;
    /** Orientation the reader was last laid out for (Configuration.ORIENTATION_*). */
    public int orientation;

    private ReaderViewHolder() {
    }

    public static ReaderViewHolder getInstance() {
        return instance;
    }

    /** Landscape split (two pages side by side), as the two-column setting says. */
    public final boolean isSplit() {
        return orientation == Configuration.ORIENTATION_LANDSCAPE && ConfigManager.getInstance().refreshAutoTurn();
    }

    public final void updateOrientation(int orientation) {
        // The orientation is stored even when no view is attached, so isSplit reflects it at once.
        this.orientation = orientation;
        ScreenViewGroup screenViewGroup = screenView;
        if (screenViewGroup != null) {
            screenViewGroup.updateSize(orientation);
        }
    }

    public final int getOffset() {
        return offset;
    }

    public final int getReaderTop() {
        ScreenViewGroup screenViewGroup = screenView;
        if (screenViewGroup != null) {
            return screenViewGroup.getReaderTop();
        }
        return 0;
    }

    /**
     * Returns null rather than a pair when no view is attached, so callers must check the result.
     */
    public final Pair<Integer, Integer> getPosition(byte b) {
        ScreenViewGroup screenViewGroup = screenView;
        if (screenViewGroup != null) {
            return screenViewGroup.spanFor(b);
        }
        return null;
    }

    public final boolean isShowing() {
        return isShowing;
    }

    public final void setView(ScreenViewGroup screenViewGroup) {
        screenView = screenViewGroup;
        ReaderUtils.screenGroup = screenViewGroup;
    }

    public final void scrollTo(int position) {
        ScreenViewGroup screenViewGroup = screenView;
        if (screenViewGroup != null) {
            screenViewGroup.scrollTo(0, position);
        }
    }

    public final void setOffset(int i) {
        offset = i;
    }

    public final void clearView() {
        screenView = null;
        ReaderUtils.screenGroup = null;
    }
}
