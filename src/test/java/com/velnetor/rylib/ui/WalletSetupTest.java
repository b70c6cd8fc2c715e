/*
 * Robolectric tests of the wallet setup pages: setting and resetting the six-digit pay password,
 * real-name entry, the first and second add-card steps, and the supported-bank list. signIn gets a
 * wallet token by opening the send page, so it must run before any page that talks to the server.
 * open, started and clickToast build a page, take the Intent it started, and click a view while
 * waiting for the toast that follows. Checks read back what the server returned by TestEnv.signIn
 * recorded, such as passwords, cards and real names.
 */
package com.velnetor.rylib.ui;

import static com.velnetor.rylib.TestEnv.find;
import static com.velnetor.rylib.TestEnv.text;
import static com.velnetor.rylib.TestEnv.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnetor.rylib.R;
import com.velnetor.rylib.TestEnv;
import com.velnetor.rylib.model.BankModel;
import com.velnetor.rylib.util.ConstantUtil;
import com.velnetor.rylib.util.ImageLoadUtil;
import com.velnetor.rylib.util.ReqApi;
import com.velnetor.rylib.util.SPUtils;
import com.velnetor.rylib.widget.VerificationCodeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import redpacket.RedPacketServer;

@RunWith(RobolectricTestRunner.class)
public class WalletSetupTest {
    /**
     * Identity number typed wherever a valid one is needed; its first 14 characters are used as an
     * invalid one in the real-name test.
     */
    static final String ID = "440306199211203455";

