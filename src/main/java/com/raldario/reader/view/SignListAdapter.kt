/*
 * Turns `BookListView.items` into rows, using each entry to choose both the layout and the
 * content. An Int entry is its own view type (1 for the header, -1 for the empty placeholder); any
 * other entry is view type 0 and is bound as a `Chapter_Sign`. Sign rows re-apply theme colours on
 * every bind, and the view reads state it shares with `BookListView` (`minute`, `signs`, `type`,
 * `lastChapterId`). Clicking a sign row dismisses the menu dialog before asking the reader to jump
 * to that sign.
 */
package com.raldario.reader.view

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selmero.reader.dao.bean.Chapter_Sign
import com.selmero.reader.util.DateUtil
import com.selmero.reader.util.ViewUtil
import com.raldario.reader.R
import reader38.StyleManager

/**
 * Reads the live `items` list, so `BookListView` must rebuild `items` before notifying the list.
 */
class SignListAdapter(val sideView: BookListView, val activity: Activity): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

     override fun getItemCount(): Int {
        return sideView.items.size
    }

    override fun getItemViewType(position:Int): Int {
        val obj = sideView.items[position]
        // Example: items [1, signA, signB] give types 1, 0, 0, and [1, -1] gives 1, -1.
        return if (obj !is Int) 0 else obj
    }

    override fun onCreateViewHolder(parent:ViewGroup, viewType:Int): RecyclerView.ViewHolder {
        val context = activity
        return when (viewType) {
            -1 -> {
                BookListView.EmptyHolder(LayoutInflater.from(context).inflate(R.layout.sign_empty_layout, parent, false)).apply{
                    (this.itemView as FrameLayout).getChildAt(0).also{
                        (it as TextView).setTextColor(StyleManager.getThemeColor().getMenuTwoText())
                        // The placeholder's first child gets the same framed background as the
                        // other rows.
                        it.background = ViewUtil.frameDrawable2(1f, sideView.cornerRadius, StyleManager.getThemeColor().getMenuLine(),StyleManager.getThemeColor().getWindowBg())
                    }
                }
            }
            1 -> {
                sideView.BookSignHolder(LayoutInflater.from(context).inflate(R.layout.sign_book_layout, parent, false))
            }
            else -> {
                sideView.ChapterSignHolder(LayoutInflater.from(context).inflate(R.layout.chapter_sign_layout, parent, false))
            }
        }
    }

    override fun onBindViewHolder(holder:RecyclerView.ViewHolder, position:Int) {
        // Theme colours and the framed background are reapplied on every bind, so a recycled row
        // always shows the current theme.
        if (holder is BookListView.ChapterSignHolder) {
            val chapterNameView = holder.chapterNameView
            val content = holder.content
            val icon = holder.icon
            val time = holder.time
            time.setTextColor(StyleManager.getThemeColor().getMenuTwoText())
            holder.chapterContentView.setTextColor(StyleManager.getThemeColor().getMenuTwoText())
            val chapterLine = holder.chapterLine
            val obj: Chapter_Sign = sideView.items[position] as Chapter_Sign
            chapterNameView.setTextColor(StyleManager.getThemeColor().getMenuOneText())
            content.setTextColor(StyleManager.getThemeColor().getMenuOneText())
            icon.setTextColor(StyleManager.getThemeColor().getMenuTwoText())
            chapterLine.setBackgroundColor(StyleManager.getThemeColor().getMenuLine());
            holder.contentRoot.background = ViewUtil.frameDrawable2(1f, sideView.cornerRadius, StyleManager.getThemeColor().getMenuLine(), StyleManager.getThemeColor().getWindowBg())
            // Only the first sign of a chapter shows the chapter name
            val prev = sideView.items.getOrNull(position - 1)
            if (prev is Chapter_Sign && prev.chapterId == obj.chapterId) {
                chapterNameView.visibility = View.GONE
            } else {
                chapterNameView.visibility = View.VISIBLE
                chapterNameView.text = obj.chapterName
                sideView.lastChapterId = obj.chapterId
            }
            content.text = obj.chapterContent
            time.text = DateUtil.getDateYMDHM(obj.clientTime)
            // Types 1 and 2 show only `chapterContent` in the main text. These two views are
            // hidden by default here and shown only for type 3.
            holder.chapterContentView.visibility = View.GONE
            chapterLine.visibility = View.GONE
            val id = when (obj.type) {
                1 -> {
                    R.string.icon_dialog_scribing
                }
                2 -> {
                    R.string.icon_bookmark
                }
                // Type 3 puts `content` in the main text and `chapterContent` in the secondary
                // view below the divider.
                3 -> {
                    holder.chapterContentView.visibility = View.VISIBLE
                    chapterLine.visibility = View.VISIBLE
                    content.text = obj.content
                    holder.chapterContentView.text = obj.chapterContent
                    R.string.icon_sign
                }
                else -> {
                    -1
                }
            }
            // For any other type the icon text is left unchanged.
            if (id != -1) {
                icon.text = icon.getResources().getString(id)
            }
            holder.itemView.setOnClickListener {
                sideView.getDialog().dismiss()
                ReaderMenuHelper.getInstance()?.jumpToSign(obj)
            }
        }
        // Header row: builds the time line from `minute` and the count line from `signs`.
        if (holder is BookListView.BookSignHolder) {
            val typeIcon = holder.typeIcon
            val time2 = sideView.minute
            val size = sideView.signs.size
            val sb = holder.timeBuilder
            // Clears text left over from the previous bind of this holder.
            sb.delete(0, sb.length)
            if (time2 > 0) {
                holder.timeIcon.visibility = View.VISIBLE
                holder.timeNumView.visibility = View.VISIBLE
                var string = ""
                // For a value of 135, m = 2 and h = 15, so the text reads 2 with the hour unit and
                // then 15 with the minute unit. When m is 0 the hour part is left out.
                val m = (time2/60f).toInt()
                val h = (time2%60f).toInt()
                if (m > 0) {
                    sb.append(m).append("小时")
                    string = "${m}小时"
                }
                sb.append(h).append("分钟")
                holder.timeNumView.text = "${string}${h}分钟"
            } else {
                holder.timeIcon.visibility = View.GONE
                holder.timeNumView.visibility = View.GONE
            }
            // The count covers every loaded sign. The label after it depends on `type`: 1 and 2
            // each have their own word, and every other type shares a third.
            if (size > 0) {
                typeIcon.visibility = View.VISIBLE
                holder.typeTextView.visibility = View.VISIBLE
                holder.typeTextView.text = "共${size}条${when (sideView.type) {
                    1 -> {
                        "划线"
                    }
                    2 -> {
                        "书签"
                    }
                    else -> {
                        "批注"
                    }
                }}"
            } else {
                // With no signs, both the count and its icon are hidden.
                typeIcon.visibility = View.GONE
                holder.typeTextView.visibility = View.GONE
            }
        }
    }

}
