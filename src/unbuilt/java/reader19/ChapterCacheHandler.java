/*
 * Handler contract: takes one chapter request and reports its outcome through the chain.
 */
package reader19;

import com.raldario.reader.model.bean.ChapterRequestInfo;

public interface ChapterCacheHandler {
    void handle(ChapterRequestInfo info, ChapterChain chain);
}
