/*
 * Blocks on BitmapPool's referenceQueue and, for each reference it receives, recycles the
 * referenced bitmap when get() still returns an unrecycled one. remove() waits until a reference
 * is queued, and an interrupt, whether it arrives while waiting or before the next pass, ends the
 * run.
 */
package reader30;

import android.graphics.Bitmap;

import java.lang.ref.Reference;

/**
 * Drains the pool's reference queue: a reusable bitmap whose reference was queued is recycled if
 * it is still alive. Runs until its thread is interrupted.
 */
public final class ReferenceQueueWatcher implements Runnable {
    public final BitmapPool owner;

    public ReferenceQueueWatcher(BitmapPool owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            try {
                Reference<?> reference = owner.referenceQueue.remove();
                Bitmap bitmap = (Bitmap) reference.get();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
