/*
 * Keeps a text cache and a layout cache for each of two slots, each tied to whichever book id the
 * slot is bound to. updateKey binds a book id to a slot, and switching to a different id throws
 * away both caches of that slot. The getters return a cache only while the requested book id
 * matches the bound one, creating it on first use. Until updateKey has bound a book, the getters
 * return null. One shared instance is created lazily through getInstance.
 */
package reader16

import reader18.ChapterCatalogue
import reader17.ChapterSignCache

class BookCache {
    @JvmField
    val slots = arrayOfNulls<Key>(2)

    class Key {
        var slotIndex = 0
        var bookId: String? = null
        var textCache: ChapterSignCache? = null
        var layoutCache: ChapterCatalogue? = null

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Key) return false
            // Both equals and hashCode force bookId with !!, so comparing or hashing a Key whose
            // bookId is null throws.
            return slotIndex == other.slotIndex && bookId!! == other.bookId
        }

        override fun hashCode(): Int {
            var result = slotIndex
            result = 31 * result + bookId!!.hashCode()
            return result
        }
    }

    /** 获取版式缓存 */
    fun getLayoutCache(slot: Int, bookId: String?): ChapterCatalogue? {
        // A null id, an unbound slot or a different bound book all give null; for example, slot 1
        // bound to "A" and asked for "B" returns null.
        if (bookId == null || slots[slot]?.bookId != bookId) return null
        if (slots[slot]!!.layoutCache == null) {
            slots[slot]!!.layoutCache = ChapterCatalogue()
        }
        return slots[slot]!!.layoutCache
    }

    /** 获取文本缓存 */
    fun getTextCache(slot: Int, bookId: String?): ChapterSignCache? {
        if (bookId == null || slots[slot]?.bookId != bookId) return null
        if (slots[slot]!!.textCache == null) {
            slots[slot]!!.textCache = ChapterSignCache()
        }
        return slots[slot]!!.textCache
    }

    /** = getLayoutCache */
    fun getCatalogue(slot: Int, bookId: String?): ChapterCatalogue? = getLayoutCache(slot, bookId)

    /** = getTextCache */
    fun getSlotSigns(slot: Int, bookId: String?): ChapterSignCache? = getTextCache(slot, bookId)

    /** 绑定书籍到槽位 */
    fun updateKey(slot: Int, bookId: String?) {
        if (slots[slot] == null) {
            slots[slot] = Key().apply {
                slotIndex = slot
                this.bookId = bookId
            }
        } else if (slots[slot]?.bookId != bookId) {
            slots[slot]?.bookId = bookId
            slots[slot]?.textCache = null
            slots[slot]?.layoutCache = null
        }
    }

    companion object {
        @Volatile
        @JvmField
        var instance: BookCache? = null

        @JvmStatic
        fun getInstance(): BookCache? {
            // Double-checked locking; the @Volatile field makes the constructed instance visible
            // to other threads before the lock-free check.
            if (instance == null) {
                synchronized(BookCache::class.java) {
                    if (instance == null) {
                        instance = BookCache()
                    }
                }
            }
            return instance
        }
    }
}
