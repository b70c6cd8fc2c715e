/*
 * Lets the user enter an amount and an optional message for one red envelope sent to a single
 * conversation target, checks the amount as it is typed, and submits it to the server. Each edit
 * of et_amount runs checkAmount, which colours the amount box, shows or hides the pop_message tip,
 * enables btn_putin only for amounts in range, and mirrors the value rounded to two decimals into
 * tv_amount. Tapping btn_putin runs requestInfo, which posts tv_amount's text rather than the raw
 * input. It then routes the response to the pay screen or to SettingPswdActivity according to
 * flags in the response. maxLimitMoney, staticToken, actionBarView and jumpPayTypeActivity are
 * inherited.
 */
package com.velnetor.rylib.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnetor.rylib.R;
import com.velnetor.rylib.model.RedEnvelopeModel;
import com.velnetor.rylib.util.BaseTextWatcher;
import com.velnetor.rylib.util.ConstantUtil;
import com.velnetor.rylib.util.KeyboardUtil;
import com.velnetor.rylib.util.ReqApi;
import com.velnetor.rylib.util.StringUtil;
import com.velnetor.rylib.util.TaskUtil;
import com.velnetor.rylib.util.ToastUtil;
import com.velnetor.rylib.util.callback.INetCallbackImpl;
import com.velnetor.rylib.util.task.NetProcessTask;
import com.velnetor.rylib.widget.ActionBarView;
import com.velnetor.rylib.widget.CommonProgressDialog;

import java.math.BigDecimal;

/**
 * @Description 单个红包Activity
 */
public class SendSingleEnvelopesActivity extends BaseSendActivity {
    private EditText et_amount;

