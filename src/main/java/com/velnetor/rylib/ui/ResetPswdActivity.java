/*
 * Runs the password-reset screen, where a user enters name, ID-card number and phone, asks for an
 * SMS verification code, then types the code and a six-digit new password twice. sendCode checks
 * the identity fields and sends the code request through a NetProcessTask. A successful answer
 * stores serialId, starts a 90-second countdown on the send-code label and sets hasReqVerCode.
 * exeReset repeats the identity checks, validates code and passwords, and refuses to submit until
 * a code request has succeeded. It then sends serialId, token, phone, code and password and closes
 * the screen on success.
 */
package com.velnetor.rylib.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velnetor.rylib.R;
import com.velnetor.rylib.model.BaseResModel;
import com.velnetor.rylib.model.CodeModel;
import com.velnetor.rylib.util.BaseTextWatcher;
import com.velnetor.rylib.util.KeyboardUtil;
import com.velnetor.rylib.util.ReqApi;
import com.velnetor.rylib.util.StringUtil;
import com.velnetor.rylib.util.TaskUtil;
import com.velnetor.rylib.util.ToastUtil;
import com.velnetor.rylib.util.callback.INetCallbackImpl;
import com.velnetor.rylib.util.task.NetProcessTask;
import com.velnetor.rylib.widget.ClearEditText;
import com.velnetor.rylib.widget.CommonProgressDialog;

