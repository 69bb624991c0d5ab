/*
 * Shows a book's chapters as one image each in a swipeable pager. loadChapters fills the adapter
 * from the book cache and jumps to the saved reading position. ImageAdapter binds pooled
 * PageViewHolder pages, taking a bitmap from BitmapPool's cache or else decoding the chapter file
 * on the thread pool, downloading it first when it is not on disk. SwipePager records where each
 * touch lifts and which way it swiped, and the shared clickListener turns a tap into previous
 * page, next page or the menu by asking PageTurnManager for the zone of that lift point.
 */
package reader30

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter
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
import com.raldario.reader.view.ReaderMenuHelper
import com.raldario.reader.view.ScreenViewGroup

import java.io.File
import java.text.NumberFormat
import java.util.Locale

import kotlin.jvm.internal.Ref
import kotlin.math.abs

import reader15.PageTurnManager
import reader16.BookCache
import reader36.ReaderViewHolder
import reader38.StyleManager

class ChapterImageViewer {

    companion object {
        @Volatile
        @JvmField
        var instance: ChapterImageViewer? = null
        /**
         * Raw screen coordinates of the latest ACTION_UP, written by SwipePager.dispatchTouchEvent
         * and read by clickListener; both stay 0 until the first lift.
         */
        var lastTouchX: Float = 0f
        var lastTouchY: Float = 0f

        /**
         * Double-checked locking on the class with a volatile field creates only one instance even
         * when several threads call this at once.
         */
        @JvmStatic
        fun getInstance(): ChapterImageViewer? {
            if (instance == null) {
                synchronized(ChapterImageViewer::class.java) {
                    if (instance == null) {
                        instance = ChapterImageViewer()
                    }
                }
            }
            return instance
        }
    }

    /**
     * pager, imgAdapter and readerInfo must be assigned before loadChapters, turnPage or a click
     * runs, or those throw UninitializedPropertyAccessException.
     */
    lateinit var pager: SwipePager
    lateinit var screenGroup: ScreenViewGroup

    lateinit var imgAdapter: ImageAdapter

    lateinit var readerInfo: ReaderInfo

    /**
     * Shared by every page and its PhotoView, so a tap anywhere is routed by where the touch
     * lifted rather than by which view got the click; a null manager or an unknown zone does
     * nothing.
     */
    val clickListener = View.OnClickListener {
        val touchZone: Byte? =
            PageTurnManager.getInstance()?.getTouchZone(lastTouchX,
                lastTouchY
            )
        // 抬起位置所在区域：3 上一页，2 下一页，1 呼出菜单
        when (touchZone?.toInt()) {
            // The ends are checked first so the first and last page show a toast instead of moving
            // past the item range.
            3 -> if ((pager.currentItem == 0)) {
                PluginRely.showToast("当前第一页")
            } else {
                pager.currentItem = pager.currentItem - 1
            }

            2 -> if ((pager.currentItem == imgAdapter.items.size - 1)) {
                PluginRely.showToast("当前最后一页")
            } else {
                pager.currentItem = pager.currentItem + 1
            }
            1 -> ReaderMenuHelper.getInstance()?.readerPresenter?.showMenu(0)
        }
    }

    /**
     * Only the catalogue's chapter list is used; with no catalogue for this book, or no chapters,
     * the adapter is left untouched.
     */
    fun loadChapters() {
        val catalogue = BookCache.getInstance()
            ?.getLayoutCache(0, readerInfo.getBookId())
        catalogue?.chapters?.let {
            Log.e("测试翻页", "start=")
            // The adapter's list is replaced as a whole and notified before the saved position is
            // restored, so the index set on the pager is within the new item count.
            imgAdapter.items.clear()
            imgAdapter.items.addAll(it)
            imgAdapter.notifyDataSetChanged()

            // 定位到上一次阅读位置
            readerInfo.getReaderCursor()?.let { cursor ->
                val catalogue =
                    BookCache.getInstance()?.getLayoutCache(0, readerInfo.getBookId())
                // The index is used directly as the pager position, since the adapter holds the
                // catalogue's chapters in the same order.
                val index = catalogue!!.indexOfChapter(cursor.getChapterId())
                // A chapter id not found in the catalogue gives -1, and the pager then stays where
                // it was.
                if (index != -1) {
                    pager.currentItem = index
                }
            }
        }
    }

