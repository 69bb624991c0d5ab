/*
 * Keeps the reader's color profile name and background style in the shared view options, and tells
 * the night-mode presenter and registered listeners when they change. updateStyle writes the new
 * profile name and mirrors it in currentStyle. It then stops the pager and notifies each listener.
 * On phones it finally refreshes the stop-image folder on an IO coroutine. themeColor reads the
 * live profile on every access, so it follows the latest update.
 */
package reader37

import com.alibaba.fastjson.JSONObject
import com.selmero.reader.app.PathHelper
import com.selmero.reader.callback.BaseManager
import com.selmero.reader.global.rely.PluginRely
import com.selmero.reader.util.FileUtil
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import reader24.ReaderOptions
import reader24.ThemeColors
import reader41.ReaderHost

object StyleManager : BaseManager<TextCallback>() {

    /** 当前的样式 */
    var currentStyle: String =
        ReaderOptions.instance!!.readerApp.mViewOptions.colorProfileName.value
        private set

    val themeColor: ThemeColors
        get() = ReaderOptions.instance!!.readerApp.mViewOptions.colorProfile.themeColor

    /**
     * 设置当前的背景样式
     * @param bgStyleName 背景样式名
     */
    fun setBackgroundStyle(bgStyleName: String) {
        ReaderOptions.instance!!.readerApp.mViewOptions.bgStyleName.value = bgStyleName
        ReaderHost.NightModeHolder.get()?.presenter?.onResumePager()
    }

    /**
     * 切换主题
     * @param style 样式名称
     */
    fun updateStyle(style: String) {
        // Repeating the current name returns early, so listeners are not notified twice.
        if (currentStyle == style) return
        ReaderOptions.instance!!.readerApp.mViewOptions.colorProfileName.value = style
        currentStyle = style
        ReaderHost.NightModeHolder.get()?.presenter?.onStopPager()
        // Callbacks run on the caller's thread while the mListeners lock is held.
        synchronized(mListeners) {
            for (callback in mListeners) {
                callback.onResult(style)
            }
        }
        if (!PluginRely.isPhone()) return

        // 删除旧的 png 图片，并写入当前主题的颜色
        GlobalScope.launch(Dispatchers.IO) {
            File(PathHelper.getBookStopImage())
                .listFiles { _, name -> name.endsWith(".png") }
                ?.forEach {
                    FileUtil.deleteFileSafe(it)
                }
            val colorFilePath = PathHelper.getBookStopImage() + "color.txt"
            val theme: JSONObject? = ReaderOptions.pageMode.toTheme(currentStyle)
            FileUtil.writePathContent(colorFilePath, theme?.getString("color"))
        }
    }
}
