/*
 * Runs the second card-binding step: it shows the card details passed from the previous screen as
 * a serialized SubmitCardNumModel, asks for a mobile number, requests an SMS code and then submits
 * that code to bind the card. sendBindCardCode creates one VerificationCodeDialog lazily and
 * reuses it. The dialog's resend callback loops back into sendBindCardCode, and its submit
 * callback goes to submitCode. The CodeModel kept from a successful send is shared state that
 * submitCode reads for its mobileToken. On a successful bind the screen saves the last pay type
 * and card number to SPUtils and finishes with RESULT_OK.
 */
package com.velnetor.rylib.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnetor.rylib.R;
import com.velnetor.rylib.model.BaseResModel;
import com.velnetor.rylib.model.CodeModel;
import com.velnetor.rylib.model.SubmitCardNumModel;
import com.velnetor.rylib.util.ConstantUtil;
import com.velnetor.rylib.util.KeyboardUtil;
import com.velnetor.rylib.util.ReqApi;
import com.velnetor.rylib.util.SPUtils;
import com.velnetor.rylib.util.StringUtil;
import com.velnetor.rylib.util.TaskUtil;
import com.velnetor.rylib.util.ToastUtil;
import com.velnetor.rylib.util.callback.INetCallbackImpl;
import com.velnetor.rylib.util.task.NetProcessTask;
import com.velnetor.rylib.widget.ActionBarView;
import com.velnetor.rylib.widget.CommonProgressDialog;
import com.velnetor.rylib.widget.FloatingLabelTextView;
import com.velnetor.rylib.widget.VerificationCodeDialog;

/**
 * 绑卡第二步 填手机号
 */

