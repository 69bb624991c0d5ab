/*
 * Gathers static helpers the reader code calls in place of a host app. init records the current
 * activity and runs ReaderApplication's start calls for a new application context; later helpers
 * rely on that context and activity. UI work goes through runOnUiThread, which runs at once on the
 * main thread and otherwise posts to one main-looper handler. Both book-opening paths end in
 * LauncherActivity.openBook, either from passed fields or after fetching a book's data through
 * Fetcher. The platform flags and the protected-content check return fixed answers, and the page
 * jumps only log.
 */
package com.selmero.reader.global.rely;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.raldario.reader.app.ReaderApplication;
import com.selmero.reader.callback.OnFetchFinishCallback;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.path.UrlManager;
import com.selmero.reader.main.LauncherActivity;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.model.bean.OpenReadInfo;
import com.selmero.reader.mvp.BaseActivity;
import com.selmero.reader.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the host app lends its plugins: the app context, the main thread, toasts and the loading
 * box, the theme's highlight colours, the platform flags (those of the phone app), the ways to open
 * a book, the dictionary lookup, and the protected-content check (which refuses everything here).
 */
public class PluginRely {
    private static final Handler GLOBAL_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Null until init first runs; showToast uses it as the toast's context.
     */
    private static Context appContext;
    /**
     * The activity last passed to init. The book-opening calls start the reader from it, and the
     * loading box appears only when it is a BaseActivity.
     */
    private static Activity currentActivity;
    /**
     * Replaced by each setPhotoBitmap call.
     */
    private static Bitmap photoBitmap;

    /** The host's start: the first activity of an application hands the plugin its start calls, once. */
    public static void init(Activity activity) {
        currentActivity = activity;
        // Comparing contexts makes the start calls run once per application. A second activity of
        // the same application sees the same context and only replaces currentActivity.
        if (appContext != activity.getApplicationContext()) {
            appContext = activity.getApplicationContext();
            // The cast holds because an activity's application context is its Application object.
            ReaderApplication.onCreate((Application) appContext);
            ReaderApplication.loadReaderData();
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Handler getGlobalHandler() {
        return GLOBAL_HANDLER;
    }

    public static void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable finishes before this returns; from any other thread it
        // runs later, so the caller cannot assume it has already run.
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run();
        else GLOBAL_HANDLER.post(runnable);
    }

    public static void showToast(String msg) {
        // Routed through runOnUiThread because a toast must be made on a thread with a looper;
        // callers on background threads get it posted.
        runOnUiThread(() -> Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show());
    }

    public static int getHighlightColor() {
        // Fixed colours, not read from the current theme, and parsed again on every call.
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
        // The host's book detail: the book's data (with its free chapters) from the book server,
        // then the reader opens it.
        Map<String, String> params = new HashMap<>();
        // The book id is the only request parameter, sent with GET to /api/front/book/detail under
        // UrlManager's base path.
        params.put("bookId", bookId);
        new Fetcher.Build<NetInfo<OpenReadInfo>>()
                .setParams(params)
                .setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<OpenReadInfo>>() {
                    @Override
                    public void showView(NetInfo<OpenReadInfo> data, boolean isCache) {
                        // Opens the reader from the activity last given to init, using the
                        // OpenReadInfo inside the server's NetInfo envelope.
                        LauncherActivity.openBook(currentActivity, data.getData());
                    }

                    @Override
                    public void showError(int code, String msg) {
                        // A failed fetch only shows its message as a toast, and nothing opens.
                        showToast(msg);
                    }
                })
                .build(s -> JSONObject.parseObject(s, new TypeReference<NetInfo<OpenReadInfo>>() {
                }))
                .fetch_Get(UrlManager.getBasePath() + "/api/front/book/detail");
    }

    /**
     * These platform flags are constants: the phone check answers true, and every other device or
     * product check answers false.
     */
    public static boolean isPhone() {
        return true;
    }

    public static boolean isBigScreen() {
        return false;
    }

    public static boolean isComic() {
        return false;
    }

