/*
 * Base for the send-envelope screens. On creation it first makes sure the static rongCloudToken
 * holds a vendor token from RongIMClient, then calls exeGetToken(false) to get the wallet user
 * token. jumpPayTypeActivity records the envelope id and message and starts PayTypeActivity with
 * request code 999. When that returns RESULT_OK, onActivityResult passes the id, the message and a
 * fixed envelope name back to its own caller and finishes. isNumber checks whether a string looks
 * like an amount.
 */
package com.velnetor.rylib.ui;

import android.content.Intent;
import android.os.Bundle;

import com.velnetor.rylib.R;
import com.velnetor.rylib.manager.ThreadManager;
import com.velnetor.rylib.model.RedEnvelopeModel;
import com.velnetor.rylib.util.LogUtil;
import com.velnetor.rylib.util.StringUtil;
import com.velnetor.rylib.util.ToastUtil;

import io.rong.imlib.RongIMClient;

/**
 * 发红包页面基类
 */
public abstract class BaseSendActivity extends BaseActivity{

    private String envelopesID = "";
    private String envelopeMessage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The vendor token is fetched only when it is still empty, so later screens in the same
        // process go straight to exeGetToken.
        if(StringUtil.isEmpty(rongCloudToken)){
            //获取电商融云的token
            getRongCloudToken();
        }else{
            //获取钱包的token
            exeGetToken(false);
        }
    }

    /**
     * 获取电商融云的token
     */
    private void getRongCloudToken(){
        RongIMClient.getInstance().getVendorToken(new RongIMClient.ResultCallback<String>() {
            @Override
            public void onSuccess(final String s) {
                rongCloudToken = s;
                // exeGetToken is posted through ThreadManager to the main thread because it builds
                // a progress dialog and a task.
                ThreadManager.runMainThread(new Runnable() {
                    @Override
                    public void run() {
                        //获取钱包的token
                        exeGetToken(false);
                    }
                });
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

                // On error only a toast is shown, and no wallet token is requested.
                ToastUtil.showToast(context, "当前网络不佳");
            }
        });
    }

    /**
     * 跳转到支付界面
     */
    public void jumpPayTypeActivity(RedEnvelopeModel temp, String message, String amount, int envelopesType,boolean isVailPwd) {
        // Sends a quantity of "1" when no number is given.
        jumpPayTypeActivity(temp, message, amount, envelopesType, "1",isVailPwd);
    }
    public void jumpPayTypeActivity(RedEnvelopeModel temp, String message, String amount, int envelopesType, String number,boolean isVailPwd) {
        envelopesID = temp.envelopeId;

        // An empty message is replaced by the default resource text, and that replacement is what
        // is later returned to the caller.
        if (StringUtil.isEmpty(message)) {
            message = getResources().getString(R.string._bribery_message);
        }

        envelopeMessage = message;

        Intent intent = new Intent(this, PayTypeActivity.class);
        Bundle bundle= new Bundle();
        bundle.putSerializable("temp", temp);
        intent.putExtras(bundle);
        intent.putExtra("envelopestype", envelopesType);
        intent.putExtra("amount", amount);

        LogUtil.i("******","xxxxxxxx BaseSendActivity number=" + number + " ");
        intent.putExtra("number", number);
        intent.putExtra("isVailPwd", isVailPwd);
        startActivityForResult(intent, 999);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 999 matches the startActivityForResult call above; a cancelled payment
        // leaves this screen open.
        if (requestCode == 999 && resultCode == RESULT_OK) {
            Intent intent = new Intent();
            intent.putExtra("envelopesID", envelopesID);
            intent.putExtra("envelopeMessage", envelopeMessage);
            intent.putExtra("envelopeName", "云红包");
            setResult(RESULT_OK, intent);
            finish();
        }

    }

    /**
     * 判断字符串是否为金额
     * @param str
     * @return
     */
    public static boolean isNumber(String str) {
        if(!StringUtil.isEmpty(str)){
            // Accepts an optional sign, digits with an optional fraction, or a bare fraction such
            // as ".5"; a sign alone like "-" does not match.
            return str.matches("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+)))$");
        }
        // Null or empty input is never a number, e.g. "12.50" and "-3" match while "12." and "" do
        // not.
        return false;
    }

}
