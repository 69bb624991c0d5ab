/*
 * Runs a search on the panel's first page when the keyboard's search action fires, passing the
 * edit text with its surrounding whitespace trimmed.
 */
package reader42

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.raldario.reader.view.SearchPanelView
import com.raldario.reader.view.SearchViewGroup

class SearchEditorActionListener(val panel: SearchPanelView)
    : TextView.OnEditorActionListener{
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if(actionId == EditorInfo.IME_ACTION_SEARCH){
            with(panel) {
                (views[0] as SearchViewGroup).search(edit.text.toString().trim())
            }
        }
        // Returning false leaves the action unconsumed, so default handling still follows.
        return false
    }

}
