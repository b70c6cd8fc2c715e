/*
 * Drives the red-packet message providers the way the IM stub would. Each test signs in a user,
 * stores a message through the IM stub, looks the provider up by content class, then builds and
 * binds a row. It checks the bubble, the texts, the summary, the click intent and the long-press
 * delete. The opened-notice tests check that the text depends on who is signed in and that its
 * last two characters are coloured.
 */
package com.velnetor.rylib.extend;

import static com.velnetor.rylib.TestEnv.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.velnetor.rylib.R;
import com.velnetor.rylib.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider.MessageProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Conversation.PublicServiceType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.PublicServiceProfile;

@RunWith(RobolectricTestRunner.class)
public class ChatProvidersTest {

    /** 像IM应用一样：注册提供者，按消息类型取回，建视图并绑定 */
    static <T extends MessageContent> View show(MessageProvider<T> provider, Context chat, Message m) {
        RongIM.getInstance().registerMessageTemplate(provider);
        // Looking the provider up by content class checks that registration maps the message type
        // to this provider.
        MessageProvider<T> p = (MessageProvider<T>) RongIM.getInstance().getMessageTemplate(m.getContent().getClass());
        View v = p.newView(chat, null);
        p.bindView(v, 0, (T) m.getContent(), UIMessage.obtain(m));
        return v;
    }

    static int bubble(View v) {
        // Compares the resource the bubble background was created from, not pixels.
        return shadowOf(v.findViewById(R.id.bri_bg).getBackground()).getCreatedFromResId();
    }

