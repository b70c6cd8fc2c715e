/*
 * Shows a pay sheet for an envelope and pays for it by balance, a saved bank card, a new card or
 * Alipay. initView reads the envelope model and amounts from the Intent, getDefaultPayType picks
 * the starting type, and setPayTypeView redraws the sheet for that type; the popup from
 * createMenuWindow lets the user switch types. payTypeTag, the card number kept in btn_pay's tag
 * and tradeId are shared state that exePay and payMFKJ read when the pay button is pressed or the
 * password grid is filled. Saved-card pay first gets a verification code through jdsendCode, whose
 * returned trade id goes with the payment. Alipay payments end only when the Alipay SDK result
 * reaches mHandler, and a completed payment finishes with RESULT_OK.
 */
package com.velnetor.rylib.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.velnetor.rylib.R;
import com.velnetor.rylib.alipay.PayResult;
import com.velnetor.rylib.gridpwdview.GridPasswordView;
import com.velnetor.rylib.model.BaseResModel;
import com.velnetor.rylib.model.CodeModel;
import com.velnetor.rylib.model.PayResModel;
import com.velnetor.rylib.model.RedEnvelopeModel;
import com.velnetor.rylib.util.ConstantUtil;
import com.velnetor.rylib.util.ImageLoadUtil;
import com.velnetor.rylib.util.KeyboardUtil;
import com.velnetor.rylib.util.ReqApi;
import com.velnetor.rylib.util.SPUtils;
import com.velnetor.rylib.util.StringUtil;
import com.velnetor.rylib.util.TaskUtil;
import com.velnetor.rylib.util.ToastUtil;
import com.velnetor.rylib.util.callback.INetCallbackImpl;
import com.velnetor.rylib.util.task.NetProcessTask;
import com.velnetor.rylib.widget.BasePayTypeCheckPopWindow;
import com.velnetor.rylib.widget.CommonProgressDialog;
import com.velnetor.rylib.widget.LimitDialog;
import com.velnetor.rylib.widget.PswdErrorDialog;

import java.math.BigDecimal;

/**
 * 钱包余额和银行卡支付时的界面
 */
