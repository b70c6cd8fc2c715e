/*
 * Callback that receives each stage of an asynchronous job. Every call carries the request code
 * given to the task, so one implementation can serve several requests.
 */
package com.velnetor.rylib.util.callback;

public interface INetCallback {
    /**
     * 执行异步任务
     */
    public Object doInBackground(int reqCode, Object... params);

    /**
     * 开始执行异步任务
     */
    public void onPreExecute(int reqCode);

    /**
     * 异步执行进度
     */
    public void onProgressUpdate(int reqCode, Object... values);

    /**
     * 异步任务完成
     */
    public void onPostExecute(int reqCode, Object result);

    /**
     * 异步任务终止--主要应对重复请求的操作,当取消请求时执行回调。
     */
    public void onRespCancel(int reqCode);
}
