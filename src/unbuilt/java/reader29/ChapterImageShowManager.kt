/*
 * Shows a book's chapters as zoomable images, one chapter per page of a swipeable pager placed
 * inside a host view group. The single shared instance must be bound to a ReaderInfo and a root
 * view first; loadChapters then fills the adapter from the book cache and jumps to the cursor's
 * chapter, and every page selection writes the chosen chapter back into ReaderInfo. Each page
 * comes from a pooled holder that shows a cached bitmap or, on a worker thread, reads the image
 * file from disk or downloads it, decodes it scaled down and posts it to the UI thread. Finger-up
 * coordinates recorded by the pager decide, through PageTurnManager regions, whether a tap turns
 * the page or opens the menu.
 */
package reader29

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.selmero.reader.app.PathHelper
import com.selmero.reader.global.net.HttpHandler
import com.selmero.reader.global.pool.ThreadPool
import com.selmero.reader.global.rely.PluginRely
import com.selmero.reader.model.bean.Chapter
import com.selmero.reader.util.photo.PhotoView
import com.raldario.reader.R
import com.raldario.reader.model.bean.ReaderInfo
import com.raldario.reader.view.BookContentView
import com.raldario.reader.view.PagerView

import java.io.File
import java.text.NumberFormat
import java.util.Locale

import reader14.PageTurnManager
import reader15.BookCache
import reader36.ReaderViewHolder
import reader37.StyleManager
import reader41.ReaderHost

/**
 * The constructor is private, so the class is reached only through instance; bind must run before
 * any other method, because they read lateinit fields that throw until bind sets them.
 */
class ChapterImageShowManager private constructor() {
    private lateinit var pager: ViewPager
    private lateinit var rootView: ViewGroup
    private lateinit var imgAdapter: PagerImageAdapter
    private lateinit var readerInfo: ReaderInfo

    companion object {
        val instance: ChapterImageShowManager by lazy { ChapterImageShowManager() }
        /**
         * Raw screen coordinates of the latest finger-up, written by ImagePager before it passes
         * the event on, so the tap handling that follows reads this tap's position.
         */
        var touchX: Float = 0F
        var touchY: Float = 0F
    }

    fun bind(readerInfo: ReaderInfo, root: ViewGroup) {
        this.readerInfo = readerInfo
        this.rootView = root
        // Rebinding clears the root and builds a new pager and adapter, so holders from an earlier
        // bind are dropped.
        root.removeAllViews()
        pager = ImagePager(root.context)
        pager.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        this.imgAdapter = PagerImageAdapter(root.context, pageClickListener)
        pager.adapter = imgAdapter
        root.addView(pager)
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Position indexes the adapter's chapter list, so ReaderInfo follows both swipes
                // and programmatic page changes.
                readerInfo.chapter = imgAdapter.chapters[position]
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        root.setBackgroundColor(StyleManager.instance.themeColor.bgColor)
    }

    fun setPage(page: Int) {
        // No range check here; ViewPager clamps the value to the adapter's range.
        pager.currentItem = page
    }

    fun loadChapters() {
        // Nothing happens when the cache, the book or its chapter list is null. The adapter is
        // refilled and notified before the cursor jump, so the target index already exists when it
        // is set.
        BookCache.getInstance()?.getBook(readerInfo.bookId)?.chapters?.let {
            Log.e("测试翻页","start=")
            imgAdapter.chapters.clear()
            imgAdapter.chapters.addAll(it)
            imgAdapter.notifyDataSetChanged()
            readerInfo.readerCursor?.let { readerCursor ->
                val book = BookCache.getInstance()?.getBook(readerInfo.bookId)
                val c = book!!.indexOfId(readerCursor.chapterId)
                // indexOfId gives -1 for an unknown chapter id, in which case the pager stays
                // where it is.
                if (c != -1) {
                    pager.currentItem = c
                }
            }
        }
    }

    /**
     * A direction of 3 moves forward and any other value moves back; ViewPager clamps a step past
     * either end.
     */
    fun turnPage(pageDirection: Int) {
        pager.currentItem =
            if (pageDirection == 3) pager.currentItem + 1
            else pager.currentItem - 1
    }