    private EditText et_message;
    private Button btn_putin;
    private TextView tv_amount;
    private LinearLayout ll_amount_layout;
    private TextView pop_message;
    /**
     * Held in a field so that onStop can remove the exact instance that onStart added.
     */
    private BaseTextWatcher blessingWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._activity_send_single_peak);
        actionBarView = (ActionBarView) findViewById(R.id.actionbar);
        pop_message = (TextView) findViewById(R.id.pop_message);
        // mutate() gives this view its own drawable state, so the alpha of 80 out of 255 does not
        // spread to other views sharing the same background resource.
        pop_message.getBackground().mutate().setAlpha(80);
        pop_message.setVisibility(View.INVISIBLE);
        ll_amount_layout = (LinearLayout) findViewById(R.id.ll_amount_layout);
        et_amount = (EditText) findViewById(R.id.et_amount);
        et_message = (EditText) findViewById(R.id.et_message);
        tv_amount = (TextView) findViewById(R.id.tv_amount);
        tv_amount.setText("0.00");

        btn_putin = (Button) findViewById(R.id.btn_putin);
        KeyboardUtil.popInputMethod(et_amount);

        // The send button starts disabled, and only checkAmount enables it again once an in-range
        // amount is typed.
        setClickable(btn_putin, false);
        setListener();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // This listener is added in onStart, which runs each time the activity becomes visible
        // again, and removed in onStop, so only one watcher is ever attached.
        blessingWatcher = new BaseTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if (TextUtils.isEmpty(s.toString())) {
                    return;
                }

                // Fires only when the length equals 25 exactly, so the toast shows once as the
                // message reaches that length and not on each later keystroke.
                if (s.toString().length() == 25) {
                    ToastUtil.showToast(SendSingleEnvelopesActivity.this, getString(R.string.red_envelope_blessing));
                }
            }
        };
        et_message.addTextChangedListener(blessingWatcher);
    }

    @Override
    protected void onStop() {
        et_message.removeTextChangedListener(blessingWatcher);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    /**
     * 监听
     */
    private void setListener() {
        //金额
        et_amount.addTextChangedListener(new BaseTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Runs on every change, including deletions, so the border, tip, button and
                // tv_amount always match the current text.
                checkAmount();
            }
        });

        btn_putin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestInfo();
            }
        });
    }

    // 校验金额
    private void checkAmount() {
        // There are three paths: empty input resets everything to neutral with 0.00, text starting
        // with a dot is rejected with a tip, and any other text is parsed and range-checked. For
        // example, "0.005" gives an amount below 0.01, so the stroke border and tip appear and the
        // button stays disabled, while tv_amount still shows 0.01 after HALF_UP rounding.
        String temp = et_amount.getText().toString();
        if (!StringUtil.isEmpty(temp)) {
            if (!temp.startsWith(".")) {
                BigDecimal b = new BigDecimal(temp);
                float amount = b.floatValue();  //校验金额
                // Zero is treated as not yet entered rather than as an error: neutral border, no
                // tip, button disabled.
                if (amount == 0) {
                    closeTips();
                    ll_amount_layout.setBackgroundResource(R.drawable._bg_white_round);
                    setClickable(btn_putin, false);
                } else if (amount < 0.01f) {
                    showTips("单个红包金额不可低于0.01元");
                    ll_amount_layout.setBackgroundResource(R.drawable._bg_white_round_stroke);
                    setClickable(btn_putin, false);
                } else if (amount > maxLimitMoney) {
                    showTips("单个红包金额不可超过" + maxLimitMoney + "元");
                    ll_amount_layout.setBackgroundResource(R.drawable._bg_white_round_stroke);
                    setClickable(btn_putin, false);
                } else {
                    closeTips();
                    ll_amount_layout.setBackgroundResource(R.drawable._bg_white_round);
                    setClickable(btn_putin, true);
                }

                //显示金额
                if (amount > 0) {
                    // Only the displayed copy is rounded. For example, 12.345 shows as 12.35, and
                    // requestInfo sends this displayed text.
                    b = b.setScale(2, BigDecimal.ROUND_HALF_UP);
                    tv_amount.setText("" + b);
                } else {
                    tv_amount.setText("0.00");
                }
            } else {
                showTips("请输入正确金额");
                ll_amount_layout.setBackgroundResource(R.drawable._bg_white_round_stroke);
                setClickable(btn_putin, false);
            }
        } else {
            closeTips();
            ll_amount_layout.setBackgroundResource(R.drawable._bg_white_round);
            tv_amount.setText("0.00");
            setClickable(btn_putin, false);
        }
    }

    // 请求发送单个红包会话接口
    private void requestInfo() {
        KeyboardUtil.hideKeyboard(SendSingleEnvelopesActivity.this);//先把键盘收起来
        NetProcessTask task = new NetProcessTask(SendSingleEnvelopesActivity.this,
                new INetCallbackImpl() {

                    @Override
                    public Object doInBackground(int reqCode, Object... params) {
                        // A message that is empty after trimming is replaced with the field's hint
                        // text before it is sent.
                        String blessing = et_message.getText().toString().trim();
                        blessing = (StringUtil.isNotEmpty(blessing)) ? blessing : et_message.getHint().toString();
                        // The recipient comes from the launching Intent's extra under
                        // ConstantUtil.RY_TATGET_ID. The amount comes from tv_amount's rounded
                        // text, not from et_amount.
                        String receiveUserid = getIntent().getStringExtra(ConstantUtil.RY_TATGET_ID);
                        return ReqApi.sendSinglePeak(staticToken,
                                tv_amount.getText().toString().trim(), blessing, receiveUserid);
                    }

                    @Override
                    public void onPostExecute(int reqCode, Object result) {
                        // A null result, or any result that is not a RedEnvelopeModel, is reported
                        // as a server connection failure. A model whose isSuc() is false shows its
                        // own respmsg instead.
                        if (result != null && result instanceof RedEnvelopeModel) {
                            RedEnvelopeModel temp = (RedEnvelopeModel) result;
                            if (temp.isSuc()) {
                                // isVailPwd is tested before bSetPwd, so when both are "1" the
                                // flow goes to the pay screen with the last argument true.
                                if ("1".equals(temp.isVailPwd)) {
                                    //设置过密码
                                    jumpPayTypeActivity(temp, et_message.getText().toString().trim(), tv_amount.getText().toString().trim(), ConstantUtil.ENVELOPES_TYPE_SINGLE, true);

                                } else if ("1".equals(temp.bSetPwd)) {
                                    //没有设置过密码，且跳出输入密码页面
                                    Intent intent = new Intent(SendSingleEnvelopesActivity.this, SettingPswdActivity.class);
                                    // This branch only opens password setup and does not call
                                    // jumpPayTypeActivity, so no payment screen follows from this
                                    // response.
                                    startActivity(intent);
                                } else {
                                    //没有设置过密码，但不跳出输入密码页面
                                    jumpPayTypeActivity(temp, et_message.getText().toString().trim(), tv_amount.getText().toString().trim(), ConstantUtil.ENVELOPES_TYPE_SINGLE, false);
                                }
                            } else {
                                Toast.makeText(SendSingleEnvelopesActivity.this, temp.respmsg, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(SendSingleEnvelopesActivity.this, "连接服务器失败", Toast.LENGTH_LONG).show();
                        }
                    }
                }, new CommonProgressDialog(this)
        );

        TaskUtil.executeAsyncTask(task);

    }

    //显示tips
    private void showTips(String tip) {
        // The tip stays visible until a later closeTips clears it, and checkAmount calls one or
        // the other on every edit.
        pop_message.setText(tip);
        pop_message.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 2000);
    }

    //关闭tips
    private void closeTips() {
        // INVISIBLE rather than GONE keeps the tip's space in the layout, so the views around it
        // do not shift when it toggles.
        pop_message.setText("");
        pop_message.setVisibility(View.INVISIBLE);
    }
}