public class PayTypeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the "isVailPwd" extra; when true, every type except ALIPAY shows the password grid
     * in place of the pay button, and finishing the grid input submits the payment.
     */
    private boolean isVailPwd = false;
    private ImageView iv_exit;
    private TextView tv_redenvelope_name;
    private TextView tv_redenvelope_amount;
    private TextView tv_paytype_balance;
    private LinearLayout layout_paytype;
    private ImageView iv_paytype_icon;
    private ImageView iv_paytype_rmb;
    private TextView tv_paytype_name;
    private Button btn_pay;
    private BasePayTypeCheckPopWindow menuWindow;
    private RedEnvelopeModel redEnvelopeModel;
    private int envelopesType;
    /**
     * The currently selected pay type, which exePay, payMFKJ, onClick and MyCount all branch on;
     * it is set by getDefaultPayType and again by each popup selection.
     */
    private int payTypeTag;
    private float envelopesAmount;
    private float balanceNum;
    private float envelopesNum;

    /**
     * 以下部分为密码弹框
     */
    private GridPasswordView gpv_pswd;
    private TextView tv_pswd_tips;
    private TextView tv_forget_pswd;
    private TextView tv_pay_title;
    /**
     * Trade id from the last successful code send, sent with both the code request and the pay
     * request; it stays null until a send succeeds.
     */
    private String tradeId = null;
    /**
     * Set after the first successful send so that re-entering card pay does not send a code
     * automatically again; the resend link still can.
     */
    private boolean jdCodeAlreadySend = false;
    private MyCount mc;
    private View rootView;
    /**
     * Card number loaded from preferences when the last pay type was PAY_TYPE_JD; when non-empty
     * it decides which saved card is used for card pay.
     */
    private String lastPayCardNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._activity_pay_type);
        rootView = this.findViewById(android.R.id.content);
        isVailPwd = getIntent().getBooleanExtra("isVailPwd", false);

        initView();
    }

    private void initView() {
        iv_exit = (ImageView) findViewById(R.id.iv_exit);
        tv_redenvelope_name = (TextView) findViewById(R.id.tv_redenvelope_name);
        tv_redenvelope_name.setText("云红包");
        tv_redenvelope_amount = (TextView) findViewById(R.id.tv_redenvelope_amount);
        layout_paytype = (LinearLayout) findViewById(R.id.layout_paytype);
        iv_paytype_icon = (ImageView) findViewById(R.id.iv_paytype_icon);
        tv_paytype_name = (TextView) findViewById(R.id.tv_paytype_name);
        tv_paytype_balance = (TextView) findViewById(R.id.tv_paytype_balance);
        iv_paytype_rmb = (ImageView) findViewById(R.id.iv_paytype_rmb);
        btn_pay = (Button) findViewById(R.id.btn_pay);
        gpv_pswd = (GridPasswordView) findViewById(R.id.gpv_pswd);
        tv_pswd_tips = (TextView) findViewById(R.id.tv_pswd_tips);
        tv_forget_pswd = (TextView) findViewById(R.id.tv_forget_pswd);
        tv_pay_title = (TextView) findViewById(R.id.tv_pay_title);

        redEnvelopeModel = (RedEnvelopeModel) getIntent().getSerializableExtra("temp");
        balanceNum = floatValueByString(redEnvelopeModel.balance);
        envelopesType = getIntent().getIntExtra("envelopestype", -1);
        envelopesNum = floatValueByString(getIntent().getStringExtra("number"));
        envelopesAmount = floatValueByString(getIntent().getStringExtra("amount"));

        // The amount text set here is parsed back by getDefaultPayType, so it must be filled
        // before the default type is chosen; any other envelopesType leaves the layout's text in
        // place.
        if (envelopesType == ConstantUtil.ENVELOPES_TYPE_SINGLE) {
            tv_redenvelope_amount.setText(envelopesAmount + "");
        } else if (envelopesType == ConstantUtil.ENVELOPES_TYPE_PIN) {
            tv_redenvelope_amount.setText(envelopesAmount + "");
        } else if (envelopesType == ConstantUtil.ENVELOPES_TYPE_NORMAL) {
            // The per-envelope amount times the count is computed in float, then rounded half up
            // to two decimals; for example 1.5 and 3 give "4.50".
            BigDecimal zonggong = new BigDecimal(envelopesAmount * envelopesNum);
            zonggong = zonggong.setScale(2, BigDecimal.ROUND_HALF_UP);
            tv_redenvelope_amount.setText(zonggong + "");
        }

        // Draws the default type with card position 0; this is also where a first card-pay code
        // send can start.
        setPayTypeView(getDefaultPayType(), 0);
        iv_exit.setOnClickListener(this);
        layout_paytype.setOnClickListener(this);
        btn_pay.setOnClickListener(this);
        tv_forget_pswd.setOnClickListener(this);

        gpv_pswd.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
            }

            @Override
            public void onInputFinish(String psw) {
                // Completing the grid pays at once without the pay button; payMFKJ reads the grid
                // text as the password or as the verification code.
                exePay();
                KeyboardUtil.hideKeyboard(PayTypeActivity.this);
            }
        });

        tradeId = null;
    }

    /**
     * 根据传进来的标签设置支付方式的图标及名字，最底部的立即支付名的状态
     *
     * @param i        支付方式
     * @param position 银行卡下标
     */
    private void setPayTypeView(int i, int position) {
        // Makes the sheet visible again, since createMenuWindow hides it while the popup is open.
        rootView.setVisibility(View.VISIBLE);

        // Resets the balance views and the card tag so a card number left from an earlier
        // selection is not sent for a non-card type.
        tv_paytype_balance.setVisibility(View.GONE);
        iv_paytype_rmb.setVisibility(View.GONE);
        btn_pay.setTag(null);
        Drawable drawable = null;
        String payname = "";

        if (isVailPwd && i != ConstantUtil.PAY_TYPE_ALIPAY) {
            btn_pay.setVisibility(View.GONE);
            gpv_pswd.setFocusable(true);
            gpv_pswd.setEnabled(true);
            gpv_pswd.setVisibility(View.VISIBLE);
            tv_pswd_tips.setVisibility(View.VISIBLE);
            tv_forget_pswd.setVisibility(View.VISIBLE);
            KeyboardUtil.popInputMethod(gpv_pswd.getEditText());
        } else {
            btn_pay.setVisibility(View.VISIBLE);
            gpv_pswd.setVisibility(View.GONE);
            gpv_pswd.setFocusable(false);
            gpv_pswd.setEnabled(false);
            tv_pswd_tips.setVisibility(View.GONE);
            tv_forget_pswd.setVisibility(View.GONE);

            KeyboardUtil.hideKeyboard(this);
        }

        // Input is masked by default; only saved-card pay turns it visible, for the verification
        // code.
        gpv_pswd.setPasswordVisibility(false);
        // The balance branch sets its own icon and returns early, skipping the shared icon and
        // name lines at the end of the method.
        if (i == ConstantUtil.PAY_TYPE_CHANGE) {
            drawable = this.getResources().getDrawable(R.drawable._ic_charge);
            tv_pswd_tips.setText(getString(R.string.input_pwd));
            tv_forget_pswd.setText(getString(R.string.forget_pwd));
            if (isVailPwd) {
                tv_pay_title.setText(getString(R.string.input_pwd));
            } else {
                tv_pay_title.setText(getString(R.string.please_pay));
            }
            iv_paytype_icon.setImageDrawable(drawable);
            tv_paytype_name.setText("零钱 ( 余额 ");
            iv_paytype_rmb.setVisibility(View.VISIBLE);
            tv_paytype_balance.setVisibility(View.VISIBLE);
            tv_paytype_balance.setText(" " + balanceNum + " )");
            return;
        } else if (i == ConstantUtil.PAY_TYPE_WE_CHAT) {
            drawable = this.getResources().getDrawable(R.drawable._ic_wx);
            payname = "微信支付";
        } else if (i == ConstantUtil.PAY_TYPE_OLD_CARD) {

            // 如果进行过上一次银行卡支付，则默认使用这张卡进行支付，否则使用用户选择的银行卡
            if (!StringUtil.isEmpty(lastPayCardNum)) {
                // Looks for the last used card among the saved cards; on a match position becomes
                // its index, otherwise the passed position stays.
                for (int k = 0; k < redEnvelopeModel.myBankcards.size(); k++) {

                    if (lastPayCardNum.equals(redEnvelopeModel.myBankcards.get(k).bankCardNo)) {
                        position = k;
                        break;
                    }
                }

                // The tag holds the card number that jdsendCode and payMFKJ send with their
                // requests.
                btn_pay.setTag(lastPayCardNum); // 存储银行卡号，网络请求支付传入
            } else {
                btn_pay.setTag(redEnvelopeModel.myBankcards.get(position).bankCardNo); // 存储银行卡号，网络请求支付传入
            }
            // The card icon comes from a URL here, which is why the shared setImageDrawable at the
            // end is skipped for this type.
            ImageLoadUtil.getInstance().loadImage(iv_paytype_icon, redEnvelopeModel.myBankcards.get(position).logo_url);

            payname = redEnvelopeModel.myBankcards.get(position).bankName + "("
                    + redEnvelopeModel.myBankcards.get(position).bankCardNoDesc + ")";

            String s = redEnvelopeModel.myBankcards.get(position).mobileNo;
            // Keeps the first three and last four characters, so "13812345678" becomes
            // "138****5678"; a number shorter than 11 characters makes substring throw.
            s = s.substring(0, 3) + "****" + s.substring(7, 11);
            tv_pswd_tips.setText(getString(R.string.input_verify_code).replace("{phonenum}", s));
            tv_forget_pswd.setText(getString(R.string.send_code));

            // Sends a code only the first time card pay is shown; later sends come from the resend
            // link.
            if (!jdCodeAlreadySend) {
                jdsendCode();
            }
            tv_pay_title.setText(getString(R.string.input_verify_code_title));
            gpv_pswd.setPasswordVisibility(true);

        } else if (i == ConstantUtil.PAY_TYPE_NEW_CARD) {
            drawable = this.getResources().getDrawable(R.drawable._ic_card);
            payname = getString(R.string.add_card_pay);
            tv_pswd_tips.setText(getString(R.string.input_pwd));
            tv_forget_pswd.setText(getString(R.string.forget_pwd));
            if (isVailPwd) {
                tv_pay_title.setText(getString(R.string.input_pwd));
            } else {
                tv_pay_title.setText(getString(R.string.please_pay));
            }
        } else if (i == ConstantUtil.PAY_TYPE_ALIPAY) {
            drawable = this.getResources().getDrawable(R.drawable._ic_alipay);
            payname = getString(R.string.alipay);

            // Alipay always uses the pay button, so this undoes the grid that the isVailPwd branch
            // above may have shown.
            btn_pay.setVisibility(View.VISIBLE);
            gpv_pswd.setVisibility(View.GONE);
            tv_pswd_tips.setVisibility(View.GONE);
            tv_forget_pswd.setVisibility(View.GONE);
            tv_pay_title.setText(getString(R.string.please_pay));
        }

        // For saved-card pay drawable is still null, and setting it would clear the icon loaded
        // from the URL.
        if (i != ConstantUtil.PAY_TYPE_OLD_CARD) {
            iv_paytype_icon.setImageDrawable(drawable);
        }
        tv_paytype_name.setText(payname);
    }

    /**
     * When the stored last type is PAY_TYPE_JD, returns saved-card pay with the stored card number
     * and then calls clear on SPUtils. Otherwise it compares the shown amount with the balance:
     * amount 10.00 with balance 8.5 gives ALIPAY, with balance 12 it gives the balance type.
     * payTypeTag is set to match the returned value.
     */
    private int getDefaultPayType() {
        int lastPayType = SPUtils.getInstance().getInt(this, "lastPayType", -1);
        if (lastPayType == ConstantUtil.PAY_TYPE_JD) {
            lastPayCardNum = SPUtils.getInstance().getString(this, "lastCardNum", "");
            SPUtils.getInstance().clear(this);
            payTypeTag = ConstantUtil.PAY_TYPE_OLD_CARD;
            return ConstantUtil.PAY_TYPE_OLD_CARD;
        }

        // Parses the amount text that initView set just before calling this method.
        float payamountNum = floatValueByString(tv_redenvelope_amount.getText().toString().trim());

        payTypeTag = ConstantUtil.PAY_TYPE_CHANGE;
        if (payamountNum <= balanceNum) {
            payTypeTag = ConstantUtil.PAY_TYPE_CHANGE;
        } else {
            payTypeTag = ConstantUtil.PAY_TYPE_ALIPAY;
        }

        return payTypeTag;

    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        if (v == iv_exit) {
            finish();
        } else if (v == layout_paytype) {
            showPayTypeViewDialog();
        } else if (v == btn_pay) {
            exePay();
        } else if (v == tv_forget_pswd) {
            // The same link acts as forgot-password for the password types and as resend-code for
            // saved-card pay.
            if (payTypeTag == ConstantUtil.PAY_TYPE_CHANGE || payTypeTag == ConstantUtil.PAY_TYPE_NEW_CARD) {
                startActivity(new Intent(context, ResetPswdActivity.class));
            } else if (payTypeTag == ConstantUtil.PAY_TYPE_OLD_CARD) {
                jdsendCode();
            }
        }
    }

    /**
     * 再次发送验证码
     */
    private void jdsendCode() {
        KeyboardUtil.hideKeyboard(this);
        // 重新获取支付验证码
        NetProcessTask task = new NetProcessTask(this, new INetCallbackImpl() {
            @Override
            public Object doInBackground(int reqCode, Object... params) {
                // Runs off the UI thread with the card number from the button tag and the current
                // tradeId, which is null on the first send.
                return ReqApi.jdGetCode(staticToken, redEnvelopeModel.envelopeId, (String) btn_pay.getTag(), tradeId);
            }

            public void onPostExecute(int reqCode, Object result) {
                CodeModel resp = (CodeModel) result;
                // A null result is treated as a network failure.
                if (resp == null) {
                    Toast.makeText(PayTypeActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                    return;
                }

                if (resp.isSuc()) // 如果接口调用成功
                {
                    jdCodeAlreadySend = true;
                    // Kept so that payMFKJ can send it together with the code.
                    tradeId = resp.trade_id;
                    Toast.makeText(PayTypeActivity.this, getString(R.string.verify_code_suss), Toast.LENGTH_LONG).show();
                    // Counts down 90 s in 1 s ticks. A new timer is made on each successful send,
                    // and the last one is cancelled when the screen is destroyed.
                    mc = new MyCount(90000, 1000);
                    mc.start();
                } else {
                    Toast.makeText(PayTypeActivity.this, resp.respmsg, Toast.LENGTH_LONG).show();
                }
            }
        }, new CommonProgressDialog(this));
        TaskUtil.executeAsyncTask(task);
    }

    /**
     * 验证码倒计时90秒
     */
    public class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Ticks still run after switching away from card pay; the check stops them from
            // relabelling the forgot-password link, and the link is made clickable again.
            if (payTypeTag == ConstantUtil.PAY_TYPE_OLD_CARD) {
                tv_forget_pswd.setText(millisUntilFinished / 1000 + "秒后重试");
                tv_forget_pswd.setClickable(false);
            } else {
                tv_forget_pswd.setClickable(true);
            }
        }

        @Override
        public void onFinish() {
            if (payTypeTag == ConstantUtil.PAY_TYPE_OLD_CARD) {
                tv_forget_pswd.setText(getString(R.string.re_send_code));
                tv_forget_pswd.setClickable(true);
            }
        }

    }

    /**
     * WeChat does nothing here; both remaining branches call payMFKJ, which sends payTypeTag so
     * the request differs by type.
     */
    private void exePay() {
        // 微信支付不在此处理
        if (payTypeTag != ConstantUtil.PAY_TYPE_WE_CHAT) {
            if (payTypeTag == ConstantUtil.PAY_TYPE_ALIPAY) {
                payMFKJ();
            } else {
                // 密码支付
                payMFKJ();
            }
        }
    }

    /**
     * 执行支付
     */
    private void payMFKJ() {
        // The dialog is shown and dismissed here, and null is passed to the task, so dismissal
        // happens in onPostExecute on every outcome.
        final CommonProgressDialog commonProgressDialog = new CommonProgressDialog(PayTypeActivity.this);
        commonProgressDialog.show();

        NetProcessTask task = new NetProcessTask(this, new INetCallbackImpl() {
            public Object doInBackground(int reqCode, Object... params) {
                // Sends the type, the envelope id, the card number from the tag (null for types
                // that do not set one), the grid text and tradeId.
                return ReqApi.exePay(staticToken, payTypeTag, redEnvelopeModel.envelopeId, (String) btn_pay.getTag(), gpv_pswd.getPassWord(), tradeId);
            }

            public void onPostExecute(int reqCode, Object result) {
                commonProgressDialog.dismiss();
                // Any result that is not a BaseResModel counts as a network error; otherwise it is
                // cast to PayResModel.
                if (result == null || !(result instanceof BaseResModel)) {
                    ToastUtil.showToast(PayTypeActivity.this, getString(R.string.network_error));
                    return;
                }
                PayResModel temp = (PayResModel) result;
                if (temp.isSuc()) // 如果接口调用成功
                {
                    // A successful new-card request goes on to card binding: hasCompInfo "1" opens
                    // AddCardActivity with the returned real name, anything else opens
                    // RealNameActivity first, and this screen closes without a result.
                    if (payTypeTag == ConstantUtil.PAY_TYPE_NEW_CARD) {
                        if (temp.hasCompInfo != null && temp.hasCompInfo.equals("1")) {
                            startActivity(new Intent(PayTypeActivity.this, AddCardActivity.class).putExtra("realname", temp.realName));
                        } else {
                            startActivity(new Intent(PayTypeActivity.this, RealNameActivity.class));
                        }
                        finish();
                    } else if (payTypeTag == ConstantUtil.PAY_TYPE_ALIPAY) {
                        // Success here only yields the order string; the payment outcome arrives
                        // later through mHandler.
                        alipay(temp.paramStr);
                    } else {
                        setResult(RESULT_OK);
                        finish();
                    }
                } else {
                    // The two respstat codes below open dialogs and empty the grid so the next
                    // entry starts fresh; every other failure shows respmsg.
                    if (temp.respstat != null && temp.respstat.equals("R0012")) {
                        PswdErrorDialog dialog = new PswdErrorDialog(PayTypeActivity.this);
                        dialog.show();
                        gpv_pswd.clearPassword(); // 清空数据，以便重新输入
                    } else if (temp.respstat != null && temp.respstat.equals("R0015")) {
                        LimitDialog dialog = new LimitDialog(PayTypeActivity.this, temp.limitMoney);
                        dialog.show();
                        gpv_pswd.clearPassword(); // 清空数据，以便重新输入
                    } else {
                        ToastUtil.showToast(PayTypeActivity.this, temp.respmsg);
                    }
                }
            }
        }, null);
        TaskUtil.executeAsyncTask(task);
    }

    /**
     * 显示支付方式列表框
     */
    private void showPayTypeViewDialog() {
        KeyboardUtil.hideKeyboard(this);
        createMenuWindow();
        // The listener is set again each time the popup opens; a selection updates payTypeTag
        // before redrawing, so exePay and the timer see the new type.
        menuWindow.setOnClickListener(new BasePayTypeCheckPopWindow.OnClickListener() {
            @Override
            public void onClick(int paytype, int tag) {

                payTypeTag = paytype;
                setPayTypeView(paytype, tag);
            }

            @Override
            public void onDismiss() {
                // Closing the popup without a choice restores the hidden sheet.
                rootView.setVisibility(View.VISIBLE);
            }

        });
    }

    private void createMenuWindow() {
        // True when the balance covers the total; for NORMAL, amount 2 times 5 envelopes is 10, so
        // a balance of 10 gives true. An unknown type leaves it false.
        boolean lessMoney = false;

        if (envelopesType == ConstantUtil.ENVELOPES_TYPE_SINGLE) {
            if (balanceNum >= envelopesAmount) {
                lessMoney = true;
            } else {
                lessMoney = false;
            }
        } else if (envelopesType == ConstantUtil.ENVELOPES_TYPE_PIN) {
            if (balanceNum >= envelopesAmount) {
                lessMoney = true;
            } else {
                lessMoney = false;
            }
        } else if (envelopesType == ConstantUtil.ENVELOPES_TYPE_NORMAL) {
            if (balanceNum >= envelopesAmount * envelopesNum) {
                lessMoney = true;
            } else {
                lessMoney = false;
            }
        }

        // The window is built once, so the lessMoney and balance from the first open are kept for
        // later opens.
        if (menuWindow == null) {
            menuWindow = new BasePayTypeCheckPopWindow(PayTypeActivity.this, redEnvelopeModel,
                    balanceNum + "", lessMoney);
        }

        // Hides the pay sheet while the popup is shown; onDismiss or a selection makes it visible
        // again.
        rootView.setVisibility(View.INVISIBLE);
        menuWindow.showAtLocation(rootView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 拦截所有触摸事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back only closes an open popup before the default handling, which may finish the
        // activity. Any other back event finishes the activity; other keys get the default.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (menuWindow != null && menuWindow.isShowing()) {
                menuWindow.dismiss();
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Stops ticks that would otherwise keep writing to tv_forget_pswd after the screen is
        // gone.
        if (mc != null) {
            mc.cancel();
        }
        super.onDestroy();
    }

    /**
     * 支付宝支付结果消息
     */
    private static final int SDK_PAY_FLAG = 1;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            PayResult payResult;
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    // msg.obj holds the raw string returned by PayTask.pay.
                    payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000" 代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            ToastUtil.showToast(PayTypeActivity.this, getString(R.string.pay_waiting));
                        } else {
                            // 其他值判断为支付失败
                            Toast.makeText(PayTypeActivity.this, getString(R.string.pay_failure), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 支付宝支付业务
     */
    public void alipay(final String paramStr) {
        // PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread and hands its
        // result back as an SDK_PAY_FLAG message.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(PayTypeActivity.this);
                String result = alipay.pay(paramStr, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;

                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
