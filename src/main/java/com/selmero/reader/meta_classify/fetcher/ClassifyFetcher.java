/*
 * Loads category lists from the backend and turns the JSON reply into a NetInfo wrapping a list of
 * ClassifyItemInfo, which is handed to the caller's listener. request puts catId and type into the
 * parameters, builds a ClassifyFetcher and calls fetcher, which sends a GET to the categories
 * endpoint; parse then converts the response text into the typed result. requestAll does not use
 * the subclass: it gives the builder an inline parser lambda and sends a GET to the categories/all
 * endpoint with only the type parameter.
 */
package com.selmero.reader.meta_classify.fetcher;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.path.UrlManager;
import com.selmero.reader.meta_classify.model.ClassifyItemInfo;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分类数据加载
 **/
public class ClassifyFetcher extends Fetcher<NetInfo<List<ClassifyItemInfo>>> {

    public ClassifyFetcher(Build<NetInfo<List<ClassifyItemInfo>>> build) {
        super(build);
    }

    public static void request(long levelFatherId, String type, OnFetchFinishListener<NetInfo<List<ClassifyItemInfo>>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("catId", String.valueOf(levelFatherId));
        params.put("type", type);
        // The cast relies on build returning an instance of the class passed to it, here
        // ClassifyFetcher.
        ClassifyFetcher fetcher = (ClassifyFetcher) new Build<NetInfo<List<ClassifyItemInfo>>>()
                .setParams(params)
                .setOnFetchListener(listener)
                .build(ClassifyFetcher.class);
        fetcher.fetcher();
    }

    public static void requestAll(String type, OnFetchFinishListener<NetInfo<List<ClassifyItemInfo>>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        new Build<NetInfo<List<ClassifyItemInfo>>>()
                .setParams(params)
                .setOnFetchListener(listener)
                .build(s -> JSONObject.parseObject(s, new TypeReference<NetInfo<List<ClassifyItemInfo>>>() {
                }))
                .fetch_Get(UrlManager.getBasePath() + "/api/front/book/categories/all");
    }

    public void fetcher() {
        Logger.E("测试url", UrlManager.getBasePath());
        String url = UrlManager.getBasePath() + "/api/front/book/categories";
        Logger.E("测试url", url);
        fetch_Get(url);
    }

    @Override
    public NetInfo<List<ClassifyItemInfo>> parse(String data) {
        return JSONObject.parseObject(data, new TypeReference<NetInfo<List<ClassifyItemInfo>>>() {
        });
    }
}
