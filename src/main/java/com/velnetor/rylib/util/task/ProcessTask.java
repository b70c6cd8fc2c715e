/*
 * Runs a job on an AsyncTask while a waiting dialog is shown, and forwards each stage to an
 * INetCallback along with the task's request code. The background step returns whatever the
 * callback's doInBackground returns, and that value becomes the result given to onPostExecute.
 * Either the caller's dialog or a built-in CProgressDialog is used, never both. The built-in one
 * exists only when no custom dialog is given and the message is non-empty. Cancelling either
 * dialog sets isCanceled and reports onRespCancel, but the task itself is not cancelled here, so
 * background code can poll isCanceled(). publish lets background work send progress to the UI
 * thread.
 */
package com.velnetor.rylib.util.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.velnetor.rylib.util.callback.INetCallback;
import com.velnetor.rylib.util.callback.IPublishCallback;
import com.velnetor.rylib.widget.CProgressDialog;

public class ProcessTask extends AsyncTask<Object, Object, Object>
        implements DialogInterface.OnCancelListener,IPublishCallback{

    /**
     * Built-in dialog, created only when isShowWaitingDialog is true. It is set to null after
     * closing, so the next showWaitingDialog builds a fresh one.
     */
    private CProgressDialog waitingDialog = null;
    private Dialog customDialog = null;
    private String waitingMsg = null;
    protected Context context = null;
    private int reqCode = 0;
    private INetCallback callback = null;
    private boolean cancelable = true;
    /**
     * True only when there is no customDialog and the message is non-empty. For example, "Loading"
     * with no custom dialog gives true, while a null message gives false.
     */
    private boolean isShowWaitingDialog = false;
    /**
     * Cleared in onPreExecute and set by either cancel path.
     */
    private boolean isCanceled = false;

    /**
     * 构造函数
     *
     * @param context    上下文对象
     * @param waitingMsg 等待提示信息
     * @param callback   回调接口
     */
    public ProcessTask(Context context, String waitingMsg, INetCallback callback) {
        this(context, 0, waitingMsg, callback);
    }

    /**
     * 构造函数
     *
     * @param reqCode    请求ID
     * @param context    上下文对象
     * @param msg        等待提示信息
     * @param callback   回调接口
     */
    public ProcessTask(Context context,int reqCode, String msg, INetCallback callback) {
        this(context, reqCode, msg, true, callback, null);
    }

    /**
     * 只需要弹出指定dialog
     *
     * @param context      上下文对象
     * @param reqCode      请求ID
     * @param callback     回调接口
     * @param customDialog 自定义dialog
     */
    public ProcessTask(Context context, int reqCode, INetCallback callback, Dialog customDialog) {
        this(context, reqCode, null, false, callback, customDialog);
    }

    /**
     * 只需要弹出指定dialog
     *
     * @param context      上下文对象
     * @param callback     回调接口
     * @param customDialog 自定义dialog
     */
    public ProcessTask(Context context, INetCallback callback, Dialog customDialog) {
        this(context, 0, null, false, callback, customDialog);
    }

    /**
     * 构造函数
     *
     * @param context      上下文对象
     * @param reqCode      请求ID
     * @param msg          定义信息
     * @param cancelable   是否可取消
     * @param callback     回调接口
     * @param customDialog 自定义dialog
     */
    public ProcessTask(Context context,
                       int reqCode,
                       String msg,
                       boolean cancelable,
                       INetCallback callback,
                       Dialog customDialog) {
        this.context = context;
        this.reqCode = reqCode;
        this.waitingMsg = msg;
        this.callback = callback;
        this.cancelable = cancelable;
        this.customDialog = customDialog;
        if (customDialog != null) {
            // Routes the custom dialog's cancel to onCancel below, which replaces any cancel
            // listener already on it.
            customDialog.setOnCancelListener(this);
        }
        if(customDialog == null && !TextUtils.isEmpty(msg)){
            isShowWaitingDialog = true;
        }else{
            isShowWaitingDialog = false;
        }
        // Builds the built-in dialog up front. showWaitingDialog calls this again because closing
        // sets the dialog to null.
        initWaitingDialog();
    }

    /**
     * 刷新等待提示信息
     */
    public void refreshWaitingMsg(String msg) {
        if (customDialog != null) {
            return;
        }
        // Changes the text only while the built-in dialog is showing. Otherwise the new message is
        // dropped, not stored.
        if (isShowWaitingDialog && waitingDialog != null && waitingDialog.isShowing()) {
            this.waitingMsg = msg;
            waitingDialog.setMessage(msg);
        }
    }

    /**
     * 显示等待提示框
     */
    public void showWaitingDialog() {
        // Dialogs need a live Activity, so with any other context the task runs without one.
        if (context == null || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        // A custom dialog takes priority. If it is already showing nothing else happens, since
        // isShowWaitingDialog is always false when a custom dialog exists.
        if (customDialog != null && !customDialog.isShowing()) {
            customDialog.show();
        } else if (isShowWaitingDialog) {
            // Rebuilds the dialog if an earlier close set it to null.
            initWaitingDialog();
            if (!waitingDialog.isShowing()) {
                waitingDialog.show();
            }
        }
    }

    /**
     * 关闭等待提示框
     */
    public void closeWaitingDialog() {
        // A finishing Activity still closes its dialog; once destroyed, its windows are gone.
        if (context == null || !(context instanceof Activity) || ((Activity) context).isDestroyed()) {
            return;
        }
        if (customDialog != null && customDialog.isShowing()) {
            this.customDialog.dismiss();
        } else if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.close();
            // Setting this to null forces a new CProgressDialog on the next show, built with the
            // latest waitingMsg.
            waitingDialog = null;
        }
    }

    /**
     * 初始化等待提示框
     */
    private void initWaitingDialog() {
        if (waitingDialog == null) {
            if (isShowWaitingDialog) {
                // The anonymous subclass ties the built-in dialog's cancel to this task's flag and
                // callback, as onCancel does for a custom dialog.
                waitingDialog = new CProgressDialog(context, cancelable) {
                    @Override
                    public void responseCancel() {
                        isCanceled = true;
                        if (callback != null) {
                            callback.onRespCancel(reqCode);
                        }
                    }
                };
                waitingDialog.setMessage(waitingMsg);
            }
        }
    }

    @Override
    public final void publish(Object... values) {
        // A null array is dropped. Other values reach onProgressUpdate on the UI thread.
        if (values != null) {
            super.publishProgress(values);
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        if (callback != null) {
            return callback.doInBackground(reqCode, params);
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        // Cleared at start so that only cancels during this run are counted.
        isCanceled = false;
        showWaitingDialog();// 显示等待提示框
        if (callback != null) {
            callback.onPreExecute(reqCode);
        }
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        if (callback != null) {
            callback.onProgressUpdate(reqCode, values);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (callback != null) {
            callback.onPostExecute(reqCode, result);
        }
        // The callback gets the result while the dialog is still up. The dialog closes after the
        // callback returns.
        closeWaitingDialog();// 关闭等待提示框
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        isCanceled = true;
        if (callback != null) {
            callback.onRespCancel(reqCode);
        }
    }

    /**
     * 是否已经被取消
     */
    public final boolean isCanceled() {
        return isCanceled;
    }
}
