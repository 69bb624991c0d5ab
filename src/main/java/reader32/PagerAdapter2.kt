/*
 * Binds one page's PagerInfo to a PagerViewHolder. The position argument is used as a direction,
 * and PagerController resolves it to the PagerInfo. The holder's retry button, content view,
 * chapter texts, colors, background and bookmark flag are then set from that PagerInfo and from
 * StyleManager's current theme. PageDrawer.drawPager calls onBindViewHolder directly with a
 * PagerInfo's direction, so binding also happens outside RecyclerView's layout passes.
 */
package reader32

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selmero.reader.main.update.ViewInvalidate
import com.selmero.reader.model.bean.Chapter
import com.selmero.reader.util.Logger
import com.raldario.reader.R
import com.raldario.reader.model.bean.PagerInfo
import com.raldario.reader.view.BookContentView
import com.raldario.reader.view.PagerView
import java.text.NumberFormat
import reader15.PageTurnManager
import reader31.PagerController
import reader34.PagerViewHolder
import reader38.StyleManager

class PagerAdapter2(val context: Context) : RecyclerView.Adapter<PagerViewHolder>() {
    override fun getItemCount(): Int = 0

    override fun onBindViewHolder(holder: PagerViewHolder, direction: Int) {
        // With no PagerController, or no PagerInfo for this direction, the holder is left
        // unchanged.
        val pagerController: PagerController? = PagerController.getInstance()
        val pagerInfo: PagerInfo? = pagerController?.getPagerInfo(direction)
        if (pagerInfo != null) {
            val mDrawInfo: Chapter? = pagerInfo.getChapter()
            if (mDrawInfo != null) {
                Logger.I("绘制", "那一页=" + pagerInfo.getDirection() + ",章节id=" + mDrawInfo.getId() + ",章节name=" + mDrawInfo.getName() + ",状态=" + pagerInfo.getPager_state() + "," + pagerInfo.getIndex())
            }
            // PageDrawer.renderPage sets pager_state to 0 after a successful draw, which hides the
            // retry button. It sets 1 after a failed draw, which shows the button. Any other value
            // leaves the button as it was.
            when (pagerInfo.getPager_state()) {
                0 -> {
                    val btn_retry: TextView = holder.retryButton
                    btn_retry.clearAnimation()
                    btn_retry.setVisibility(View.GONE)
                    btn_retry.forceLayout()
                }

                1 -> {
                    val btn_retry: TextView = holder.retryButton
                    btn_retry.clearAnimation()
                    btn_retry.setVisibility(View.VISIBLE)
                    btn_retry.forceLayout()
                }
            }
            // The content view gets the new PagerInfo and a redraw only when isUpdateBookView()
            // asks for it.
            if (pagerInfo.isUpdateBookView()) {
                val bookContentView: BookContentView = holder.contentView
                bookContentView.pagerInfo = pagerInfo
                ViewInvalidate.invalidate(bookContentView)
            }
            val tv_chapterName: TextView = holder.chapterNameView
            var chapterName = "章节"
            val name: String? = pagerInfo.getChapter()?.getName()
            if (name != null) {
                chapterName = name
            }
            tv_chapterName.setText(chapterName)
            val tv_chapterIndex: TextView = holder.chapterIndexView
            // At least two fraction digits, so a progress of 0.1234 shows as 12.34% and 0.5 as
            // 50.00%.
            val numberFormat: NumberFormat = NumberFormat.getPercentInstance()
            numberFormat.setMinimumFractionDigits(2)
            //chapterIndex表示这当前章节的阅读进度
            tv_chapterIndex.setText(numberFormat.format(pagerInfo.getReaderProgress().toFloat()))
            tv_chapterName.setTextColor(StyleManager.getThemeColor().getReadFootHeadText())
            holder.chapterIndexView.setTextColor(StyleManager.getThemeColor().getReadFootHeadText())
            val btn_retry: TextView = holder.retryButton
            // 颜色未缓存时从主题中读取
            val themeColor = StyleManager.getThemeColor()
            // -1 marks the footer color as not yet read. The value taken from the theme colors is
            // written back into the theme object, so later binds skip this lookup.
            if (themeColor.readFootBg == -1) {
                themeColor.readFootBg = themeColor.themeColors.readText()
            }
            btn_retry.setTextColor(themeColor.readFootBg)
            // 设置背景
            val bitmap: Bitmap? = StyleManager.getThemeColor().bgBitmap
            // Stays null when the theme has no background bitmap; the plain read background color
            // is then used instead.
            var isDone: Unit? = null
            if (bitmap != null) {
                holder.pagerView.setBgBitmap(bitmap)
                isDone = Unit
            }
            if (null == isDone) {
                holder.pagerView.setBg(StyleManager.getThemeColor().getReadBgColor())
            }
            //显示书签
            val pageTurnInstance: PageTurnManager? = PageTurnManager.getInstance()
            // The PagerView's own bookmark is off when the last turn type is 2. For that type,
            // PageDrawer.drawContent paints a rotated icon into the page bitmap instead.
            val show_bookmark =
                pageTurnInstance == null || pageTurnInstance.lastTurnType != 2
            val bookmark = show_bookmark && pagerInfo.exitBookmark()
            val pagerView: PagerView = holder.pagerView
            pagerView.setDrawBookmark(bookmark)
            ViewInvalidate.invalidate(pagerView)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, direction: Int): PagerViewHolder =
        createPagerHolder(parent)

    fun createPagerHolder(parent: ViewGroup): PagerViewHolder {
        // The cast throws ClassCastException if the layout root is not a PagerView.
        val view: View = LayoutInflater.from(context).inflate(R.layout.pager_view, parent, false)
        val pagerView: PagerView = view as PagerView
        return PagerViewHolder(pagerView)
    }

}
