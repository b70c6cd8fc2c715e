/*
 * Bitmap LRU cache keyed by URL, bounded by total bitmap bytes rather than by entry count.
 */
package com.velnetor.rylib.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存
 */
public class MemoryCacheUtil {
    private final LruCache<String, Bitmap> cache;

    public MemoryCacheUtil() {
        // One eighth of the maximum heap in bytes; for example, 256 MB gives 32 MB.
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        cache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Measured in bytes to match the byte limit above.
                return value.getByteCount();
            }
        };
    }

    public Bitmap getImageFromMemory(String url) {
        return cache.get(url);
    }

    public void putImageToMemory(String url, Bitmap bitmap) {
        if (url != null && bitmap != null) {
            cache.put(url, bitmap);
        }
    }
}
