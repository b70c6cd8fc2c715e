/*
 * Tests the red-packet web screen, which opens from a chat click or a built intent and waits for a
 * web token. It then loads a page under the stub server's red-envelope path and is driven by
 * simulated link navigations. Checks cover the loaded URLs and titles, and the single opened
 * notice sent back to the packet's sender. They also cover the page's close bridge, a rejected
 * start and the back behaviour of the wallet page.
 */
package com.velnetor.rylib.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.velnetor.rylib.R;
import com.velnetor.rylib.TestEnv;
import com.velnetor.rylib.extend.JrmfRedPacketMessage;
import com.velnetor.rylib.extend.JrmfRedPacketMessageProvider;
import com.velnetor.rylib.extend.JrmfRedPacketOpenedMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;

@RunWith(RobolectricTestRunner.class)
public class EnBrowserTest {

    /** 先启动服务替身，ConstantUtil的地址才指向它 */
    static final String PAGE = TestEnv.server().baseUrl() + "h5/v1/redEnvelope/";

    /** 在聊天中点击红包消息m，用点击发出的Intent打开页面 */
    static EnBrowserActivity tap(Message m) {
        FragmentActivity chat = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        JrmfRedPacketMessageProvider p = new JrmfRedPacketMessageProvider();
        p.onItemClick(p.newView(chat, null), 0, (JrmfRedPacketMessage) m.getContent(), UIMessage.obtain(m));
        return open(shadowOf(chat).getNextStartedActivity());
    }

    static EnBrowserActivity open(Intent intent) {
        EnBrowserActivity a = Robolectric.buildActivity(EnBrowserActivity.class, intent).setup().get();
        // Setup returns before the token request completes, so this waits until a page has loaded
        // or the screen has closed.
        TestEnv.await(() -> a.isFinishing() || url(a) != null);
        return a;
    }

    static WebView web(EnBrowserActivity a) {
        return a.findViewById(R.id.webView);
    }

    static String url(EnBrowserActivity a) {
        return shadowOf(web(a)).getLastLoadedUrl();
    }

    /** 页面转到url，如页面里的链接 */
    static void go(EnBrowserActivity a, String url) {
        // true means the screen handles the navigation itself, and it must then load exactly that
        // URL.
        assertTrue(shadowOf(web(a)).getWebViewClient().shouldOverrideUrlLoading(web(a), url));
        assertEquals(url, url(a));
    }

    static String title(EnBrowserActivity a) {
        // The action bar's second child is the title; its first child is the back control used
        // below.
        return ((TextView) ((ViewGroup) a.findViewById(R.id.actionbar)).getChildAt(1)).getText().toString();
    }

    /** 发出的第i条消息是发给红包发送者的领取消息：发送者 领取者 是否领完 */
    static String notice(int i, ConversationType type, String target, String sender) {
        Message m = RongIMClient.getInstance().getMessages().get(i);
        assertEquals(type + " " + target, m.getConversationType() + " " + m.getTargetId());
        // The notice is directed at the packet sender only, even inside a group.
        assertArrayEquals(new String[]{sender}, m.getDirectedUserIds());
        JrmfRedPacketOpenedMessage n = (JrmfRedPacketOpenedMessage) m.getContent();
        // As these tests show, isGetDone follows the page's isOver parameter: 1 when it is
        // present, 0 when it is absent.
        return n.getSendPacketId() + " " + n.getOpenPacketId() + " " + n.getIsGetDone();
    }