    fun refreshPageBackgrounds() {
        // Only the pages the pager currently holds as children are updated; pages created later
        // pick up the theme through applyTheme in PageViewHolder.bind.
        for (i in 0 until pager.childCount) {
            pager.getChildAt(i).apply {
                val pageView = this as PagerView
                val styleManager = StyleManager.instance
                styleManager.let {
                    it.themeColor.bgBitmap?.let { bitmap ->
                        pageView.setBgBitmap(bitmap)
                    } ?: pageView.setBg(it.themeColor.bgColor)
                }

            }
        }
    }

    fun applyTheme() {
        for (i in 0 until pager.childCount) {
            pager.getChildAt(i).apply {
                val pv = this as PagerView
                // The tag is the holder set in instantiateItem; views without one are skipped.
                if (pv.tag is PageViewHolder) {
                    (pv.tag as PageViewHolder).applyTheme()
                }
            }
        }
        rootView.setBackgroundColor(StyleManager.instance.themeColor.bgColor)
    }

    internal class ImagePager(context: Context) : ViewPager(context) {
        var startX = 0F
        // -1: swiping toward the previous page, 1: toward the next page
        var action = 0
        /**
         * The cast requires the pager to be created with an Activity context.
         */
        var slop = ViewConfiguration.get(context as Activity).scaledTouchSlop
        /**
         * Stays -1 until the first page selection; the first finger-down then falls back to
         * currentItem.
         */
        var current = -1
        var downIndex = -1

        init {
            addOnPageChangeListener(object : OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {
                    current = position
                }

                override fun onPageScrollStateChanged(state: Int) {}
            })
        }

