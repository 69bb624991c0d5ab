/*
 * Handles the search panel's buttons by action code: 0 cancels the dialog, 1 clears the input,
 * refreshes the first page's history and closes the presenter's highlighter, and any other code
 * switches the pager to its second page.
 */
package reader42

import android.view.View
import com.raldario.reader.view.ReaderMenuHelper
import com.raldario.reader.view.SearchPanelView
import com.raldario.reader.view.SearchViewGroup

class SearchPanelClickListener(val panel: SearchPanelView, val action: Int)
    : View.OnClickListener{
    override fun onClick(v: View) {
        when(action){
            0 -> panel.dialog?.cancel()
            1-> {
                val searchPanel = panel
                searchPanel.edit.setText("")
                (searchPanel.views[0] as SearchViewGroup).refreshHistory()
                ReaderMenuHelper.getInstance()?.readerPresenter?.highlighter?.close()
            }
            else -> panel.tbVLayout.viewPager.currentItem = 1
        }
    }
}
