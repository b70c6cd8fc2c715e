/*
 * Second stage of binding a card when the server asks for identity checks: shows the bank and card
 * tail from the "resultObj" SubmitCardNumModel, lets the user confirm name and ID and enter a
 * phone number, then runs two requests. sendBindCardCode asks ReqApi.sendCode for an SMS code and
 * keeps the successful CodeModel; the VerificationCodeDialog it creates calls back into
 * sendBindCardCode for resends and into submitCode with the typed code. submitCode sends
 * ReqApi.bindCard with the stored mobileToken, and on success saves the card as the last payment
 * choice, sets RESULT_OK, opens SettingPswdActivity and finishes.
 */
package com.velnetor.rylib.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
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

public class AddCardFirsstActivity extends BaseActivity {
    private TextView mTv_bankname;
    private FloatingLabelTextView mFtv_username;
    private FloatingLabelTextView mFtv_identityno;
    private FloatingLabelTextView mFtv_phone;
    private TextView mTv_protocol;
    private Button mBtn_next;

    /**
     * Set in onCreate from the "resultObj" extra; both requests read bankNo and bankCardNo from
     * it.
     */
    private SubmitCardNumModel submitCardnoResp = null;
    /**
     * Created by the first sendBindCardCode call and reused for every resend, so its listener is
     * attached only once.
     */
    private VerificationCodeDialog dialog = null;