    fun turnPage(direction: Int) {
        // Direction 3 moves forward here, while in the click listener zone 3 moves back a page.
        if (direction == 3) {
            // Neither branch checks the ends; ViewPager clamps an out-of-range currentItem into
            // 0..count-1.
            pager.currentItem = pager.currentItem + 1
        } else {
            pager.currentItem = pager.currentItem - 1
        }
    }

    /**
     * One pooled page: the pager_view layout with its text area replaced by a zoomable PhotoView.
     * bound and boundChapter record what the holder currently shows, so a decode that finishes
     * after the holder was recycled or rebound can tell its result is stale.
     */
    class PageViewHolder(content: Context, onClickListener: View.OnClickListener) {

        val pagerView = LayoutInflater.from(content).inflate(R.layout.pager_view, null, false) as PagerView
        val photoView = PhotoView(content)
        val chapterName = pagerView.findViewById<TextView>(R.id.tv_chapter_name)!!
        val chapterIndex = pagerView.findViewById<TextView>(R.id.tv_chapter_index)!!
        val retryButton = pagerView.findViewById<TextView>(R.id.bt_reButton)!!

        var bound = false
        var boundChapter: Chapter? = null

        init {
            // The layout's BookContentView is swapped for the PhotoView with the same layout
            // params, so the image takes the content area's place.
            pagerView.findViewById<BookContentView>(R.id.content_view)!!.also {
                photoView.layoutParams = it.layoutParams
                pagerView.removeView(it)
                pagerView.addView(photoView)
            }

            photoView.setZoomable(true)
            photoView.setOnClickListener(onClickListener)

            pagerView.setOnClickListener(onClickListener)
            retryButton.textSize = 28f
        }

        /**
         * Reads the current theme on every bind, so a rebound holder picks up a theme switch;
         * without a background bitmap the plain read background colour is used.
         */
        fun applyTheme() {
            chapterName.setTextColor(StyleManager.getThemeColor().getReadFootHeadText())
            chapterIndex.setTextColor(StyleManager.getThemeColor().getReadFootHeadText())

            StyleManager.getThemeColor().readFootBg.also {
                retryButton.setTextColor(it)
            }

            StyleManager.getThemeColor().bgBitmap?.let {
                pagerView.setBgBitmap(it)
            }?: pagerView.setBg(StyleManager.getThemeColor().getReadBgColor())
        }

        /**
         * Runs on a pool thread: decodes the file at path, downsampled toward the size reported
         * for type 2 and preferably into a bitmap from BitmapPool, then shows it on the UI thread
         * and caches it by chapter id.
         */
        fun loadBitmap(chapter: Chapter, path: String) {
            // 解码结果交给主线程回调读取
            val bitmapRef = Ref.ObjectRef<Bitmap?>()
            val options = BitmapFactory.Options()
            // The first decode only reads dimensions into options.outWidth/outHeight so the sample
            // size and a reusable bitmap can be chosen before allocating pixels.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(path, options)
            val cacheType = ReaderViewHolder.getInstance().getPosition(2)
            // When no cache size is returned for type 2, both target dimensions fall back to 0 and
            // are passed as is to calculateInSampleSize.
            val sampleSize = BitmapPool.calculateInSampleSize(options.outWidth, options.outHeight,
                cacheType?.first ?: 0, cacheType?.second ?: 0)
            val reusableBitmap: Bitmap? = BitmapPool.getInstance().obtainReusableBitmap(options.outWidth, options.outHeight, sampleSize)
            bitmapRef.element = reusableBitmap
            options.inJustDecodeBounds = false
            options.inSampleSize = 1
            options.inPreferredConfig = Bitmap.Config.ARGB_8888
            options.inJustDecodeBounds = false
            // With a sample size of 2, a 2000x3000 file decodes to 1000x1500, a quarter of the
            // pixels.
            options.inSampleSize = sampleSize
            options.inMutable = true
            options.inBitmap = reusableBitmap
            bitmapRef.element = BitmapFactory.decodeFile(path, options)
            // Decoding into a reused bitmap returns null when that bitmap cannot hold the result,
            // so the file is decoded again with inBitmap cleared to get a fresh allocation.
            if (bitmapRef.element == null) {
                options.inBitmap = null
                bitmapRef.element = BitmapFactory.decodeFile(path, options)
            }
            // Only a successful decode is posted to the UI thread and cached under the chapter id;
            // a file that fails both decodes leaves the page without an image.
            bitmapRef.element?.also {
                PluginRely.runOnUiThread(Runnable {
                    // the holder may have been recycled while decoding
                    if (bound && boundChapter === chapter) {
                        photoView.setImageBitmap(bitmapRef.element)
                        retryButton.visibility = View.GONE
                    }
                })
                // The cache put runs on the pool thread at once, before the posted runnable, so a
                // rebind of the same chapter may already find the bitmap here.
                BitmapPool.getInstance().cache.put(chapter.getId(), it)
            }

        }
    }

