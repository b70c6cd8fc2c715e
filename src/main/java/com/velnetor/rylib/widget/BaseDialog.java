/*
 * Confirmation dialog with a tip message and two buttons, built from a fixed layout 320 dp wide
 * and centred. Back and outside touches cannot dismiss it, so it closes only from code, such as a
 * listener reacting to a button. Clicks on either button go to the caller's OnClickListener. With
 * no listener set a click does nothing, and these handlers never dismiss the dialog themselves.
 */
package com.velnetor.rylib.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.velnetor.rylib.R;
import com.velnetor.rylib.util.ScreenUtil;

public class  BaseDialog extends Dialog implements View.OnClickListener {

    private View rootView;
    private Context context;
    private TextView tv_mess;
    private Button btnLeft;
    private Button btnRight;
    private String tipsStr;
    private String btnLeftStr;
    private String btnRightStr;
    private OnClickListener onClickListener;

    public BaseDialog(Context context,String tips) {

        // The left and right buttons default to the cancel and confirm labels.
        this(context,tips,"取消","确定");
    }

    public BaseDialog(Context context, String tips,String left,String right) {
        // create a Dialog component
        super(context,R.style.commondialog);
        this.context = context;
        this.tipsStr=tips;
        this.btnLeftStr=left;
        this.btnRightStr=right;
        //set content
        // get root view
        rootView= LayoutInflater.from(context).inflate(R.layout._base_dialog,null);
        // The content must be set before initDialog, which looks up views in rootView and sizes
        // the window.
        this.setContentView(rootView);
        initDialog();
    }

    private void initDialog(){
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Converts 320 dp to pixels for the current screen.
        lp.width = ScreenUtil.dip2px(context, 320);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setAttributes(lp);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        tv_mess= (TextView) rootView.findViewById(R.id.tv_mess);
        btnLeft= (Button) rootView.findViewById(R.id.cancle);
        btnRight= (Button) rootView.findViewById(R.id.confirm);

        tv_mess.setText(tipsStr);
        btnLeft.setText(btnLeftStr);
        btnRight.setText(btnRightStr);

        btnRight.setOnClickListener(this);
        btnLeft.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Matches by identity against the two bound buttons. Any other view is ignored.
        if(v==btnLeft){
            if(onClickListener!=null){
                onClickListener.leftBtn();
            }

        }else if(v==btnRight){
            if(onClickListener!=null){
                onClickListener.rightBtn();
            }
        }
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * 按钮监听事件
     */
    public interface OnClickListener{
        void leftBtn();
        void rightBtn();
    }

}
