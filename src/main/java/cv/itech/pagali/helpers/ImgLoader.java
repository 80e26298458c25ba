/*
 * Keeps one Volley image loader for the whole process. It is built lazily by the first getInstance
 * call, on a request queue made from the application context and an in-memory LRU cache keyed by
 * image URL. Callers reach it through getImageLoader.
 */
package cv.itech.pagali.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue and image loader, with the images kept in a memory cache.
 */
public class ImgLoader {
    private static ImgLoader instance;
    private final ImageLoader imageLoader;

    private ImgLoader(Context context) {
        // The application context lets the process-wide queue outlive the activity or fragment
        // that first asked for it.
        RequestQueue queue = Volley.newRequestQueue(context.getApplicationContext());
        imageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {
            // LruCache's default sizeOf counts entries, so at most 20 bitmaps are kept, whatever
            // their byte size.
            private final LruCache<String, Bitmap> cache = new LruCache<>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * Synchronized so that two threads cannot build two instances; the context matters only on the
     * first call.
     */
    public static synchronized ImgLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImgLoader(context);
        }
        return instance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