    /** 用户从发红包页进入，取得钱包token */
    static RedPacketServer signIn(String userId) {
        RedPacketServer server = TestEnv.signIn(userId);
        // Opening the send page is how the token is obtained, because SendPacketTest.open waits
        // until BaseActivity.staticToken is set.
        SendPacketTest.open(userId, "userA");
        return server;
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Intent started(Activity from, Class<?> type) {
        // The Intent is taken off the queue, so a second call waits for the next start.
        TestEnv.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    static void clickToast(View v, String toast) {
        // Reset first so the await sees only a toast raised by this click, not one left over from
        // an earlier step.
        ShadowToast.reset();
        v.performClick();
        TestEnv.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setsSixDigitPassword() {
        RedPacketServer server = signIn("u5set1");
        SettingPswdActivity a = open(SettingPswdActivity.class, new Intent());
        ViewGroup dots = a.findViewById(R.id.layout_pswd);
        View next = find(a, R.id.btn_next);
        // Each typed digit fills one dot: after five digits the fifth dot has a background and the
        // sixth has none, and next stays disabled until all six are in.
        type(a, R.id.et_default, "13579");
        assertNotNull(dots.getChildAt(4).getBackground());
        assertNull(dots.getChildAt(5).getBackground());
        assertFalse(next.isEnabled());
        type(a, R.id.et_default, "135790");
        assertNotNull(dots.getChildAt(5).getBackground());
        assertTrue(next.isEnabled());
        // With a token the server does not know, submitting shows the not-logged-in toast and the
        // page stays open; a fresh signIn then lets the same click succeed and store the password.
        BaseActivity.staticToken = "stale";
        clickToast(next, "用户未登录或登录已失效");
        assertFalse(a.isFinishing());
        signIn("u5set1");
        clickToast(next, a.getString(R.string.set_pwd_succ));
        assertEquals("135790", server.passwordOf("u5set1"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void resetsPasswordWithTheSentCode() {
        RedPacketServer server = signIn("u5rst1");
        // Reset only sends a code to the reserved mobile of a bound card, so the real name, the
        // code and the card binding are done directly through ReqApi first.
        String token = BaseActivity.staticToken, card = "6217002000876543218", mobile = "13900000053";
        ReqApi.submitNameAndIdentityno(token, "钱七", ID);
        String mobileToken = ReqApi.sendCode(token, "", "", "", card, mobile).mobileToken;
        assertTrue(ReqApi.bindCard(mobileToken, token, "", "", "", card, mobile, server.lastCode()).isSuc());
        ResetPswdActivity a = open(ResetPswdActivity.class, new Intent());
        type(a, R.id.et_username, "钱七");
        type(a, R.id.et_identity, ID);
        type(a, R.id.et_userphone, mobile);
        clickToast(find(a, R.id.tv_send_code), a.getString(R.string.verify_code_suss));
        assertTrue(text(a, R.id.tv_send_code).endsWith("秒"));
        // The resend countdown ends within 91 seconds of main-looper time, after which the label
        // reads re_send again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
        assertEquals(a.getString(R.string.re_send), text(a, R.id.tv_send_code));
        type(a, R.id.et_vcode, server.lastCode());
        type(a, R.id.et_password, "246810");
        type(a, R.id.et_confirm_pwd, "246810");
        clickToast(find(a, R.id.btn_next), a.getString(R.string.set_pwd_succ));
        assertEquals("246810", server.passwordOf("u5rst1"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void resetChecksRunInOrder() {
        signIn("userA");
        ResetPswdActivity a = open(ResetPswdActivity.class, new Intent());
        View next = find(a, R.id.btn_next);
        // The enable rule counts characters as typed, but the later six-digit check trims them, so
        // the same input passes the first rule and fails the second.
        type(a, R.id.et_password, "12345");
        assertFalse(next.isEnabled());
        type(a, R.id.et_password, " 12345"); // 6个字符，去掉空格后不足6位
        assertTrue(next.isEnabled());
        // From here each click reports only the first failing check, in the order name, identity,
        // mobile, code, new password, confirmation, match, then whether a code was sent.
        clickToast(next, "姓名不能为空");
        type(a, R.id.et_username, "张三");
        clickToast(next, "请输入正确的身份证号");
        type(a, R.id.et_identity, "110101199003071233");
        clickToast(next, "请输入正确的手机号码");
        type(a, R.id.et_userphone, "13800000009");
        clickToast(next, "请输入验证码");
        type(a, R.id.et_vcode, "000000");
        clickToast(next, "请输入6位新密码");
        type(a, R.id.et_password, "654321");
        clickToast(next, "确认新密码不能为空");
        type(a, R.id.et_confirm_pwd, "654320");
        clickToast(next, "两次密码输入不一致");
        type(a, R.id.et_confirm_pwd, "654321");
        // Every field is valid now, yet submission is refused until a code has been sent
        // successfully from this page.
        clickToast(next, "请先获取验证码");
        // A mobile that is not the reserved number of a bound card makes the send fail, so the
        // code-sent check still blocks next.
        clickToast(find(a, R.id.tv_send_code), "该手机号不是已绑定银行卡的预留手机号");
        clickToast(next, "请先获取验证码");
        offline();
        clickToast(find(a, R.id.tv_send_code), "网络未连接");
        // Wait for the waiting dialog of the failed send to close before clicking again.
        TestEnv.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        clickToast(next, "请先获取验证码");
    }

    static ConnectivityManager offline() {
        // Every NetworkInfo is marked disconnected; the manager is returned so that a test can
        // reconnect one of them later.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        return cm;
    }

    /** 实名认证页提交，返回打开的添加银行卡页 */
    static AddCardActivity certify(String name, String id) {
        RealNameActivity a = open(RealNameActivity.class, new Intent());
        type(a, R.id.ftv_realname, name);
        type(a, R.id.ftv_identityno, id);
        find(a, R.id.btn_next).performClick();
        // The real-name page must start the add-card page and finish itself, and the started
        // Intent is then used to build that page.
        Intent add = started(a, AddCardActivity.class);
        assertTrue(a.isFinishing());
        return open(AddCardActivity.class, add);
    }

    @Test
    public void realNameChecksAndOnlyGiveUpLeaves() {
        RealNameActivity a = open(RealNameActivity.class, new Intent());
        // An empty name is checked first; a 14-character identity number is rejected with
        // idcard_tip.
        clickToast(find(a, R.id.btn_next), a.getString(R.string.name_error_tip));
        type(a, R.id.ftv_realname, "王五");
        type(a, R.id.ftv_identityno, ID.substring(0, 14));
        clickToast(find(a, R.id.btn_next), a.getString(R.string.idcard_tip));

        ((ViewGroup) a.findViewById(R.id.actionbar)).getChildAt(0).performClick();
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(text(tips, R.id.tv_mess).contains("您确定放弃实名认证吗"));
        // Cancel closes the dialog and keeps the page open; only confirm finishes it.
        find(tips, R.id.cancle).performClick();
        assertFalse(tips.isShowing() || a.isFinishing());
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        tips = ShadowDialog.getLatestDialog();
        assertTrue(tips.isShowing() && !a.isFinishing());
        find(tips, R.id.confirm).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void addCardChecksTheNumber() {
        AddCardActivity a = open(AddCardActivity.class, new Intent());
        View next = find(a, R.id.btn_next_step1);
        clickToast(next, a.getString(R.string.card_num_empty));
        type(a, R.id.ftv_cardno, "6217002000876543210");
        // This number differs from the one accepted in the other tests only in its last digit, and
        // it is refused with card_num_error.
        clickToast(next, a.getString(R.string.card_num_error));
    }

    /** 添加银行卡页输入卡号，返回它打开的下一步页面 */
    static Intent submitCard(AddCardActivity add, String cardNo, Class<?> next) {
        type(add, R.id.ftv_cardno, cardNo);
        find(add, R.id.btn_next_step1).performClick();
        // The expected next page is passed in: the first step in the new-user test, and the second
        // step when the page was opened with a realname extra.
        return started(add, next);
    }

    static void protocolOpensAgreement(Activity a) {
        find(a, R.id.tv_protocol).performClick();
        Intent browser = started(a, EnBrowserActivity.class);
        // The protocol link opens the in-app browser on the agreement URL with isProtocol set.
        assertEquals(ConstantUtil.H5_PROTOCOL_URL, browser.getStringExtra("url"));
        assertTrue(browser.getBooleanExtra("isProtocol", false));
    }

    /** 发送验证码，在弹框中先输错位数，再输入服务端发出的验证码 */
    static void confirmCode(Activity a, int nextId, String mobile, RedPacketServer server) {
        find(a, nextId).performClick();
        TestEnv.await(() -> ShadowDialog.getLatestDialog() instanceof VerificationCodeDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // substring(7) of an 11-digit mobile gives its last four digits, e.g. 13900000051 gives
        // 0051.
        assertEquals("请输入手机尾号" + mobile.substring(7) + "接受的短信验证码", text(dialog, R.id.tv_messamge));
        assertTrue(text(dialog, R.id.tv_send_code).endsWith("秒后重发"));
        // A five-digit code is refused with verify_code_error before the real code from the server
        // is typed.
        type(dialog, R.id.cet_code, "12345");
        clickToast(find(dialog, R.id.btn_next), a.getString(R.string.verify_code_error));
        type(dialog, R.id.cet_code, server.lastCode());
        find(dialog, R.id.btn_next).performClick();
        // Success finishes the page with RESULT_OK and stores 5 under lastPayType in SPUtils.
        TestEnv.await(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(5, SPUtils.getInstance().getInt(a, "lastPayType", 0));
    }

    @Test
    public void firstStepTakesIdentityBindsCardAndOpensPasswordSetting() {
        RedPacketServer server = signIn("u5card1");
        AddCardActivity add = open(AddCardActivity.class, new Intent());
        Intent first = submitCard(add, "6217002000876543218", AddCardFirsstActivity.class);
        AddCardFirsstActivity a = open(AddCardFirsstActivity.class, first);
        // The bank name and the last four digits of the card are shown, here ending in 3218.
        assertEquals("建设银行（3218）", text(a, R.id.tv_bankname));
        protocolOpensAgreement(a);
        View next = find(a, R.id.btn_next);
        // Missing fields are reported one at a time: name, then identity number, then mobile.
        clickToast(next, a.getString(R.string.name_tip));
        type(a, R.id.ftv_username, "钱七");
        clickToast(next, a.getString(R.string.idcard_tip));
        type(a, R.id.ftv_identityno, ID);
        clickToast(next, a.getString(R.string.phone_tip));
        type(a, R.id.ftv_phone, "13900000051");

        confirmCode(a, R.id.btn_next, "13900000051", server);
        assertEquals("6217002000876543218", SPUtils.getInstance().getString(a, "lastCardNum", null));
        assertTrue(server.cardsOf("u5card1").contains("6217002000876543218"));
        assertEquals("钱七", server.realNameOf("u5card1"));
        started(a, SettingPswdActivity.class);
        // A RESULT_OK from the step page makes the add-card page finish as well.
        shadowOf(add).receiveResult(first, Activity.RESULT_OK, null);
        assertTrue(add.isFinishing());
    }

    @Test
    public void cardHolderAddingACardGetsTheSecondStepThatTakesMobileOnly() {
        RedPacketServer server = signIn("userA");
        AddCardActivity add = open(AddCardActivity.class, new Intent().putExtra("realname", "张三"));
        // The realname extra is quoted in the tip; with it, the card page opens the second step,
        // which asks only for the mobile.
        assertEquals("请绑定持卡人张三本人的银行卡", text(add, R.id.tv_tips));
        Intent second = submitCard(add, "6228480000111122222", AddCardSecondActivity.class);
        // A cancelled step leaves the add-card page open; only RESULT_OK closes it.
        shadowOf(add).receiveResult(second, Activity.RESULT_CANCELED, null);
        assertFalse(add.isFinishing());
        AddCardSecondActivity a = open(AddCardSecondActivity.class, second);
        assertEquals("张三", text(a, R.id.tv_username));
        // The identity number is masked except for its first and last characters, giving 1,
        // sixteen stars and 3.
        assertEquals("1****************3", text(a, R.id.tv_identityno));
        assertEquals("农业银行(2222)", text(a, R.id.tv_cardname));
        protocolOpensAgreement(a);
        type(a, R.id.ftv_phone, "13900000052");

        confirmCode(a, R.id.btn_next_step2, "13900000052", server);
        assertTrue(server.cardsOf("userA").contains("6228480000111122222"));
        shadowOf(add).receiveResult(second, Activity.RESULT_OK, null);
        assertTrue(add.isFinishing());
    }

    static ListView banksListed(BankCardListActivity a) {
        ListView list = a.findViewById(R.id.lv_listView);
        // The list loads off the main thread; four rows are expected, the refresh view is hidden,
        // and the fourth row is 招商银行.
        TestEnv.await(() -> list.getChildCount() == 4);
        assertEquals(View.GONE, a.findViewById(R.id.refresh).getVisibility());
        assertEquals("招商银行", text(list.getChildAt(3), R.id.tv_bank_name));
        return list;
    }

    @Test
    public void supportedBanksListWithLogosCached() {
        // Running AsyncTasks inline makes each logo load finish before the next line runs, so the
        // loop can compare bitmaps without waiting.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AddCardActivity add = open(AddCardActivity.class, new Intent());
        find(add, R.id.tv_support_banks).performClick();
        ListView list = banksListed(open(BankCardListActivity.class, started(add, BankCardListActivity.class)));
        for (int i = 0; i < 4; i++) {
            ImageView logo = list.getChildAt(i).findViewById(R.id.iv_bank_icon);
            ImageView cached = new ImageView(add);
            ImageLoadUtil.getInstance().loadImage(cached, ((BankModel.BankVo) list.getItemAtPosition(i)).logo_url);
            // Loading the same logo URL again yields the very Bitmap object that the list row
            // shows, so the logo is reused rather than decoded again.
            assertSame(((BitmapDrawable) cached.getDrawable()).getBitmap(), ((BitmapDrawable) logo.getDrawable()).getBitmap());
        }
    }

    @Test
    public void failedBankListOffersRefreshThatLoadsAgain() {
        ConnectivityManager cm = offline();
        BankCardListActivity a = open(BankCardListActivity.class, new Intent());
        TextView refresh = find(a, R.id.refresh);
        TestEnv.await(() -> refresh.getVisibility() == View.VISIBLE);
        assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
        // Reconnecting the first network is enough for the refresh click to load the list.
        shadowOf(cm.getAllNetworkInfo()[0]).setConnectionStatus(NetworkInfo.State.CONNECTED);
        refresh.performClick();
        banksListed(a);
    }
}
