/*
 * Contract for a step that handles one chapter request and reports through the chain.
 */
package reader19;

import com.raldario.reader.model.bean.ChapterRequestInfo;

public interface ChapterFetchHandler {
    void handle(ChapterRequestInfo info, ChapterChain chain);
}