    public static boolean isIReaderSmart() {
        return false;
    }

    public static boolean isIReaderLight() {
        return false;
    }

    public static boolean isAppSdk() {
        return false;
    }

    /** Whether the host has reading groups (a share target). */
    public static boolean isConfigGroup() {
        return true;
    }

    /** Whether the host has a bookshelf (the reader's "add to shelf"). */
    public static boolean isConfigShelf() {
        return true;
    }

    /** Whether the community (ideas and their comments) is open; the phone app's is. */
    public static boolean openCommunity(boolean showTip) {
        return true;
    }

    public static void showLoading(String msg) {
        // The box shows only when the current activity is a BaseActivity; otherwise the call does
        // nothing, and hideLoading behaves the same way.
        runOnUiThread(() -> {
            if (currentActivity instanceof BaseActivity) ((BaseActivity<?>) currentActivity).showProgressDialog(msg);
        });
    }

    public static void hideLoading() {
        runOnUiThread(() -> {
            if (currentActivity instanceof BaseActivity) ((BaseActivity<?>) currentActivity).cancelProgressDialog();
        });
    }

    /** Reports an error the plugin caught; the host logs it. */
    public static void postThrowable(Throwable throwable) {
        // The full stack trace is turned into one string and logged at error level; nothing is
        // rethrown.
        Logger.E("PluginRely", Log.getStackTraceString(throwable));
    }

    /**
     * Opens one of the host's own pages by code (112 the picture viewer, 113 the read-aloud
     * notification). Those pages are not part of this program, so the request is only logged.
     */
    public static void jump(int code, Intent intent) {
        Logger.I("PluginRely", "host page " + code + " is not part of this program: " + intent);
    }

    /** Opens one of the host's own pages by code (106 the host's search for a word); logged, as above. */
    public static void jump(String url, int code, String extra) {
        Logger.I("PluginRely", "host page " + code + " is not part of this program: " + url + " " + extra);
    }

    /** The picture the host's picture viewer (jump 112) shows next. */
    public static void setPhotoBitmap(Bitmap bitmap) {
        photoBitmap = bitmap;
    }

    /**
     * The app's dark mode: 2 dark, 0 follow the system. Kept in the small settings as "m_m_i0",
     * where the reading menu's "more settings" reads it back.
     */
    public static void setDarkMode(int mode) {
        // Writes under the same key the reading menu reads, so both places must change together if
        // the key changes.
        com.selmero.reader.data.SmallDataManager.getInstance().setInt("m_m_i0", mode);
    }

