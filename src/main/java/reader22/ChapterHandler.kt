/*
 * Runs on the main looper and delivers chapter results to a ChapterRespondCallback: what 2 carries
 * a success and what 4 carries an error.
 */
package reader22

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.raldario.reader.model.bean.ChapterRespondInfo

class ChapterHandler(looper: Looper): Handler(looper) {
    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        when (msg.what) {
            // Posted by ChapterLoader.notifyRespond, with the callback in obj and the result under
            // "info".
            2-> {
                val callback: ChapterRespondCallback? = msg.obj as? ChapterRespondCallback
                if (callback != null) {
                    // A hard cast, so a missing or wrong "info" entry throws here.
                    val info = msg.data.getSerializable("info") as ChapterRespondInfo
                    callback.onRespond(info)
                }
            }
            4-> {
                val callback: ChapterRespondCallback? = msg.obj as? ChapterRespondCallback
                callback?.onError(msg.data.getString("chapterId"))
            }
        }
    }
}
