/*
 * Hosts a WebView in one of three modes picked from intent extras: a protocol page loaded straight
 * from a "url" extra, a wallet page, or a full-screen red-packet page on a transparent background.
 * In wallet and red-packet modes, a vendor token is first fetched from RongIMClient if
 * rongCloudToken is empty. exeGetToken then runs ReqApi.getToken in a background task and passes
 * the returned webToken to refreshUI, which builds and loads the page URL. Every navigation goes
 * through shouldOverrideUrlLoading, which reloads the URL in the same view and, the first time a
 * URL carrying "isNew=1" appears, sends a JrmfRedPacketOpenedMessage to JrmfUtil.sendUserId. Page
 * script can close the activity through the js2java_android bridge, and back presses walk the web
 * history except on detail and wallet pages.
 */
package com.velnetor.rylib.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.velnetor.rylib.R;
import com.velnetor.rylib.extend.JrmfRedPacketOpenedMessage;
import com.velnetor.rylib.extend.JrmfUtil;
import com.velnetor.rylib.extend.UserGet;
import com.velnetor.rylib.manager.ThreadManager;
import com.velnetor.rylib.model.TokenModel;
import com.velnetor.rylib.util.ConstantUtil;
import com.velnetor.rylib.util.LogUtil;
import com.velnetor.rylib.util.ReqApi;
import com.velnetor.rylib.util.StringUtil;
import com.velnetor.rylib.util.TaskUtil;
import com.velnetor.rylib.util.ToastUtil;
import com.velnetor.rylib.util.callback.INetCallbackImpl;
import com.velnetor.rylib.util.task.NetProcessTask;
import com.velnetor.rylib.widget.ActionBarView;
import com.velnetor.rylib.widget.CommonProgressDialog;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

public class EnBrowserActivity extends BaseActivity {
    private WebView webView;
    private ActionBarView actionbar;
    /**
     * Set from the "isWallet" extra; it selects the wallet URL in refreshUI, and in networkError
     * it keeps the activity open instead of finishing.
     */
    boolean isWallet = false;
    /**
     * Starts true and is set true again by openPacket; shouldOverrideUrlLoading sends the opened
     * message only while it is true.
     */
    boolean isOpenPacket = true;
    /**
     * Becomes true after the first opened-message attempt, so later "isNew=1" URLs in the same
     * activity send nothing.
     */
    private boolean isNew = false;
    /**
     * Matched against overridden URLs: when present, the opened message carries status "1",
     * otherwise "0".
     */
    private final static String IS_OPEN_LAST_PACKET = "isOver=1";
    private CommonProgressDialog commonProgressDialog;
    /**
     * True only in red-packet mode; it turns off the pause transition and allows the status bar
     * recolor in onProgressChanged.
     */
    private boolean robRedEnvelope = false;
    private Handler mHandler;
    /**
     * Assigned only in red-packet mode on Lollipop or later; while it is null, onProgressChanged
     * never recolors the status bar.
     */
    private Window window;
    //webView的请求是否重写url
    private boolean isOverrideUrl = false;
    //钱包页面重新开始加载时是否需要再次加载
    private boolean isNeedRefresh = false;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content view is set, so this runs ahead of
        // super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout._browsers);
        mHandler = new Handler();
        // 标题
        actionbar = (ActionBarView) findViewById(R.id.actionbar);
        setActionBarListener();
        if (webView != null) {
            webView = null;
        }

