/*
 * Holds a reading position in a chapter and the book; equality and hashing use only chapterId and
 * chapterVersion, so objects that differ only in realProgress or bookProgress match in sets and
 * maps.
 */
package com.raldario.reader.model.bean

class ChapterRealReaderProgress {
    var realProgress : String? = null
    var chapterId: String? = null
    var chapterVersion : String? = null
    var bookProgress : String? = null
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false
        val that = o as ChapterRealReaderProgress
        // Two null ids match; otherwise the ids must be equal.
        if (if (chapterId != null) chapterId != that.chapterId else that.chapterId != null) return false
        return if (chapterVersion != null) chapterVersion == that.chapterVersion else that.chapterVersion == null
    }

    override fun hashCode(): Int {
        // Uses the same fields as equals, with null counting as 0, so equal objects hash alike.
        var result = if (chapterId != null) chapterId.hashCode() else 0
        result = 31 * result + if (chapterVersion != null) chapterVersion.hashCode() else 0
        return result
    }
}
