/*
 * Callback for a chapter request: either an error message or a response object.
 */
package reader22;

import com.raldario.reader.model.bean.ChapterRespondInfo;

public interface ChapterRespondCallback {
    void onError(String str);

    void onRespond(ChapterRespondInfo chapterRespondInfo);
}
