package com.selmero.reader.global.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.selmero.reader.global.rely.PluginRely;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The host's image loader: fetches a cover on a worker thread and shows it when it arrives. */
public class GlideLoader {
    private static final ExecutorService POOL = Executors.newFixedThreadPool(2);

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
