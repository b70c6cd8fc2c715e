/*
 * Robolectric tests of the shared helpers: the network and process tasks run through TaskUtil, the
 * confirm, verification-code, alert and progress dialogs, toasts, view animations, and image
 * loading with its disk cache. Recorder is the callback used in every task case: it logs each
 * stage with its request code, and its background stage blocks on a latch. That lets a test cancel
 * the waiting dialog before the request finishes and then check the exact order of stages.
 */
package com.velnetor.rylib.util;

import static com.velnetor.rylib.TestEnv.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Looper;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnetor.rylib.R;
import com.velnetor.rylib.TestEnv;
import com.velnetor.rylib.manager.DialogDisplayManager;
import com.velnetor.rylib.util.callback.INetCallbackImpl;
import com.velnetor.rylib.util.task.NetProcessTask;
import com.velnetor.rylib.util.task.ProcessTask;
import com.velnetor.rylib.widget.BaseDialog;
import com.velnetor.rylib.widget.CommonProgressDialog;
import com.velnetor.rylib.widget.VerificationCodeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    /** 记录每个阶段（带请求码）以及当时等待框是否显示 */
    static class Recorder extends INetCallbackImpl {
        /**
         * Written from the task's background thread and read by the test thread, so a
         * copy-on-write list is used.
         */
        final List<Object> log = new CopyOnWriteArrayList<>();
        /**
         * doInBackground waits until a test counts this down; a task whose latch is never released
         * can only complete if its background stage is skipped.
         */
        final CountDownLatch release = new CountDownLatch(1);
        Dialog dialog;

        /**
         * Reads the dialog given to the recorder, or otherwise the latest dialog shown anywhere.
         */
        boolean showing() {
            return (dialog != null ? dialog : ShadowDialog.getLatestDialog()).isShowing();
        }

        @Override
        public Object doInBackground(int reqCode, Object... params) {
            try {
                release.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            log.add("bg" + reqCode);
            return "ok";
        }

        public void onPreExecute(int reqCode) {
            // Logs, e.g., pre3true when the waiting dialog is up as the task begins.
            log.add("pre" + reqCode + showing());
        }

        public void onPostExecute(int reqCode, Object result) {
            // A task that fails before its request hands an ErrorInfo to onPostExecute, which is
            // logged with its code, e.g. error100.
            log.add(result instanceof NetProcessTask.ErrorInfo
                    ? "error" + ((NetProcessTask.ErrorInfo) result).getErrorCode() : result);
        }

        public void onRespCancel(int reqCode) {
            log.add("cancel" + reqCode);
        }
    }

    @Test
    public void netTaskShowsItsDialogAroundTheRequestReportsNoNetworkAndCancels() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        Recorder custom = new Recorder();
        custom.dialog = new CommonProgressDialog(activity);
        // Released at once, so the task runs straight through pre, background and result, and the
        // custom dialog is closed afterwards.
        custom.release.countDown();
        TaskUtil.executeAsyncTask(new NetProcessTask(activity, 3, custom, custom.dialog));
        TestEnv.await(() -> custom.log.size() == 3);
        assertEquals(List.of("pre3true", "bg3", "ok"), custom.log);
        assertFalse(custom.dialog.isShowing());

        Recorder cancelled = new Recorder();
        NetProcessTask task = new NetProcessTask(activity, 4, "请稍候", cancelled);
        TaskUtil.executeAsyncTask(task);
        // Cancelling the dialog while doInBackground is still blocked logs cancel4 before bg4, and
        // the background result is still delivered afterwards.
        ShadowDialog.getLatestDialog().cancel();
        // Idling the main looper delivers the cancel callback before the latch is released.
        shadowOf(Looper.getMainLooper()).idle();
        cancelled.release.countDown();
        TestEnv.await(() -> cancelled.log.size() == 4);
        assertEquals(List.of("pre4true", "cancel4", "bg4", "ok"), cancelled.log);
        assertTrue(task.isCanceled());

        Recorder customCancelled = new Recorder();
        customCancelled.dialog = new CommonProgressDialog(activity);
        // Cancelling a dialog that the caller passed in cancels the task in the same way.
        NetProcessTask customTask = new NetProcessTask(activity, 6, customCancelled, customCancelled.dialog);
        TaskUtil.executeAsyncTask(customTask);
        customCancelled.dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        customCancelled.release.countDown();
        TestEnv.await(() -> customCancelled.log.size() == 4);
        assertEquals(List.of("pre6true", "cancel6", "bg6", "ok"), customCancelled.log);
        assertTrue(customTask.isCanceled());

        Recorder noActivity = new Recorder();
        // The recorder gets its own new Dialog, so showing() reports on it and not on the latest
        // dialog of the earlier tasks; a ProcessTask built with the application context logs
        // pre7false.
        noActivity.dialog = new Dialog(activity);
        noActivity.release.countDown();
        TaskUtil.executeAsyncTask(new ProcessTask(activity.getApplicationContext(), 7, "加载中", noActivity));
        TestEnv.await(() -> noActivity.log.size() == 3);
        assertEquals(List.of("pre7false", "bg7", "ok"), noActivity.log);

        // Only the mobile network is replaced with a disconnected one, and the task then reports
        // that there is no network.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
                ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, State.DISCONNECTED));
        Recorder offline = new Recorder();
        TaskUtil.executeAsyncTask(new NetProcessTask(activity, 5, "加载中", offline));
        Dialog waiting = ShadowDialog.getLatestDialog();
        // The latch is never released, so reaching two entries, pre5true and error100, shows
        // doInBackground never ran; the toast appears and the waiting dialog is closed.
        TestEnv.await(() -> offline.log.size() == 2);
        assertEquals(List.of("pre5true", "error100"), offline.log);
        assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
        assertFalse(waiting.isShowing());
    }

    @Test
    public void dialogsShowTheirTextAndReportTheirButtons() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> log = new ArrayList<>();
        BaseDialog base = new BaseDialog(activity, "确认退出?");
        base.setOnClickListener(new BaseDialog.OnClickListener() {
            public void leftBtn() { log.add("left"); }
            public void rightBtn() { log.add("right"); }
        });
        base.show();
        assertEquals("确认退出?", text(base, R.id.tv_mess));
        assertEquals("取消", text(base, R.id.cancle));
        assertEquals("确定", text(base, R.id.confirm));
        // Cancel maps to leftBtn and confirm to rightBtn, giving left and then right in the log.
        base.findViewById(R.id.cancle).performClick();
        base.findViewById(R.id.confirm).performClick();

        VerificationCodeDialog code = new VerificationCodeDialog(activity, "13812345678");
        code.setOnClickListener(new VerificationCodeDialog.OnClickListener() {
            public void sendCode(TextView view) { log.add("send"); }
            public void subCode(String c) { log.add(c); }
        });
        code.show();
        // The prompt quotes the last four digits of 13812345678.
        assertEquals("请输入手机尾号5678接受的短信验证码", text(code, R.id.tv_messamge));
        code.findViewById(R.id.tv_send_code).performClick();
        ((TextView) code.findViewById(R.id.cet_code)).setText("123456");
        code.findViewById(R.id.btn_next).performClick();
        assertEquals(List.of("left", "right", "send", "123456"), log);
        // sendCodeSuc starts the resend countdown: after 1.5 s the label reads 88秒后重发 and cannot
        // be clicked, and after 89 s more it is back to 重新发送 and clickable.
        code.sendCodeSuc();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("88秒后重发", text(code, R.id.tv_send_code));
        assertFalse(code.findViewById(R.id.tv_send_code).isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(89));
        assertEquals("重新发送", text(code, R.id.tv_send_code));
        assertTrue(code.findViewById(R.id.tv_send_code).isClickable());
        code.sendCodeSuc();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Closing the dialog two seconds into a new countdown stops it and restores the resend
        // label, as checked two seconds later.
        code.findViewById(R.id.iv_exit).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("重新发送", text(code, R.id.tv_send_code));
        assertFalse(code.isShowing());

        new DialogDisplayManager(activity).showDialog("提示", "余额不足", "知道了", (d, w) -> log.add("ok"));
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("提示", shadowOf(alert).getTitle());
        assertEquals("余额不足", shadowOf(alert).getMessage());
        assertFalse(shadowOf(alert).isCancelable());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The alert's positive button runs the given listener, whose ok entry follows the four
        // dialog entries logged earlier.
        assertEquals("ok", log.get(4));

        CommonProgressDialog progress = new CommonProgressDialog(activity);
        progress.show();
        // The message can be set after show and appears in progress_dialog_tip.
        progress.setMessage("提交中");
        assertEquals("提交中", text(progress, R.id.progress_dialog_tip));
    }

    @Test
    public void toastsShowOnTheMainThreadAndNoWaitToastShowsTheLatestText() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A toast requested from a worker thread appears only once the main looper runs, so
        // showToast posts it to the main thread.
        Thread worker = new Thread(() -> ToastUtil.showToast(activity, "后台"));
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("后台", ShadowToast.getTextOfLatestToast());

        ToastUtil.showNoWaitToast(activity, "一");
        Toast once = ShadowToast.getLatestToast();
        ToastUtil.showNoWaitToast(activity, "二");
        // showNoWaitToast reuses the same Toast and replaces its text instead of queueing a second
        // toast.
        assertSame(once, ShadowToast.getLatestToast());
        assertEquals("二", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void animationsStartOnTheViewWithTheirKindAndDuration() {
        View view = new View(Robolectric.buildActivity(Activity.class).setup().get());
        AnimUtil.AlphaAnim(0.2f, 0.8f, 500, view);
        // Each AnimUtil call leaves one AnimationSet on the view holding a single animation of the
        // expected kind; RotateAnim, ScaleAnim and TranslateAnim use fixed durations of 1000, 3000
        // and 2000 ms.
        assertAnim(view, AlphaAnimation.class, 500);
        AnimUtil.RotateAnim(view);
        assertAnim(view, RotateAnimation.class, 1000);
        AnimUtil.ScaleAnim(view);
        assertAnim(view, ScaleAnimation.class, 3000);
        AnimUtil.TranslateAnim(view);
        assertAnim(view, TranslateAnimation.class, 2000);
    }

    private static void assertAnim(View view, Class<?> kind, long duration) {
        // getAnimation returns whatever the last call set, so each check sees only the animation
        // just started.
        AnimationSet set = (AnimationSet) view.getAnimation();
        assertEquals(1, set.getAnimations().size());
        assertTrue(kind.isInstance(set.getAnimations().get(0)));
        assertEquals(duration, set.getDuration());
    }

    @Test
    public void downloadedImageIsShownAndCachedForTheNextLoad() {
        // The image is fetched from the test server's base URL, and the first load is awaited
        // because it has to download.
        String url = TestEnv.server().baseUrl() + "logo/1.png?helpers";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView first = new ImageView(activity);
        ImageLoadUtil.getInstance().loadImage(first, url);
        TestEnv.await(() -> first.getDrawable() != null);
        // After the download, the file is also in the disk cache in the images folder under the
        // app's cache dir.
        assertNotNull(new DiskCacheUtil(new File(activity.getCacheDir(), "images")).getImageFromDisk(url));

        ImageView second = new ImageView(activity);
        ImageLoadUtil.getInstance().loadImage(second, url);
        // The second load is checked with no wait and already shows the same Bitmap object, so it
        // is served from what the first load kept.
        assertSame(((BitmapDrawable) first.getDrawable()).getBitmap(), ((BitmapDrawable) second.getDrawable()).getBitmap());
    }
}
