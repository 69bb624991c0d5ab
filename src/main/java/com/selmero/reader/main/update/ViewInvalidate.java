/*
 * Uses invalidate directly on the main thread and postInvalidate from other threads; a null view
 * is ignored.
 */
package com.selmero.reader.main.update;

import android.os.Looper;
import android.view.View;

/** Redraws a view from any thread. */
public class ViewInvalidate {
    public static void invalidate(View view) {
        if (view == null) return;
        if (Looper.myLooper() == Looper.getMainLooper()) view.invalidate();
        else view.postInvalidate();
    }
}
