/*
 * Saves bitmaps to files, picking the format from the file extension and creating missing folders
 * first.
 */
package com.selmero.reader.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** The host's bitmap helpers. */
public class BitmapUtil {
    /** Writes the bitmap to the path as PNG (JPEG for a .jpg/.jpeg path); true when written. */
    public static boolean compress(Bitmap bitmap, String path) {
        if (bitmap == null || bitmap.isRecycled() || path == null) return false;
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) return false;
        // The extension is matched regardless of case: "cover.JPG" is written as JPEG, while
        // "cover.webp" is written as PNG.
        String lower = path.toLowerCase();
        Bitmap.CompressFormat format = lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 90 applies to JPEG only; PNG is lossless and ignores it.
            return bitmap.compress(format, 90, out);
        } catch (IOException e) {
            Logger.e("BitmapUtil.compress " + path + ": " + e);
            return false;
        }
    }
}
