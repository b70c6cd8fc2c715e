/*
 * Focuses views and shows or hides the soft keyboard through InputMethodManager. The Activity
 * methods act on the focused view, or fall back to the window's decor view.
 */
package com.velnetor.rylib.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtil {

    /**
     * 输入框获取焦点并弹出键盘
     */
    public static void popInputMethod(final EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // Shown from a posted runnable so that it runs after the focus request, once the view
        // handles its queued messages.
        editText.post(new Runnable() {
            @Override
            public void run() {
                imm(editText.getContext()).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    public static void hideKeyboard(Activity activity) {
        imm(activity).hideSoftInputFromWindow(focusView(activity).getWindowToken(), 0);
    }

    public static void showKeyboard(Activity activity) {
        imm(activity).showSoftInput(focusView(activity), InputMethodManager.SHOW_IMPLICIT);
    }

    private static View focusView(Activity activity) {
        View view = activity.getCurrentFocus();
        // The decor view stands in when nothing is focused, so a window token is still available.
        return view != null ? view : activity.getWindow().getDecorView();
    }

    private static InputMethodManager imm(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
