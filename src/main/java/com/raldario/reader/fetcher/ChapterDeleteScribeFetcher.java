/*
 * Fetcher whose fetch hands the note-delete API path, prefixed by UrlManager.getBasePath(), to the
 * inherited fetch_Delete, and whose parse reads a JSON reply as NetInfo carrying a Boolean.
 */
package com.raldario.reader.fetcher;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.path.UrlManager;
import com.selmero.reader.model.bean.NetInfo;

import kotlin.jvm.internal.Intrinsics;

public final class ChapterDeleteScribeFetcher extends Fetcher<NetInfo<Boolean>>{

    public ChapterDeleteScribeFetcher(Fetcher.Build<NetInfo<Boolean>> builder) {
        super(builder);
        Intrinsics.checkNotNullParameter(builder, "builder");
    }

    public final void fetch() {
        super.fetch_Delete(UrlManager.getBasePath() + "/api/front/books/note/delete");
    }

    @Override
    public NetInfo<Boolean> parse(String json) {
        // The anonymous TypeReference keeps the nested generic type, so fastjson builds the
        // Boolean inside NetInfo; the empty Feature array adds no parser options.
        Object value = JSONObject.parseObject(json, new TypeReference<NetInfo<Boolean>>() {}, new Feature[0]);
        Intrinsics.checkNotNullExpressionValue(value, "parseObject(p0, object :…e<NetInfo<Boolean>>() {})");
        return (NetInfo) value;
    }
}
