/*
 * Fetcher whose fetch hands the note-marks API path to the inherited fetch_Post, and whose parse
 * reads the JSON reply as a NetInfo around a NetPagerInfo of Chapter_Sign_Comment entries.
 */
package com.raldario.reader.fetcher;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.selmero.reader.dao.bean.Chapter_Sign_Comment;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.path.UrlManager;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.model.bean.NetPagerInfo;

import kotlin.jvm.internal.Intrinsics;

public final class SignToSignsFetcher extends Fetcher<NetInfo<NetPagerInfo<Chapter_Sign_Comment>>>{

    public SignToSignsFetcher(Build<NetInfo<NetPagerInfo<Chapter_Sign_Comment>>> builder) {
        super(builder);
        Intrinsics.checkNotNullParameter(builder, "builder");
    }

    public final void fetch() {
        super.fetch_Post(UrlManager.getBasePath() + "/api/front/book/note/marks");
    }

    @Override
    public NetInfo<NetPagerInfo<Chapter_Sign_Comment>> parse(String json) {
        // Capturing the nested type in an anonymous TypeReference lets fastjson type each
        // Chapter_Sign_Comment; the raw NetInfo cast below relies on that captured type matching
        // the declared return type.
        Object value = JSONObject.parseObject(json, new TypeReference<NetInfo<NetPagerInfo<Chapter_Sign_Comment>>>() {}, new Feature[0]);
        Intrinsics.checkNotNullExpressionValue(value, "parseObject(p0, object :…ter_Sign_Comment>>>() {})");
        return (NetInfo) value;
    }
}
