/*
 * Progress dialog that replaces the platform layout with its own tip-text view. The window is
 * transparent, 150 dp wide, centred, and lightly dimmed behind. The views are built in onCreate,
 * so they exist only once the dialog has been created, which usually happens on first show.
 */
package com.velnetor.rylib.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.velnetor.rylib.R;
import com.velnetor.rylib.util.ScreenUtil;

/**
 * 自定义普通提示框
 */
public class CommonProgressDialog extends ProgressDialog{

    private Context context;
    private View rootView;
    private TextView tipMsgTV;

    public CommonProgressDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 避免边框模糊
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        // 设置dim区域的透明度
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // 0.1 darkens the area behind the dialog only slightly.
        lp.dimAmount = 0.1f;
        getWindow().setAttributes(lp);
        // 初始化视图
        initialViews();
    }

    // 初始化视图
    private void initialViews() {
        // Inflated without a parent and then set as the whole content view.
        rootView = LayoutInflater.from(context).inflate(R.layout._dialog_common_progress, null);
        tipMsgTV = (TextView) rootView.findViewById(R.id.progress_dialog_tip);
        setContentView(rootView);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ScreenUtil.dip2px(context, 150);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(false);
    }

    /**
     * tipMsgTV is assigned in onCreate, so this must run after the dialog has been created. A
     * String argument picks this overload over the platform one.
     */
    public void setMessage(String msg) {
        tipMsgTV.setText(msg);
    }
}
