/*
 * Collects a six-digit transaction password and submits it. The digits go into a single field,
 * et_default, while the six EditTexts inside layoutPswd only act as indicators: each change clears
 * all six backgrounds and marks one dot per entered character. btn_next is enabled at exactly six
 * characters. Tapping it sends the text and staticToken through ReqApi.setPswd on a
 * NetProcessTask, then closes the screen on success or toasts respmsg otherwise.
 */
package com.velnetor.rylib.ui;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.velnetor.rylib.R;
import com.velnetor.rylib.model.BaseResModel;
import com.velnetor.rylib.util.BaseTextWatcher;
import com.velnetor.rylib.util.KeyboardUtil;
import com.velnetor.rylib.util.ReqApi;
import com.velnetor.rylib.util.TaskUtil;
import com.velnetor.rylib.util.ToastUtil;
import com.velnetor.rylib.util.callback.INetCallbackImpl;
import com.velnetor.rylib.util.task.NetProcessTask;
import com.velnetor.rylib.widget.CommonProgressDialog;

public class SettingPswdActivity extends BaseActivity {


    private LinearLayout layoutPswd;    //密码布局
    /**
     * Fixed at six slots, and the loops below expect layoutPswd to have at least six EditText
     * children in display order.
     */
    private EditText[] tvArray = new EditText[6];
    private EditText et_default;
    private Button btn_next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._activity_setting_pswd);

        KeyboardUtil.showKeyboard(this);

        layoutPswd = (LinearLayout) findViewById(R.id.layout_pswd);
        btn_next = (Button) findViewById(R.id.btn_next);
        setClickable(btn_next, false);

        for (int i = 0; i < tvArray.length; i++) {
            // getChildAt(i) pairs slot i with the i-th child of layoutPswd, and the cast fails if
            // that child is not an EditText.
            tvArray[i] = (EditText) layoutPswd.getChildAt(i);
            tvArray[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping a slot only brings the keyboard back, and typed digits still go into
                    // et_default.
                    KeyboardUtil.showKeyboard(SettingPswdActivity.this);
                }
            });
            tvArray[i].setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        //输入密码框
        et_default = (EditText) findViewById(R.id.et_default);

        //弹出键盘
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 300 ms after onCreate, repeating the keyboard request and switching
                // et_default to numeric input.
                KeyboardUtil.showKeyboard(SettingPswdActivity.this);
                et_default.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
        }, 300);


        et_default.addTextChangedListener(new BaseTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Every slot is cleared first, so a deletion removes the rightmost dot, and then
                // only the first s.length() slots get the point drawable.
                for (int i = 0; i < 6; i++) {
                    tvArray[i].setBackgroundResource(0);
                }
                if (s != null && s.length() > 0) {
                    // Example: three characters mark slots 0 to 2 and leave 3 to 5 blank.
                    for (int i = 0; i < s.length(); i++) {
                        tvArray[i].setBackgroundResource(R.drawable._point);
                    }

                    if (s.length() == 6) {
                        setClickable(btn_next, true);
                    } else {
                        setClickable(btn_next, false);
                    }
                }
            }
        });

        //下一步
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetProcessTask task = new NetProcessTask(SettingPswdActivity.this,
                        new INetCallbackImpl() {
                            @Override
                            public Object doInBackground(int reqCode, Object... params) {
                                // Sends the raw, untrimmed text of et_default together with the
                                // inherited staticToken.
                                return ReqApi.setPswd(et_default.getText().toString(), staticToken);
                            }

                            @Override
                            public void onPostExecute(int reqCode, Object result) {
                                // A null result, or any result that is not a BaseResModel,
                                // produces no message here, unlike the send screen, which toasts a
                                // connection error.
                                if (result != null && result instanceof BaseResModel) {
                                    BaseResModel temp = (BaseResModel) result;
                                    if (temp.isSuc()) {
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                SettingPswdActivity.this.finish();
                                            }
                                        }, 600);
                                        // The application context lets the toast outlive this
                                        // activity, which finishes right after.
                                        ToastUtil.showToast(getApplicationContext(), getString(R.string.set_pwd_succ));
                                        SettingPswdActivity.this.finish();
                                    } else {
                                        ToastUtil.showToast(getApplicationContext(), temp.respmsg);
                                    }
                                }
                            }
                        }, new CommonProgressDialog(SettingPswdActivity.this)
                );
                TaskUtil.executeAsyncTask(task);

            }
        });

    }
}
