/*
 * Tests the payment screen end to end against the stub server. openPay signs in, passes through
 * the send-packet screen to get the pay intent, and opens the screen with it. Tests cover paying
 * from the balance by password, the error and limit dialogs, and the shown amount and default
 * method. They also cover bound-card payment by SMS code, Alipay result handling, and the add-card
 * route with and without real-name data. A payment counts as done when the screen finishes with
 * RESULT_OK and the stub's balance and paid flag change.
 */
package com.velnetor.rylib.ui;

import static com.velnetor.rylib.TestEnv.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.velnetor.rylib.R;
import com.velnetor.rylib.TestEnv;
import com.velnetor.rylib.gridpwdview.GridPasswordView;
import com.velnetor.rylib.model.RedEnvelopeModel;
import com.velnetor.rylib.util.SPUtils;
import com.velnetor.rylib.widget.LimitDialog;
import com.velnetor.rylib.widget.PswdErrorDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.Duration;

import redpacket.RedPacketServer;

@RunWith(RobolectricTestRunner.class)
public class PayTypeTest {
    /**
     * Kept so tests can reopen the screen with the same intent or read its envelope id.
     */
    private Intent payIntent;

    /**
     * 以userId登录，经发红包页面发出amount元的红包，打开支付页面
     */
    private PayTypeActivity openPay(String userId, String amount) {
        TestEnv.signIn(userId);
        payIntent = SendPacketTest.send(SendPacketTest.open(userId, "userB"), amount);
        return Robolectric.buildActivity(PayTypeActivity.class, payIntent).setup().get();
    }

    private static void enter(Activity activity, String digits) {
        ((GridPasswordView) activity.findViewById(R.id.gpv_pswd)).getEditText().setText(digits);
    }

    private static String envelopeId(Intent intent) {
        return ((RedEnvelopeModel) intent.getSerializableExtra("temp")).envelopeId;
    }

