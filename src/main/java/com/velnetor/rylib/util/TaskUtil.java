/*
 * Runs an AsyncTask without parameters on the shared thread pool, so tasks can run in parallel.
 */
package com.velnetor.rylib.util;

import android.os.AsyncTask;

public class TaskUtil {

    /**
     * 在线程池中执行异步任务
     */
    public static void executeAsyncTask(AsyncTask<Object, ?, ?> task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
