/*
 * Collects a real name and an ID number, checks them locally, submits them through ReqApi and on
 * success moves on to AddCardActivity with the name. Leaving through the action bar's back or the
 * back key always goes through a confirm dialog first.
 */
package com.velnetor.rylib.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.velnetor.rylib.R;
import com.velnetor.rylib.model.BaseResModel;
import com.velnetor.rylib.util.KeyboardUtil;
import com.velnetor.rylib.util.ReqApi;
import com.velnetor.rylib.util.TaskUtil;
import com.velnetor.rylib.util.ToastUtil;
import com.velnetor.rylib.util.callback.INetCallbackImpl;
import com.velnetor.rylib.util.task.NetProcessTask;
import com.velnetor.rylib.widget.ActionBarView;
import com.velnetor.rylib.widget.BaseDialog;
import com.velnetor.rylib.widget.CommonProgressDialog;
import com.velnetor.rylib.widget.FloatingLabelTextView;

/**
 * 实名认证
 */
public class RealNameActivity extends BaseActivity {
    private FloatingLabelTextView mFtv_realname;
    private FloatingLabelTextView mFtv_identityno;
    private Button mBtn_next;
    /**
     * Rebuilt each time showTipsDialog runs.
     */
    private BaseDialog tipsDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._activity_real_name);

        bindViews();
        setListener();
    }

    private void bindViews() {
        // actionBarView is inherited from BaseActivity.
        actionBarView = (ActionBarView) findViewById(R.id.actionbar);
        mFtv_realname = (FloatingLabelTextView) findViewById(R.id.ftv_realname);
        mFtv_identityno = (FloatingLabelTextView) findViewById(R.id.ftv_identityno);
        mBtn_next = (Button) findViewById(R.id.btn_next);
    }

    private void setListener() {
        actionBarView.setOnClickListener(new ActionBarView.OnClickListener() {
            @Override
            public void back() {
                showTipsDialog();
            }
        });

        mBtn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only input that passes checkInput is submitted, and the keyboard is hidden
                // first.
                if (checkInput()) {
                    KeyboardUtil.hideKeyboard(RealNameActivity.this);
                    submitData();
                }
            }
        });
    }

    /**
     * 输入判断
     */
    private boolean checkInput() {
        String realname = mFtv_realname.getText().toString();
        if (realname == null || realname.isEmpty() || realname.length() == 0) {
            ToastUtil.showToast(RealNameActivity.this, getString(R.string.name_error_tip));
            return false;
        }
        String identityno = mFtv_identityno.getText().toString();
        // The ID needs at least 15 characters, so 14 fails with idcard_tip; length is the only
        // check on the ID here.
        if (identityno == null || identityno.isEmpty() || identityno.length() < 15) {
            ToastUtil.showToast(RealNameActivity.this, getString(R.string.idcard_tip));
            return false;
        }
        return true;
    }

    /**
     * 返回键的提示弹框
     */
    private void showTipsDialog() {
        // The left button keeps the user on this screen; the right one closes it.
        tipsDialog = new BaseDialog(this, "\n您确定放弃实名认证吗？\n", "不放弃", "放弃");
        tipsDialog.setOnClickListener(new BaseDialog.OnClickListener() {

            @Override
            public void leftBtn() {
                tipsDialog.dismiss();
            }

            @Override
            public void rightBtn() {
                tipsDialog.dismiss();
                finish();
            }
        });
        tipsDialog.show();
    }

    /**
     * 实名认证提交
     */
    private void submitData() {
        NetProcessTask task = new NetProcessTask(this, new INetCallbackImpl() {
            @Override
            public Object doInBackground(int reqCode, Object... params) {
                // Sends both values trimmed, with staticToken from BaseActivity.
                return ReqApi.submitNameAndIdentityno(staticToken, mFtv_realname.getText().toString().trim(),
                        mFtv_identityno.getText().toString().trim());
            }

            @Override
            public void onPostExecute(int reqCode, Object result) {
                super.onPostExecute(reqCode, result);
                // A null result or one that is not a BaseResModel shows nothing here beyond what
                // super.onPostExecute does.
                if (result != null && result instanceof BaseResModel) {
                    BaseResModel res = (BaseResModel) result;
                    if (res.isSuc()) {
                        // Passes the name text on untrimmed and closes this screen.
                        startActivity(new Intent(RealNameActivity.this, AddCardActivity.class).putExtra("realname", mFtv_realname.getText().toString()));
                        finish();
                    } else {
                        ToastUtil.showToast(RealNameActivity.this, res.respmsg);
                    }
                }
            }

        }, new CommonProgressDialog(this));
        TaskUtil.executeAsyncTask(task);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so it never finishes this screen directly; leaving goes through the
        // dialog. Other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            showTipsDialog();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

}
