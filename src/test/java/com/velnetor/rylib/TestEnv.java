/*
 * Shared test helpers: one stub red-packet server per JVM, and a reset-and-sign-in step for the IM
 * stubs and static tokens. Also a view lookup across activities, dialogs and views, and a polling
 * wait that keeps the main looper running.
 */
package com.velnetor.rylib;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.velnetor.rylib.ui.BaseActivity;
import com.velnetor.rylib.widget.FloatingLabelTextView;

import java.util.concurrent.Callable;

import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;
import redpacket.RedPacketServer;

/**
 * 测试环境：一个进程共用的红包服务替身，IM替身的登录，查找视图，以及等待异步任务
 */
public final class TestEnv {
    private static RedPacketServer server;

    /**
     * Started once and reused afterwards. The base URL goes into the jrmf.base.url property, so
     * this must run before any code that reads that property.
     */
    public static synchronized RedPacketServer server() {
        if (server == null) {
            server = RedPacketServer.start("stubs/redpacket/seed.json");
            System.setProperty("jrmf.base.url", server.baseUrl());
        }
        return server;
    }

    /**
     * 清空IM替身和静态token，登录userId，并认识其他用户（id,名字 交替）
     */
    public static RedPacketServer signIn(String userId, String... knownUsers) {
        RedPacketServer s = server();
        RongIMClient.getInstance().clear();
        RongUserInfoManager.getInstance().clear();
        BaseActivity.rongCloudToken = null;
        BaseActivity.staticToken = "";
        PayTask.setResultStatus(null);
        if (userId != null) {
            RongIMClient.getInstance().signIn(userId);
        }
        // knownUsers alternates id and name, for example (userA, 张三, userB, 李四). Each user gets an
        // icon URL ending in its id, and an odd count throws.
        for (int i = 0; i < knownUsers.length; i += 2) {
            RongUserInfoManager.getInstance().setUserInfo(new UserInfo(knownUsers[i], knownUsers[i + 1], "http://icon/" + knownUsers[i]));
        }
        return s;
    }

    /**
     * 空转主线程直到条件成立
     */
    /** 页面、弹框或行中的视图；带浮动标签的输入框取其中的EditText */
    public static TextView find(Object in, int id) {
        // Anything that is not an Activity or a Dialog is treated as a View; an absent id gives
        // null.
        View v = in instanceof Activity ? ((Activity) in).findViewById(id)
                : in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id);
        return v instanceof FloatingLabelTextView ? ((FloatingLabelTextView) v).getEditText() : (TextView) v;
    }

    public static void type(Object in, int id, String text) {
        find(in, id).setText(text);
    }

    public static String text(Object in, int id) {
        return find(in, id).getText().toString();
    }

    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                // Each turn runs pending main-thread tasks, checks the condition, then sleeps 10
                // ms so background work can progress. After 15 s it fails, and any exception from
                // the condition becomes an AssertionError.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out");
    }
}
