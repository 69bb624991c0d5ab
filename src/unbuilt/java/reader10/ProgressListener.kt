/*
 * Drives the floating bubble above the reader's chapter slider and turns the slider's final value
 * into a chapter jump. When a drag starts, it builds a popup holding a two-line bubble once,
 * stores both on the bottom menu and shows the popup. Each progress change rewrites the two lines
 * with the percentage and the chapter name. When the drag stops, the popup is hidden and the
 * chosen chapter goes to the menu's listener. Chapter data comes from the layout cache of the book
 * in the menu helper's reader info, and touch is allowed only while the helper reports no progress
 * dialog.
 */
package reader10

import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.raldario.reader.R
import com.raldario.reader.view.ReaderMenuHelper
import com.raldario.reader.view.ReaderRectProgress
import reader16.BookCache
import reader38.StyleManager
import reader42.BubbleLayout

class ProgressListener(
    private val menuView: ReaderBottomMenu,
    private val progressView: ReaderRectProgress
) : ReaderRectProgress.OnProgressChangeListener {
    /**
     * Runs when the drag ends. It dismisses the popup first, then uses the slider value to pick a
     * chapter from the cached catalogue and sends that chapter to the menu listener with result
     * code 898. If the reader info, catalogue or chapter is missing, nothing is sent.
     */
    override fun onStopTracking() {
        menuView.progressWindow?.dismiss()
        // Creates the menu helper singleton under a class lock if it does not exist yet, so the
        // reader info can be read below; every callback here repeats the same check.
        if (ReaderMenuHelper.instance == null) {
            synchronized(ReaderMenuHelper::class.java) {
                if (ReaderMenuHelper.instance == null) {
                    ReaderMenuHelper.instance =
                        ReaderMenuHelper()
                }
            }
        }
        val readerInfo = ReaderMenuHelper.instance?.readerInfo
        if (readerInfo != null) {
            val p = progressView
            val catalogue = BookCache.instance?.getLayoutCache(
                0,
                readerInfo.bookId
            )
            if (catalogue != null) {
                // Clamp the position to the last chapter of the catalogue
                val position =
                    if (p.progress >= (catalogue.chapters?.size ?: 0)) (catalogue.chapters
                        ?.size
                        ?: 0) - 1 else p.progress
                val chapter = catalogue.getChapterAt(position)
                if (chapter != null) {
                    menuView.listener?.onResult<Any?>(false, 898, chapter)
                }
            }
        }
    }

    /**
     * Builds the popup only on the first drag and reuses it afterwards. Each drag shows it again
     * at the bottom of the window, raised by the menu's bottomHeight plus dp10.
     */
    override fun onStartTracking() {
        if (menuView.progressWindow == null) {
            val arrowSize = menuView.resources.getDimensionPixelSize(R.dimen.dp_45)
            val triangle = menuView.resources.getDimensionPixelSize(R.dimen.dp_26).toFloat()
            menuView.triangleViewGroup = BubbleLayout(
                2,
                arrowSize,
                triangle,
                menuView.context
            )
            menuView.triangleViewGroup?.setId(R.id.tv_window_prgress)
            menuView.triangleViewGroup?.setPadding(
                menuView.dp10,
                menuView.dp10,
                menuView.dp10,
                menuView.dp10
            )
            // The percentage line is added first and the chapter line second, and
            // onProgressChanged reads them back as child 0 and child 1, so this order must stay.
            val txtView1 = TextView(menuView.context)
            txtView1.setId(R.id.tv_window_prgress_txt1)
            txtView1.setTextSize(12f)
            txtView1.setTextColor(StyleManager.themeColor.windowTwoText)
            var layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT
            )
            // Both lines are centered horizontally in the bubble and stacked: the first line's
            // bottom is tied to the second line's top, and the second line's top to the first
            // line's bottom.
            layoutParams.leftToLeft = R.id.tv_window_prgress
            layoutParams.rightToRight = R.id.tv_window_prgress
            layoutParams.topToTop = R.id.tv_window_prgress
            layoutParams.bottomToTop = R.id.tv_window_prgress_txt2
            menuView.triangleViewGroup?.addView(txtView1, layoutParams)
            menuView.triangleViewGroup?.let {
                val txtView2 = TextView(menuView.context)
                txtView2.setId(R.id.tv_window_prgress_txt2)
                txtView2.setTextSize(12f)
                txtView2.setLines(1)
                // The chapter line is held to one line and cut at the end, so long names fit the
                // popup's fixed width.
                txtView2.setEllipsize(TextUtils.TruncateAt.END)
                txtView2.setTextColor(StyleManager.themeColor.windowOneText)
                layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT
                )
                layoutParams.leftToLeft = R.id.tv_window_prgress
                layoutParams.rightToRight = R.id.tv_window_prgress
                layoutParams.topToBottom = R.id.tv_window_prgress_txt1
                layoutParams.bottomToBottom = R.id.tv_window_prgress
                it.addView(txtView2, layoutParams)
            }
            menuView.progressWindow = PopupWindow()
            menuView.progressWindow?.contentView = menuView.triangleViewGroup
            menuView.progressWindow?.width =
                menuView.resources.getDimensionPixelSize(R.dimen.dp_200)
            menuView.progressWindow?.height = menuView.resources.getDimensionPixelSize(R.dimen.dp_50)
            // Focusable lets the popup take focus while it is shown; the transparent background
            // drawable leaves only the bubble visible.
            menuView.progressWindow?.isFocusable = true
            menuView.progressWindow?.isOutsideTouchable = false
            menuView.progressWindow?.setBackgroundDrawable(
                ContextCompat.getDrawable(
                    menuView.context,
                    R.drawable.transparent_background
                )
            )
        }
        menuView.progressWindow?.showAtLocation(
            menuView.chapterProgress, Gravity.BOTTOM, 0,
            menuView.bottomHeight + menuView.dp10
        )
    }

    /**
     * Does nothing until onStartTracking has created the bubble. After that, progress 37 makes the
     * first line read 37%, and the second line shows the name of the chapter at index, or a fixed
     * fallback label when the reader info, catalogue, chapter or name is missing.
     */
    override fun onProgressChanged(index: Int, progress: Int) {
        Log.e("测试进度", "$index---$progress")
        menuView.triangleViewGroup?.let { vp ->
            val txt1 = vp.getChildAt(0) as TextView
            txt1.text = "$progress%"
            val txt2 = vp.getChildAt(1) as TextView
            if (ReaderMenuHelper.instance == null) {
                synchronized(ReaderMenuHelper::class.java) {
                    if (ReaderMenuHelper.instance == null) {
                        ReaderMenuHelper.instance =
                            ReaderMenuHelper()
                    }
                }
            }
            val readerInfo = ReaderMenuHelper.instance?.readerInfo
            readerInfo?.let {
                val catalogue = BookCache.instance?.getLayoutCache(
                    0,
                    readerInfo.bookId
                )
                val name = catalogue?.chapters?.get(index)?.name ?: "章节"
                txt2.text = name
            } ?: run { txt2.text = "章节" }
        }
    }

    /**
     * Lets the slider accept touch only while the menu helper reports no progress dialog showing.
     */
    override fun isTouchEnabled(): Boolean {
        if (ReaderMenuHelper.instance == null) {
            synchronized(ReaderMenuHelper::class.java) {
                if (ReaderMenuHelper.instance == null) {
                    ReaderMenuHelper.instance =
                        ReaderMenuHelper()
                }
            }
        }
        return !ReaderMenuHelper.instance?.isProgressDialogShowing!!
    }
}
