package com.draronor.landscape.gogglephotoframes.pv4.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Bitmap memory cache for the NetworkImageView component
 */
public class ImageCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {


    /**
     * Returns the size of the entry for key and value, in kilobytes.
     *
     * @param key   bitmap URL
     * @param value bitmap
     * @return size of the entry
     */
    @Override
    protected int sizeOf(String key, Bitmap value) {
        return getBitmapSize(key, value);
    }

    public ImageCache() {
        this(defaultCacheSize());
    }

    ImageCache(int maxSize) {
        super(maxSize);
    }

    /**
     * Half of the max available VM memory in kilobytes, the unit of sizeOf, used as the default
     * cache size.
     *
     * @return default cache size
     */
    static int defaultCacheSize() {
        long maxMemory = Runtime.getRuntime().maxMemory();
        // Kilobytes, matching sizeOf. A 256 MB heap is 262144 KB, giving a 131072 KB cache.
        return (int) (maxMemory / 1024 / 2);
    }

    protected int getBitmapSize(String key, Bitmap bitmap) {
        // Rounded down to whole kilobytes, so a bitmap under 1 KB counts as 0. For example, 1000
        // rows of 4000 bytes is 4,000,000 bytes, or 3906 KB.
        return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
    }

    @Override
    public Bitmap getBitmap(String key) {
        return get(key);
    }

    @Override
    public void putBitmap(String cacheKey, Bitmap bitmap) {
        put(cacheKey, bitmap);
    }
}
