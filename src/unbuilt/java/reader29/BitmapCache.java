/*
 * Keeps decoded bitmaps in one process-wide LruCache whose byte budget is an eighth of the app's
 * memory class, keyed by strings such as image urls. A bitmap leaving the cache is recycled at
 * once, or, if it is mutable, parked as a weak reference in the shared recyclableBitmaps set,
 * where takeReusable can hand it back for a new decode that fits. Those weak references are
 * registered on a reference queue that a background thread drains. cacheSvgCover renders SVG
 * images into bitmaps sized from the chapter layout and stores them through putBitmap. The single
 * instance is built on the first getInstance call from the ReaderApplication context.
 */
package reader29;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.util.LruCache;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.selmero.reader.model.bean.Chapter;
import com.raldario.reader.app.ReaderApplication;

import java.io.IOException;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.geometerplus.zlibrary.core.image.ZLImage;
import org.geometerplus.zlibrary.text.view.n0;

import reader15.BookCache;
import reader16.SignCache;

import reader71.StreamImage;

import reader75.PaintContext;

public class BitmapCache {
    private static BitmapCache instance = null;
    private LruCache<String, Bitmap> lruCache;
    /**
     * Created on first use by ensureRefQueue, which also starts the thread that drains it.
     */
    ReferenceQueue refQueue;
    boolean released;
    Thread recycleThread;
    private static ExecutorService executor;
    /**
     * Static and replaced by initCache; both writers and takeReusable also lock on lock, so a scan
     * and an add never interleave.
     */
    public static Set<WeakReference<Bitmap>> recyclableBitmaps;
    private final byte[] lock = new byte[0];

    /**
     * Doubles the factor until both halved sides fit, giving 1 when the source already fits. For
     * example, a 4000x3000 source into 1080x1920 tries 2 (2000 > 1080), then 4 (1000 and 750 fit),
     * and returns 4.
     */
    public static int calculateInSampleSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        int inSampleSize = 1;
        if (srcWidth > dstWidth || srcHeight > dstHeight) {
            for (inSampleSize = 2; srcWidth / inSampleSize > dstWidth || srcHeight / inSampleSize > dstHeight; inSampleSize *= 2) {
            }
        }

