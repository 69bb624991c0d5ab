/*
 * Finish listener that copies the Long in a NetInfo reply into the ReaderInfo it was built with; a
 * null data field makes it throw instead of storing anything.
 */
package com.raldario.reader.fetcher;

import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.model.bean.NetInfo;
import com.raldario.reader.model.bean.ReaderInfo;

import kotlin.jvm.internal.Intrinsics;

public final class StartReadFetcher$Companion$sendStartRead$1$2 extends Fetcher.OnFetchFinishListener<NetInfo<Long>> {
    final ReaderInfo readerInfo;

    StartReadFetcher$Companion$sendStartRead$1$2(ReaderInfo info) {
        super();
        this.readerInfo = info;
    }

    @Override
    public void showView(NetInfo<Long> data, boolean update) {
        Intrinsics.checkNotNullParameter(data, "data");
        Object value = data.getData();
        Intrinsics.checkNotNullExpressionValue(value, "data.data");
        // Once a nonzero id is stored here, later sendStartRead calls are skipped unless
        // synContentClick forces them.
        readerInfo.setUserBookId(((Number) value).longValue());
    }
}
