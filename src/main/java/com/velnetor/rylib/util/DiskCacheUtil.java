/*
 * Saves bitmaps as PNG files in one directory, naming each file by the MD5 of its URL, and reads
 * them back by the same name.
 */
package com.velnetor.rylib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 图片磁盘缓存，文件名为url的MD5
 */
public class DiskCacheUtil {
    private final File dir;

    public DiskCacheUtil(File dir) {
        this.dir = dir;
    }

    public Bitmap getImageFromDisk(String url) {
        File file = getFile(url);
        // A missing file is a miss; BitmapFactory.decodeFile also returns null for a file it
        // cannot decode.
        if (!file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    public void putImageToDisk(String url, Bitmap bitmap) {
        if (url == null || bitmap == null) {
            return;
        }
        // Created on first write, so the directory need not exist beforehand.
        dir.mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(getFile(url));
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LogUtil.e("DiskCacheUtil", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    LogUtil.e("DiskCacheUtil", e);
                }
            }
        }
    }

    private File getFile(String url) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            // Signum 1 keeps the digest positive and %032x pads leading zeros, so every name is
            // exactly 32 hex digits.
            return new File(dir, String.format("%032x", new BigInteger(1, md5)));
        } catch (NoSuchAlgorithmException | IOException e) {
            // MD5 and UTF-8 are required on every Java platform, so this is not expected in
            // practice.
            throw new IllegalStateException(e);
        }
    }
}