    /**
     * Builds one page per chapter in items, which loadChapters fills; recycled holds holders
     * detached by destroyItem, waiting for reuse.
     */
    class ImageAdapter(val context: Context, val clickListener: View.OnClickListener) : PagerAdapter() {

        @JvmField
        val items: MutableList<Chapter> = mutableListOf()
        val recycled = mutableListOf<PageViewHolder>()

        override fun getCount() = items.size

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Holders released in destroyItem are reused before a new one is inflated, so at most
            // as many holders exist as pages the pager keeps alive at once.
            val holder = if (recycled.isNotEmpty()) recycled.removeAt(0) else PageViewHolder(context, clickListener)
            // A pooled holder is attached afresh each time, since destroyItem removed its view
            // from the container.
            container.addView(holder.pagerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            val chapter = items[position]
            bindChapter(items.size, position, holder, chapter)
            // The tag links the returned page view back to its holder so destroyItem can recycle
            // it; the view itself is the key object, so isViewFromObject compares views directly.
            holder.pagerView.tag = holder
            return holder.pagerView
        }

        private fun bindChapter(size: Int, position: Int, holder: PageViewHolder, chapter: Chapter) {
            with(holder) {
                // bound and boundChapter are set before any load starts, so the decode's UI-thread
                // check sees this chapter as current.
                bound = true
                boundChapter = chapter
                // chapterName shows the 1-based page number, not a chapter title.
                chapterName.text = "${position + 1}"
                val instance = NumberFormat.getPercentInstance()
                instance.minimumFractionDigits = 2
                // Progress is position over count, so the first page reads 0.00% and the last of 4
                // pages reads 75.00%, never 100%.
                chapterIndex.text = instance.format((position * 1f / size))

                applyTheme()
                val bitmap = BitmapPool.getInstance().cache.get(chapter.getId()) as Bitmap?
                // A cached bitmap that has been recycled cannot be drawn, so it is treated like a
                // cache miss and decoded again on the thread pool while the retry button shows the
                // page number.
                if (bitmap == null || bitmap.isRecycled) {
                    retryButton.text = "${position + 1}"
                    retryButton.visibility = View.VISIBLE
                    ThreadPool.getExecutor().execute(Runnable {
                        // Kept when the chapter has no URL.
                        var extension = "jpg"
                        chapter.url?.let {
                            // The extension is what follows the last dot of the file name (not of
                            // the host, as in 127.0.0.1), lowercased; no dot, or a leading one,
                            // falls back to jpg.
                            val name = it.substringBefore('?').substringAfterLast('/')
                            val dotIndex = name.lastIndexOf('.')
                            extension = if (dotIndex > 0)
                                // For .../p/12.PNG?x=1 the name is 12.PNG, the dot is at index 2,
                                // and the extension is png.
                                name.substring(dotIndex + 1).lowercase(Locale.getDefault()).intern()
                            else "jpg"
                        }
                        // The local file name depends only on book id, chapter id and extension,
                        // so a later bind of the same chapter finds the downloaded file on disk.
                        val file = PathHelper.getChapterPath(chapter.bookId, chapter.id) + '.'.toString() + extension
                        // An image already on disk is decoded directly and no request is made.
                        if (File(file).exists()) {
                            holder.loadBitmap(chapter, file)
                            return@Runnable
                        }
                        HttpHandler().apply {
                            // A synchronous request is fine here: this runs on the thread pool.
                            sync = true
                            setOnHttpCallback(ChapterDownloadCallback(holder, chapter, file))
                            sendRequestForFile(chapter.url, file)
                        }
                    })
                } else {
                    // A usable cached bitmap is shown at once with no background work.
                    photoView.setImageBitmap(bitmap)
                }
            }
        }