        override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
            if (ev?.action == MotionEvent.ACTION_UP) {
                touchX = ev.rawX
                touchY = ev.rawY
            }
            // The pager handles the swipe first; the gesture state below is only recorded
            // afterwards.
            val result = super.dispatchTouchEvent(ev)
            when (ev?.action) {
                MotionEvent.ACTION_DOWN -> {
                    startX = ev.rawX
                    action = 0
                    if (current == -1) current = currentItem
                    downIndex = current
                }
                MotionEvent.ACTION_MOVE -> {
                    val diffx = ev.rawX - startX
                    // Example with slop 16 and startX 100: a move to 120 gives diff 20 and action
                    // -1; a later move back to 110 gives diff 10, below slop, so action stays -1
                    // until the next finger-down resets it.
                    if (Math.abs(diffx) > slop) {
                        if (diffx > 0) {
                            action = -1
                        } else if (diffx < 0) {
                            action = 1
                        }
                    }
                }
                MotionEvent.ACTION_UP -> {
                    if (action != 0) {
                        // downIndex is the page under the finger at finger-down. With 10 chapters,
                        // a forward swipe that starts on index 9 cannot move the pager, so it asks
                        // the presenter for the next chapter instead.
                        if ((downIndex == (adapter?.count ?: 0) - 1) && action == 1)
                            ReaderHost.getInstance()?.getPresenter()?.nextChapter()
                        if (downIndex == 0 && action == -1) {
                            PluginRely.showToast("当前第一章")
                        }
                    }
                }
            }
            return result
        }

        override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
            super.onSizeChanged(w, h, oldw, oldh)
            // Passes the new size to PageTurnManager, whose tap regions the click listener uses.
            PageTurnManager.getInstance()
                ?.onSizeChanged(w, h)
        }
    }

    internal class PageViewHolder(
        private val context: Context,
        private val clickListener: View.OnClickListener
    ) {
        /**
         * Inflated without a parent; the adapter supplies match-parent layout params when it adds
         * the view.
         */
        private val pagerView: PagerView = LayoutInflater.from(context)
            .inflate(R.layout.pager_view, null, false) as PagerView
        private val photoView: PhotoView = PhotoView(context)
        private val chapterNameView: TextView
        private val chapterIndexView: TextView
        private val retryButton: TextView
        private var attached = false
        private var boundChapter: Chapter? = null

        init {
            val contentView =
                pagerView.findViewById<BookContentView>(R.id.content_view)
            // The PhotoView takes the content view's layout params and its place, and both views
            // share one listener so a tap on either reaches the region logic.
            photoView.layoutParams = contentView.layoutParams
            pagerView.removeView(contentView)
            pagerView.addView(photoView)
            photoView.setZoomable(true)
            photoView.setOnClickListener(clickListener)
            pagerView.setOnClickListener(clickListener)
            chapterNameView = pagerView.findViewById(R.id.tv_chapter_name)
            chapterIndexView = pagerView.findViewById(R.id.tv_chapter_index)
            retryButton = pagerView.findViewById<TextView>(R.id.bt_reButton)
                .apply { textSize = 28f }
        }

        fun bind(index: Int, count: Int, chapter: Chapter) {
            attached = true
            boundChapter = chapter
            // Example: index 4 of count 10 shows the number 5 and a percent of 0.4, formatted with
            // two fraction digits (for example "40.00%" in an English locale).
            chapterNameView.text = (index + 1).toString()
            val format = NumberFormat.getPercentInstance()
            format.minimumFractionDigits = 2
            chapterIndexView.text = format.format((index / count.toFloat()))
            applyTheme()
            val cache = BitmapCache.getInstance()
            val bitmap = cache?.getBitmap(chapter.id)
            bitmap?.let {
                // A recycled bitmap is treated as missing and falls through to a fresh load.
                if (!it.isRecycled) {
                    photoView.setImageBitmap(bitmap)
                    return
                }
            }
            retryButton.text = (index + 1).toString()
            // The retry view stays visible with the page number until a decoded image replaces it.
            retryButton.visibility = View.VISIBLE
            ThreadPool.getExecutor().execute { loadChapterImage(chapter) }
        }

        private fun loadChapterImage(chapter: Chapter) {
            var extension = "jpg"
            chapter.url?.let {
                // Example: for a url ending "/page.PNG" the name is "page.PNG", the dot is at
                // index 4 and the extension becomes "png".
                val name = it.substringAfterLast('/')
                val dotIndex = name.lastIndexOf('.')
                // The extension is everything after the last dot of the file name, lowercased; a
                // missing dot or a leading dot falls back to jpg.
                extension = if (dotIndex > 0)
                    name.substring(dotIndex + 1)
                        .lowercase(Locale.getDefault()).intern()
                else "jpg"
            }
            // The same local path serves as the existence check and as the download target, so a
            // file saved once is decoded from disk on later binds.
            val file = PathHelper.getChapterPath(
                chapter.bookId,
                chapter.id
            ) + '.'.toString() + extension
            // An existing file is decoded without any network request.
            if (File(file).exists()) {
                decodeChapter(chapter, file)
                return
            }
            HttpHandler().apply {
                sync = true
                setOnHttpCallback { _, resultCode, _ ->
                    when (resultCode) {
                        0 ->
                            PluginRely.showToast("下载出错")
                        7 ->
                            decodeChapter(chapter, file)
                    }
                }
                sendRequestForFile(chapter.url, file)
            }
        }

        private fun decodeChapter(chapter: Chapter, chapterPath: String) {
            var bitmap: Bitmap?
            val options = BitmapFactory.Options()
            // This first pass reads only the image's width and height into options, without
            // decoding pixels.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(chapterPath, options)
            val holder = ReaderViewHolder.instance.getPosition(2)
            // Target dimensions come from ReaderViewHolder position 2, with 0 passed for either
            // one when it is missing.
            val sampleSize = BitmapCache.calculateInSampleSize(
                options.outWidth,
                options.outHeight,
                holder?.first ?: 0,
                holder?.second ?: 0
            )
            bitmap = BitmapCache
                .getInstance()
                .takeReusable(options.outWidth, options.outHeight, sampleSize)
            // The reset must come before the settings below, or it would overwrite the sample size
            // and reuse bitmap with 1 and null.
            resetDecodeOptions(options)
            options.inJustDecodeBounds = false
            options.inSampleSize = sampleSize
            options.inMutable = true
            options.inBitmap = bitmap
            bitmap = BitmapFactory.decodeFile(chapterPath, options)
            // If decoding into the reused bitmap returns null, the file is decoded again into a
            // newly allocated bitmap.
            if (bitmap == null) {
                options.inBitmap = null
                bitmap = BitmapFactory.decodeFile(chapterPath, options)
            }
            if (bitmap != null) {
                PluginRely.runOnUiThread {
                    // the holder may have been recycled or rebound while decoding
                    if (attached && boundChapter === chapter) {
                        photoView.setImageBitmap(bitmap)
                        retryButton.visibility = View.GONE
                    }
                }
                // The bitmap is cached even when the holder has moved on, so a later bind of this
                // chapter finds it.
                BitmapCache.getInstance()
                    .putBitmap(chapter.id, bitmap)
            }
        }

        private fun resetDecodeOptions(options: BitmapFactory.Options) {
            options.inJustDecodeBounds = false
            options.inSampleSize = 1
            options.inPreferredConfig = Bitmap.Config.ARGB_8888
            options.inBitmap = null
        }

        fun recycle() {
            // Clearing attached makes a decode still in flight skip this holder when it finishes.
            photoView.setImageBitmap(null)
            attached = false
        }

        fun getPagerView(): PagerView {
            return pagerView
        }

        fun applyTheme() {
            val styleManager = StyleManager.instance
            chapterNameView.setTextColor(styleManager.themeColor.textColor)
            chapterIndexView.setTextColor(styleManager.themeColor.textColor)
            retryButton.setTextColor(styleManager.themeColor.hintColor)
            styleManager.themeColor.bgBitmap?.let {
                pagerView.setBgBitmap(it)
            } ?: pagerView.setBg(styleManager.themeColor.bgColor)
        }
    }

    internal class PagerImageAdapter(
        private val context: Context,
        private val clickListener: View.OnClickListener
    ) : androidx.viewpager.widget.PagerAdapter() {
        /**
         * Holders released by destroyItem wait here and are handed out again by instantiateItem.
         */
        private val viewHolderPool = mutableListOf<PageViewHolder>()
        val chapters = mutableListOf<Chapter>()
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // The object returned by instantiateItem is the page view itself, so plain equality
            // matches a view to its item.
            return view == `object`
        }

        override fun getCount(): Int {
            return chapters.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // The oldest pooled holder is reused before a new one is created.
            val holder =
                if (viewHolderPool.isNotEmpty())
                    viewHolderPool.removeAt(0)
                else
                    PageViewHolder(context, clickListener)
            container.addView(holder.getPagerView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            holder.bind(position, count, chapters[position])
            // The tag lets destroyItem, applyTheme and refreshPageBackgrounds find the holder from
            // the view.
            holder.getPagerView().tag = holder
            return holder.getPagerView()
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            val v = `object` as View
            container.removeView(v)
            // Only views carrying a holder tag are recycled and returned to the pool.
            if (v.tag is PageViewHolder) {
                val holder = v.tag as PageViewHolder
                holder.recycle()
                viewHolderPool.add(holder)
            }
        }
    }

    /**
     * Handles taps on both the photo and the page view, choosing the action from the region under
     * the last finger-up position.
     */
    private val pageClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            // tapped region: 2 next page, 3 previous page, 1 middle
            when (PageTurnManager.getInstance()?.regionAt(ChapterImageShowManager.touchX, ChapterImageShowManager.touchY)) {
                2.toByte() -> {
                    // At either end a toast is shown instead of moving the pager.
                    if (pager.currentItem == imgAdapter.count -1) {
                        PluginRely.showToast("当前最后一页")
                    } else pager.currentItem = pager.currentItem + 1
                }
                3.toByte() -> {
                    if (pager.currentItem == 0) {
                        PluginRely.showToast("当前第一页")
                    } else pager.currentItem = pager.currentItem - 1
                }
                1.toByte() -> ReaderHost.getInstance()?.getPresenter()?.jumpMenu()
            }
        }
    }
}
