package com.selmero.reader.global.rely;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.selmero.reader.main.LauncherActivity;
import com.selmero.reader.model.bean.OpenReadInfo;

/**
 * What the host app lends its plugins: the app context, the main thread, toasts, the theme's
 * highlight colours, the platform flags, and the ways to open a book.
 */
public class PluginRely {
    private static final Handler GLOBAL_HANDLER = new Handler(Looper.getMainLooper());
    private static Context appContext;
    private static Activity currentActivity;

    public static void init(Activity activity) {
        currentActivity = activity;
        appContext = activity.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Handler getGlobalHandler() {
        return GLOBAL_HANDLER;
    }

    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run();
        else GLOBAL_HANDLER.post(runnable);
    }

    public static void showToast(String msg) {
        runOnUiThread(() -> Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show());
    }

    public static int getHighlightColor() {
        return Color.parseColor("#E8554D");
    }

    public static int getHighlightGradientColor() {
        return Color.parseColor("#F08A5D");
    }

    /** The host platform's code; this host is the phone app ("1"). */
    public static String getPlatform() {
        return "1";
    }

    public static boolean isIReader() {
        return false;
    }

    /** Opens a book picked in a list: the host shows it in the reader. */
    public static void openBookDetail(String bookId, String bookVersion, String bookName, String bookType) {
        OpenReadInfo info = new OpenReadInfo();
        info.setBookId(bookId);
        info.setBookVersion(bookVersion);
        info.setBookName(bookName);
        info.setBookType(bookType);
        LauncherActivity.openBook(currentActivity, info);
    }
}
