package com.raldario.reader.view

import android.view.View
import com.selmero.reader.ui.widget.IconView
import com.raldario.reader.R

/**
 * Lazy lookup of the item's expand icon; throws if absent.
 */
class ItemIconFinder(val view: View):() -> IconView{
    override fun invoke(): IconView = view.findViewById<IconView>(R.id.side_catalogue_item_show)!!
}