        return inSampleSize;
    }

    /**
     * Scales the target down by the sample factor, then requires the bitmap to be at least as wide
     * and tall and to have enough allocated bytes. For example, 800x600 at factor 2 becomes
     * 400x300, and 400*300*4 = 480000 bytes fits a 500x400 ARGB_8888 bitmap of 800000 bytes. A
     * factor below 1 leaves the target unchanged.
     */
    private boolean canReuse(Bitmap bitmap, int targetWidth, int targetHeight, int inSampleSize) {
        if (inSampleSize >= 1) {
            targetWidth /= inSampleSize;
            targetHeight /= inSampleSize;
        }

        if (targetWidth <= bitmap.getWidth() && targetHeight <= bitmap.getHeight()) {
            int byteCount = targetWidth * targetHeight * this.bytesPerPixel(bitmap.getConfig());
            return byteCount <= bitmap.getAllocationByteCount();
        } else {
            return false;
        }
    }

    /**
     * Built on the first call and shared by every later caller.
     */
    public static ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }

        return executor;
    }

    /**
     * Double-checked locking, so only the first callers take the class lock.
     */
    public static BitmapCache getInstance() {
        if (instance == null) {
            synchronized(BitmapCache.class) {
                if (instance == null) {
                    instance = new BitmapCache();
                }
            }
        }

        return instance;
    }

    /**
     * Counts 4 bytes for ARGB_8888 and 2 for any other config, including null.
     */
    private int bytesPerPixel(Bitmap.Config config) {
        return config == Bitmap.Config.ARGB_8888 ? 4 : 2;
    }

    // Lazily creates the reference queue and a background thread that drains it.
    private ReferenceQueue<Bitmap> ensureRefQueue() {
        if (this.refQueue == null) {
            this.refQueue = new ReferenceQueue<Bitmap>();
            this.recycleThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // remove() blocks until a reference is queued, so the thread sleeps while
                    // nothing is enqueued. An interrupt is only logged, and the loop keeps
                    // waiting.
                    while (!BitmapCache.this.released) {
                        try {
                            Bitmap bitmap = (Bitmap) BitmapCache.this.refQueue.remove().get();
                            if (bitmap != null && !bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
            this.recycleThread.start();
        }

        return this.refQueue;
    }

    private BitmapCache() {
        this.initCache(ReaderApplication.getContext());
    }

    private void initCache(Context context) {
        context = context.getApplicationContext();
        recyclableBitmaps = Collections.synchronizedSet(new HashSet<>());
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int memClass = am.getMemoryClass();
        // The integer division runs before the scaling, so a memory class of 100 gives 100/8 = 12,
        // which is 12 MB, and 256 gives 32 MB. sizeOf reports bytes, so the budget and the entries
        // use the same unit.
        this.lruCache = new LruCache<String, Bitmap>(memClass / 8 * 1024 * 1024) {
            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                // Mutable bitmaps are kept for reuse, the rest are recycled right away.
                if (oldValue.isMutable()) {
                    synchronized (BitmapCache.this.lock) {
                        // Tying the reference to the queue is what starts the drain thread, on the
                        // first removal of a mutable bitmap.
                        BitmapCache.recyclableBitmaps.add(new WeakReference<>(oldValue, ensureRefQueue()));
                    }
                } else {
                    oldValue.recycle();
                }
            }

            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getAllocationByteCount();
            }
        };
    }

    public void trimMemory() {
    }

    /**
     * Returns null when the key is absent or its entry has been evicted.
     */
    public Bitmap getBitmap(String key) {
        return this.lruCache.get(key);
    }

    /**
     * Removes and returns the first parked bitmap that canReuse accepts, or returns null. Each
     * live bitmap checked before it that does not fit is also taken out of the set, and cleared
     * references are skipped.
     */
    public Bitmap takeReusable(int width, int height, int inSampleSize) {
        synchronized (this.lock) {
            Bitmap result = null;
            Iterator<WeakReference<Bitmap>> it = recyclableBitmaps.iterator();

            while (it.hasNext()) {
                Bitmap item = it.next().get();
                if (item == null) {
                    continue;
                }

                if (this.canReuse(item, width, height, inSampleSize)) {
                    it.remove();
                    result = item;
                    break;
                }

                it.remove();
            }

            return result;
        }
    }

    /**
     * Putting a new bitmap under an existing key sends the old bitmap through entryRemoved.
     */
    public void putBitmap(String key, Bitmap bitmap) {
        this.lruCache.put(key, bitmap);
    }

    // Renders an SVG image onto a white bitmap and caches it under the image url.
    public void cacheSvgCover(Chapter chapter, String imageUrl, ZLImage image) {
        // Nothing is cached unless the book's SignCache, the chapter entry and a StreamImage with
        // an ".svg" url are all present.
        SignCache sign = BookCache.Companion.getInstance().getBook(chapter.getBookId(), 0);
        if (sign != null) {
            n0 chapterInfo = sign.getChapterEntry(chapter);
            if (chapterInfo != null) {
                if (image instanceof StreamImage && imageUrl.endsWith(".svg")) {
                    StreamImage svgImage = (StreamImage) image;

                    try {
                        SVG svg = SVG.getFromInputStream(svgImage.getStream());
                        Drawable svgDrawable = new PictureDrawable(svg.renderToPicture());
                        // scale holds the width as a float and right holds the height, starting
                        // from the drawable's intrinsic size.
                        float scale = (float) svgDrawable.getIntrinsicWidth();
                        int right = svgDrawable.getIntrinsicHeight();
                        svgImage.getStream().close();
                        if (image.getURI().contains("cover")) {
                            // Cover images are scaled to the width F().a, and the height keeps
                            // the aspect ratio.
                            right = (int) ((float) right * ((float) chapterInfo.F().a / scale));
                            scale = (float) chapterInfo.F().a;
                        } else {
                            PaintContext.Size viewportSize = chapterInfo.C();
                            // Other images are sampled down to fit the size from C(): a 2400x3200
                            // SVG against 1080x1920 gets a factor of 4 and becomes 600x800.
                            int inSampleSize = calculateInSampleSize((int) scale, right, viewportSize.width, viewportSize.height);
                            scale /= (float) inSampleSize;
                            right /= inSampleSize;
                        }

                        Bitmap bitmap = Bitmap.createBitmap((int) scale, right, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        // The white fill sits under any transparent areas of the SVG, and the
                        // drawable is stretched to the whole bitmap.
                        canvas.drawRGB(255, 255, 255);
                        svgDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                        svgDrawable.draw(canvas);
                        this.putBitmap(imageUrl, bitmap);
                    } catch (SVGParseException | IOException e) {
                        // A parse or stream failure is only logged, and nothing is cached.
                        e.printStackTrace();
                    }

                }
            }
        }
    }

}
