/*
 * Callbacks a chapter handler uses to pass a request on: network fetch, local load, skip, signs
 * synced, error or retry.
 */
package reader19;

import com.raldario.reader.model.bean.ChapterRequestInfo;

public interface ChapterChain {

    void fetchFromNetwork(ChapterRequestInfo info);

    void onLocalLoaded(ChapterRequestInfo info);

    void onSkipped(ChapterRequestInfo info);

    /** 标记同步完成并回调 */
    void onSignsSynced(ChapterRequestInfo info);

    /** 章节级别失败回调 */
    void onError(ChapterRequestInfo info, int resultCode, String message);

    void onRetry(ChapterRequestInfo info);
}
