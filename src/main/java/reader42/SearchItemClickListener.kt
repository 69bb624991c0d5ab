/*
 * Opens a search result in the reader when its list row is clicked. A result with state 1 is
 * refused through the permission checker instead of being opened. For any other result the chapter
 * is looked up in the layout cache, and the row's TextPosition tag, if present, becomes the
 * highlighted target of a new cursor. The search dialog is dismissed before the chapter opens.
 */
package reader42

import android.view.View
import com.selmero.reader.model.bean.TextPosition
import com.raldario.reader.R
import com.raldario.reader.model.bean.ReaderCursor
import com.raldario.reader.view.ReaderMenuHelper
import com.raldario.reader.view.SearchViewGroup
import reader14.PermissionChecker
import reader16.BookCache

class SearchItemClickListener (
    val holder: SearchViewGroup.ItemHolder,
    val searchView: SearchViewGroup,
    val itemView: View
) : View.OnClickListener {
    override fun onClick(v: View) {
        val item = holder.item ?: return
        if (item.state == 1) {
            // getInstance creates the shared checker, so this branch always runs and returns.
            if (PermissionChecker.getInstance() != null) {
                PermissionChecker.refuseAction(null)
                return
            }
        } else {
            val bookCache = BookCache.getInstance() ?: return
            val catalogue = bookCache.getLayoutCache(0, item.bookId) ?: return
            val chapter = catalogue.findChapter(item.chapterId) ?: return
            val dialog = searchView.dialog
            // Marked before the panel closes: closing it detaches the list, which otherwise
            // clears the results the reader's search popup steps through.
            if (itemView.getTag(R.id.item_search_click) is TextPosition) searchView.expanded = false
            dialog?.dismiss()
            // A row without a TextPosition tag still dismisses the dialog but opens nothing.
            if (itemView.getTag(R.id.item_search_click) !is TextPosition) return
            ReaderMenuHelper.getInstance()!!
                .readerPresenter
                ?.openChapter(chapter, ReaderCursor().apply {
                    chapterId = item.chapterId
                    textPosition = itemView.getTag(R.id.item_search_click) as TextPosition
                    highlighting = true
                    // ext carries the whole result item along with the cursor.
                    ext = item
                })
        }
    }
}
