/*
 * Stand-in for the app's book server (the backend at UrlManager.getBasePath()): a replacement used
 * by the start example and the tests, not the real backend. A small HTTP server on 127.0.0.1 that
 * serves the /api/front/..., /api/meta-ai/... endpoints and the chapter, page, cover and font files
 * from the data set in stubs/server/data.
 */
package bookserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The book server: routing, request parsing, the JSON envelope and the file endpoints. */
public final class BookServer {
    /** One JSON endpoint: reads the request, returns the envelope's data or throws ApiError. */
    interface Endpoint {
        Object handle(Request req) throws ApiError;
    }

    /** An app-level error: answered with HTTP 200 and {"code":code,"msg":msg}. */
    static final class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static final int BAD_PARAM = 1001, NO_PERMISSION = 1003, NOT_FOUND = 1004, SENSITIVE = 2001;

    private final HttpServer http;
    private final ExecutorService pool;
    private final Library lib;
    private final NoteStore notes;
    private final Map<String, Endpoint> routes = new LinkedHashMap<>();

    private BookServer(HttpServer http, ExecutorService pool, Path dataDir) throws IOException {
        this.http = http;
        this.pool = pool;
        this.lib = new Library(dataDir, getBaseUrl());
        this.notes = new NoteStore(lib);
        Api.register(routes, lib, notes);
        http.createContext("/", this::dispatch);
    }

