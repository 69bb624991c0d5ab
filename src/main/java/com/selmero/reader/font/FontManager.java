/*
 * getReaderTypefaces merges two sources: the server list, fetched with a 3 s cap, and then a scan
 * of the font folder that marks matching entries ready and appends unlisted files.
 * downloadTypeface streams a font into a .part file, renames it to name.ttf in the folder and
 * marks the info ready, so a later scan finds it. All progress goes through report, which posts to
 * the UI thread and reads the one static listener only at delivery time.
 */
package com.selmero.reader.font;

import android.content.res.Resources;
import android.graphics.Typeface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selmero.reader.app.PathHelper;
import com.selmero.reader.global.net.path.UrlManager;
import com.selmero.reader.global.pool.ThreadPool;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.interfaces.OnProgressListener;
import com.selmero.reader.model.bean.TypefaceInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The reader's fonts: the book server's font list (/api/front/font/list) and the font
 * files in the app's font folder (ready to use), and the download of a font that has a URL,
 * reported to the progress listener (total 0 = failed).
 */
public class FontManager {
    private static OnProgressListener<TypefaceInfo> progressListener;

    /**
     * The server's fonts, in its order, then the other font files of the font folder (.ttf,
     * .otf). A font whose file is in the folder is ready (state 1); the others are to be
     * downloaded from their URL (state 0).
     */
    public static List<TypefaceInfo> getReaderTypefaces() {
        List<TypefaceInfo> list = serverFonts();
        File[] files = new File(PathHelper.getFontDirs()).listFiles();
        // listFiles gives null when the folder is missing or unreadable, and then the server list
        // alone is returned.
        if (files == null) return list;
        for (File f : files) {
            String name = f.getName();
            if (!f.isFile() || !(name.endsWith(".ttf") || name.endsWith(".otf"))) continue;
            TypefaceInfo info = new TypefaceInfo();
            // The name is the file name up to its last dot, so Song.ttf becomes Song; the filter
            // above guarantees that a dot exists.
            info.setName(name.substring(0, name.lastIndexOf('.')));
            // This relies on TypefaceInfo.equals to find the server entry for the file; when one
            // is found, that entry, with its server fields, is the one marked ready.
            int at = list.indexOf(info);
            if (at >= 0) info = list.get(at);
            else list.add(info);
            info.setPath(f.getAbsolutePath());
            info.setState(1);
        }
        return list;
    }

    /** The server's font list, asked on a worker thread (at most 3 s); empty when that fails. */
    private static List<TypefaceInfo> serverFonts() {
        try {
            List<TypefaceInfo> fonts = ThreadPool.getExecutor().submit(() -> {
                HttpURLConnection c = (HttpURLConnection) new URL(UrlManager.getBasePath() + "/api/front/font/list").openConnection();
                c.setConnectTimeout(3000);
                c.setReadTimeout(3000);
                try (InputStream in = c.getInputStream()) {
                    JSONObject answer = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    return answer.getIntValue("code") == 0 ? answer.getJSONArray("data").toJavaList(TypefaceInfo.class) : null;
                }
            }).get(3, TimeUnit.SECONDS);
            if (fonts != null) return fonts;
        } catch (Exception e) {
            // no list: only the fonts already in the folder are offered
        }
        return new ArrayList<>();
    }

    public static void setDownloadProgressListener(OnProgressListener<TypefaceInfo> listener) {
        progressListener = listener;
    }

    /** Downloads a font into the font folder (on a worker thread when async), reporting progress on the main thread. */
    public static void downloadTypeface(boolean async, TypefaceInfo info) {
        Runnable job = () -> download(info);
        if (async) ThreadPool.getExecutor().execute(job);
        else job.run();
    }

    private static void download(TypefaceInfo info) {
        if (info.getUrl() == null || info.getUrl().isEmpty()) {
            report(0, 0, 0, info);
            return;
        }
        // Always saved as name.ttf, the name under which getReaderTypefaces later matches the
        // file.
        File target = new File(PathHelper.getFontDirs() + info.getName() + ".ttf");
        File part = new File(target.getPath() + ".part");
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(info.getUrl()).openConnection();
            if (c.getResponseCode() != 200) throw new java.io.IOException("HTTP " + c.getResponseCode());
            // getContentLength is -1 when the size is unknown, and max turns that into 1, so total
            // is never 0, which listeners read as failure.
            float total = Math.max(1, c.getContentLength());
            long done = 0;
            try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buf = new byte[16384];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    done += n;
                    // Capped at total - 1 while bytes arrive, so only the final report after the
                    // rename shows completion; with total 1000 and done 1000 this reports 999.
                    report(Math.min(done, total - 1), done, total, info);
                }
            }
            // The .part file becomes the font only after a complete copy, so a partial download
            // never lands under the .ttf name.
            if (!part.renameTo(target)) throw new java.io.IOException("rename " + part);
            info.setPath(target.getAbsolutePath());
            info.setState(1);
            report(total, total, total, info);
        } catch (Exception e) {
            // Every failure, including a non-200 status or a failed rename, deletes the partial
            // file and reports 0, 0, 0.
            part.delete();
            report(0, 0, 0, info);
        }
    }

    private static void report(float progress, float current, float total, TypefaceInfo info) {
        PluginRely.runOnUiThread(() -> {
            OnProgressListener<TypefaceInfo> l = progressListener;
            if (l != null) l.progress(progress, current, total, info);
        });
    }

    /** The typeface for digits (clock, chapter numbers). */
    public static Typeface getNumTypeface(Resources resources) {
        return Typeface.DEFAULT_BOLD;
    }
}