        // view
        webView = (WebView) findViewById(R.id.webView);
        // Registered before any loadUrl, so script on the very first page can already reach
        // js2java_android.
        webView.addJavascriptInterface(new NativeHtml5(), "js2java_android");
        commonProgressDialog = new CommonProgressDialog(this);
        setWebView();
        setWebChromeClient();
        // isProtocol takes precedence over isWallet; when both extras are false, the activity
        // falls into red-packet mode.
        boolean isProtocol = getIntent().getBooleanExtra("isProtocol", false);
        isWallet = getIntent().getBooleanExtra("isWallet", false);
        if (isProtocol) {
            actionbar.setTitle(getString(R.string.user_protocol_title));
            String url = getIntent().getStringExtra("url");
            // With a null or empty url, the protocol page stays blank and no progress dialog is
            // shown.
            if (url != null && url.length() > 0) {
                commonProgressDialog.show();
                webView.loadUrl(url);
            }
        } else if (isWallet) {
            actionbar.setTitle(getString(R.string.wallet_title));
            // Both token paths end in exeGetToken(true); the vendor token is requested only when
            // none is cached yet.
            if (StringUtil.isEmpty(rongCloudToken)) {
                getRongCloudToken();
            } else {
                exeGetToken(true);
            }

        } else {
            // The status bar and WebView background are made transparent, and the action bar is
            // hidden, so the page fills the screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window = getWindow();
                window.setStatusBarColor(Color.TRANSPARENT);
            }
            actionbar.setVisibility(View.GONE);
            robRedEnvelope = true;
            webView.setBackgroundColor(Color.TRANSPARENT);

