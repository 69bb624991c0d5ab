package com.raldario.reader.view

import android.view.View
import android.widget.TextView
import com.raldario.reader.R

/**
 * Lazy lookup of the item's name text; throws if the id is absent.
 */
class ItemNameFinder(val view:View):() -> TextView{

    override fun invoke(): TextView = view.findViewById<TextView>(R.id.side_catalogue_item_name)!!
}
