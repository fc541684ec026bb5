/*
 * DisplayImage records in a weak map which URL each view wants. It answers at once from the memory
 * cache, or else shows the placeholder and hands the work to a pool of three threads. A worker
 * calls getBitmap, which tries the cache file and otherwise downloads into it before decoding. A
 * decoded bitmap is put in the memory cache, and the result is posted to the main thread, where
 * the map decides whether the view still wants it. The memory cache is static and so is shared by
 * every Loader; each instance has its own pool and map.
 */
package com.raldanix.android.raldanix.loadimages;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.utils.CommonUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs into ImageViews off the main thread. A bitmap is looked up in memory,
 * then in the FileCache, and only then downloaded (into the FileCache). While it loads the view
 * shows a placeholder; a view that was given another URL in the meantime (recycled rows) is left
 * alone when the older load finishes.
 */
public class Loader {

    private static final int REQUIRED_SIZE = 300;
    /**
     * The budget is one eighth of the maximum heap, counted in bytes through sizeOf. For example,
     * a 256MB heap allows 32MB of bitmaps.
     */
    private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private final FileCache fileCache;
    /**
     * Weak keys let views that are gone be collected. Each view keeps only the URL it was most
     * recently given.
     */
    private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private final ExecutorService executorService = Executors.newFixedThreadPool(3);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int placeholder = R.drawable.no_image_icon;

    public Loader(Context context) {
        fileCache = new FileCache(context);
    }

    public void DisplayImage(final String url, final ImageView imageView) {
        // The URL is recorded before the cache check, so an older pending load for this view finds
        // a different URL and backs off.
        imageViews.put(imageView, url);
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        // The placeholder also stays when the load fails.
        imageView.setImageResource(placeholder);
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                final Bitmap bmp = getBitmap(url);
                if (bmp != null) {
                    // Failed loads are not cached, so the next call for the URL tries again.
                    memoryCache.put(url, bmp);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the view has since been given another URL, this older result is
                        // dropped.
                        if (!url.equals(imageViews.get(imageView))) {
                            return;
                        }
                        if (bmp != null) {
                            imageView.setImageBitmap(bmp);
                        } else {
                            imageView.setImageResource(placeholder);
                        }
                    }
                });
            }
        });
    }

    private Bitmap getBitmap(String url) {
        File f = fileCache.getFile(url);
        // A missing or unreadable cache file decodes to null and falls through to a download that
        // overwrites it.
        Bitmap b = decodeFile(f);
        if (b != null) {
            return b;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            InputStream is = conn.getInputStream();
            try {
                OutputStream os = new FileOutputStream(f);
                try {
                    byte[] buffer = new byte[4096];
                    int count;
                    while ((count = is.read(buffer)) != -1) {
                        os.write(buffer, 0, count);
                    }
                } finally {
                    os.close();
                }
            } finally {
                is.close();
            }
            return decodeFile(f);
        } catch (Throwable e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Loader", "url=" + url + " " + e);
            f.delete();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Decodes a cached file, scaled down by powers of two until it is near REQUIRED_SIZE.
     */
    private Bitmap decodeFile(File f) {
        if (!f.exists()) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getPath(), bounds);
        int width = bounds.outWidth, height = bounds.outHeight;
        int scale = 1;
        // Both dimensions must stay at or above 300 after halving. For 1600x1200, the steps are
        // 800x600 (scale 2), then 400x300 (scale 4); 200x150 would be too small, so inSampleSize
        // is 4. An undecodable file reports -1 sizes and gets scale 1.
        while (width / 2 >= REQUIRED_SIZE && height / 2 >= REQUIRED_SIZE) {
            width /= 2;
            height /= 2;
            scale *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        return BitmapFactory.decodeFile(f.getPath(), options);
    }
}
