/*
 * Fetcher for one chapter: fetch passes the chapter API path, prefixed by
 * UrlManager.getBasePath(), to the inherited fetch, and parse maps the JSON reply onto a NetInfo
 * holding a Chapter.
 */
package com.raldario.reader.fetcher;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.path.UrlManager;
import com.selmero.reader.model.bean.Chapter;
import com.selmero.reader.model.bean.NetInfo;

import kotlin.jvm.internal.Intrinsics;

/**
 * 章节详情
 */
public final class ChapterInfoFetcher extends Fetcher<NetInfo<Chapter>> {

    public ChapterInfoFetcher(Build<NetInfo<Chapter>> build) {
        super(build);
        Intrinsics.checkNotNullParameter(build, "build");
    }

    public final void fetch() {
        super.fetch(UrlManager.getBasePath() + "/api/front/book/chapter");
    }

    @Override
    public NetInfo<Chapter> parse(String json) {
        Object value = JSONObject.parseObject(json, new TypeReference<NetInfo<Chapter>>() {}, new Feature[0]);
        // Throws if fastjson yields null for the input, so parse never returns null.
        Intrinsics.checkNotNullExpressionValue(value, "parseObject(p0, object :…e<NetInfo<Chapter>>() {})");
        return (NetInfo) value;
    }
}
