/*
 * Serves a book's catalogue either from its kept file or from the server. The kept path reports
 * through PluginRely.runOnUiThread with isCache true. The fetch path unwraps the NetInfo, so the
 * listener sees only the CatalogueInfo, with isCache false. A kept file that is empty or cannot be
 * parsed falls through to a fetch.
 */
package com.selmero.reader.fetcher;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.selmero.reader.app.PathHelper;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.path.UrlManager;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.model.bean.CatalogueInfo;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.util.FileUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * A book's catalogue (GET /api/front/book/catalogue?bookId=). A fetched catalogue is kept in
 * the book's catalogue file; without refresh a kept one is used and nothing is fetched.
 */
public class Catalogue {
    public static void getBookCatalogue(boolean refresh, String bookId, Fetcher.OnFetchFinishListener<CatalogueInfo> listener) {
        String file = PathHelper.getBookCatalogueFile(bookId);
        if (!refresh && new File(file).exists()) {
            CatalogueInfo kept = parseKept(FileUtil.read(file));
            if (kept != null) {
                // On this path the listener always runs on the UI thread, even when the caller is
                // a worker thread.
                PluginRely.runOnUiThread(() -> listener.showView(kept, true));
                return;
            }
        }
        Map<String, String> params = new HashMap<>();
        params.put("bookId", bookId);
        Fetcher.Build<NetInfo<CatalogueInfo>> build = new Fetcher.Build<>();
        // Off the main thread (the chapter chain, which looks the chapter up in the catalogue
        // right after) the catalogue is fetched on the calling thread and is in place on return.
        build.setSync(Looper.myLooper() != Looper.getMainLooper());
        build
                .setParams(params)
                .setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<CatalogueInfo>>() {
                    @Override
                    public void showView(NetInfo<CatalogueInfo> data, boolean isCache) {
                        // Fetcher calls showView only for an answer with code 0, so this passes on
                        // that answer's payload, which is null if the server sent no data.
                        listener.showView(data.getData(), isCache);
                    }

                    @Override
                    public void showError(int code, String msg) {
                        listener.showError(code, msg);
                    }

                    @Override
                    public void showNone() {
                        listener.showNone();
                    }
                })
                .build(json -> {
                    // The file gets only the data object's JSON text, read again from the raw
                    // answer, in the form parseKept reads back as a CatalogueInfo. An answer with
                    // a non-zero code or no data leaves the old file untouched.
                    NetInfo<CatalogueInfo> info = JSONObject.parseObject(json, new TypeReference<NetInfo<CatalogueInfo>>() {});
                    if (info != null && info.getCode() == 0 && info.getData() != null) {
                        FileUtil.writePathContent(file, JSON.parseObject(json).getString("data"));
                    }
                    return info;
                })
                .fetch_Get(UrlManager.getBasePath() + "/api/front/book/catalogue");
    }

    private static CatalogueInfo parseKept(String json) {
        try {
            return json == null || json.isEmpty() ? null : JSON.parseObject(json, CatalogueInfo.class);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
