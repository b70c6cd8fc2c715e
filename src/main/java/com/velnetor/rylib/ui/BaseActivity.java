/*
 * Base for the library's activities: it removes the title bar, keeps the context, stores the user
 * id, name and icon taken from intent extras, and on first use reads the RONG_CLOUD_APP_KEY
 * metadata into the static appKey. exeGetToken fetches a token in the background from the static
 * rongCloudToken and those user fields. On success it stores webToken or userToken in the static
 * staticToken, may update maxLimitMoney, and calls refreshUI. A null or wrong-typed result calls
 * networkError; subclasses override these two hooks. The static fields are shared by every
 * activity in the process.
 */
package com.velnetor.rylib.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.velnetor.rylib.R;
import com.velnetor.rylib.model.TokenModel;
import com.velnetor.rylib.util.ManifestUtil;
import com.velnetor.rylib.util.ReqApi;
import com.velnetor.rylib.util.SPUtils;
import com.velnetor.rylib.util.StringUtil;
import com.velnetor.rylib.util.TaskUtil;
import com.velnetor.rylib.util.callback.INetCallbackImpl;
import com.velnetor.rylib.util.task.NetProcessTask;
import com.velnetor.rylib.widget.ActionBarView;
import com.velnetor.rylib.widget.CommonProgressDialog;

import java.math.BigDecimal;

/**
 * @function The basic Activity
 */
public class BaseActivity extends Activity{
	public Context context;
	public ActionBarView actionBarView;
	protected String userid,username;
	protected String usericon = null;
	public static String staticToken ="";		// 注意修改 isWeb值 来 换token
	public static  String rongCloudToken;
	public static String appKey;
	/**
	 * Defaults to 200 and is replaced only when a successful token response carries a non-empty
	 * maxLimitMoney.
	 */
	public float maxLimitMoney = 200f;

	protected void onCreate(Bundle savedInstanceState) {
		// Must come before any setContentView, which subclasses call after super.onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		context = this;

		userid = getIntent().getStringExtra("user_id");
		username = getIntent().getStringExtra("user_name");
		usericon = getIntent().getStringExtra("user_icon");

		// Because appKey is static, the metadata is read once per process, and userId is saved to
		// preferences only during that same first pass.
		if(StringUtil.isEmpty(appKey)){
			appKey = ManifestUtil.getMetaData(getApplicationContext(), "RONG_CLOUD_APP_KEY");
			if(StringUtil.isNotEmpty(userid)){
				SPUtils.getInstance().putString(context,"userId",userid);
			}
		}

	}
	
	/**
	 * 设置Button状态
	 * 
	 * @param btn
	 * @param flag
	 */
	public void setClickable(View btn, boolean flag) {
		if (flag) {
			// mutate keeps the alpha change from affecting other views that share the drawable;
			// 255 is fully opaque when enabled, 100 dims it when disabled.
			btn.getBackground().mutate().setAlpha(255);
			btn.setEnabled(true);
		} else {
			btn.getBackground().mutate().setAlpha(100);
			btn.setEnabled(false);
		}
	}
	
	/**
	 * 保留两位小数
	 */
	public float floatValueByString(String str) {
		if (str != null) {
			// Rounds half up to two places, e.g. "12.345" becomes 12.35 and "12.344" becomes
			// 12.34; a non-numeric string makes the BigDecimal constructor throw
			// NumberFormatException.
			BigDecimal bd = new BigDecimal(str);
			bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
			return bd.floatValue();
		} else {
			return 0f;
		}
	}

	/**
	 * 从服务器获取token
	 */
	protected void exeGetToken(final boolean isWeb) {

		NetProcessTask task = new NetProcessTask(BaseActivity.this, new INetCallbackImpl() {

			@Override
			public Object doInBackground(int reqCode, Object... params) {

				return ReqApi.getToken(rongCloudToken,userid, username, usericon, isWeb);
			}

			@Override
			public void onPostExecute(int reqCode, Object result) {
				if (result != null && result instanceof TokenModel) {
					TokenModel temp = (TokenModel) result;
					if (temp.isSuc()) {
						if (temp.maxLimitMoney != null && temp.maxLimitMoney.length() > 0) {
							maxLimitMoney = floatValueByString(temp.maxLimitMoney);

						}
						// The isWeb argument decides which of the two returned tokens becomes the
						// shared staticToken.
						if (isWeb) {
							staticToken = temp.webToken;
						} else {
							staticToken = temp.userToken;
						}
						refreshUI(staticToken);

					} else {
						// A parsed but unsuccessful response only shows its message and does not
						// call networkError.
						Toast.makeText(context, temp.respmsg, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
					networkError();
				}
			}
		}, new CommonProgressDialog(BaseActivity.this));
		TaskUtil.executeAsyncTask(task);
	}
	protected void networkError() {
	}


	/**
	 * 子类重写刷新页面用
	 * @param token
     */
	public void refreshUI(String token) {

	}

}
