/*
 * Routes a click to one of three navigation handlers chosen by mode: 0 opens the chapter behind an
 * outline section, 1 opens the chapter at a saved sign's start, and any other value forwards a
 * table-of-contents pick. owner and target are untyped, and each handler casts them to the pair
 * its mode expects, so a mismatched mode fails with a ClassCastException on the click. The first
 * two handlers close the owning view's dialog, find the chapter in the current book's layout cache
 * and pass it to the reader presenter, returning quietly when any lookup gives null.
 */
package reader42

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.selmero.reader.dao.bean.Chapter_Sign
import com.raldario.reader.model.bean.AiOutlineInfo.AiSection
import com.raldario.reader.model.bean.ReaderCursor
import com.raldario.reader.view.BookDetailView
import com.raldario.reader.view.BookListView
import com.raldario.reader.view.SideCatalogueView
import com.raldario.reader.view.ReaderMenuHelper
import reader16.BookCache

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
        val position =  (target as BookDetailView.SectionHolder ).adapterPosition
        // A holder whose item was removed or is not yet bound reports NO_POSITION, and returning
        // before the dismiss keeps the dialog open on such a stale click.
        if (position == RecyclerView.NO_POSITION) return
        detailView.dialog?.dismiss()
        val readerInfo = ReaderMenuHelper.getInstance()?.readerInfo ?: return
        // Position comes from the holder at click time; outlineItems must hold an AiSection at that
        // index.
        val section = detailView.outlineItems[position] as AiSection
        val outlineInfo = section.parent ?: return
        val bookCache = BookCache.getInstance() ?: return
        val catalogue = bookCache.getLayoutCache(0, readerInfo.bookId) ?: return
        val chapter = catalogue.findChapter(outlineInfo.chapterId) ?: return
        ReaderMenuHelper.getInstance()?.readerPresenter?.openChapterWithLabel(chapter, outlineInfo.fragmentId)
    }

    private fun onClickSign(v: View){
        val bookListView = owner as BookListView
        val sign = target as Chapter_Sign
        bookListView.getDialog().dismiss()
        val presenter = ReaderMenuHelper.getInstance()!!.readerPresenter ?: return
        val catalogue = BookCache.getInstance()?.getLayoutCache(0, presenter.readerInfo.bookId) ?: return
        val chapter = catalogue.findChapter(sign.chapterId) ?: return
        // The cursor points at the sign's start paragraph and element inside the chapter that was
        // found.
        presenter.openChapter(chapter, ReaderCursor().apply {
            chapterId = chapter.id
            paragraphIndex = sign.startParagraph
            elementIndex = sign.startIndex
            isToFb = true
        })
    }

    private fun onClickTocTab(v: View){
        val holder = owner as SideCatalogueView.TocItemHolder
        val catalogueView = target as SideCatalogueView
        // Only items with a chapterItem react; without one the click does nothing and the
        // catalogue dialog stays open.
        if (holder.chapterItem != null) {
            catalogueView.dialog?.dismiss()
            // Safe to assert here since getInstance creates the instance.
            val helper = ReaderMenuHelper.getInstance()!!
            val showState = holder.chapter
            val chapter = holder.chapterItem!!
            helper.readerPresenter?.onChapterSelected(showState, chapter)
        }
    }
}
