/*
 * Downloads an image over HTTP on an AsyncTask, shows it in the given ImageView, then stores it
 * through the disk and memory caches passed to the constructor. getBitmapFromNet starts a new
 * BitmapTask. Its doInBackground calls downloadBitmapFromNet, and its onPostExecute, on the main
 * thread, sets the image and writes both caches with the URL as key. A failed download returns
 * null, and that null goes down the same path.
 */
package com.velnetor.rylib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class NetworkCacheUtil {
    private final MemoryCacheUtil memoryCacheUtil;
    private final DiskCacheUtil diskCacheUtil;

    public NetworkCacheUtil(MemoryCacheUtil memoryCacheUtil,
                            DiskCacheUtil diskCacheUtil) {
        this.memoryCacheUtil = memoryCacheUtil;
        this.diskCacheUtil = diskCacheUtil;
    }

    // 下载图片，并缓存到disk和memory里
    public void getBitmapFromNet(ImageView imageView, String imageURL) {
        // Arguments go in as Object varargs: index 0 must be the ImageView and index 1 the URL
        // string, to match the casts in doInBackground.
        new BitmapTask().execute(imageView, imageURL);
    }

    class BitmapTask extends AsyncTask<Object, Integer, Bitmap> {
        private ImageView imageView;
        private String imageUrl;

        @Override
        protected Bitmap doInBackground(Object... params) {
            // Kept in fields so that onPostExecute can reach them, and each call creates its own
            // BitmapTask, so downloads do not share these fields.
            imageView = (ImageView) params[0];
            imageUrl = (String) params[1];
            return downloadBitmapFromNet(imageUrl);

        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            imageView.setImageBitmap(result);
            // Disk is written before memory, and both receive the URL as key even when result is
            // null.
            diskCacheUtil.putImageToDisk(imageUrl, result);
            memoryCacheUtil.putImageToMemory(imageUrl, result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

    }

    // 从网络下载图片
    private Bitmap downloadBitmapFromNet(String imageUrl) {
        LogUtil.i("downloadBitmapFromNet", imageUrl);
        HttpURLConnection conne = null;
        Bitmap netBitmap = null;
        try {
            URL mUrl = new URL(imageUrl);
            conne = (HttpURLConnection) mUrl.openConnection();
            conne.setRequestMethod("GET");
            // Connect and read timeouts are 20 seconds each, and a timeout raises an IOException,
            // which is caught below and leaves the result null.
            conne.setConnectTimeout(20000);
            conne.setReadTimeout(20000);
            int responseCode = conne.getResponseCode();
            // Only HTTP 200 is decoded, and any other status returns null without reading the
            // body.
            if (responseCode == 200) {
                InputStream inputStream = conne.getInputStream();
                // decodeStream returns null when the bytes do not form a decodable image.
                netBitmap = BitmapFactory.decodeStream(inputStream);
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including after a caught exception, and only after decoding has
            // finished.
            if (conne != null) {
                conne.disconnect();
            }
        }
        return netBitmap;
    }
}
