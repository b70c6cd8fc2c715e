/*
 * Builds a bottom payment-method picker as a popup holding a vertical white list of text rows. The
 * constructor adds rows in this order: a title, the balance row, one row per bound card, optional
 * Alipay and WeChat rows, and always a final add-card row. Each row's click reports its pay type
 * and tag to the single registered listener and then dismisses the popup. The dismiss in turn
 * fires the listener's onDismiss, so a choice arrives as onClick followed by onDismiss.
 */
package com.velnetor.rylib.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velnetor.rylib.R;
import com.velnetor.rylib.model.AccountModel;
import com.velnetor.rylib.model.RedEnvelopeModel;
import com.velnetor.rylib.util.ConstantUtil;
import com.velnetor.rylib.util.ScreenUtil;

/**
 * 选择支付方式：零钱(0)、已绑定的银行卡(1)、支付宝(2)、微信(3)、添加新卡(4)
 */
public class BasePayTypeCheckPopWindow extends PopupWindow {
    private Activity activity;
    private LinearLayout layout;
    private OnClickListener onClickListener;

    public BasePayTypeCheckPopWindow(Activity activity, RedEnvelopeModel model, String balance, boolean lessMoney) {
        super(activity);
        this.activity = activity;
        layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setGravity(Gravity.BOTTOM);

        // The title row is built by addRow too, so setClickable(false) must come after it, because
        // setting a click listener makes a view clickable again.
        TextView title = addRow("选择支付方式", -1, 0);
        title.setGravity(Gravity.CENTER);
        title.setClickable(false);

        TextView balanceRow = addRow("零钱 ( 余额 " + balance + " )", ConstantUtil.PAY_TYPE_CHANGE, 0);
        // The balance row stays selectable only when lessMoney is true. When it is false the row
        // is relabelled as insufficient, greyed and disabled, so touches no longer reach its
        // listener.
        if (!lessMoney) {
            balanceRow.setText("零钱 ( 余额 " + balance + " ) 余额不足");
            balanceRow.setEnabled(false);
            balanceRow.setTextColor(Color.GRAY);
        }
        if (model.myBankcards != null) {
            for (int i = 0; i < model.myBankcards.size(); i++) {
                AccountModel card = model.myBankcards.get(i);
                // The tag is the card's index in myBankcards, so the listener can pick the card;
                // for example, the second card reports tag 1. Other rows pass 0.
                addRow(card.bankName + "(" + card.bankCardNoDesc + ")", ConstantUtil.PAY_TYPE_OLD_CARD, i);
            }
        }
        if ("1".equals(model.isSupportAliPay)) {
            addRow(activity.getString(R.string.alipay), ConstantUtil.PAY_TYPE_ALIPAY, 0);
        }
        if ("1".equals(model.isSupportWeChat)) {
            addRow("微信支付", ConstantUtil.PAY_TYPE_WE_CHAT, 0);
        }
        addRow(activity.getString(R.string.add_card_pay), ConstantUtil.PAY_TYPE_NEW_CARD, 0);

        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // An outside touch dismisses the popup, and the listener then sees only onDismiss. On
        // older platform versions the background drawable is what lets that outside touch be
        // delivered.
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (onClickListener != null) {
                    onClickListener.onDismiss();
                }
            }
        });
    }

    private TextView addRow(String text, final int paytype, final int tag) {
        int padding = ScreenUtil.dip2px(activity, 16);
        TextView row = new TextView(activity);
        row.setText(text);
        row.setTextSize(16);
        row.setTextColor(Color.BLACK);
        row.setPadding(padding, padding, padding, padding);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed; the row then only closes the popup.
                if (onClickListener != null) {
                    onClickListener.onClick(paytype, tag);
                }
                dismiss();
            }
        });
        layout.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return row;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnClickListener {
        void onClick(int paytype, int tag);

        void onDismiss();
    }
}
