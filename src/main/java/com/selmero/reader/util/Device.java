/*
 * Reads screen metrics through the host's app context. Real metrics come from the default display
 * and cover the whole screen, system bars included; the app metrics come from the context's
 * resources.
 */
package com.selmero.reader.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.selmero.reader.global.rely.PluginRely;

/** The device's screen size in pixels: the whole display (real) or the app's area. */
public class Device {
    public static int DisplayRealWidth() {
        return DisplayRealWidth(true);
    }

    public static int DisplayRealWidth(boolean real) {
        return metrics(real).widthPixels;
    }

    public static int DisplayRealHeight(boolean real) {
        return metrics(real).heightPixels;
    }

    private static DisplayMetrics metrics(boolean real) {
        Context context = PluginRely.getAppContext();
        // Without a context, the system resources' metrics answer for both kinds.
        if (context == null) return Resources.getSystem().getDisplayMetrics();
        if (!real) return context.getResources().getDisplayMetrics();
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealMetrics(dm);
        return dm;
    }
}