    /**
     * Holds the last successful sendCode reply; submitCode reads its mobileToken, and the dialog
     * that triggers submitCode is first shown only after such a reply, so this is set by then.
     */
    private CodeModel codeModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._activity_add_card_first);

        bindViews();
        setListener();
        String mess = getString(R.string.next_step_tip);
        SpannableString spannableString = new SpannableString(mess);
        // The red color starts at the length of the literal prefix and runs to the end, so the
        // next_step_tip text must begin with exactly that prefix for the right part to be colored.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), "点击下一步视为您同意".length(), mess.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTv_protocol.setText(spannableString);

        submitCardnoResp = (SubmitCardNumModel) getIntent().getSerializableExtra("resultObj");
        if (submitCardnoResp != null) {
            // Shows the bank name followed by the last four characters of the card number in
            // full-width brackets; for example "6222001234567890" gives the tail "7890".
            mTv_bankname.setText(submitCardnoResp.bankName + "（" + submitCardnoResp.bankCardNo.substring(submitCardnoResp.bankCardNo.length() - 4, submitCardnoResp.bankCardNo.length()) + "）");
            mFtv_username.setText(submitCardnoResp.realName);
            mFtv_identityno.setText(submitCardnoResp.identityNo);

            mFtv_username.focus(true);
            mFtv_identityno.focus(true);
            mFtv_phone.focus(true);
        }
        // The keyboard is raised on the phone field whether or not the extra was present.
        KeyboardUtil.popInputMethod(mFtv_phone.getEditText());
    }

    private void bindViews() {
        actionBarView = (ActionBarView) findViewById(R.id.actionbar);
        mTv_bankname = (TextView) findViewById(R.id.tv_bankname);
        mFtv_username = (FloatingLabelTextView) findViewById(R.id.ftv_username);
        mFtv_identityno = (FloatingLabelTextView) findViewById(R.id.ftv_identityno);
        mFtv_phone = (FloatingLabelTextView) findViewById(R.id.ftv_phone);
        mTv_protocol = (TextView) findViewById(R.id.tv_protocol);
        mBtn_next = (Button) findViewById(R.id.btn_next);
    }

    private void setListener() {
        mTv_protocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddCardFirsstActivity.this, EnBrowserActivity.class);
                // The browser screen receives the protocol flag, a title and
                // ConstantUtil.H5_PROTOCOL_URL as extras; the transition pairs a slide-in from the
                // right with a slide-out to the left.
                intent.putExtra("isProtocol", true);
                intent.putExtra("title", getString(R.string.user_protocol));
                intent.putExtra("url", ConstantUtil.H5_PROTOCOL_URL);
                startActivity(intent);
                overridePendingTransition(R.anim._slide_right_in, R.anim._slide_left_out);
            }
        });
        // Checks run in the order name, ID, phone, and the first failure toasts and stops; name
        // and ID are trimmed, but the phone is checked untrimmed, the same raw text the requests
        // later send.
        mBtn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 姓名
                String userName = mFtv_username.getText().toString().trim();
                if (StringUtil.isEmpty(userName)) {
                    ToastUtil.showToast(AddCardFirsstActivity.this, getString(R.string.name_tip));
                    return;
                }
                // 身份证
                String idCardNum = mFtv_identityno.getText().toString().trim();
                if (!StringUtil.isIDCard(idCardNum)) {
                    ToastUtil.showToast(AddCardFirsstActivity.this, getString(R.string.idcard_tip));
                    return;
                }
                // 手机号码
                String phone = mFtv_phone.getText().toString();
                if (!StringUtil.isMobile(phone)) {
                    ToastUtil.showToast(AddCardFirsstActivity.this, getString(R.string.phone_tip));
                    return;
                }
                sendBindCardCode();
            }
        });
    }

    /**
     * Serves both the first send and every resend from the dialog. On later calls the dialog's
     * shown number is refreshed when the trimmed phone is non-empty, then the phone is validated
     * again, since the field can be edited after the first send.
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
            if (StringUtil.isNotEmpty(mFtv_phone.getText().toString().trim())) {
                dialog.refreshPhoneNum(mFtv_phone.getText().toString());
            }
        }
        String phone = mFtv_phone.getText().toString();
        if (!StringUtil.isMobile(phone)) {
            ToastUtil.showToast(this, getString(R.string.phone_hint));
            return;
        }
        NetProcessTask task = new NetProcessTask(this, new INetCallbackImpl() {
            @Override
            public Object doInBackground(int reqCode, Object... params) {
                // Name and ID are read from the editable fields here and again by bindCard.
                return ReqApi.sendCode(staticToken,// token
                        mFtv_username.getText().toString().trim(),// 姓名
                        mFtv_identityno.getText().toString().trim(),// 身份证
                        submitCardnoResp.bankNo,
                        submitCardnoResp.bankCardNo,
                        mFtv_phone.getText().toString());// 手机
            }

            @Override
            public void onPostExecute(int reqCode, Object result) {
                super.onPostExecute(reqCode, result);
                if (result != null && result instanceof CodeModel) {
                    // Stored only on success so submitCode keeps the last good mobileToken; a
                    // failed resend leaves it as it was.
                    CodeModel resp = (CodeModel) result;
                    if (resp.isSuc()) {
                        codeModel = resp;
                        ToastUtil.showToast(AddCardFirsstActivity.this, "验证码发送成功");
                        // sendCodeSuc is told of each successful send, and the dialog is shown
                        // only if it is not already up, so a resend keeps the same dialog open.
                        dialog.sendCodeSuc();
                        if (!dialog.isShowing()) {
                            dialog.show();
                        }
                    } else {
                        ToastUtil.showToast(AddCardFirsstActivity.this, resp.respmsg);
                    }
                }
            }
        }, new CommonProgressDialog(this));
        TaskUtil.executeAsyncTask(task);
    }

    private void submitCode(final String code) {
        // Null or empty input gets the verify_code_empty toast; otherwise the code must be exactly
        // six characters, so "12345" shows verify_code_error and sends nothing.
        if (code != null && code.length() != 0) {
            if (code.length() != 0 && code.length() != 6) {
                ToastUtil.showToast(context, getString(R.string.verify_code_error));
                return;
            }

            KeyboardUtil.hideKeyboard(this);

            NetProcessTask task = new NetProcessTask(this, new INetCallbackImpl() {
                @Override
                public Object doInBackground(int reqCode, Object... params) {
                    // mobileToken comes from the last successful sendCode, while name, ID and
                    // phone are reread from the fields now, so any edits made after the code was
                    // sent are what bindCard receives.
                    return ReqApi.bindCard(codeModel.mobileToken, staticToken,
                            mFtv_username.getText().toString().trim(),// 姓名
                            mFtv_identityno.getText().toString().trim(),// 身份证
                            submitCardnoResp.bankNo,// 银行标识
                            submitCardnoResp.bankCardNo,// 银行卡号
                            mFtv_phone.getText().toString(),// 手机号码
                            code);
                }

                @Override
                public void onPostExecute(int reqCode, Object result) {
                    // A null or non-BaseResModel result does nothing here.
                    if (result != null && result instanceof BaseResModel) {
                        BaseResModel baseResModel = (BaseResModel) result;
                        if (baseResModel.isSuc()) {
                            if (dialog.isShowing()) {
                                // 隐藏未完成的短信确认框
                                dialog.dismiss();
                            }
                            ToastUtil.showToast(AddCardFirsstActivity.this, getString(R.string.bind_card_suss));
                            // Records the new card as the last used payment:
                            // ConstantUtil.PAY_TYPE_JD under "lastPayType" and the card number
                            // under "lastCardNum".
                            SPUtils.getInstance().putInt(AddCardFirsstActivity.this, "lastPayType", ConstantUtil.PAY_TYPE_JD);
                            SPUtils.getInstance().putString(AddCardFirsstActivity.this, "lastCardNum", submitCardnoResp.bankCardNo);
                            // RESULT_OK before finish lets AddCardActivity, waiting on request
                            // code 261, close as well, while SettingPswdActivity opens as a
                            // separate screen.
                            setResult(RESULT_OK);
                            startActivity(new Intent(AddCardFirsstActivity.this, SettingPswdActivity.class));
                            finish();
                        } else {
                            ToastUtil.showToast(AddCardFirsstActivity.this, baseResModel.respmsg);
                        }
                    }
                }
            }, new CommonProgressDialog(this));
            TaskUtil.executeAsyncTask(task);
        } else {
            ToastUtil.showToast(context, getString(R.string.verify_code_empty));
        }
    }

}
