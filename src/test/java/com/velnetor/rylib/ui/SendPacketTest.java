/*
 * Robolectric tests of the single red-envelope send page. open builds the page for a sender and an
 * optional target, then waits until BaseActivity.staticToken is filled; send types an amount,
 * clicks send and returns the next started Intent. The tests check the amount rules, the packet
 * recorded by the server that TestEnv.signIn returns, which page the server's answer leads to, and
 * the result handed back to the chat after payment.
 */
package com.velnetor.rylib.ui;

import static com.velnetor.rylib.TestEnv.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velnetor.rylib.R;
import com.velnetor.rylib.TestEnv;
import com.velnetor.rylib.model.RedEnvelopeModel;
import com.velnetor.rylib.util.ConstantUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import redpacket.RedPacketServer;

@RunWith(RobolectricTestRunner.class)
public class SendPacketTest {

    static SendSingleEnvelopesActivity open(String userId, String targetId) {
        Intent intent = new Intent()
                .putExtra("user_id", userId)
                .putExtra("user_name", userId + "名")
                .putExtra("user_icon", "http://icon/" + userId);
        // The target id is optional; the no-target case in the routing test depends on leaving it
        // out.
        if (targetId != null) {
            intent.putExtra(ConstantUtil.RY_TATGET_ID, targetId);
        }
        SendSingleEnvelopesActivity activity = Robolectric.buildActivity(SendSingleEnvelopesActivity.class, intent).setup().get();
        // The page fetches its wallet token when it opens, so callers must wait here before
        // clicking send; WalletSetupTest.signIn reuses this wait to get a token.
        TestEnv.await(() -> BaseActivity.staticToken != null && BaseActivity.staticToken.length() > 0);
        return activity;
    }

    /**
     * 从发红包页面输入金额并点击发送，返回启动的下一个页面
     */
    static Intent send(SendSingleEnvelopesActivity activity, String amount) {
        ((EditText) activity.findViewById(R.id.et_amount)).setText(amount);
        activity.findViewById(R.id.btn_putin).performClick();
        // The request runs off the test thread, so wait until the page has started something;
        // getNextStartedActivity then removes that Intent from the queue.
        TestEnv.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void sendsPacketPaysAndReturnsItToTheChat() {
        RedPacketServer server = TestEnv.signIn("userA", "userB", "李四");
        SendSingleEnvelopesActivity activity = open("userA", "userB");
        // The single-packet limit of 200 is the value that the tip text in the amount-rules test
        // quotes as 200.0.
        assertEquals(200f, activity.maxLimitMoney, 0);

        // 1.005 is shown and stored as 1.01, so the amount is rounded to two decimals, here
        // upward, before it reaches the label and the server.
        Intent pay = send(activity, "1.005");
        assertEquals("1.01", text(activity, R.id.tv_amount));
        assertEquals(PayTypeActivity.class.getName(), pay.getComponent().getClassName());
        assertTrue(pay.getBooleanExtra("isVailPwd", false));
        RedEnvelopeModel temp = (RedEnvelopeModel) pay.getSerializableExtra("temp");
        Map<String, String> packet = server.packet(temp.envelopeId);
        assertEquals("userA", packet.get("sender"));
        assertEquals("userB", packet.get("receiver"));
        assertEquals("1.01", packet.get("amount"));
        assertEquals(activity.getString(R.string._bribery_message), packet.get("summary"));

        // Feeding RESULT_OK back for the pay Intent makes the page finish with its own RESULT_OK,
        // carrying the envelope id, the default greeting and the fixed envelope name for the chat
        // message.
        shadowOf(activity).receiveResult(pay, Activity.RESULT_OK, new Intent());
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(temp.envelopeId, result.getStringExtra("envelopesID"));
        assertEquals(activity.getString(R.string._bribery_message), result.getStringExtra("envelopeMessage"));
        assertEquals("云红包", result.getStringExtra("envelopeName"));
    }

    @Test
    public void amountRulesEnableSendOnlyForAValidAmount() {
        TestEnv.signIn("userA");
        SendSingleEnvelopesActivity activity = open("userA", "userB");
        EditText amount = activity.findViewById(R.id.et_amount);
        TextView tip = activity.findViewById(R.id.pop_message);
        View send = activity.findViewById(R.id.btn_putin);

        // Each setText fires the amount check at once; send is enabled only for an amount from
        // 0.01 up to the 200 limit, and zero or empty input disables it without showing a tip.
        amount.setText("0");
        assertFalse(send.isEnabled());
        assertEquals(View.INVISIBLE, tip.getVisibility());
        amount.setText("0.001");
        assertFalse(send.isEnabled());
        assertEquals("单个红包金额不可低于0.01元", tip.getText().toString());
        amount.setText("200.01");
        assertFalse(send.isEnabled());
        assertEquals("单个红包金额不可超过200.0元", tip.getText().toString());
        // A leading dot with no digit before it counts as a malformed amount rather than as 0.5.
        amount.setText(".5");
        assertFalse(send.isEnabled());
        assertEquals("请输入正确金额", tip.getText().toString());
        amount.setText("200");
        assertTrue(send.isEnabled());
        assertEquals(View.INVISIBLE, tip.getVisibility());
        // A valid amount is echoed with two decimals, so 200 becomes 200.00.
        assertEquals("200.00", text(activity, R.id.tv_amount));
        amount.setText("");
        assertFalse(send.isEnabled());
    }

    @Test
    public void answerRoutesToPasswordSettingOrPayWithoutPasswordOrShowsTheMessage() {
        // userB and userC differ only in the server's answer for them: userB is routed to password
        // setting, userC straight to payment with isVailPwd false.
        TestEnv.signIn("userB");
        Intent next = send(open("userB", "userA"), "1");
        assertEquals(SettingPswdActivity.class.getName(), next.getComponent().getClassName());

        TestEnv.signIn("userC");
        next = send(open("userC", "userA"), "1");
        assertEquals(PayTypeActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("isVailPwd", true));

        TestEnv.signIn("userC");
        SendSingleEnvelopesActivity noTarget = open("userC", null);
        ((EditText) noTarget.findViewById(R.id.et_amount)).setText("1");
        // Clearing old toasts first makes the await below wait for the toast raised by this click.
        ShadowToast.reset();
        noTarget.findViewById(R.id.btn_putin).performClick();
        TestEnv.await(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
        // Without a target id the click only shows a toast and starts no page.
        assertEquals(null, shadowOf(noTarget).getNextStartedActivity());
    }

    @Test
    public void withoutImSignInTheVendorTokenFailsWithAToast() {
        // Signing in with no IM user makes the token fetch fail, so a network toast appears and
        // staticToken ends up empty.
        TestEnv.signIn(null);
        Robolectric.buildActivity(SendSingleEnvelopesActivity.class, new Intent()).setup();
        TestEnv.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("当前网络不佳", ShadowToast.getTextOfLatestToast());
        assertEquals("", BaseActivity.staticToken);
    }
}
