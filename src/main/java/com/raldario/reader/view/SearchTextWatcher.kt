/*
 * Ties a search panel's clear button to its input. Non-empty text shows the button. Empty text
 * hides it, clears the results of the panel's first view, and closes the reader presenter's
 * highlighter when the helper and the presenter exist.
 */
package com.raldario.reader.view

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import com.selmero.reader.ui.widget.IconView

class SearchTextWatcher : TextWatcher {
    val searchBar: SearchPanelView
    val clearButton: IconView
 constructor(ser: SearchPanelView, button: IconView){
    searchBar = ser
    clearButton = button
}

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Checks the panel's edit field rather than s, so the field's current text decides.
        if (TextUtils.isEmpty(searchBar.edit.text.toString())) {
            clearButton.setVisibility(View.GONE)
            searchButtonHide()
            return
        }
        clearButton.setVisibility(View.VISIBLE)
    }
    override fun afterTextChanged(s: Editable) {}

    // 搜索内容清空后，清除搜索结果和高亮。
    private fun searchButtonHide() {
        val view = searchBar.views[0] as SearchViewGroup
        view.clearResults()
        val presenter = ReaderMenuHelper.getInstance()?.readerPresenter
        presenter?.highlighter?.close()
    }
}
