/*
 * Holds a byte-bounded bitmap cache and a static set of weakly held mutable bitmaps that the
 * cache's removal hook fills. getInstance builds the single pool lazily. obtainReusableBitmap
 * takes bitmaps back out of the set under the same lock the hook uses, so a decode can reuse
 * memory instead of allocating.
 */
package reader30;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.raldario.reader.app.ReaderApplication;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutorService;

public final class BitmapPool {
    public static BitmapPool instance;
    public static Set<WeakReference<Bitmap>> reusableBitmaps;
    public final BitmapLruCache cache;
    public final byte[] lock = new byte[0];
    public static ExecutorService executor;
    public ReferenceQueue referenceQueue;

    public BitmapPool() {
        Context appContext = ReaderApplication.getContext().getApplicationContext();
        reusableBitmaps = Collections.synchronizedSet(new HashSet<>());
        // The budget is an eighth of the app's memory class, converted from megabytes to bytes. A
        // 256 MB class gives 32 × 1048576 = 33,554,432 bytes.
        cache = new BitmapLruCache(this, (((((ActivityManager) appContext.getSystemService("activity")).getMemoryClass()) / 8) * 1048576));
    }

    /**
     * Returns the smallest power of two that brings both sides to the requested size or below, or
     * 1 when the image already fits. Example: 4000×3000 for 1000×1000 tries 2 (2000 is too wide),
     * then 4 (1000 and 750 fit), and returns 4.
     */
    public static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (width > reqWidth || height > reqHeight) {
            inSampleSize = 2;
            while (width / inSampleSize > reqWidth || height / inSampleSize > reqHeight) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static BitmapPool getInstance() {
        BitmapPool bitmapPool = instance;
        if (bitmapPool == null) {
            synchronized (BitmapPool.class) {
                if (instance == null) {
                    instance = new BitmapPool();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the first live bitmap that is at least the sampled size on each side and whose
     * allocation holds it. The size check counts 4 bytes per pixel for ARGB_8888 and 2 otherwise,
     * and a sample size below 1 leaves the request undivided. Every live bitmap examined leaves
     * the set, fitting or not, while cleared references stay. Example: 1000×800 at sample 2 needs
     * 500×400×4 = 800,000 bytes from an ARGB_8888 bitmap. The method returns null when none fits.
     */
    public final Bitmap obtainReusableBitmap(int reqWidth, int reqHeight, int inSampleSize) {
        Bitmap reusableBitmap = null;
        synchronized (lock) {
            Iterator iterator = reusableBitmaps.iterator();
            while (iterator.hasNext()) {
                reusableBitmap = (Bitmap) ((WeakReference) iterator.next()).get();
                if (reusableBitmap != null) {
                    int requiredWidth = reqWidth;
                    int requiredHeight = reqHeight;
                    boolean isValid = false;

                    if (inSampleSize >= 1) {
                        requiredWidth = reqWidth / inSampleSize;
                        requiredHeight = reqHeight / inSampleSize;
                    }

                    if (requiredWidth <= reusableBitmap.getWidth() && requiredHeight <= reusableBitmap.getHeight()) {
                        int bytesPerPixel = (reusableBitmap.getConfig() == Bitmap.Config.ARGB_8888) ? 4 : 2;
                        isValid = (requiredWidth * requiredHeight) * bytesPerPixel <= reusableBitmap.getAllocationByteCount();
                    }

                    if (isValid) {
                        iterator.remove();
                        return reusableBitmap;
                    } else {
                        iterator.remove();
                    }
                }
            }
            return null;
        }
    }

}
