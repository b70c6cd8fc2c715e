/*
 * First step of adding a bank card: collects a card number, checks it locally, submits it through
 * ReqApi.submitCardno on a background task, and routes to one of two follow-up screens by the
 * server's isAuthentication flag. The parsed SubmitCardNumModel is handed on as the "resultObj"
 * extra, and this screen closes itself when the follow-up screen reports RESULT_OK.
 */
package com.velnetor.rylib.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velnetor.rylib.R;
import com.velnetor.rylib.model.SubmitCardNumModel;
import com.velnetor.rylib.util.KeyboardUtil;
import com.velnetor.rylib.util.ReqApi;
import com.velnetor.rylib.util.StringUtil;
import com.velnetor.rylib.util.TaskUtil;
import com.velnetor.rylib.util.ToastUtil;
import com.velnetor.rylib.util.callback.INetCallbackImpl;
import com.velnetor.rylib.util.task.NetProcessTask;
import com.velnetor.rylib.widget.ActionBarView;
import com.velnetor.rylib.widget.CommonProgressDialog;
import com.velnetor.rylib.widget.FloatingLabelTextView;

public class AddCardActivity extends BaseActivity {
    private TextView mTv_tips;
    private FloatingLabelTextView mFtv_cardno;
    private TextView mTv_support_banks;
    private Button mBtn_next_step1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._activity_add_card);
        bindViews();
        setListener();
        String mess = getString(R.string.card_name_tip);
        // The optional "realname" extra replaces the {XXX} placeholder in the tip; a null or empty
        // value shows the tip text unchanged.
        String realname = getIntent().getStringExtra("realname");
        if (realname != null && realname.length() > 0) {
            mTv_tips.setText(mess.replace("{XXX}", realname));
        } else {
            mTv_tips.setText(mess);
        }
        // A numeric input class makes the soft keyboard offer digits, and popInputMethod then
        // raises that keyboard on the card field as soon as the screen opens.
        mFtv_cardno.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_NORMAL);
        KeyboardUtil.popInputMethod(mFtv_cardno.getEditText());
    }

    private void bindViews() {
        // actionBarView is not declared in this class, so this fills a field inherited from
        // BaseActivity.
        actionBarView = (ActionBarView) findViewById(R.id.actionbar);
        mTv_tips = (TextView) findViewById(R.id.tv_tips);
        mFtv_cardno = (FloatingLabelTextView) findViewById(R.id.ftv_cardno);
        mTv_support_banks = (TextView) findViewById(R.id.tv_support_banks);
        mBtn_next_step1 = (Button) findViewById(R.id.btn_next_step1);
    }

    private void setListener() {
        mTv_support_banks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddCardActivity.this, BankCardListActivity.class);
                startActivity(intent);
            }
        });
        mBtn_next_step1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtil.hideKeyboard(AddCardActivity.this);
                submitCardno();
            }
        });
    }

    /**
     * An empty number, then one failing StringUtil.checkBankCard, each gets its own toast and
     * sends nothing; only a number passing both checks reaches the network call.
     */
    private void submitCardno() {
        final String cardno = mFtv_cardno.getText().toString();
        if (StringUtil.isEmpty(cardno)) {
            ToastUtil.showToast(this, getString(R.string.card_num_empty));
            return;
        }
        if (!StringUtil.checkBankCard(cardno)) {
            ToastUtil.showToast(this, getString(R.string.card_num_error));
            return;
        }

        NetProcessTask task = new NetProcessTask(this, new INetCallbackImpl() {
            @Override
            public Object doInBackground(int reqCode, Object... params) {
                // Runs off the UI thread; onPostExecute acts only on a SubmitCardNumModel, so null
                // or any other result is ignored.
                return ReqApi.submitCardno(staticToken, cardno);
            }

            @Override
            public void onPostExecute(int reqCode, Object result) {
                super.onPostExecute(reqCode, result);
                if (result != null && result instanceof SubmitCardNumModel) {
                    SubmitCardNumModel submitCardnoResp = (SubmitCardNumModel) result;
                    if (submitCardnoResp.isSuc()) {
                        // Only the exact string "0" routes to AddCardFirsstActivity with request
                        // code 261; "1", null or any other value goes to AddCardSecondActivity
                        // with 260.
                        if (submitCardnoResp.isAuthentication != null && submitCardnoResp.isAuthentication.equals("0")) {  // 0 进行认证流程,1 不进行认证流程
                            startActivityForResult(new Intent(AddCardActivity.this, AddCardFirsstActivity.class).putExtra("resultObj", submitCardnoResp), 261);
                        } else {
                            startActivityForResult(new Intent(AddCardActivity.this, AddCardSecondActivity.class).putExtra("resultObj", submitCardnoResp), 260);
                        }
                    } else {
                        // A reply that parsed but failed isSuc shows the server's respmsg and
                        // stays on this screen.
                        ToastUtil.showToast(AddCardActivity.this, submitCardnoResp.respmsg);
                    }
                }
            }
        }, new CommonProgressDialog(this));
        TaskUtil.executeAsyncTask(task);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The whole add-card flow closes once either follow-up step succeeds,
        // while cancelling returns here.
        if ((requestCode == 260 || requestCode == 261) && resultCode == RESULT_OK) {
            finish();
        }
    }
}
