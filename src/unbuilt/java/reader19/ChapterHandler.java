/*
 * A single step in the chapter pipeline; its results go back through the chain.
 */
package reader19;

import com.raldario.reader.model.bean.ChapterRequestInfo;

public interface ChapterHandler {
    void handle(ChapterRequestInfo info, ChapterChain chain);
}
