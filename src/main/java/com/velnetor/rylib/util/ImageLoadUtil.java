/*
 * Lazily created singleton that shares one memory cache across calls. loadImage tries memory
 * first, then the disk cache in the app cache's images folder, then hands off to NetworkCacheUtil
 * with both caches.
 */
package com.velnetor.rylib.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.File;

/**
 * 图片加载：先内存缓存，再磁盘缓存，最后从网络下载
 */
public class ImageLoadUtil {
    private static ImageLoadUtil instance;
    private final MemoryCacheUtil memoryCacheUtil = new MemoryCacheUtil();

    public static synchronized ImageLoadUtil getInstance() {
        if (instance == null) {
            instance = new ImageLoadUtil();
        }
        return instance;
    }

    public void loadImage(ImageView imageView, String url) {
        // An empty or null URL leaves the ImageView unchanged.
        if (StringUtil.isEmpty(url)) {
            return;
        }
        DiskCacheUtil diskCacheUtil = new DiskCacheUtil(new File(imageView.getContext().getCacheDir(), "images"));
        Bitmap bitmap = memoryCacheUtil.getImageFromMemory(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        bitmap = diskCacheUtil.getImageFromDisk(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            // A disk hit is copied into memory, so the next call for this URL returns at the first
            // check.
            memoryCacheUtil.putImageToMemory(url, bitmap);
            return;
        }
        new NetworkCacheUtil(memoryCacheUtil, diskCacheUtil).getBitmapFromNet(imageView, url);
    }
}