    /** 长按：对话框标题title，唯一一项删除消息 */
    static <T extends MessageContent> void longPressDeletes(MessageProvider<T> p, View v, Message m, String title) {
        p.onItemLongClick(v, 0, (T) m.getContent(), UIMessage.obtain(m));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog dialog = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog());
        assertEquals(title, dialog.getTitle());
        assertArrayEquals(new CharSequence[]{"删除消息"}, dialog.getItems());
        dialog.clickOnItem(0);
        // Deleting must remove the message from the IM stub's store.
        assertTrue(RongIMClient.getInstance().getMessages().stream().noneMatch(x -> x.getMessageId() == m.getMessageId()));
    }

    /** userB收到userA的红包 */
    static <T extends JrmfRedPacketMessage> FragmentActivity receivedPacket(MessageProvider<T> p, T packet) {
        // The reader is userB; userA is 张三 and userB is 李四, so every name below comes from these
        // entries.
        TestEnv.signIn("userB", "userA", "张三", "userB", "李四");
        FragmentActivity chat = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Message m = RongIMClient.getInstance().receiveMessage(ConversationType.PRIVATE, "userA", "userA", packet);
        View v = show(p, chat, m);
        assertEquals(R.drawable._bg_to_hongbao, bubble(v));
        // A received packet reads 领取红包, followed by the greeting and the packet type name.
        assertEquals("领取红包 恭喜发财 云红包", text(v, R.id.tv_bri_target) + " " + text(v, R.id.tv_bri_mess) + " " + text(v, R.id.tv_bri_name));
        assertEquals("[云红包]恭喜发财", p.getContentSummary(packet).toString());

        p.onItemClick(v, 0, packet, UIMessage.obtain(m));
        Intent open = shadowOf(chat).getNextStartedActivity();
        assertEquals("com.velnetor.rylib.ui.EnBrowserActivity", open.getComponent().getClassName());
        // The click opens the browser with the reader's own id, name and icon plus the envelope
        // id. It also records the sender, the conversation type and the target in JrmfUtil.
        assertEquals("userB 李四 http://icon/userB e1", open.getStringExtra("user_id") + " " + open.getStringExtra("user_name")
                + " " + open.getStringExtra("user_icon") + " " + open.getStringExtra("en_id"));
        assertEquals("userA PRIVATE userA", JrmfUtil.sendUserId + " " + JrmfUtil.conversationType + " " + JrmfUtil.targetId);

        longPressDeletes(p, v, m, "张三");
        return chat;
    }

    @Test
    public void packetDrawsOpensAndDeletesWithSentBubbleAndPublicServiceTitle() {
        JrmfRedPacketMessageProvider p = new JrmfRedPacketMessageProvider();
        JrmfRedPacketMessage packet = JrmfRedPacketMessage.obtain("e1", "恭喜发财", "云红包");
        FragmentActivity chat = receivedPacket(p, packet);

        // The long press already deleted the received copy, so the sent one sits at index 0. It
        // draws with the sent bubble and reads 查看红包.
        RongIMClient.getInstance().sendMessage(ConversationType.PRIVATE, "userA", packet, null, null);
        View sent = show(p, chat, RongIMClient.getInstance().getMessages().get(0));
        assertEquals(R.drawable._bg_from_hongbao, bubble(sent));
        assertEquals("查看红包", text(sent, R.id.tv_bri_target));

        // In a public-service conversation the long-press title is the service's profile name
        // rather than a user name.
        RongUserInfoManager.getInstance().setPublicServiceProfile(new PublicServiceProfile(PublicServiceType.PUBLIC_SERVICE, "svc", "客服号"));
        Message m = RongIMClient.getInstance().receiveMessage(ConversationType.PUBLIC_SERVICE, "svc", "svc", packet);
        longPressDeletes(p, show(p, chat, m), m, "客服号");
    }

    @Test
    public void oldTypePacketDrawsOpensAndDeletes() {
        // The older packet message type must behave the same way through its own provider.
        receivedPacket(new JYBriberyMessageProvider(), JYBriberyMessage.obtain("e1", "恭喜发财", "云红包"));
    }

    static void assertLastTwoColoured(TextView tv) {
        Spanned s = (Spanned) tv.getText();
        ForegroundColorSpan c = s.getSpans(0, s.length(), ForegroundColorSpan.class)[0];
        // Example: 李四领取了你的红包 has length 9, so the span must run 7-9 over 红包 with colour fffa9d3b.
        assertEquals((s.length() - 2) + "-" + s.length() + " fffa9d3b",
                s.getSpanStart(c) + "-" + s.getSpanEnd(c) + " " + Integer.toHexString(c.getForegroundColor()));
    }

    /** userId看到的领取提示（末两字着色），摘要与之相同 */
    static String notice(String userId, String sender, String opener, String done) {
        TestEnv.signIn(userId, "userA", "张三", "userB", "李四");
        JrmfRedPacketOpenedMessage n = JrmfRedPacketOpenedMessage.obtain(sender, opener, "e1", done, null);
        JrmfRedPacketOpenMessageProvider p = new JrmfRedPacketOpenMessageProvider();
        Message m = RongIMClient.getInstance().receiveMessage(ConversationType.PRIVATE, "userA", "userA", n);
        TextView tv = show(p, RuntimeEnvironment.getApplication(), m).findViewById(R.id.packet_message);
        String shown = tv.getText().toString();
        // An empty text must pair with a null summary; otherwise the summary equals the shown
        // text.
        assertEquals(shown.isEmpty() ? null : shown, p.getContentSummary(n) == null ? null : p.getContentSummary(n).toString());
        if (!shown.isEmpty()) {
            assertLastTwoColoured(tv);
        }
        return shown;
    }

    @Test
    public void openedNoticeTextDependsOnTheCurrentUser() {
        // done 1 adds the used-up clause; 0 or null leaves it out.
        assertEquals("你领取了自己的红包，你的红包已被领完", notice("userA", "userA", "userA", "1"));
        assertEquals("你领取了自己的红包", notice("userA", "userA", "userA", "0"));
        assertEquals("你领取了张三的红包", notice("userB", "userA", "userB", "1"));
        assertEquals("李四领取了你的红包，你的红包已被领完", notice("userA", "userA", "userB", "1"));
        assertEquals("李四领取了你的红包", notice("userA", "userA", "userB", null));
        // userC is neither sender nor opener, and a null opener matches nobody, so both show
        // nothing.
        assertEquals("", notice("userC", "userA", "userB", "1"));
        assertEquals("", notice("userA", "userA", null, "1"));
        // userX has no known name, so only the ending of the text is fixed.
        assertTrue(notice("userB", "userX", "userB", "0").endsWith("的红包"));

        // Binds twice into one row to check that a later notice concerning nobody overwrites the
        // earlier text. The last sign-in left userB current, so the first bind shows text and the
        // second clears it. A null UIMessage must be accepted.
        JrmfRedPacketOpenMessageProvider p = new JrmfRedPacketOpenMessageProvider();
        View row = p.newView(RuntimeEnvironment.getApplication(), null);
        p.bindView(row, 0, JrmfRedPacketOpenedMessage.obtain("userA", "userB", "e1", "1", null), null);
        p.bindView(row, 0, JrmfRedPacketOpenedMessage.obtain("userA", "userC", "e1", "1", null), null);
        assertEquals("", text(row, R.id.packet_message));
    }

    @Test
    public void oldOpenedNoticeColoursItsContent() {
        TestEnv.signIn("userA");
        JrmfOpenPacketMessageProvider p = new JrmfOpenPacketMessageProvider();
        JrmfOpenPacketInsertMessage n = JrmfOpenPacketInsertMessage.obtain("李四领取了你的红包");
        Message m = RongIMClient.getInstance().receiveMessage(ConversationType.PRIVATE, "userB", "userB", n);
        TextView tv = show(p, RuntimeEnvironment.getApplication(), m).findViewById(R.id.packet_message);
        assertEquals("李四领取了你的红包", tv.getText().toString());
        assertLastTwoColoured(tv);
        assertEquals("李四领取了你的红包", p.getContentSummary(n).toString());
        // Whitespace-only content gives no summary.
        assertNull(p.getContentSummary(JrmfOpenPacketInsertMessage.obtain(" ")));
    }
}
