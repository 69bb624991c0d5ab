/*
 * Records a touch by id, time and index; equality and hashing ignore time, so touches that differ
 * only in time count as one.
 */
package com.raldario.reader.model.bean

class TouchPosition {
    var id: String? = null
    var time: Long = 0
    var index = 0
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false
        val that = o as TouchPosition
        if (if (id != null) id != that.id else that.id != null) return false
        return index == that.index
    }

    override fun hashCode(): Int {
        var result = if (id != null) id.hashCode() else 0
        // Folds index into the id's hash; a null id counts as 0.
        result = 31 * result + index
        return result
    }
}