    @Test
    public void openingAReceivedPacketSendsOneNoticeToItsSender() {
        TestEnv.signIn("userB", "userA", "张三", "userB", "李四");
        EnBrowserActivity a = tap(RongIMClient.getInstance().receiveMessage(ConversationType.GROUP, "g1", "userA",
                JrmfRedPacketMessage.obtain("e1", "恭喜发财", "云红包")));
        assertTrue(BaseActivity.staticToken.length() > 0);
        // The token is fetched during open and appended to the index page URL as webToken.
        assertEquals(PAGE + "index.shtml?envelopeId=e1&webToken=" + BaseActivity.staticToken, url(a));
        shadowOf(web(a)).getWebViewClient().onPageStarted(web(a), url(a), null);
        // Page-start logging must not contain the token.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains(BaseActivity.staticToken)));

        go(a, PAGE + "grabBriberyMoneyDetail.shtml?envelopeId=e1&isNew=1&isOver=1");
        go(a, PAGE + "grabBriberyMoneyDetail.shtml?envelopeId=e1&isNew=1&isOver=1");
        // Visiting the same detail URL twice sends only one notice; the list holds the received
        // packet plus that one notice.
        assertEquals(2, RongIMClient.getInstance().getMessages().size());
        assertEquals("userA userB 1", notice(1, ConversationType.GROUP, "g1", "userA"));

        shadowOf(web(a)).setCanGoBack(true);
        // Back still closes the screen here, even though the web view reports that it can go back.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void openingOwnPacketThenThePageClosesIt() throws Exception {
        TestEnv.signIn("userA", "userA", "张三");
        // The user's own sent packet is at index 0 and the notice follows at 1. The notice is
        // addressed to the chat with userB but directed at userA.
        RongIMClient.getInstance().sendMessage(ConversationType.PRIVATE, "userB", JrmfRedPacketMessage.obtain("e2", "大吉", "云红包"), null, null);
        EnBrowserActivity a = tap(RongIMClient.getInstance().getMessages().get(0));
        go(a, PAGE + "grabBriberyMoneyDetail.shtml?envelopeId=e2&isNew=1");
        assertEquals("userA userA 0", notice(1, ConversationType.PRIVATE, "userB", "userA"));

        Object page = shadowOf(web(a)).getJavascriptInterface("js2java_android");
        Method close = page.getClass().getMethod("h5_2_close");
        assertNotNull(close.getAnnotation(JavascriptInterface.class));
        // setAccessible lets reflection call the method whatever the access of the bridge's class.
        // The close takes effect asynchronously, hence the wait.
        close.setAccessible(true);
        close.invoke(page);
        TestEnv.await(a::isFinishing);
    }

    @Test
    public void rejectedTokenClosesTheScreen() {
        TestEnv.signIn("userB");
        // Without user_id the screen closes at once and the error toast arrives later, so the
        // toast is awaited.
        EnBrowserActivity a = open(new Intent().putExtra("en_id", "e1"));
        assertTrue(a.isFinishing());
        TestEnv.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("参数错误：缺少用户标识", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void walletLoadsWithTheWebTokenAndBackFollowsThePage() {
        TestEnv.signIn("userA");
        EnBrowserActivity a = open(new Intent().putExtra("isWallet", true).putExtra("user_id", "userA"));
        assertEquals("我的钱包", title(a));
        assertEquals(PAGE + "wallets/index.shtml?webToken=" + BaseActivity.staticToken, url(a));

        go(a, PAGE + "wallets/charge.shtml");
        shadowOf(web(a)).setCanGoBack(true);
        ((ViewGroup) a.findViewById(R.id.actionbar)).getChildAt(0).performClick();
        // With history present, the back control steps back in the web view and keeps the screen
        // open.
        assertEquals(1, shadowOf(web(a)).getGoBackInvocations());
        assertFalse(a.isFinishing());
        go(a, PAGE + "wallets/index.shtml");
        // Back on the wallet index page closes the screen without another goBack, although
        // canGoBack is still set.
        a.onBackPressed();
        assertEquals(1, shadowOf(web(a)).getGoBackInvocations());
        assertTrue(a.isFinishing());
    }

    @Test
    public void agreementShowsItsTitleAndUrl() {
        TestEnv.signIn("userA");
        String url = TestEnv.server().baseUrl() + "static/protocol/agreement.html";
        EnBrowserActivity a = open(new Intent().putExtra("isProtocol", true).putExtra("url", url));
        assertEquals("用户服务协议", title(a));
        // The protocol URL is loaded exactly as given, with no token appended.
        assertEquals(url, url(a));
    }
}
