/*
 * Two-button notice that a payment exceeds the single-payment limit for users without real-name
 * verification. limitMoney is inserted as given, and both buttons only dismiss the dialog.
 */
package com.velnetor.rylib.widget;

import android.content.Context;

/**
 * 未实名认证用户超出支付限额的提示
 */
public class LimitDialog extends BaseDialog implements BaseDialog.OnClickListener {

    public LimitDialog(Context context, String limitMoney) {
        super(context, "\n未实名认证用户单笔支付不能超过" + limitMoney + "元\n", "取消", "确定");
        setOnClickListener(this);
    }

    @Override
    public void leftBtn() {
        dismiss();
    }

    @Override
    public void rightBtn() {
        dismiss();
    }
}
