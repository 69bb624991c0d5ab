/*
 * Gives the app one shared holder for the pink bookmark bitmap decoded from resources. The holder
 * keeps that bitmap only through a weak reference, so the garbage collector may drop it and the
 * next request decodes it again. The instance is created lazily by the Companion with
 * double-checked locking on a volatile field.
 */
package reader29;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.raldario.reader.R;
import com.raldario.reader.app.ReaderApplication;

import java.lang.ref.WeakReference;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class BookmarkIcon {
   public static final BookmarkIcon.Companion Companion = new BookmarkIcon.Companion((DefaultConstructorMarker)null);
   /**
    * volatile so a thread outside the lock sees the fully built instance.
    */
   private static volatile BookmarkIcon instance;
   private WeakReference<Bitmap> bitmapRef;

   private BookmarkIcon() {
   }

   /**
    * Used by the Companion; the marker argument only selects this overload.
    */
   public BookmarkIcon(DefaultConstructorMarker marker) {
      this();
   }

   public static final BookmarkIcon getInstance() {
      return Companion.getInstance();
   }

   // Decodes the bookmark bitmap again once the weakly held copy has been collected.
   public final Bitmap getBookmarkBitmap() {
      // A missing reference and a cleared reference both lead to a fresh decode.
      WeakReference<Bitmap> ref = this.bitmapRef;
      if (ref == null || ref.get() == null) {
         Bitmap bitmap = BitmapFactory.decodeResource(ReaderApplication.Companion.getContext().getResources(),
                 R.mipmap.book_mark_pink);
         this.bitmapRef = new WeakReference<>(bitmap);
      }

      WeakReference<Bitmap> current = this.bitmapRef;
      return current.get();
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }

      /**
       * Only the first callers take the class lock; later calls return the stored instance.
       */
      public final BookmarkIcon getInstance() {
         if (BookmarkIcon.instance == null) {
            synchronized (BookmarkIcon.class) {
               if (BookmarkIcon.instance == null) {
                  BookmarkIcon.instance = new BookmarkIcon((DefaultConstructorMarker)null);
               }
            }
         }

         return BookmarkIcon.instance;
      }
   }
}
