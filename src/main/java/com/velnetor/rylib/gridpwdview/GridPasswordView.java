/*
 * Six-digit password box built as a horizontal row, where a one-pixel EditText holds the real
 * input and six TextView cells show a mask or the digits. A text watcher mirrors every change of
 * the EditText into the cells and then notifies the listener. A click on the view focuses the
 * EditText and asks for the keyboard. Setting, clearing and input type all act on the EditText, so
 * the cells update only through the watcher or refreshCells.
 */
package com.velnetor.rylib.gridpwdview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnetor.rylib.util.BaseTextWatcher;
import com.velnetor.rylib.util.KeyboardUtil;
import com.velnetor.rylib.util.ScreenUtil;

/**
 * 六格密码输入框：一个输入框接收输入，六个格子显示
 */
public class GridPasswordView extends LinearLayout implements PasswordView {
    /**
     * Controls the input length filter, the number of cells and the point at which onInputFinish
     * fires.
     */
    private static final int LENGTH = 6;
    private static final String MASK = "●";

    private final TextView[] cells = new TextView[LENGTH];
    private EditText editText;
    /**
     * Starts false, so the cells show the mask until visibility is switched on.
     */
    private boolean passwordVisible = false;
    private OnPasswordChangedListener listener;

    public GridPasswordView(Context context) {
        this(context, null);
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        GradientDrawable border = new GradientDrawable();
        border.setColor(Color.WHITE);
        border.setStroke(ScreenUtil.dip2px(context, 1), Color.GRAY);
        setBackground(border);

        editText = new EditText(context);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        editText.setCursorVisible(false);
        // Transparent text, no cursor and no background keep the EditText unseen, so only the
        // cells display the input.
        editText.setTextColor(Color.TRANSPARENT);
        editText.setBackground(null);
        // One pixel wide keeps the EditText in the layout and able to take focus and keyboard
        // input.
        addView(editText, new LayoutParams(1, ScreenUtil.dip2px(context, 44)));

        for (int i = 0; i < LENGTH; i++) {
            cells[i] = new TextView(context);
            cells[i].setGravity(Gravity.CENTER);
            cells[i].setTextColor(Color.BLACK);
            cells[i].setTextSize(20);
            // Zero width with weight 1 splits the width left after the EditText equally among the
            // six cells.
            addView(cells[i], new LayoutParams(0, ScreenUtil.dip2px(context, 44), 1));
        }

        editText.addTextChangedListener(new BaseTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String psw = s.toString();
                refreshCells(psw);
                // The cells refresh even with no listener. onInputFinish fires each time the text
                // reaches six characters, including through setPassword.
                if (listener != null) {
                    listener.onTextChanged(psw);
                    if (psw.length() == LENGTH) {
                        listener.onInputFinish(psw);
                    }
                }
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtil.popInputMethod(editText);
            }
        });
    }

    /**
     * Fills cell i from character i and blanks the rest. For example, 123 while hidden gives three
     * masks and three empty cells.
     */
    private void refreshCells(String psw) {
        for (int i = 0; i < LENGTH; i++) {
            if (i < psw.length()) {
                cells[i].setText(passwordVisible ? String.valueOf(psw.charAt(i)) : MASK);
            } else {
                cells[i].setText("");
            }
        }
    }

    public EditText getEditText() {
        return editText;
    }

    @Override
    public void togglePasswordVisibility() {
        setPasswordVisibility(!passwordVisible);
    }

    @Override
    public void setPasswordVisibility(boolean visible) {
        passwordVisible = visible;
        // Re-renders from the current text, because only the display changes, not the input.
        refreshCells(getPassWord());
    }

    @Override
    public void clearPassword() {
        // Goes through the watcher, so the cells blank and onTextChanged receives an empty string.
        editText.setText("");
    }

    @Override
    public void setPassword(String password) {
        editText.setText(password);
    }

    @Override
    public String getPassWord() {
        return editText.getText().toString();
    }

    @Override
    public void setPasswordType(PasswordType passwordType) {
        // TEXT, TEXTVISIBLE and TEXTWEB select text password keyboards; any other value falls back
        // to the numeric password type used by the constructor. Only the input type changes; the
        // cells still follow passwordVisible.
        int inputType;
        switch (passwordType) {
            case TEXT:
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                break;
            case TEXTVISIBLE:
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                break;
            case TEXTWEB:
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;
                break;
            default:
                inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
                break;
        }
        editText.setInputType(inputType);
    }

    @Override
    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        this.listener = listener;
    }

    public interface OnPasswordChangedListener {
        void onTextChanged(String psw);

        void onInputFinish(String psw);
    }
}
