package reader36;

import com.raldario.reader.view.ScreenViewGroup;

import kotlin.Pair;

/**
 * Process-wide holder for the current reader screen; all state is static, so setView replaces any
 * earlier view and clearView drops it for everyone.
 */
public final class ReaderViewHolder {
    public static final ReaderViewHolder instance = new ReaderViewHolder();
    private static ScreenViewGroup screenView = null;
    private static int offset = 0;
    private static boolean isShowing = false;

    private ReaderViewHolder() {
    }

    public final int getOffset() {
        return offset;
    }

    /**
     * Falls back to 0 while no view is registered, so callers cannot tell "no view" from a real
     * top of 0.
     */
    public final int getReaderTop() {
        ScreenViewGroup screenViewGroup = screenView;
        if (screenViewGroup != null) {
            return screenViewGroup.getReaderTop();
        }
        return 0;
    }

    /**
     * Returns null when no view is registered; callers must check before unpacking.
     */
    public final Pair<Integer, Integer> getPosition(byte b) {
        ScreenViewGroup screenViewGroup = screenView;
        if (screenViewGroup != null) {
            return screenViewGroup.getPosition(b);
        }
        return null;
    }

    public final boolean isShowing() {
        return isShowing;
    }

    public final void setView(ScreenViewGroup screenViewGroup) {
        screenView = screenViewGroup;
    }

    public final void scrollTo(int position) {
        ScreenViewGroup screenViewGroup = screenView;
        if (screenViewGroup != null) {
            screenViewGroup.scrollTo(position);
        }
    }

    public final void setOffset(int i) {
        offset = i;
    }

    public final void clearView() {
        screenView = null;
    }
}
