/*
 * Fetcher for a chapter's notes: fetch hands the notes API path to the inherited fetch_Post, and
 * parse deserializes the JSON reply into a NetInfo wrapping a SignList of Chapter_Sign items.
 */
package com.raldario.reader.fetcher;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.selmero.reader.dao.bean.Chapter_Sign;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.path.UrlManager;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.model.bean.SignList;

import kotlin.jvm.internal.Intrinsics;

/**
 * 获取章节 笔记列表
 */
public final class ChapterNoteFetcher extends Fetcher<NetInfo<SignList<Chapter_Sign>>> {

    public ChapterNoteFetcher(Build<NetInfo<SignList<Chapter_Sign>>> builder) {
        super(builder);
        Intrinsics.checkNotNullParameter(builder, "builder");
    }

    public final void fetch() {
        super.fetch_Post(UrlManager.getBasePath() + "/api/front/book/chapter/notes");
    }

    @Override
    public NetInfo<SignList<Chapter_Sign>> parse(String json) {
        // The TypeReference subclass records the full three-level generic type, which fastjson
        // needs in order to build Chapter_Sign elements rather than plain JSON maps.
        Object value = JSONObject.parseObject(json, new TypeReference<NetInfo<SignList<Chapter_Sign>>>() {}, new Feature[0]);
        Intrinsics.checkNotNullExpressionValue(value, "parseObject(p0, object :…ist<Chapter_Sign>>>() {})");
        return (NetInfo) value;
    }
}
