/*
 * Plain-text Fetcher: parse returns its input string unchanged and throws on null, so this
 * Fetcher's result is the raw text itself.
 */
package com.raldario.reader.fetcher;

import com.selmero.reader.global.net.Fetcher;

import kotlin.jvm.internal.Intrinsics;

public final class ChapterContentFetcher extends Fetcher<String>{

    public ChapterContentFetcher(Build<String> build) {
        super(build);
        Intrinsics.checkNotNullParameter(build, "build");
    }

    @Override
    public String parse(String content) {
        Intrinsics.checkNotNull(content);
        return content;
    }
}
