/*
 * Infers the keyboard from height changes in onSizeChanged and keeps a flag for whether it is
 * open, so each change is reported once. onInterceptTouchEvent uses the same flag to catch a touch
 * down above the editing area. Nothing is reported until setWindowFocus(true) has been called and
 * a listener is set.
 */
package com.selmero.reader.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * The root of an editing page: while it tracks the window (setWindowFocus(true)) it tells its
 * listener when the soft keyboard opens or closes (the layout shrinks or grows back), and when a
 * touch lands above the editing area (the bottom etViewHeight pixels) while the keyboard is open.
 */
public class ExRelativeLayout extends RelativeLayout {
    private ViewListener listener;
    private boolean tracking;
    private boolean keyboardOpen;

    public interface ViewListener {
        /** The keyboard opened (true) or closed (false). */
        void keyOpen(boolean isOpen);

        /** A touch outside the editing area while the keyboard is open; true consumes the touch. */
        boolean keyOtherNoClick();

        /** The height of the editing area at the bottom of the layout. */
        int etViewHeight();
    }

    public ExRelativeLayout(Context context) {
        this(context, null);
    }

    public ExRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewListener(ViewListener listener) {
        this.listener = listener;
    }

    public void setWindowFocus(boolean track) {
        tracking = track;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout (old height 0) and width changes such as a rotation are never taken for
        // the keyboard. Example: from 1800 px the height must drop below 1500 to count as opening,
        // and from 1000 it must rise above 1166 to count as closing.
        if (!tracking || listener == null || oldh == 0 || w != oldw) return;
        // A keyboard takes well over a sixth of the height; smaller changes are not the keyboard.
        if (h < oldh - oldh / 6 && !keyboardOpen) {
            keyboardOpen = true;
            listener.keyOpen(true);
        } else if (h > oldh + oldh / 6 && keyboardOpen) {
            keyboardOpen = false;
            listener.keyOpen(false);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only the down event is tested. Its Y, measured from this layout's top, is compared
        // against the bottom etViewHeight pixels.
        if (tracking && keyboardOpen && listener != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN
                && ev.getY() < getHeight() - listener.etViewHeight()) {
            // Returning true intercepts the gesture: children do not get this down, and the rest
            // of the gesture goes to this layout's own onTouchEvent. Returning false lets it pass
            // on as usual.
            return listener.keyOtherNoClick();
        }
        return super.onInterceptTouchEvent(ev);
    }
}
