/*
 * Vertical pair of a small label above an inner EditText, both taking the hint and inputType
 * attributes from the layout. The label shows while the field is focused or holds text, and is
 * hidden otherwise. Both a focus listener and a text watcher drive that visibility. Callers reach
 * the text through this view or through the inner EditText.
 */
package com.velnetor.rylib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnetor.rylib.R;
import com.velnetor.rylib.util.BaseTextWatcher;

/**
 * 带浮动标签的输入框：标签为布局中的hint，输入时浮到输入框上方
 */
public class FloatingLabelTextView extends LinearLayout {
    private TextView label;
    private EditText editText;

    public FloatingLabelTextView(Context context) {
        this(context, null);
    }

    public FloatingLabelTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Values are read by their position in this array, so index 0 is the hint and index 1 the
        // input type. A missing inputType falls back to plain text.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint, android.R.attr.inputType});
        CharSequence hint = a.getText(0);
        int inputType = a.getInt(1, InputType.TYPE_CLASS_TEXT);
        a.recycle();

        label = new TextView(context);
        label.setText(hint);
        label.setTextSize(12);
        label.setTextColor(getResources().getColor(R.color.red));
        // INVISIBLE rather than GONE keeps the label's space, so the field does not shift down
        // when the label appears.
        label.setVisibility(INVISIBLE);
        addView(label);

        editText = new EditText(context);
        editText.setHint(hint);
        editText.setInputType(inputType);
        editText.setSingleLine(true);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                focus(hasFocus);
            }
        });
        editText.addTextChangedListener(new BaseTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Re-checks on every text change, so text set while unfocused still shows the
                // label.
                focus(editText.hasFocus());
            }
        });
    }

    /**
     * 标签浮起；失去焦点且没有内容时落回
     */
    public void focus(boolean isFocus) {
        label.setVisibility(isFocus || editText.length() > 0 ? VISIBLE : INVISIBLE);
    }

    public EditText getEditText() {
        return editText;
    }

    public Editable getText() {
        return editText.getText();
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    public void setInputType(int type) {
        editText.setInputType(type);
    }
}
