/*
 * Keeps one shared two-slot cache in which bindBookId binds each slot to a book id, and the slot
 * lazily holds a SignCache and a CatalogueManager for that id. getBook and getChapter create the
 * object on their first call and return that same instance until the slot is rebound. They return
 * null while the slot is unbound or bound to another id. Other handlers pass a request's
 * originType as the slot index.
 */
package reader15

import reader16.SignCache
import reader17.CatalogueManager

class BookCache {

    /**
     * Identity is the slot index plus bookId only; book and chapter are payload left out of equals
     * and hashCode.
     */
    class CacheKey(private val index: Int, var bookId: String) {

        var book: SignCache? = null

        var chapter: CatalogueManager? = null

        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            if (javaClass != other?.javaClass) {
                return false
            }
            other as CacheKey

            if (index != other.index) {
                return false
            }

            if (bookId != other.bookId) {
                return false
            }

            return true
        }

        override fun hashCode(): Int {
            var result = index
            // For index 1 and a bookId whose hash is h, the result is 31 + h.
            result = 31 * result + bookId.hashCode()
            return result
        }
    }

    /**
     * Only index 0 or 1 is valid; any other index passed to the methods below throws
     * ArrayIndexOutOfBoundsException.
     */
    private val slots = arrayOfNulls<CacheKey>(2)

    fun getChapter(bookId: String?, index: Int = 0): CatalogueManager? {
        if (bookId == null) {
            return null
        }
        // For an unbound slot the left side is null, which never equals the non-null bookId, so
        // the method returns null.
        if (slots[index]?.bookId == bookId) {
            if (slots[index]?.chapter == null) {
                slots[index]?.chapter = CatalogueManager()
            }
            return slots[index]?.chapter
        }
        return null
    }

    fun getBooks(): List<SignCache>? {
        if (slots.isEmpty()) {
            return null
        }
        return slots.mapNotNull { it?.book }
    }

    fun getBook(bookId: String?, index: Int = 0): SignCache? {
        if (bookId == null) {
            return null
        }
        if (slots[index]?.bookId == bookId) {
            if (slots[index]?.book == null) {
                slots[index]?.book = SignCache()
            }
            return slots[index]?.book
        }
        return null
    }

    /**
     * Rebinding an existing slot to a different id gives it a fresh key, so no cached book or
     * chapter carries over from the previous id.
     */
    fun bindBookId(index: Int, bookId: String) {
        // Binding the same id again keeps the existing key and its cached objects.
        if (slots[index] == null) {
            slots[index] = CacheKey(index, bookId)
        } else if (slots[index]?.bookId != bookId) {
            slots[index] = CacheKey(index, bookId)
        }
    }

    companion object {

        @Volatile
        private var instance: BookCache? = null

        fun getInstance(): BookCache? {
            // The unlocked check skips locking once the instance is built; the check inside the
            // lock stops two threads from each creating one.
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
