package com.raldario.reader.view

import android.view.View
import android.widget.FrameLayout
import com.raldario.reader.R

/**
 * Lazy lookup of the item's expand button; throws if absent.
 */
class ItemButtonFinder(val view: View):() -> FrameLayout {
    override fun invoke(): FrameLayout = view.findViewById<FrameLayout>(R.id.side_catalogue_item_show_bt)!!
}
