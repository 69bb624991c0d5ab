package reader42

import android.view.View
import com.selmero.reader.dao.bean.Chapter_Sign
import com.selmero.reader.model.bean.AiSection
import com.raldario.reader.model.bean.ReaderCursor
import com.raldario.reader.view.BookDetailView
import com.raldario.reader.view.BookListView
import com.raldario.reader.view.SideCatalogueView
import com.raldario.reader.view.ReaderMenuHelper
import reader16.BookCache

/**
 * Shared click handler; mode picks the casts: 0 expects a BookDetailView with a Holder, 1 a
 * BookListView with a Chapter_Sign, any other value a TocItemHolder with a SideCatalogueView. A
 * wrong pairing throws ClassCastException.
 */
class OutlineClickListener(val owner: Any, val target: Any, val mode: Int) :
    View.OnClickListener {
    override fun onClick(v: View) {
        @Suppress("Unchecked_Cast")
        when(mode){
            0 -> onClickOutlineSection(v)
            1 -> onClickSign(v)
            else -> onClickTocTab(v)
        }
    }

    private fun onClickOutlineSection(v: View){
        val detailView = owner as BookDetailView
        val position =  (target as BookDetailView.Holder ).adapterPosition
        // The dialog is closed before any lookup, so a failed lookup below still leaves it closed.
        detailView.dialog?.dismiss()
        // Create the shared helper on first use
        if (ReaderMenuHelper.instance == null) {
            synchronized(ReaderMenuHelper::class.java) {
                if (ReaderMenuHelper.instance == null) {
                    ReaderMenuHelper.instance = ReaderMenuHelper()
                }
            }
        }
        val readerInfo = ReaderMenuHelper.instance?.readerInfo ?: return
        // Position comes from the holder at click time; sections must hold an AiSection at that
        // index.
        val section = detailView.sections[position] as AiSection
        val outlineInfo = section.parent ?: return
        val bookCache = BookCache.Holder.getInstance() ?: return
        // Layout cache index 0 is the one every handler in this package queries.
        val catalogue = bookCache.getLayoutCache(0, readerInfo.bookId) ?: return
        val chapter = catalogue.findChapter(outlineInfo.chapterId) ?: return
        // Same lazy creation as above; after it the instance is never null here.
        if (ReaderMenuHelper.instance == null) {
            synchronized(ReaderMenuHelper::class.java) {
                if (ReaderMenuHelper.instance == null) {
                    ReaderMenuHelper.instance = ReaderMenuHelper()
                }
            }
        }
        // Jumps to the outline fragment inside the chapter rather than the chapter start.
        ReaderMenuHelper.instance?.readerPresenter?.openChapterWithLabel(chapter, outlineInfo.fragmentId)
    }

    private fun onClickSign(v: View){
        val bookListView = owner as BookListView
        val sign = target as Chapter_Sign
        bookListView.dialog?.dismiss()
        // Throws if the singleton holder returns null; a null presenter ends the click with only
        // the dialog closed.
        val presenter = ReaderMenuHelper.SingletonHolder.getInstance()!!.readerPresenter ?: return
        // Create the shared cache on first use
        if (BookCache.instance == null) {
            synchronized(BookCache::class.java) {
                if (BookCache.instance == null) {
                    BookCache.instance = BookCache()
                }
            }
        }
        val catalogue = BookCache.instance?.getLayoutCache(0, presenter.readerInfo.bookId) ?: return
        val chapter = catalogue.findChapter(sign.chapterId) ?: return
        // The cursor starts at the sign's paragraph and element, so the reader lands on the marked
        // text.
        presenter.openChapter(chapter, ReaderCursor().apply {
            chapterId = chapter.id
            paragraphIndex = sign.startParagraph
            elementIndex = sign.startIndex
            toFb = true
        })
    }

    private fun onClickTocTab(v: View){
        val holder = owner as SideCatalogueView.TocItemHolder
        val catalogueView = target as SideCatalogueView
        // Rows without a chapter ignore the click and keep the dialog open.
        if (holder.chapter != null) {
            catalogueView.dialog?.dismiss()
            if (ReaderMenuHelper.instance == null) {
                synchronized(ReaderMenuHelper::class.java) {
                    if (ReaderMenuHelper.instance == null) {
                        ReaderMenuHelper.instance = ReaderMenuHelper()
                    }
                }
            }
            // Safe to assert here since the block above has just created the instance.
            val helper = ReaderMenuHelper.instance!!
            val showState = holder.showState
            val chapter = holder.chapter!!
            helper.readerPresenter?.onChapterSelected(showState, chapter)
        }
    }
}