    /** Starts a server on 127.0.0.1; port 0 picks any free port. */
    public static BookServer start(int port) throws IOException {
        String dir = System.getProperty("bookserver.data");
        Path dataDir = dir != null && !dir.isEmpty() ? Paths.get(dir) : Paths.get("stubs", "server", "data");
        if (!Files.isDirectory(dataDir)) {
            throw new IOException("book server data folder not found: " + dataDir.toAbsolutePath());
        }
        InetAddress loopback = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "bookserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        BookServer server;
        try {
            server = new BookServer(http, pool, dataDir);
        } catch (IOException | RuntimeException e) {
            http.stop(0);
            pool.shutdownNow();
            throw e;
        }
        http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            if (path.startsWith("/files/")) {
                serveFile(ex, path);
                return;
            }
            Endpoint ep = routes.get(path);
            if (ep == null) {
                sendJson(ex, 404, error(404, "no such endpoint: " + path));
                return;
            }
            JSONObject answer;
            try {
                Object data = ep.handle(Request.read(ex));
                answer = Library.obj("code", 0, "msg", "success");
                if (data instanceof Api.Extra) {
                    answer.put("data", ((Api.Extra) data).data);
                    answer.putAll(((Api.Extra) data).top);
                } else {
                    answer.put("data", data);
                }
            } catch (ApiError e) {
                answer = error(e.code, e.getMessage());
            }
            sendJson(ex, 200, answer);
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(ex, 500, error(500, String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    static JSONObject error(int code, String msg) {
        return Library.obj("code", code, "msg", msg);
    }

    private static void sendJson(HttpExchange ex, int status, JSONObject body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", body.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /**
     * /files/chapter/{bookId}/{chapterId}.html, /files/page/{bookId}/{chapterId}.png (image-book
     * pages), /files/cover/{bookId}.png, /files/avatar/{userId}.png, /files/font/jd.ttf (the
     * dictionary's), /files/font/{name}.ttf (reader typefaces).
     */
    private void serveFile(HttpExchange ex, String path) throws IOException {
        String[] p = path.substring("/files/".length()).split("/");
        byte[] bytes = null;
        String type = "application/octet-stream";
        int status = 200;
        if (p.length == 3 && (p[0].equals("chapter") || p[0].equals("page"))) {
            Library.Book book = lib.book(p[1]);
            String chapterId = p[2].replaceFirst("\\.(html|png)$", "");
            Library.Chap chap = book == null ? null : book.chapter(chapterId);
            if (chap == null) {
                status = 404;
            } else if (!lib.isFree(book, chap)) {
                status = 403; // the full-book permission is not granted: later chapters stay refused
            } else if (p[0].equals("chapter") && chap.file != null) {
                bytes = Files.readAllBytes(lib.dataDir.resolve("chapters").resolve(chap.file));
                type = "text/html; charset=utf-8";
            } else if (p[0].equals("page") && chap.image) {
                bytes = Images.page(book.content.index(chap), book.content.chapters.size());
                type = "image/png";
            } else {
                status = 404;
            }
        } else if (p.length == 2 && p[0].equals("cover") && lib.book(p[1].replace(".png", "")) != null) {
            Library.Book book = lib.book(p[1].replace(".png", ""));
            bytes = Images.cover(book.meta.getString("bookId"));
            type = "image/png";
        } else if (p.length == 2 && p[0].equals("avatar")) {
            bytes = Images.cover("user" + p[1]);
            type = "image/png";
        } else if (p.length == 2 && p[0].equals("font")) {
            bytes = p[1].equals("jd.ttf") ? lib.fontBytes() : lib.readerFontBytes(p[1]);
            type = "font/ttf";
            if (bytes == null) status = 404;
        } else {
            status = 404;
        }
        if (status != 200) bytes = new byte[0];
        send(ex, status, type, bytes);
    }

    /**
     * A request's parameters: the query string, merged with the body (a JSON object, a JSON array
     * under "list", or form fields). A "params" entry holding JSON text (the app's Fetcher sends
     * PageParams that way) is unwrapped into the parameters as well.
     */
    static final class Request {
        final String method;
        final JSONObject params = new JSONObject(true);

        private Request(String method) {
            this.method = method;
        }

        static Request read(HttpExchange ex) throws IOException {
            Request r = new Request(ex.getRequestMethod());
            r.mergeForm(ex.getRequestURI().getRawQuery());
            byte[] body;
            try (InputStream in = ex.getRequestBody()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                in.transferTo(buf);
                body = buf.toByteArray();
            }
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (!text.isEmpty()) {
                String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
                boolean json = ct.contains("json") || (!ct.contains("form") && (text.startsWith("{") || text.startsWith("[")));
                if (json) r.mergeJson(text);
                else r.mergeForm(text);
            }
            Object wrapped = r.params.remove("params");
            if (wrapped instanceof String) r.mergeJson((String) wrapped);
            else if (wrapped instanceof JSONObject) r.params.putAll((JSONObject) wrapped);
            else if (wrapped instanceof List) r.params.put("list", wrapped);
            return r;
        }

        private void mergeJson(String text) {
            try {
                Object v = JSON.parse(text, Feature.OrderedField);
                if (v instanceof JSONObject) params.putAll((JSONObject) v);
                else if (v instanceof JSONArray) params.put("list", v);
            } catch (RuntimeException e) {
                mergeForm(text);
            }
        }

        private void mergeForm(String raw) {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                params.put(k, v);
            }
        }

        String str(String key) {
            String v = params.getString(key);
            return v == null ? null : v.trim();
        }

        String need(String key) throws ApiError {
            String v = str(key);
            if (v == null || v.isEmpty()) throw new ApiError(BAD_PARAM, "missing parameter: " + key);
            return v;
        }

        long num(String key, long def) throws ApiError {
            String v = str(key);
            if (v == null || v.isEmpty()) return def;
            try {
                return Long.parseLong(v);
            } catch (NumberFormatException e) {
                throw new ApiError(BAD_PARAM, "not a number: " + key + "=" + v);
            }
        }

        /** PageParams: current (from 1), size, model. */
        int current() throws ApiError {
            return (int) Math.max(1, num("current", 1));
        }

        int size(int def) throws ApiError {
            return (int) Math.min(1000, Math.max(1, num("size", def)));
        }

        /**
         * The PageParams model as an object: a JSON object stays one, a scalar goes under "id";
         * without a model the request's own parameters stand in for it.
         */
        JSONObject model() {
            if (!params.containsKey("model")) return params;
            Object m = params.get("model");
            if (m instanceof String && ((String) m).trim().startsWith("{")) {
                try {
                    m = JSON.parseObject((String) m, Feature.OrderedField);
                } catch (RuntimeException ignored) {
                    // a plain string model
                }
            }
            if (m instanceof JSONObject) return (JSONObject) m;
            return m == null ? Library.obj() : Library.obj("id", m);
        }
    }
}