        override fun isViewFromObject(view: View, viewObj: Any) = view == viewObj

        override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
            // instantiateItem only ever returns a View, so this cast holds for the objects the
            // pager passes back.
            view as View
            container.removeView(view)
            if (view.tag is PageViewHolder) {
                val holder = view.tag as PageViewHolder
                // The image is cleared before the holder goes back to the pool so a reused page
                // never shows the previous chapter's bitmap while its own loads.
                holder.photoView.setImageBitmap(null)
                // Clearing bound makes a decode still running for this holder skip showing its
                // result.
                holder.bound = false
                recycled.add(holder)
            }
        }
    }

    /**
     * Lets the current index be read and set through the interface; SwipePager backs it with a
     * plain field.
     */
    interface PagerHost {
        var current: Int
    }

    /**
     * A ViewPager that also tracks each gesture's start page and swipe direction, so a swipe that
     * starts at either end can trigger the end screen or a toast.
     */
    class SwipePager(context: Context) : ViewPager(context), PagerHost {
        var startX = 0f
        /**
         * While slop is 0, any horizontal movement at all counts as a swipe.
         */
        var slop = 0
        // 滑动方向：-1 向右滑动，1 向左滑动，0 未滑动
        var action = 0

        override var current = 0
        /**
         * Page index taken at ACTION_DOWN, used at ACTION_UP to tell whether the swipe began at an
         * end.
         */
        var downIndex = 0


        override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
            super.onSizeChanged(w, h, oldw, oldh)
            PageTurnManager.getInstance()?.onSizeChanged(w, h)
        }

        override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
            // The lift position is stored before the pager handles the event, so the click
            // listener that runs during super.dispatchTouchEvent reads the zone of this release.
            if (ev != null && ev.action == MotionEvent.ACTION_UP) {
                lastTouchX = ev.rawX
                lastTouchY = ev.rawY
            }

            // super handles paging first and its result is returned unchanged, so this tracking
            // never consumes or blocks a touch.
            val dispatch = super.dispatchTouchEvent(ev)

            if (ev != null) when (ev.action) {
                MotionEvent.ACTION_MOVE -> {
                    // rawX is relative to the screen, so the distance is unaffected by the pager's
                    // own scrolling.
                    val diff = ev.rawX - startX
                    // Direction is set only once the horizontal travel exceeds slop; smaller
                    // movements keep the previous value, which ACTION_DOWN resets to 0.
                    if (abs(diff) > slop) {
                        // Dragging right (positive diff) is stored as -1 and dragging left as 1.
                        if (diff > 0) {
                            action = -1
                        } else if (diff < 0) {
                            action = 1
                        }
                    }

                }
                MotionEvent.ACTION_DOWN -> {
                    startX = ev.rawX
                    action = 0

                    // current is only reset from currentItem while it equals -1; with any other
                    // value the index at touch-down stays what it was before.
                    if (current == -1) {
                        current = currentItem
                    }

                    downIndex = current
                }
                MotionEvent.ACTION_UP -> {
                    // A leftward swipe that starts on the last page opens the reader end screen,
                    // and a rightward swipe from the first page only shows a toast.
                    if (downIndex == (adapter?.count ?: 0) - 1 && action == 1) {
                        ReaderMenuHelper.getInstance()?.readerPresenter?.openReaderEnd()
                    }

                    // On a one-page book both checks can match, so a left swipe opens the end
                    // screen and a right swipe shows the toast.
                    if (downIndex == 0 && action == -1) {
                        PluginRely.showToast("当前第一章")
                    }
                }
            }
            return dispatch
        }
    }
}
