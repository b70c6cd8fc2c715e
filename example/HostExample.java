/*
 * Robolectric test that starts a local red-packet server seeded from a JSON file and publishes its
 * address as the jrmf.base.url system property. It then signs userA in, caches user info for userA
 * and userB, registers four message providers, and builds SendSingleEnvelopesActivity aimed at
 * userB. It pumps the main looper until BaseActivity.staticToken fills or about ten seconds pass.
 * Then it prints every visible text on the screen, the token and the activity's maxLimitMoney, and
 * stops the server in a finally block.
 */
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.velnetor.rylib.extend.JYBriberyMessageProvider;
import com.velnetor.rylib.extend.JrmfOpenPacketMessageProvider;
import com.velnetor.rylib.extend.JrmfRedPacketMessageProvider;
import com.velnetor.rylib.extend.JrmfRedPacketOpenMessageProvider;
import com.velnetor.rylib.ui.BaseActivity;
import com.velnetor.rylib.ui.SendSingleEnvelopesActivity;
import com.velnetor.rylib.util.ConstantUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;
import redpacket.RedPacketServer;

/**
 * The IM app's part, and no more: start the red-packet server replacement, sign user A into the
 * RongIM stand-in with user B known, register the providers, and open the send screen for A's chat
 * with B as the chat's red-packet button would. Run: mvn -B -q test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void openSendScreen() throws Exception {
        RedPacketServer server = RedPacketServer.start("stubs/redpacket/seed.json");
        // Set before the activity is built, so anything that reads this property during setup
        // already sees the local server.
        System.setProperty("jrmf.base.url", server.baseUrl());
        try {
            RongIMClient.getInstance().signIn("userA");
            // Both users are cached so that name and portrait lookups by id, such as
            // UserGet.getName, find them.
            RongUserInfoManager.getInstance().setUserInfo(new UserInfo("userA", "张三", "http://icon/userA"));
            RongUserInfoManager.getInstance().setUserInfo(new UserInfo("userB", "李四", "http://icon/userB"));
            RongIM.getInstance().registerMessageTemplate(new JrmfRedPacketMessageProvider());
            RongIM.getInstance().registerMessageTemplate(new JrmfRedPacketOpenMessageProvider());
            RongIM.getInstance().registerMessageTemplate(new JYBriberyMessageProvider());
            RongIM.getInstance().registerMessageTemplate(new JrmfOpenPacketMessageProvider());

            // Carries the sender's id, name and icon, plus the receiving user's id under
            // ConstantUtil.RY_TATGET_ID.
            Intent intent = new Intent()
                    .putExtra("user_id", "userA")
                    .putExtra("user_name", "张三")
                    .putExtra("user_icon", "http://icon/userA")
                    .putExtra(ConstantUtil.RY_TATGET_ID, "userB");
            SendSingleEnvelopesActivity activity = Robolectric.buildActivity(SendSingleEnvelopesActivity.class, intent).setup().get();
            // Runs up to 1000 passes of idle plus a 10 ms sleep, about ten seconds. staticToken
            // must be non-null here. Output is printed even if the token is still empty after the
            // last pass.
            for (int i = 0; i < 1000 && BaseActivity.staticToken.isEmpty(); i++) {
                // Runs tasks posted to the main looper, such as results handed over from
                // background threads.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }

            System.out.println("== 发红包页面 (userA -> userB) ==");
            print(activity.getWindow().getDecorView());
            System.out.println("钱包token: " + BaseActivity.staticToken);
            System.out.println("单个红包上限: " + activity.maxLimitMoney + "元");
        } finally {
            server.stop();
        }
    }

    /**
     * Depth-first walk that skips any view that is not VISIBLE, together with its whole subtree.
     * An EditText with no text prints its hint in parentheses, so a hint of amount prints as
     * (amount).
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String text = textView.getText().toString();
            if (text.isEmpty() && view instanceof EditText && textView.getHint() != null) {
                text = "(" + textView.getHint() + ")";
            }
            if (!text.isEmpty()) {
                System.out.println("  " + text);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
