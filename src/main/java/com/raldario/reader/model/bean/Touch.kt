/*
 * Mutable record of one touch: its coordinates, time and page position, with zero or null when
 * unset.
 */
package com.raldario.reader.model.bean

/**
 * One press on the page: where (x, y), when, and on which page (chapter and page index).
 */
class Touch {
    var x: Float = 0f
    var y: Float = 0f
    var time: Long = 0
    var position: TouchPosition? = null
}
