/*
 * Wraps the parent's callback-driven task with a network check and error reporting. Before handing
 * off the background work, it returns null for an Activity-less or finishing context, and
 * publishes a network error code when no network is connected. The progress step catches that
 * code, stores it in errorCode and shows a toast. The post step then replaces the result with an
 * ErrorInfo that carries the code. errorCode is reset in onPreExecute before the parent shows its
 * dialog.
 */
package com.velnetor.rylib.util.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.velnetor.rylib.util.callback.INetCallback;

public class NetProcessTask extends ProcessTask {

    /**
     * Error codes are published as a single Integer progress value. Both are positive, which is
     * what onPostExecute tests.
     */
    private final int ERROR_NET = 100;
    private final int ERROR_ALL = 101;
    /**
     * -1 means no error. It is written only by onProgressUpdate and read by onPostExecute, both on
     * the UI thread.
     */
    private int errorCode = -1;
    private boolean showTip = true;

    /**
     * 构造函数
     *
     * @param context    上下文对象
     * @param waitingMsg 等待提示信息
     * @param callback   回调接口
     */
    public NetProcessTask(Context context, String waitingMsg, INetCallback callback) {
        this(context, 0, waitingMsg, callback);
    }

    /**
     * @param context    上下文对象
     * @param reqCode    请求ID
     * @param waitingMsg 等待提示信息
     * @param callback   回调接口
     */
    public NetProcessTask(Context context, int reqCode, String waitingMsg, INetCallback callback) {
        this(context, reqCode, waitingMsg, true, callback, null);
    }

    /**
     * 只需要弹出指定dialog
     *
     * @param context      上下文对象
     * @param reqCode      请求ID
     * @param callback     回调接口
     * @param customDialog 自定义dialog
     */
    public NetProcessTask(Context context, int reqCode, INetCallback callback, Dialog customDialog) {
        this(context, reqCode, null, false, callback, customDialog);
    }

    /**
     * @param context      上下文对象
     * @param callback     回调接口
     * @param customDialog 自定义dialog
     */
    public NetProcessTask(Context context, INetCallback callback, Dialog customDialog) {
        this(context, 0, null, false, callback, customDialog);
    }

    /**
     * @param context      上下文对象
     * @param reqCode      请求ID
     * @param waitingMsg   等待提示信息
     * @param cancelable   是否可取消
     * @param callback     回调接口
     * @param customDialog 自定义dialog
     */
    public NetProcessTask(Context context, int reqCode, String waitingMsg, boolean cancelable,
                          INetCallback callback, Dialog customDialog) {
        super(context, reqCode, waitingMsg, cancelable, callback, customDialog);
    }


    @Override
    protected void onPreExecute() {
        errorCode = -1;
        super.onPreExecute();
    }


    @Override
    protected Object doInBackground(Object... params) {
        // Returns null without running the callback when there is no live Activity, the same test
        // that keeps the parent's dialog from showing.
        if (context == null || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return null;
        }
        if (!isNetworkAvailable(context)) {// 网络未链接
            // Sent through progress so that the toast and the errorCode write happen on the UI
            // thread.
            publishProgress(ERROR_NET);
            return null;
        }
        try {
            return super.doInBackground(params);
        } catch (Throwable e) {
            e.getMessage();
            // Any throwable from the callback's background work ends as a null result plus a
            // progress update carrying 101. onProgressUpdate does not catch that code, so the
            // callback's onProgressUpdate receives it.
            publishProgress(ERROR_ALL);
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        // Only a lone Integer counts as an error code. For example, publishProgress(100) records
        // 100 and shows the toast without reaching the callback, while any other values go on to
        // the parent.
        if ((values != null)
                && (values.length == 1)
                && (values[0] instanceof Integer)) {
            int code = (Integer) values[0];
            if (code == ERROR_NET) {
                errorCode = code;
                Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Object result) {
        // errorCode stays -1 unless the network error was recorded, so a normal result passes
        // through unchanged.
        if (errorCode > 0) {
            result = new ErrorInfo(errorCode);
        }
        super.onPostExecute(result);
    }

    /**
     * 本地错误信息
     */
    public static class ErrorInfo {
        /**
         * Holds one of the task's error codes. The constructor always overwrites the -1 default.
         */
        private int errorCode = -1;

        public ErrorInfo(int errorCode) {
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }
    }

    /**
     * 判断当前网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        // Returns true as soon as any network listed by the connectivity service is CONNECTED. A
        // missing service, a null list or no connected entry gives false.
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
