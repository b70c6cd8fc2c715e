/*
 * Input field that shows a grey round clear mark at its right edge while it holds text, and
 * empties itself when that mark is tapped. A text watcher toggles the mark and onTouchEvent
 * handles the tap.
 */
package com.velnetor.rylib.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.velnetor.rylib.util.BaseTextWatcher;
import com.velnetor.rylib.util.ScreenUtil;

/**
 * 有内容时右侧显示清除按钮的输入框
 */
public class ClearEditText extends EditText {
    private GradientDrawable clearDrawable;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        int size = ScreenUtil.dip2px(context, 16);
        clearDrawable = new GradientDrawable();
        clearDrawable.setShape(GradientDrawable.OVAL);
        clearDrawable.setColor(Color.GRAY);
        clearDrawable.setSize(size, size);
        // Bounds must be set by hand because setCompoundDrawables draws each drawable at the
        // bounds it already has.
        clearDrawable.setBounds(0, 0, size, size);
        showClear(false);
        addTextChangedListener(new BaseTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                showClear(s.length() > 0);
            }
        });
    }

    private void showClear(boolean show) {
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1],
                show ? clearDrawable : null, getCompoundDrawables()[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