public class AddCardSecondActivity extends BaseActivity {
    private ActionBarView mActionbar;
    private LinearLayout mLayout_step2;
    private TextView mTv_username, mTv_identityno, mTv_cardname;
    private FloatingLabelTextView mFtv_phone;
    private TextView mTv_protocol;
    private Button mBtn_next_step2;
    /**
     * Filled from the "resultObj" extra in onCreate; both network calls read its name, identity,
     * bank and card fields, so the screen expects that extra to be present.
     */
    private SubmitCardNumModel submitCardnoResp = null;
    /**
     * Set only by a successful send and read by submitCode, which can only be reached once the
     * dialog is shown after such a send.
     */
    private CodeModel codeModel;// 获取验证码的接口返回对象

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._activity_add_card_second);
        bindViews();
        setListener();

        // 设置协议字体
        String mess = getString(R.string.next_step_tip);
        SpannableString spannableString = new SpannableString(mess);
        // The red span starts at the length of the fixed prefix literal and runs to the end of the
        // tip text, so it assumes the resource string begins with exactly that prefix.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), "点击下一步视为您同意".length(), mess.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTv_protocol.setText(spannableString);

        submitCardnoResp = (SubmitCardNumModel) getIntent().getSerializableExtra("resultObj");
        if (submitCardnoResp != null) {
            mTv_username.setText(submitCardnoResp.realName);
            mTv_identityno.setText(StringUtil.replace(submitCardnoResp.identityNo));
            // Shows the bank name with the last four card digits, e.g. bankCardNo
            // "6222001234567890" gives "(7890)"; a card number shorter than four characters would
            // make substring throw.
            mTv_cardname.setText(submitCardnoResp.bankName + "(" + submitCardnoResp.bankCardNo.substring(submitCardnoResp.bankCardNo.length() - 4, submitCardnoResp.bankCardNo.length()) + ")");
            mFtv_phone.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        KeyboardUtil.popInputMethod(mFtv_phone.getEditText());
    }

    private void bindViews() {
        // Assigns the inherited actionBarView field from BaseActivity.
        actionBarView = (ActionBarView) findViewById(R.id.actionbar);
        mLayout_step2 = (LinearLayout) findViewById(R.id.layout_step2);
        mTv_username = (TextView) findViewById(R.id.tv_username);
        mTv_identityno = (TextView) findViewById(R.id.tv_identityno);
        mTv_cardname = (TextView) findViewById(R.id.tv_cardname);
        mFtv_phone = (FloatingLabelTextView) findViewById(R.id.ftv_phone);
        mTv_protocol = (TextView) findViewById(R.id.tv_protocol);
        mBtn_next_step2 = (Button) findViewById(R.id.btn_next_step2);
    }

    private void setListener() {
        // 阅读协议
        mTv_protocol.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the protocol page in EnBrowserActivity, passing the flag, title and URL as
                // extras.
                Intent intent = new Intent(AddCardSecondActivity.this, EnBrowserActivity.class);
                intent.putExtra("isProtocol", true);
                intent.putExtra("title", getString(R.string.user_protocol));
                intent.putExtra("url", ConstantUtil.H5_PROTOCOL_URL);
                startActivity(intent);
                overridePendingTransition(R.anim._slide_right_in, R.anim._slide_left_out);
            }
        });
        // 下一步
        mBtn_next_step2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = mFtv_phone.getText().toString();
                // Only a number accepted by StringUtil.isMobile triggers the SMS request; anything
                // else just shows the phone tip toast.
                if (!StringUtil.isMobile(phone)) {
                    ToastUtil.showToast(AddCardSecondActivity.this, getString(R.string.phone_tip));
                } else {
                    sendBindCardCode();
                }
            }
        });
    }

    /**
     * Created on the first send and kept for the life of the activity, so resends reuse the same
     * dialog and its callbacks.
     */
    private VerificationCodeDialog dialog = null;

    /**
     * 发送短信验证接口  绑卡
     */
    private void sendBindCardCode() {
        if (dialog == null) {
            dialog = new VerificationCodeDialog(this, mFtv_phone.getText().toString());

            dialog.setOnClickListener(new VerificationCodeDialog.OnClickListener() {

                @Override
                public void sendCode(TextView view) {
                    sendBindCardCode();
                }

                @Override
                public void subCode(String code) {
                    submitCode(code);
                }

            });
        } else {
            // When the dialog is reused, its number is updated only if the trimmed field is
            // non-empty, so a blank field keeps the previously shown number.
            if (StringUtil.isNotEmpty(mFtv_phone.getText().toString().trim())) {
                dialog.refreshPhoneNum(mFtv_phone.getText().toString().trim());
            }
        }
        String phone = mFtv_phone.getText().toString();
        // This method is also reached from the dialog's resend callback without the isMobile
        // check, so only emptiness is re-checked here before the request.
        if (phone != null && !phone.isEmpty() && phone.length() != 0) {
            NetProcessTask task = new NetProcessTask(AddCardSecondActivity.this, new INetCallbackImpl() {

                @Override
                public Object doInBackground(int reqCode, Object... params) {
                    // The phone field is read again at the moment the request runs, not taken from
                    // the value checked earlier.
                    return ReqApi.sendCode(staticToken, submitCardnoResp.realName, submitCardnoResp.identityNo, submitCardnoResp.bankNo, submitCardnoResp.bankCardNo, mFtv_phone.getText().toString());
                }

                @Override
                public void onPostExecute(int reqCode, Object result) {
                    super.onPostExecute(reqCode, result);
                    if (result != null && result instanceof CodeModel) {
                        // Kept only on success because its mobileToken is needed by the later
                        // bind request; a failed resend leaves the last good one.
                        CodeModel resp = (CodeModel) result;
                        if (resp.isSuc()) {
                            codeModel = resp;
                            ToastUtil.showToast(AddCardSecondActivity.this, "验证码发送成功");
                            // The dialog is told the send succeeded before it is shown; it is
                            // shown only the first time, and later resends leave it open.
                            dialog.sendCodeSuc();
                            if (!dialog.isShowing()) {
                                dialog.show();
                            }
                        } else {
                            ToastUtil.showToast(AddCardSecondActivity.this, resp.respmsg);
                        }

                    }
                }

            }, new CommonProgressDialog(this));
            TaskUtil.executeAsyncTask(task);

        } else {
            ToastUtil.showToast(this, getString(R.string.phone_hint));
        }

    }

    private void submitCode(final String code) {
        // Empty input gives the empty-code toast, any length other than 6 gives the error toast
        // (e.g. "12345"), and only a 6-character code such as "123456" is sent; the characters
        // themselves are not checked.
        if (code == null || code.length() == 0) {
            ToastUtil.showToast(context, getString(R.string.verify_code_empty));
        } else if (code.length() != 0 && code.length() != 6) {
            ToastUtil.showToast(context, getString(R.string.verify_code_error));
        } else {
            KeyboardUtil.hideKeyboard(this);
            NetProcessTask task = new NetProcessTask(AddCardSecondActivity.this, new INetCallbackImpl() {

                @Override
                public Object doInBackground(int reqCode, Object... params) {
                    // Uses the mobileToken from the last successful send together with the same
                    // card details and the phone field as read now.
                    return ReqApi.bindCard(codeModel.mobileToken, staticToken, submitCardnoResp.realName, submitCardnoResp.identityNo, submitCardnoResp.bankNo, submitCardnoResp.bankCardNo, mFtv_phone.getText().toString(), code);
                }

                @Override
                public void onPostExecute(int reqCode, Object result) {
                    // Unlike sendBindCardCode this callback does not call super.onPostExecute, and a null
                    // or unexpected result is silently ignored.
                    if (result != null && result instanceof BaseResModel) {
                        BaseResModel baseResModel = (BaseResModel) result;
                        if (baseResModel.isSuc()) {
                            // The dialog is dismissed only on success, so after a failed bind the
                            // user can retry or resend from it.
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            ToastUtil.showToast(AddCardSecondActivity.this, getString(R.string.bind_card_suss));
                            // Records the pay type and the trimmed card number so later payment
                            // screens can preselect this card.
                            SPUtils.getInstance().putInt(AddCardSecondActivity.this, "lastPayType", ConstantUtil.PAY_TYPE_JD);
                            SPUtils.getInstance().putString(AddCardSecondActivity.this, "lastCardNum", submitCardnoResp.bankCardNo.trim());
                            // The result is set before finish so the launching activity receives
                            // RESULT_OK.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            ToastUtil.showToast(AddCardSecondActivity.this, baseResModel.respmsg);
                        }
                    }
                }

            }, new CommonProgressDialog(this));
            TaskUtil.executeAsyncTask(task);
        }

    }

}
