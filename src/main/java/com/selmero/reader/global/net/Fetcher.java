/*
 * A Build collects params, headers, body, sync flag, listener and parser; build makes a Fetcher,
 * and a fetch_ call runs one request. The task connects, writes a body for non-GET methods,
 * rejects statuses other than 200, reads the text as UTF-8 and parses it. It then sends showView,
 * showNone or showError through post. sync decides both where the task runs and where the listener
 * runs, so a sync fetch answers on the caller's thread before it returns.
 */
package com.selmero.reader.global.net;

import android.os.Handler;
import android.os.Looper;

import com.selmero.reader.global.net.model.CacheMode;
import com.selmero.reader.model.bean.NetInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The host's network fetcher: one HTTP request on a worker thread (HttpURLConnection), the answer
 * parsed (fastjson by default) and handed to the listener on the main thread. A {@link NetInfo}
 * answer with a non-zero code counts as an error.
 */
public class Fetcher<T> {
    public static final String NO_WEB = "网络连接失败";
    public static final int CODE_COMMENT_SENSITIVE = 2001;
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * The builder is shared, not copied, so changing it after build changes what later fetches
     * send.
     */
    public final Build<T> build;

    public Fetcher(Build<T> build) {
        this.build = build;
    }

    /** Turns the answer's text into the result; subclasses or the builder's parser do the work. */
    public T parse(String data) {
        // Without a parser the result is null, which reaches the listener as showNone.
        return build.parser != null ? build.parser.parse(data) : null;
    }

    public void fetch(String url) {
        fetch_Get(url);
    }

    public void fetch_Get(String url) {
        String query = encode(build.params);
        // An existing query is extended with &: url a?x=1 with params {b=2} gives a?x=1&b=2, and
        // empty params leave the url unchanged.
        request("GET", query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query);
    }

    public void fetch_Post(String url) {
        request("POST", url);
    }

    public void fetch_put(String url) {
        request("PUT", url);
    }

    public void fetch_Delete(String url) {
        request("DELETE", url);
    }

    private void request(String method, String url) {
        final Build<T> b = build;
        Runnable task = () -> {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                c.setConnectTimeout(10000);
                c.setReadTimeout(20000);
                c.setRequestMethod(method);
                for (Map.Entry<String, String> e : b.headParams.entrySet()) {
                    c.setRequestProperty(e.getKey(), e.getValue());
                }
                // Body precedence: jsonParams first, then the params entry named params when
                // postParamsType is 0, else all params form-encoded. POST, PUT and DELETE never
                // add params to the URL.
                if (!"GET".equals(method)) {
                    String body;
                    if (b.jsonParams != null) {
                        body = b.jsonParams;
                        c.setRequestProperty("Content-Type", "application/json");
                    } else if (b.postParamsType == 0 && b.params.containsKey("params")) {
                        // Type 0 sends the "params" entry, a JSON text, as the body.
                        body = b.params.get("params");
                        // setRequestProperty replaces any Content-Type already set from headParams
                        // above.
                        c.setRequestProperty("Content-Type", "application/json");
                    } else {
                        body = encode(b.params);
                        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    }
                    c.setDoOutput(true);
                    try (OutputStream out = c.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                }
                int status = c.getResponseCode();
                // Any status other than 200, even 201 or 204, becomes showError with that status
                // code and the NO_WEB message.
                if (status != 200) {
                    deliverError(status, NO_WEB);
                    return;
                }
                String text;
                try (InputStream in = c.getInputStream()) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    in.transferTo(bytes);
                    text = bytes.toString(StandardCharsets.UTF_8);
                }
                T result = parse(text);
                // showView therefore only ever receives a NetInfo whose code is 0.
                if (result instanceof NetInfo && ((NetInfo<?>) result).getCode() != 0) {
                    deliverError(((NetInfo<?>) result).getCode(), ((NetInfo<?>) result).getMsg());
                    return;
                }
                post(() -> {
                    if (b.listener == null) return;
                    if (result == null) b.listener.showNone();
                    else b.listener.showView(result, false);
                });
            } catch (Exception e) {
                // Failures in connecting, writing, reading or parsing all become code -1 with
                // NO_WEB; in a sync fetch an exception thrown by the listener also lands here.
                deliverError(-1, NO_WEB);
            }
        };
        // A sync build runs on the calling thread and answers there; otherwise a worker thread
        // runs it and the main thread gets the answer.
        if (b.sync) task.run();
        else POOL.execute(task);
    }

    private void post(Runnable r) {
        if (build.sync) r.run();
        else MAIN.post(r);
    }

    private void deliverError(int code, String msg) {
        post(() -> {
            if (build.listener != null) build.listener.showError(code, msg);
        });
    }

    private static String encode(Map<String, String> params) {
        // Keys and values are URL-encoded as UTF-8, and a null value becomes the text null through
        // String.valueOf.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(String.valueOf(e.getValue()), StandardCharsets.UTF_8));
        }
        return sb.toString();
    }

    public interface Parser<T> {
        T parse(String data);
    }

    /** Receives a fetch's result on the main thread. */
    public abstract static class OnFetchFinishListener<T> {
        public abstract void showView(T data, boolean isCache);

        public void showError(int code, String msg) {
        }

        public void showNone() {
        }
    }

    public static class Build<T> {
        Map<String, String> params = new HashMap<>();
        Map<String, String> headParams = new HashMap<>();
        String jsonParams;
        int postParamsType = -1;
        boolean sync;
        int requestType;
        OnFetchFinishListener<T> listener;
        Parser<T> parser;

        public Build<T> setParams(Map<String, String> params) {
            // The given map is kept, not copied, so a later setParams(key, value) writes into the
            // caller's map; null resets params to a new empty map.
            this.params = params == null ? new HashMap<>() : params;
            return this;
        }

        /** Adds one request parameter. */
        public Build<T> setParams(String key, String value) {
            this.params.put(key, value);
            return this;
        }

        public Build<T> setHeadParams(Map<String, String> headParams) {
            this.headParams = headParams == null ? new HashMap<>() : headParams;
            return this;
        }

        public Build<T> setDefHeadContent() {
            // For a non-GET request with a body, request sets Content-Type itself and replaces
            // this value.
            headParams.put("Content-Type", "application/json");
            return this;
        }

        public Build<T> setJsonParams(String json) {
            this.jsonParams = json;
            return this;
        }

        /**
         * Only 0 changes what request sends; the default of -1 form-encodes params.
         */
        public Build<T> setPostParamsType(int type) {
            this.postParamsType = type;
            return this;
        }

        public Build<T> setCacheType(CacheMode mode) {
            return this;
        }

        public boolean isSync() {
            return sync;
        }

        public void setSync(boolean sync) {
            this.sync = sync;
        }

        public int getRequestType() {
            return requestType;
        }

        /** Stored for the callers that set it; the fetcher subclass picks its HTTP method itself. */
        public void setRequestType(int requestType) {
            this.requestType = requestType;
        }

        public Build<T> setOnFetchListener(OnFetchFinishListener<T> listener) {
            this.listener = listener;
            return this;
        }

        public Fetcher<T> build(Parser<T> parser) {
            // Every Fetcher built here shares this builder, so the parser set last applies to all
            // of them.
            this.parser = parser;
            return new Fetcher<>(this);
        }

        /** Builds a fetcher subclass through its (Build) constructor. */
        public Fetcher<T> build(Class<? extends Fetcher> type) {
            try {
                // getConstructor finds only a public constructor taking a Build; without one this
                // throws IllegalArgumentException naming the class.
                return type.getConstructor(Build.class).newInstance(this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(type.getName(), e);
            }
        }
    }
}
