/*
 * Bounds the decoded bitmaps by byte size and decides what happens to each one when it leaves the
 * cache. A mutable bitmap goes into the owning pool's shared reusable set as a weak reference. Any
 * other bitmap is recycled at once.
 */
package reader30;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Set;

public final class BitmapLruCache extends LruCache {
    public final BitmapPool owner;

    public BitmapLruCache(BitmapPool pool, int i) {
        super(i);
        this.owner = pool;
    }

    /**
     * Runs for evictions and for explicit removals or replacements alike. The first mutable
     * removal creates the reference queue and starts its watcher thread. That happens under the
     * owner's lock, so two removals cannot create two queues.
     */
    @Override
    public final void entryRemoved(boolean z, Object obj, Object obj2, Object obj3) {
        String key = (String) obj;
        Bitmap oldValue = (Bitmap) obj2;
        Bitmap bitmap3 = (Bitmap) obj3;
        if (oldValue.isMutable()) {
            synchronized (this.owner.lock) {
                Set<WeakReference<Bitmap>> reusableBitmaps = BitmapPool.reusableBitmaps;
                if (owner.referenceQueue == null) {
                    ReferenceQueue<Bitmap> referenceQueue = new ReferenceQueue<>();
                    owner.referenceQueue = referenceQueue;
                    new Thread(new ReferenceQueueWatcher(owner)).start();
                }
                reusableBitmaps.add(new WeakReference<>(oldValue, owner.referenceQueue));
                return;
            }
        }
        oldValue.recycle();
    }

    @Override
    public final int sizeOf(Object obj, Object obj2) {
        String key = (String) obj;
        Bitmap value = (Bitmap) obj2;
        return value.getAllocationByteCount();
    }
}
