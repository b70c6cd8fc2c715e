/*
 * Two-button notice that the payment password was wrong; both cancel and retry only dismiss the
 * dialog.
 */
package com.velnetor.rylib.widget;

import android.content.Context;

/**
 * 支付密码错误的提示
 */
public class PswdErrorDialog extends BaseDialog implements BaseDialog.OnClickListener {

    public PswdErrorDialog(Context context) {
        super(context, "\n支付密码错误，请重试\n", "取消", "重试");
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