    /**
     * 打开支付方式列表，点击文字为rowText的一行
     */
    private static void choose(PayTypeActivity activity, String rowText) {
        activity.findViewById(R.id.layout_paytype).performClick();
        // The picker must hide the screen content while it is open and show it again after a row
        // is chosen. A row click dismisses the popup, and that dismiss reaches the screen through
        // onDismiss.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(View.INVISIBLE, activity.findViewById(android.R.id.content).getVisibility());
        ViewGroup rows = (ViewGroup) popup.getContentView();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView row = (TextView) rows.getChildAt(i);
            // Prefix matching is needed because the balance and card rows append extra text.
            if (row.getText().toString().startsWith(rowText)) {
                row.performClick();
                assertFalse(popup.isShowing());
                assertEquals(View.VISIBLE, activity.findViewById(android.R.id.content).getVisibility());
                return;
            }
        }
        throw new AssertionError("no row " + rowText);
    }

    @Test
    public void sixthPasswordDigitPaysFromTheBalance() {
        RedPacketServer server = TestEnv.server();
        PayTypeActivity activity = openPay("userA", "2");
        BigDecimal before = new BigDecimal(server.balanceOf("userA"));
        // An amount of 2 shows as 2.0. Balance payment hides the pay button and relies on the
        // password grid instead.
        assertEquals("2.0", text(activity, R.id.tv_redenvelope_amount));
        assertEquals("零钱 ( 余额 ", text(activity, R.id.tv_paytype_name));
        assertEquals(activity.getString(R.string.input_pwd), text(activity, R.id.tv_pay_title));
        assertEquals(View.GONE, activity.findViewById(R.id.btn_pay).getVisibility());
        // A volume key must not close the screen.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(activity.isFinishing());

        enter(activity, "123456");
        TestEnv.await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // BigDecimal keeps the comparison exact: the balance drops by exactly 2 and the stub marks
        // the packet paid.
        assertEquals(before.subtract(new BigDecimal("2")), new BigDecimal(server.balanceOf("userA")));
        assertEquals("1", server.packet(envelopeId(payIntent)).get("paid"));
    }

    @Test
    public void wrongPasswordAndRealNameLimitOpenTheirDialogsAndClearTheGrid() {
        PayTypeActivity activity = openPay("userA", "1");
        enter(activity, "111111");
        TestEnv.await(() -> ShadowDialog.getLatestDialog() instanceof PswdErrorDialog);
        // Both failures clear the grid so a fresh password can be entered.
        assertEquals("", ((GridPasswordView) activity.findViewById(R.id.gpv_pswd)).getPassWord());
        assertFalse(activity.isFinishing());

        // The stub gives userD a limit that a payment of 60 exceeds, and the dialog shows 50.00 as
        // that limit.
        activity = openPay("userD", "60");
        enter(activity, "654321");
        TestEnv.await(() -> ShadowDialog.getLatestDialog() instanceof LimitDialog);
        assertTrue(text(ShadowDialog.getLatestDialog(), R.id.tv_mess).contains("50.00"));
        assertEquals("", ((GridPasswordView) activity.findViewById(R.id.gpv_pswd)).getPassWord());

        activity.findViewById(R.id.tv_forget_pswd).performClick();
        // The forgot-password link leads to the reset screen.
        assertEquals(ResetPswdActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shownAmountAndDefaultPayTypeFollowTheTypeBalanceAndLastBoundCard() {
        PayTypeActivity activity = openPay("userC", "1");
        // userC defaults to Alipay, which pays through the visible button instead of the grid.
        assertEquals(activity.getString(R.string.alipay), text(activity, R.id.tv_paytype_name));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_pay).getVisibility());

        Intent group = new Intent(payIntent).putExtra("envelopestype", 0).putExtra("amount", "0.3").putExtra("number", "3");
        activity = Robolectric.buildActivity(PayTypeActivity.class, group).setup().get();
        // With envelopestype 0 the shown total is amount times number: 0.3 × 3 gives 0.90.
        assertEquals("0.90", text(activity, R.id.tv_redenvelope_amount));

        // Reopened only to sign in as userA and refresh payIntent before the preferences are
        // written.
        openPay("userA", "1");
        SPUtils.getInstance().putInt(RuntimeEnvironment.getApplication(), "lastPayType", 5);
        SPUtils.getInstance().putString(RuntimeEnvironment.getApplication(), "lastCardNum", TestEnv.server().cardsOf("userA").get(0));
        activity = Robolectric.buildActivity(PayTypeActivity.class, payIntent).setup().get();
        // A stored last pay type of 5 together with userA's first card number makes that card the
        // default.
        assertEquals("工商银行(尾号6781)", text(activity, R.id.tv_paytype_name));
        // It reads back as the default -1 afterwards, so the stored type does not carry over to
        // the next opening.
        assertEquals(-1, SPUtils.getInstance().getInt(activity, "lastPayType", -1));
    }

    @Test
    public void boundCardPaysWithTheSmsCodeAfterTheCountdown() {
        RedPacketServer server = TestEnv.server();
        PayTypeActivity activity = openPay("userA", "3");
        choose(activity, "工商银行");
        // Choosing the card requests an SMS code, and the screen then asks for the code sent to
        // the masked phone number.
        TestEnv.await(() -> activity.getString(R.string.verify_code_suss).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(activity.getString(R.string.input_verify_code).replace("{phonenum}", "138****0001"), text(activity, R.id.tv_pswd_tips));
        assertEquals(activity.getString(R.string.input_verify_code_title), text(activity, R.id.tv_pay_title));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(text(activity, R.id.tv_forget_pswd).endsWith("秒后重试"));
        // After 1 s the link shows a countdown; after 90 more seconds it offers to resend.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertEquals(activity.getString(R.string.re_send_code), text(activity, R.id.tv_forget_pswd));

        // Picks whichever of 000000 and 111111 differs from the stub's last code, so this entry is
        // always wrong.
        enter(activity, "000000".equals(server.lastCode()) ? "111111" : "000000");
        // Waits for a toast other than the code-sent one, that is, the failure message.
        TestEnv.await(() -> ShadowToast.getTextOfLatestToast() != null && !activity.getString(R.string.verify_code_suss).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        enter(activity, server.lastCode());
        TestEnv.await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("1", server.packet(envelopeId(payIntent)).get("paid"));
    }

    @Test
    public void alipayAnswerDecidesBetweenPaidWaitingAndFailed() {
        PayTypeActivity activity = openPay("userC", "1");
        activity.findViewById(R.id.btn_pay).performClick();
        // signIn reset the PayTask stub's status to null, which counts as a failure and keeps the
        // screen open.
        TestEnv.await(() -> activity.getString(R.string.pay_failure).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        // Status 8000 shows the waiting toast; 9000 finishes the screen with RESULT_OK.
        PayTask.setResultStatus("8000");
        activity.findViewById(R.id.btn_pay).performClick();
        TestEnv.await(() -> activity.getString(R.string.pay_waiting).equals(ShadowToast.getTextOfLatestToast()));

        PayTask.setResultStatus("9000");
        activity.findViewById(R.id.btn_pay).performClick();
        TestEnv.await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void newCardGoesToAddCardWithRealNameOrThroughRealNameToTheFilledFirstStep() {
        PayTypeActivity activity = openPay("userA", "1");
        choose(activity, activity.getString(R.string.add_card_pay));
        // The add-card row's label becomes the shown pay type.
        assertEquals(activity.getString(R.string.add_card_pay), text(activity, R.id.tv_paytype_name));
        enter(activity, "123456");
        TestEnv.await(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddCardActivity.class.getName(), next.getComponent().getClassName());
        // userA has a real name, so the password leads straight to adding a card, with that name
        // passed on.
        assertEquals("张三", next.getStringExtra("realname"));

        // u10card has no real name, so the pay button leads to real-name entry first. After
        // certifying, the first add-card step comes pre-filled with that name and id number.
        PayTypeActivity noRealName = openPay("u10card", "1");
        choose(noRealName, noRealName.getString(R.string.add_card_pay));
        noRealName.findViewById(R.id.btn_pay).performClick();
        TestEnv.await(noRealName::isFinishing);
        assertEquals(RealNameActivity.class.getName(), shadowOf(noRealName).getNextStartedActivity().getComponent().getClassName());
        AddCardActivity add = WalletSetupTest.certify("王五", WalletSetupTest.ID);
        AddCardFirsstActivity first = WalletSetupTest.open(AddCardFirsstActivity.class,
                WalletSetupTest.submitCard(add, "6217002000876543218", AddCardFirsstActivity.class));
        assertEquals("王五", text(first, R.id.ftv_username));
        assertEquals(WalletSetupTest.ID, text(first, R.id.ftv_identityno));
    }
}
