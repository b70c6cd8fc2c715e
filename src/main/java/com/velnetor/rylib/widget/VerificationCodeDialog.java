/*
 * Dialog that asks for an SMS verification code sent to a phone number, and shows the number's
 * last four digits in its prompt. The send link and the next button pass work to the caller's
 * OnClickListener: sendCode gets the send view, and subCode gets the entered text. After the
 * caller reports a successful send through sendCodeSuc, a 90-second countdown disables the send
 * link and shows the seconds left, then re-enables it at the end. Closing through the exit icon
 * cancels any running countdown and resets the link's text.
 */
package com.velnetor.rylib.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnetor.rylib.R;
import com.velnetor.rylib.util.ScreenUtil;

public class VerificationCodeDialog extends Dialog implements View.OnClickListener {

    private View rootView;
    private Context context;
    private OnClickListener onClickListener;
    private ImageView mIv_exit;
    private TextView mTv_title;
    private TextView mTv_message;
    private LinearLayout mLayout;
    private ClearEditText mCet_code;
    private TextView mTv_send_code;
    private Button mBtn_next;
    private String phoneNumber;
    /**
     * The running countdown, or null when none is running. At most one is kept at a time.
     */
    private MyCount mc;

    /**
     * Lets code trigger the same listener call as tapping the send link.
     */
    public void sendCode() {
        if (onClickListener != null) {
            onClickListener.sendCode(mTv_send_code);
        }
    }

    /**
     * 按钮监听事件
     */
    public interface OnClickListener {
        void sendCode(TextView view);

        void subCode(String code);
    }


    public VerificationCodeDialog(Context context, String phoneNumber) {
        super(context, R.style.commondialog);
        this.context = context;
        this.phoneNumber = phoneNumber;
        rootView = LayoutInflater.from(context).inflate(R.layout._verification_code_dialog, null);
        this.setContentView(rootView);
        initDialog();
    }

    private void initDialog() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ScreenUtil.dip2px(context, 320);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setAttributes(lp);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        bindViews();
    }

    private void bindViews() {
        mIv_exit = (ImageView) findViewById(R.id.iv_exit);
        mTv_title = (TextView) findViewById(R.id.tv_title);
        mTv_message = (TextView) findViewById(R.id.tv_messamge);
        // Takes the last four characters, so 0123456789 gives 6789. The number needs at least four
        // characters or substring throws.
        mTv_message.setText("请输入手机尾号" + phoneNumber.substring(phoneNumber.length() - 4, phoneNumber.length()) + "接受的短信验证码");
        mLayout = (LinearLayout) findViewById(R.id.layout);
        mCet_code = (ClearEditText) findViewById(R.id.cet_code);
        mTv_send_code = (TextView) findViewById(R.id.tv_send_code);
        mBtn_next = (Button) findViewById(R.id.btn_next);

        mIv_exit.setOnClickListener(this);
        mTv_send_code.setOnClickListener(this);
        mBtn_next.setOnClickListener(this);
    }

    /**
     * Rebuilds the same prompt for a new number, with the same four-character minimum.
     */
    public void refreshPhoneNum(String number) {
        mTv_message.setText("请输入手机尾号" + number.substring(number.length() - 4, number.length()) + "接受的短信验证码");
    }

    @Override
    public void onClick(View v) {
        if (mIv_exit == v) {
            dismiss();
            // Cancelling the countdown stops its callbacks from writing to the link after the
            // dialog closes, so the link text is set here instead.
            if (mc != null) {
                mTv_send_code.setText("重新发送");
                releaseCount();
            }
        } else if (mTv_send_code == v) {
            if (onClickListener != null) {
                onClickListener.sendCode(mTv_send_code);
            }
        } else if (mBtn_next == v) {
            if (onClickListener != null) {
                onClickListener.subCode(mCet_code.getText().toString());
            }
        }

    }

    /**
     * Called only when mc is non-null.
     */
    private void releaseCount() {
        mc.cancel();
        mc = null;
    }

    public void sendCodeSuc() {
        // Cancels any running countdown first, so two timers never write to the link at once.
        if (mc != null) {
            releaseCount();
        }
        // 90000 ms with 1000 ms ticks, so the label counts down from about 90 to 1 seconds.
        mc = new MyCount(90000, 1000);
        mc.start();
    }


    /**
     * Inner class that drives the send link's label, so it can write to this dialog's views.
     */
    public class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            mTv_send_code.setText("重新发送");
            mTv_send_code.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds followed by a four-character suffix, so 45000 ms gives 45 and then the
            // suffix.
            String mess = millisUntilFinished / 1000 + "秒后重发";
            SpannableString spannableString = new SpannableString(mess);
            // The first length-4 characters, which are the digits, are red and the last four are
            // black. This relies on the suffix being exactly four characters.
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red)), 0, mess.length() - 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.black)), mess.length() - 4, mess.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTv_send_code.setText(spannableString);
            // Disabled on every tick, and onFinish turns it back on.
            mTv_send_code.setClickable(false);
        }
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