            if (StringUtil.isEmpty(rongCloudToken)) {
                getRongCloudToken();
            } else {
                exeGetToken(true);
            }
        }
    }

    private void getRongCloudToken() {
        // onSuccess stores the vendor token and then posts exeGetToken to the main thread, because
        // exeGetToken shows a dialog and starts a task.
        RongIMClient.getInstance().getVendorToken(new RongIMClient.ResultCallback<String>() {
            @Override
            public void onSuccess(String vendorToken) {
                rongCloudToken = vendorToken;
                ThreadManager.runMainThread(new Runnable() {
                    @Override
                    public void run() {
                        exeGetToken(true);
                    }
                });

            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                LogUtil.i("getVendorToken", errorCode.toString());
                ToastUtil.showToast(context, getString(R.string.network_error));
                networkError();
            }
        });
    }

    private void setActionBarListener() {
        actionbar.setOnClickListener(new ActionBarView.OnClickListener() {

            @Override
            public void back() {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onPause() {
        // Red-packet mode leaves without any animation; the other modes slide out.
        if (robRedEnvelope) {
            overridePendingTransition(0, 0);
        } else {
            overridePendingTransition(R.anim._slide_left_in, R.anim._slide_right_out);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from its parent before destroy() is called. Clearing the field
        // afterwards makes later null checks, such as openPacket's, skip the dead view.
        if (webView != null && webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    private void setWebChromeClient() {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Page titles replace the action bar title only in wallet or red-packet mode. Note
                // that onPageFinished still sets the title in every mode.
                if (isWallet || robRedEnvelope) {
                    actionbar.setTitle(title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // All five conditions must hold: an overridden link, red-packet mode, a non-null
                // window, a fully loaded page and Lollipop or later.
                if (isOverrideUrl && robRedEnvelope && window != null && newProgress >= 100 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.setStatusBarColor(getResources().getColor(R.color.red_dark));
                }
                try {
                    // The dialog is dropped at 95% rather than 100%, and any exception from
                    // dismissing it is logged instead of propagating.
                    if (newProgress >= 95 && commonProgressDialog.isShowing()) {
                        commonProgressDialog.dismiss();
                    }
                } catch (Exception e) {
                    LogUtil.e("CommonProgressDialog",e);
                }

            }
        });
    }

    @Override
    public void refreshUI(String token) {
        // 处理webToken字段
        if (isWallet) {
            if (webView != null) {
                // Wallet URL is H5_WALLET plus "?webToken=" and the token; only the base URL is
                // logged.
                webView.loadUrl(ConstantUtil.H5_WALLET + "?webToken=" + token);
                LogUtil.i("webView url", ConstantUtil.H5_WALLET);
            }
        } else {

            // Example: en_id "42" and token "t1" give H5_OPEN_ENVELOPE +
            // "?envelopeId=42&webToken=t1". The log keeps only the part before "&webToken=". If
            // the extra is absent, StringBuffer appends the text "null".
            StringBuffer url = new StringBuffer(ConstantUtil.H5_OPEN_ENVELOPE);
            url.append("?envelopeId=").append(getIntent().getStringExtra("en_id"));
            url.append("&webToken=").append(token);
            // 日志中不输出webToken
            LogUtil.i("webView url", url.substring(0, url.indexOf("&webToken=")));
            openPacket(url.toString());
        }

    }

    private void setWebView() {
        webView.requestFocus();
        // 第一次加载就充满屏幕
        WebSettings mWebSettings = webView.getSettings();
        // JavaScript is needed both for the pages themselves and for the js2java_android bridge.
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);

        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setDatabaseEnabled(true);

        // Application cache is capped at 8 * 1024 * 1024 = 8 MiB and stored in the app's cache
        // directory.
        mWebSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        mWebSettings.setAppCacheEnabled(true);
        String appCachePath = getCacheDir().getAbsolutePath();
        mWebSettings.setAppCachePath(appCachePath);
        // 设置缩放控件 设置是否出现缩放工具 是否可缩放
        mWebSettings.setSupportZoom(true);
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setAllowFileAccess(true);// 设置可以访问文件
        mWebSettings.setSavePassword(false);
        // 允许javascript自动打开窗口
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 自动加载图片，提高网页渲染的优先级
        mWebSettings.setLoadsImagesAutomatically(true);
        mWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // WebViewClient就是帮助WebView处理各种通知、请求事件的
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogUtil.i("webView pageStart", withoutToken(url));
                // After any overridden navigation, the next start of a wallet index page triggers
                // one extra load of the same URL. The flag is cleared right after loadUrl, which
                // returns before the reload starts, so the reload does not repeat.
                if (url.contains("wallets/index.shtml") && isNeedRefresh) {
                    webView.loadUrl(url);
                    isNeedRefresh = false;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                actionbar.setTitle(view.getTitle());

            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                LogUtil.i("webView overrideUrl", withoutToken(url));
                MyCallBack callBack = new MyCallBack();

                isOverrideUrl = true;//重写了url
                isNeedRefresh = true;

                view.loadUrl(url);
                // openPacket
                if (isOpenPacket && url.contains("isNew=1") && !isNew) {

                    String currUserId = UserGet.getUserId();
                    // When the current user is the packet sender, both user-id arguments are the
                    // current user. Otherwise, the first argument is JrmfUtil.sendUserId. In both
                    // cases the envelope id comes from the "en_id" extra.
                    if(!TextUtils.isEmpty(currUserId) && currUserId.equals(JrmfUtil.sendUserId)){
                        JrmfRedPacketOpenedMessage jrmfRedPacketOpenedMessage ;

                        if (url.contains(IS_OPEN_LAST_PACKET)) {
                            jrmfRedPacketOpenedMessage = JrmfRedPacketOpenedMessage.obtain(
                                    UserGet.getUserId(), UserGet.getUserId(), getIntent().getStringExtra("en_id"), "1", UserGet.getName(currUserId));
                        } else {
                            jrmfRedPacketOpenedMessage = JrmfRedPacketOpenedMessage.obtain(
                                    UserGet.getUserId(), UserGet.getUserId(), getIntent().getStringExtra("en_id"), "0", UserGet.getName(currUserId));
                        }
                        // The message is sent as a directional message in JrmfUtil's conversation,
                        // addressed only to the sender's id.
                        String[] userIds = new String[]{JrmfUtil.sendUserId};
                        if (RongIM.getInstance() != null) {

                            RongIM.getInstance().sendDirectionalMessage(
                                    JrmfUtil.conversationType, JrmfUtil.targetId, jrmfRedPacketOpenedMessage, userIds, null, null, callBack);
                        }
                    }else{
                        // This branch is also taken when the current user id is empty.
                        JrmfRedPacketOpenedMessage jrmfRedPacketOpenedMessage ;

                        if (url.contains(IS_OPEN_LAST_PACKET)) {
                            jrmfRedPacketOpenedMessage = JrmfRedPacketOpenedMessage.obtain(
                                    JrmfUtil.sendUserId, UserGet.getUserId(), getIntent().getStringExtra("en_id"), "1", UserGet.getName(currUserId));
                        } else {
                            jrmfRedPacketOpenedMessage = JrmfRedPacketOpenedMessage.obtain(
                                    JrmfUtil.sendUserId, UserGet.getUserId(), getIntent().getStringExtra("en_id"), "0", UserGet.getName(currUserId));
                        }
                        String[] userIds = new String[]{JrmfUtil.sendUserId};
                        if (RongIM.getInstance() != null) {

                            RongIM.getInstance().sendDirectionalMessage(
                                    JrmfUtil.conversationType, JrmfUtil.targetId, jrmfRedPacketOpenedMessage, userIds, null, null, callBack);
                        }
                    }
                    // Set after the attempt even when RongIM had no instance, so a skipped send is
                    // not retried.
                    isNew = true;
                }

                return true;
            }
        });
    }

    // 日志中不输出webToken
    private static String withoutToken(String url) {
        // Example: "x?webToken=abc&y=1" becomes "x?webToken=&y=1"; the value is cut up to the next
        // '&' or the end of the string.
        return url.replaceAll("webToken=[^&]*", "webToken=");
    }

    class MyCallBack implements IRongCallback.ISendMessageCallback {

        @Override
        public void onAttached(Message message) {

        }

        @Override
        public void onSuccess(Message message) {

        }

        @Override
        public void onError(Message message, RongIMClient.ErrorCode errorCode) {

        }
    }

    /**
     * Re-enables opened-message sending, then loads the URL. Exceptions from loadUrl are printed,
     * not rethrown, and nothing loads once webView has been cleared.
     */
    public void openPacket(String url) {
        isOpenPacket = true;
        if (webView != null) {
            try {
                webView.loadUrl(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    // 无网络时，非钱包页面直接关闭
    @Override
    protected void networkError(){
        // Only non-wallet pages close on token or network failure.
        if(!isWallet){
            finish();
        }
    }

    /**
     * native与html5交互
     */
    interface NativeHtml5Interface {

        /**
         * 关闭自身
         */
        void h5_2_close();
    }

    class NativeHtml5 implements NativeHtml5Interface {


        @Override
        @JavascriptInterface
        public void h5_2_close() {
            // finish() is posted to the main-thread handler because bridge calls do not arrive on
            // the UI thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }

    /**
     * 获取token
     */
    @Override
    protected void exeGetToken(final boolean isWeb) {
        // The dialog is closed by the failure branches below or by onProgressChanged once the
        // loaded page reaches 95%.
        commonProgressDialog.show();

        NetProcessTask getTokenTask = new NetProcessTask(this, new INetCallbackImpl() {

            @Override
            public Object doInBackground(int requestCode, Object... parameters) {
                // Runs off the main thread. Any result that is not a TokenModel, including null,
                // is treated as a network error.
                return ReqApi.getToken(rongCloudToken, userid, username, usericon, isWeb);
            }

            @Override
            public void onPostExecute(int requestCode, Object result) {
                // 数据解析
                if (result != null && result instanceof TokenModel) {
                    TokenModel temp = (TokenModel) result;
                    if (temp.isSuc()) {
                        //设置最大抢红包金额
                        if (temp.maxLimitMoney != null && temp.maxLimitMoney.length() > 0) {
                            maxLimitMoney = floatValueByString(temp.maxLimitMoney);
                        }
                        // isWeb picks webToken over userToken; every call in this class passes
                        // true.
                        if (isWeb) {
                            staticToken = temp.webToken;
                        } else {
                            staticToken = temp.userToken;
                        }
                        // On success the progress dialog stays up until the page loaded by
                        // refreshUI reports progress.
                        refreshUI(staticToken);
                    } else {
                        if (commonProgressDialog != null) {
                            commonProgressDialog.dismiss();
                        }
                        ToastUtil.showToast(context, temp.respmsg.trim());
                        networkError();
                    }
                } else {
                    if (commonProgressDialog != null) {
                        commonProgressDialog.dismiss();
                    }
                    Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_SHORT).show();

                    networkError();
                }

            }

        }, null);
        TaskUtil.executeAsyncTask(getTokenTask);
    }
    @Override
    public void onBackPressed() {
        if(webView != null && !TextUtils.isEmpty(webView.getUrl())){
            // Detail and wallet index pages exit the activity directly rather than stepping back
            // through web history.
            if(webView.getUrl().contains("grabBriberyMoneyDetail") || webView.getUrl().contains("wallets/index.shtml")){
                super.onBackPressed();
            }else if(webView.canGoBack()){
                webView.goBack();
            }else{
                super.onBackPressed();
            }
        }else{
            super.onBackPressed();
        }
    }
}
