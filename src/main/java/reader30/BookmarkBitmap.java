/*
 * Decodes the bookmark marker image lazily and hands it out. It keeps the image only through a
 * weak reference, so the garbage collector may reclaim it between uses.
 */
package reader30;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.raldario.reader.R;
import com.raldario.reader.app.ReaderApplication;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import kotlin.jvm.internal.Intrinsics;

public final class BookmarkBitmap {
    public static volatile BookmarkBitmap instance;
    public WeakReference<Bitmap> bitmapRef;

    public static BookmarkBitmap getInstance() {
        if (instance == null) {
            synchronized (BookmarkBitmap.class) {
                if (instance == null) {
                    instance = new BookmarkBitmap();
                }
            }
        }
        return instance;
    }

    public final Bitmap getBookmarkBitmap() {
        Reference<Bitmap> obj = bitmapRef;
        Bitmap bitmap;

        // Decodes again when no reference exists yet or the old one was cleared. Otherwise the
        // held bitmap is returned without touching the resources.
        if ((obj != null && (obj != null ? obj.get() : null) == null) || bitmapRef == null) {
            bitmap = BitmapFactory.decodeResource(ReaderApplication.Companion.getContext().getResources(), R.mipmap.book_mark_pink);
            bitmapRef = new WeakReference<>(bitmap);
        }
        Reference<Bitmap> obj2 = bitmapRef;
        Intrinsics.checkNotNull(obj2);
        bitmap = (Bitmap) obj2.get();
        return bitmap;
    }
}
