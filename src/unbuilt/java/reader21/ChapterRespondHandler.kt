/*
 * Delivers chapter results on its looper: what 2 passes the bundled info to onChapterRespond, and
 * what 4 passes the chapter id to onErrorMessage. Messages whose obj is not a ChapterCallback are
 * dropped.
 */
package reader21

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.raldario.reader.model.bean.ChapterRespondInfo

class ChapterRespondHandler(loop: Looper) : Handler(loop) {

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        when (msg.what) {
            2 -> msg.obj?.let {
                if (it is ChapterCallback) {
                    it.onChapterRespond(msg.data.getSerializable("info") as ChapterRespondInfo)
                }
            }

            4 -> msg.obj?.let {
                if (it is ChapterCallback) {
                    it.onErrorMessage(msg.data.getString("chapterId"))
                }
            }
        }
    }
}
