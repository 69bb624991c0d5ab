package com.raldario.reader.view

import android.view.View
import android.widget.ImageView
import com.raldario.reader.R

/**
 * Lazy lookup of the item's state (lock) marker; throws if absent.
 */
class ItemStateFinder(val view: View):() -> ImageView {
    override fun invoke(): ImageView = view.findViewById<ImageView>(R.id.side_catalogue_item_state)!!
}
