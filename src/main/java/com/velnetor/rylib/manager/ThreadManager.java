/*
 * Queues a runnable on the main looper, so it runs later even when called from that thread.
 */
package com.velnetor.rylib.manager;

import android.os.Handler;
import android.os.Looper;

public class ThreadManager {

    /**
     * 在主线程中执行
     */
    public static void runMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