    /** Shows simple Markdown: "#" headings and **bold** in bold, "-" and "*" list items as bullets. */
    public static void setMarkDown(TextView view, String markdown) {
        SpannableStringBuilder out = new SpannableStringBuilder();
        // A null text shows as empty. split drops trailing empty strings, so "a\n\n" yields the
        // single line "a".
        String[] lines = markdown == null ? new String[0] : markdown.split("\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            // Checked before the markers are stripped, so a heading still gets bold after its "#"
            // is removed.
            boolean heading = line.startsWith("#");
            // First removes leading hashes and the spaces after them, then turns a leading "-" or
            // "*" followed by whitespace into a bullet. For example, "- a **b**" becomes "• a
            // **b**". A line starting with "**bold**" is not turned into a bullet, because its
            // second character is not whitespace.
            line = line.replaceFirst("^#+\\s*", "").replaceFirst("^\\s*[-*]\\s+", "• ");
            int start = out.length();
            // The -1 limit keeps empty pieces, so odd indexes are always the text after an opening
            // marker. "x **b** y" gives ["x ", "b", " y"] and only "b" turns bold. An unclosed "a
            // **b" still bolds "b" up to the end of the line.
            String[] parts = line.split("\\*\\*", -1);
            for (int j = 0; j < parts.length; j++) {
                int from = out.length();
                out.append(parts[j]);
                if (j % 2 == 1) out.setSpan(new StyleSpan(Typeface.BOLD), from, out.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // A heading's span covers the whole line, on top of any bold pieces inside it.
            if (heading) out.setSpan(new StyleSpan(Typeface.BOLD), start, out.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Newlines go only between lines, so the result never ends with a newline.
            if (i < lines.length - 1) out.append('\n');
        }
        view.setText(out);
    }

    /** Shows the picker with its linked option lists (a level may be null). */
    public static <T> void showPickerDialog(OptionsPickerBuilder builder, List<T> options1, List<List<T>> options2,
                                            List<List<List<T>>> options3) {
        // The builder is turned into the view first, because setPicker and show act on the built
        // picker; the three lists are handed over unchanged, nulls included.
        OptionsPickerView<T> picker = builder.build();
        picker.setPicker(options1, options2, options3);
        picker.show();
    }

    /**
     * Looks a word up in the host's dictionary service (the book server's /api/front/dict/word) and
     * hands the answer's JSON to the callback on the main thread.
     */
    public static void sdkGetWordInfoByModules(String word, OnFetchFinishCallback<String> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("word", word);
        // The answer reaches showView as the raw string, because the parser passed to build
        // returns its input unchanged.
        new Fetcher.Build<String>().setParams(params).setOnFetchListener(new Fetcher.OnFetchFinishListener<String>() {
            @Override
            public void showView(String json, boolean isCache) {
                JSONObject answer = JSON.parseObject(json);
                // The server's own code field picks the path, not the HTTP status: any code other
                // than 0 becomes onFetchFail with the server's msg, and 0 passes the whole JSON to
                // onFetchSuccess.
                if (answer.getIntValue("code") != 0) callback.onFetchFail(answer.getIntValue("code"), answer.getString("msg"));
                else callback.onFetchSuccess(json, isCache);
            }

            @Override
            public void showError(int code, String msg) {
                callback.onFetchFail(code, msg);
            }

            @Override
            public void showNone() {
                // The no-data case is reported as a failure with code -1 and Fetcher.NO_WEB as the
                // message.
                callback.onFetchFail(-1, Fetcher.NO_WEB);
            }
        }).build(data -> data).fetch_Get(UrlManager.getBasePath() + "/api/front/dict/word");
    }

    /** Opens a book in the reader at a chapter and position (paragraph, element). */
    public static void openBook(long userBookId, String bookId, String bookName, String authors, String bookType,
                                String bookVersion, int bookSource, String cover, int wordCount, boolean isFree,
                                int freeNum, String chapterId, int paragraphIndex, int elementIndex) {
        // Arguments map one to one onto setters, though some names differ: cover goes to setCove,
        // isFree to setGratis and freeNum to setGratisChapter.
        OpenReadInfo info = new OpenReadInfo();
        info.setUserBookId(userBookId);
        info.setBookId(bookId);
        info.setBookName(bookName);
        info.setBookAuthors(authors);
        info.setBookType(bookType);
        info.setBookVersion(bookVersion);
        info.setBookSource(bookSource);
        info.setCove(cover);
        info.setWordCount(wordCount);
        info.setGratis(isFree);
        info.setGratisChapter(freeNum);
        info.setChapterId(chapterId);
        info.setParaIndex(paragraphIndex);
        info.setElemIndex(elementIndex);
        // Starts the reader from currentActivity, so init must have run before this is called.
        LauncherActivity.openBook(currentActivity, info);
    }

    /**
     * The host's protected-content check of a chapter (0 would let it be read). This program has
     * no protected content and no keys: every chapter is refused, with code -1.
     */
    public static int oneTwoThere(int bookSource, String bookId, String chapterId) {
        // Returns -1 whatever the arguments, so callers always get a non-zero, refusing code.
        return -1;
    }

    /** The message of a protected-content check's code. */
    public static String oneMsg(int code) {
        // The code is appended in parentheses; for example, -1 gives a message ending in "(-1)".
        return "本书内容暂不支持阅读(" + code + ")";
    }

    /** Drops the protected-content data of a book; there is none here. */
    public static void deleteOne(String bookId) {
    }
}
