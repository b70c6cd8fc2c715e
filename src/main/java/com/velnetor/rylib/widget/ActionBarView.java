/*
 * Title bar laid out as a red horizontal row, with a back label on the left and a single-line
 * title filling the rest. Tapping back calls the listener's back method if one is set; otherwise
 * it finishes the hosting Activity.
 */
package com.velnetor.rylib.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnetor.rylib.R;
import com.velnetor.rylib.util.ScreenUtil;

/**
 * 标题栏：返回按钮和标题
 */
public class ActionBarView extends LinearLayout {
    private TextView tvBack;
    private TextView tvTitle;
    private OnClickListener onClickListener;

    public ActionBarView(Context context) {
        this(context, null);
    }

    public ActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.red));
        int padding = ScreenUtil.dip2px(context, 12);

        tvBack = new TextView(context);
        tvBack.setText("返回");
        tvBack.setTextColor(Color.WHITE);
        tvBack.setTextSize(16);
        tvBack.setPadding(padding, padding, padding, padding);
        addView(tvBack, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        tvTitle = new TextView(context);
        tvTitle.setTextColor(Color.WHITE);
        tvTitle.setTextSize(18);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setSingleLine(true);
        // The 60 dp right padding shifts the centered title left within its weighted space.
        tvTitle.setPadding(0, 0, ScreenUtil.dip2px(context, 60), 0);
        addView(tvTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        // Qualified as View.OnClickListener because the nested OnClickListener interface shadows
        // that name in this class.
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Activity is finished only when the context is an Activity instance;
                // otherwise a tap with no listener does nothing.
                if (onClickListener != null) {
                    onClickListener.back();
                } else if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    /**
     * Overloads the View method with the nested interface type, so it sets only the back handler
     * and does not make the bar itself clickable.
     */
    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnClickListener {
        void back();
    }
}
