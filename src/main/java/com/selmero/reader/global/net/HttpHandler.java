/*
 * Downloads a URL into a file with HttpURLConnection. sendRequestForFile runs download on the
 * calling thread when sync is set, and otherwise on a shared cached pool. download streams the
 * body into a sibling file named path + ".part" and renames it onto the target only after the
 * whole stream is copied, so a failed transfer never leaves a half-written target. Every outcome
 * goes through deliver. deliver calls the callback directly in sync mode, or posts it to the main
 * looper, so asynchronous callers always hear back on the main thread.
 */
package com.selmero.reader.global.net;

import android.os.Handler;
import android.os.Looper;

import com.selmero.reader.global.net.callback.OnHttpCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads a URL into a file (HttpURLConnection). The file appears only when the whole body
 * has arrived with HTTP 200; any other answer (a refused chapter's 403, say) leaves no file and
 * calls back with {@link OnHttpCallback#ERROR}.
 */
public class HttpHandler extends AbsHttpHandler {
    /**
     * Shared by every instance; a cached pool starts a thread for each concurrent download and
     * reuses idle ones.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so every asynchronous callback runs on the main thread whichever
     * pool thread finished the download.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public void sendRequestForFile(String url, String path) {
        if (sync) download(url, path);
        else POOL.execute(() -> download(url, path));
    }

    private void download(String url, String path) {
        File target = new File(path);
        File part = new File(path + ".part");
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(20000);
            // Each entry of the inherited headers map becomes a request property; these must be
            // set before getResponseCode, which opens the connection and sends the request.
            for (Map.Entry<String, String> e : headers.entrySet()) c.setRequestProperty(e.getKey(), e.getValue());
            int status = c.getResponseCode();
            // Any status other than 200, including other 2xx codes such as 206, ends as ERROR with
            // a message like "HTTP 403", and no part file is ever created.
            if (status != 200) {
                c.disconnect();
                deliver(OnHttpCallback.ERROR, "HTTP " + status);
                return;
            }
            File dir = target.getParentFile();
            // Creates any missing parent folders so that opening the part file in a new directory
            // does not fail.
            if (dir != null && !dir.isDirectory()) dir.mkdirs();
            try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                // The try-with-resources closes both streams before the rename, so the part file
                // is complete and flushed when it becomes the target.
                in.transferTo(out);
            }
            if (!part.renameTo(target)) throw new IOException("cannot rename " + part);
            deliver(OnHttpCallback.OK, path);
        } catch (IOException | RuntimeException e) {
            // On any failure the part file is removed; String.valueOf turns a null exception
            // message into the text "null" rather than passing null on.
            part.delete();
            deliver(OnHttpCallback.ERROR, String.valueOf(e.getMessage()));
        }
    }

    private void deliver(int code, Object data) {
        // Read once into a local, so the posted lambda calls the callback that was set when the
        // result arrived; with no callback set, the result is dropped silently.
        OnHttpCallback cb = callback;
        if (cb == null) return;
        if (sync) cb.onHttpCallback(this, code, data);
        else MAIN.post(() -> cb.onHttpCallback(this, code, data));
    }
}