public class ResetPswdActivity extends BaseActivity {
    private ClearEditText et_username;
    private ClearEditText et_identity;
    private ClearEditText et_userphone;
    private ClearEditText et_vcode;
    private ClearEditText et_password;
    private ClearEditText et_confirm_pwd;
    private TextView tv_send_code;
    private Button btn_next;
    /**
     * Holds the mobileToken from the last successful code response; it stays null until then and
     * is passed to the reset request.
     */
    private String serialId;
    private String[] password = new String[6];
    /**
     * A new countdown is created on each successful code send; onDestroy cancels the latest one.
     */
    private MyCount mc;
    /**
     * Set to true after a successful code request and never cleared, so exeReset can submit from
     * then on.
     */
    private boolean hasReqVerCode = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._activity_rest_pswd);
        this.et_username = (ClearEditText) findViewById(R.id.et_username);
        this.et_identity = (ClearEditText) findViewById(R.id.et_identity);
        this.et_userphone = (ClearEditText) findViewById(R.id.et_userphone);
        this.et_vcode = (ClearEditText) findViewById(R.id.et_vcode);
        this.et_password = (ClearEditText) findViewById(R.id.et_password);
        this.et_confirm_pwd = (ClearEditText) findViewById(R.id.et_confirm_pwd);
        this.tv_send_code = (TextView) findViewById(R.id.tv_send_code);
        this.btn_next = (Button) findViewById(R.id.btn_next);
        KeyboardUtil.popInputMethod(et_username);

        // The password field starts empty, so the next button begins disabled and grey until the
        // watcher below enables it.
        setClickable(false);
        setListener();
    }

    /**
     * Switches both clickability, via BaseActivity's two-argument overload, and look: true gives
     * the selector background with white text, false gives the grey rounded background with black
     * text.
     */
    private void setClickable(boolean flag) {
        if (flag) {
            setClickable(btn_next, true);
            btn_next.setBackgroundResource(R.drawable.selector_common_btn);
            btn_next.setTextColor(getResources().getColor(R.color.white));
        } else {
            setClickable(btn_next, false);
            btn_next.setBackgroundResource(R.drawable._bg_gray_round);
            btn_next.setTextColor(getResources().getColor(R.color.black));
        }
    }

    private void setListener() {

        tv_send_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exeReset();
            }
        });
        // Enables the next button only at exactly six raw characters: typing a fifth keeps it
        // grey, the sixth enables it and a seventh disables it again.
        et_password.addTextChangedListener(new BaseTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() == 6) {
                    setClickable(true);
                } else {
                    setClickable(false);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from updating the label of a destroyed activity.
        if (mc != null) {
            mc.cancel();
        }
        super.onDestroy();
    }

    private void sendCode() {
        // Invalid input stops here with a toast, so no request or progress dialog is started.
        if (!checkUserInfo())
            return;

        KeyboardUtil.hideKeyboard(ResetPswdActivity.this);
        final String realname = et_username.getText().toString().trim();
        final String identity = et_identity.getText().toString().trim();
        final String phone = et_userphone.getText().toString();

        // The blocking request runs in doInBackground, and onPostExecute handles the result and
        // updates the views.
        NetProcessTask task = new NetProcessTask(this, new INetCallbackImpl() {

            @Override
            public Object doInBackground(int reqCode, Object... params) {
                return ReqApi.sendResetPswdCode(BaseActivity.staticToken, realname, identity, phone.trim());
            }

            @Override
            public void onPostExecute(int reqCode, Object result) {
                // A failed request (no answer, or the local network error) changes nothing, and
                // serialId is taken only from a successful answer, so the reset call sends the
                // last good one.
                if (!(result instanceof CodeModel))
                    return;
                CodeModel resp = (CodeModel) result;
                if (resp.isSuc()) {
                    serialId = resp.mobileToken;
                    // 90 * 1000 = 90000 ms with 1000 ms ticks, so the label counts down from about
                    // 90 seconds.
                    mc = new MyCount(90 * 1000, 1000);
                    mc.start();
                    hasReqVerCode = true;
                    ToastUtil.showToast(ResetPswdActivity.this,getString(R.string.verify_code_suss));

                } else {
                    // On a refused request only the server message is shown; serialId, the timer
                    // and the flag keep their earlier values.
                    ToastUtil.showToast(ResetPswdActivity.this, resp.respmsg);
                }
            }
        }, new CommonProgressDialog(this));
        TaskUtil.executeAsyncTask(task);
    }

    /**
     * Checks run in order (non-empty name, ID-card format, mobile format), and the first failure
     * shows its toast and returns false.
     */
    private boolean checkUserInfo() {
        String name = et_username.getText().toString().trim();
        if (StringUtil.isEmpty(name)) {
            ToastUtil.showToast(this, "姓名不能为空");
            return false;
        }

        String idCardNum = et_identity.getText().toString().trim();
        if (!StringUtil.isIDCard(idCardNum)) {
            ToastUtil.showToast(this, "请输入正确的身份证号");
            return false;
        }

        String phone = et_userphone.getText().toString().trim();
        if (!StringUtil.isMobile(phone)) {
            ToastUtil.showToast(this, "请输入正确的手机号码");
            return false;
        }

        return true;
    }

    private void exeReset() {
        if (!checkUserInfo())
            return;

        String code = et_vcode.getText().toString().trim();
        if (StringUtil.isEmpty(code)) {
            ToastUtil.showToast(this, "请输入验证码");
            return;
        }

        String newPwd = et_password.getText().toString().trim();
        String confirmPwd = et_confirm_pwd.getText().toString().trim();
        // The length is checked after trimming, so "12345 " counts as five characters and is
        // rejected even though the watcher enabled the button at six raw characters.
        if (StringUtil.isEmpty(newPwd) || newPwd.length() != 6) {
            ToastUtil.showToast(this, "请输入6位新密码");
            return;
        }
        if (StringUtil.isEmpty(confirmPwd)) {
            ToastUtil.showToast(this, "确认新密码不能为空");
            return;
        }
        if (!newPwd.equals(confirmPwd)) {
            ToastUtil.showToast(this, "两次密码输入不一致");
            return;
        }

        // This check comes after the local field checks, so input errors are reported before the
        // missing-code message.
        if (!hasReqVerCode) {
            ToastUtil.showToast(this, "请先获取验证码");
            return;
        }

        NetProcessTask task = new NetProcessTask(this, new INetCallbackImpl() {

            @Override
            public Object doInBackground(int reqCode, Object... params) {
                // Sends the current field text as typed, not the trimmed copies validated above.
                return ReqApi.reSetPswd(serialId, BaseActivity.staticToken,
                        et_userphone.getText().toString(), et_vcode.getText().toString(),
                        et_password.getText().toString());
            }

            @Override
            public void onPostExecute(int reqCode, Object result) {
                // A null or non-BaseResModel result leaves the screen unchanged; on success
                // finish() closes it after the toast.
                if (result != null && result instanceof BaseResModel) {
                    BaseResModel resp = (BaseResModel) result;
                    if (resp.isSuc()) {
                        ToastUtil.showToast(ResetPswdActivity.this, getString(R.string.set_pwd_succ));
                        finish();
                    } else {
                        ToastUtil.showToast(ResetPswdActivity.this, resp.respmsg);
                    }
                }
            }
        }, new CommonProgressDialog(this));
        TaskUtil.executeAsyncTask(task);
    }

    /**
     * Drives the send-code label during the wait: each tick shows the remaining seconds and keeps
     * the label unclickable, and onFinish restores the re-send text and makes it clickable.
     */
    public class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 89999 ms remaining shows as 89 seconds.
            tv_send_code.setText(millisUntilFinished / 1000 + "秒");
            tv_send_code.setClickable(false);
        }

        public void onFinish() {
            tv_send_code.setText(getString(R.string.re_send));
            tv_send_code.setClickable(true);
        }
    }
}
