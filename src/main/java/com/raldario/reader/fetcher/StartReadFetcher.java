/*
 * Reports the start of reading a book. sendStartRead decides whether to report, then fills a
 * Fetcher.Build with a JSON params entry, a JSON content-type header, network-only caching and a
 * finish listener. It then builds a StartReadFetcher whose fetch posts to the start-reader API
 * path. parse turns the reply into a NetInfo holding a Long, and the listener stores that Long as
 * the ReaderInfo's user book id, which gates later calls.
 */
package com.raldario.reader.fetcher;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.model.CacheMode;
import com.selmero.reader.global.net.path.UrlManager;
import com.selmero.reader.model.bean.NetInfo;
import com.raldario.reader.model.bean.ReaderInfo;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * 开始阅读
 */
public final class StartReadFetcher extends Fetcher<NetInfo<Long>> {
    /**
     * One shared Companion, created in the static initializer; the static sendStartRead delegates
     * to it.
     */
    public static final Companion Companion;

    public StartReadFetcher(Build<NetInfo<Long>> builder) {
        super(builder);
        Intrinsics.checkNotNullParameter(builder, "builder");
    }

    public final void fetch() {
        super.fetch_Post(UrlManager.getBasePath() + "/api/front/start/reader/book");
    }

    @Override
    public NetInfo<Long> parse(String json) {
        Object value = JSONObject.parseObject(json, new TypeReference<NetInfo<Long>>() {
        }, new Feature[0]);
        Intrinsics.checkNotNullExpressionValue(value, "parseObject(p0, object :…ence<NetInfo<Long>>() {})");
        return (NetInfo) value;
    }

    /** Static form of Companion.sendStartRead (what @JvmStatic generates), for Kotlin callers. */
    public static void sendStartRead(ReaderInfo readerInfo, boolean synContentClick) {
        Companion.sendStartRead(readerInfo, synContentClick);
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * The marker argument is ignored; the static block passes null.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * 未上报过或强制同步时上报开始阅读；epub 且 bookSource 为 3 时不上报
         */
        public final void sendStartRead(ReaderInfo readerInfo, boolean synContentClick) {
            Intrinsics.checkNotNullParameter(readerInfo, "readerInfo");
            // Example: a userBookId of 0 passes regardless of the flag, while a userBookId of 42
            // passes only when synContentClick is true.
            if (readerInfo.getUserBookId() == 0L || synContentClick) {
                // Skips only when both hold: bookType equals "epub" and bookSource is 3. An epub
                // with source 2, or another type with source 3, is still reported; areEqual also
                // accepts a null bookType.
                if (!Intrinsics.areEqual(readerInfo.getBookType(), "epub") || readerInfo.getBookSource() != 3) {
                    Build<NetInfo<Long>> build = new Build();
                    build.setRequestType(3);
                    build.setPostParamsType(0);
                    Map<String, String> params = new LinkedHashMap<>();
                    // The body goes out as a single map entry named params whose value is a JSON
                    // string carrying bookId and bookVersion; LinkedHashMap keeps insertion order.
                    JSONObject json = new JSONObject();
                    json.put("bookId", (Object) readerInfo.getBookId());
                    json.put("bookVersion", (Object) readerInfo.getBookVersion());
                    String paramsJson = json.toJSONString();
                    Intrinsics.checkNotNullExpressionValue(paramsJson, "JSONObject().apply {\n   …         }.toJSONString()");
                    params.put("params", paramsJson);
                    Build configured = build.setParams(params).setOnFetchListener(new StartReadFetcher$Companion$sendStartRead$1$2(readerInfo));
                    Map<String, String> headParams = new LinkedHashMap<>();
                    headParams.put("Content-Type", "application/json");
                    configured.setHeadParams(headParams);
                    build.setCacheType(CacheMode.NET_ONLY);
                    ((StartReadFetcher) build.build(StartReadFetcher.class)).fetch();
                }

            }
        }
    }

    static {
        Companion = new Companion(null);
    }
}
