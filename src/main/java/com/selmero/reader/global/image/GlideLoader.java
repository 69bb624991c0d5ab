/*
 * Two fixed worker threads download and decode images. Each request first tags the view with its
 * url, and the result is applied on the UI thread only if the tag still matches. A view that has
 * since been given a newer url therefore never shows an older image.
 */
package com.selmero.reader.global.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.selmero.reader.global.rely.PluginRely;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The host's image loader: fetches a cover on a worker thread and shows it when it arrives. */
public class GlideLoader {
    private static final ExecutorService POOL = Executors.newFixedThreadPool(2);

    /** An avatar: the image cropped to a circle; an empty url clears the view. */
    public static void setCoverCircle(ImageView view, String url) {
        view.setTag(url);
        // Cleared first, so the view shows nothing, not its previous image, while the download
        // runs or after it fails.
        view.setImageDrawable(null);
        if (url == null || url.isEmpty()) return;
        POOL.execute(() -> {
            Bitmap bitmap = null;
            try (InputStream in = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception ignored) {
            }
            Bitmap result = bitmap;
            PluginRely.runOnUiThread(() -> {
                if (result != null && url.equals(view.getTag())) {
                    RoundedBitmapDrawable circle = RoundedBitmapDrawableFactory.create(view.getResources(), result);
                    circle.setCircular(true);
                    view.setImageDrawable(circle);
                }
            });
        });
    }

    /** An image already in memory (a rendered note page). */
    public static void setBookCover(ImageView view, Bitmap bitmap) {
        // Clearing the tag makes any pending url download for this view drop its result, so that
        // download cannot replace this bitmap.
        view.setTag(null);
        view.setImageBitmap(bitmap);
    }

    public static void setBookCover(ImageView view, String url) {
        view.setTag(url);
        view.setImageDrawable(null);
        if (url == null || url.isEmpty()) return;
        POOL.execute(() -> {
            Bitmap bitmap = null;
            try (InputStream in = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception ignored) {
            }
            Bitmap result = bitmap;
            PluginRely.runOnUiThread(() -> {
                if (result != null && url.equals(view.getTag())) view.setImageBitmap(result);
            });
        });
    }
}
