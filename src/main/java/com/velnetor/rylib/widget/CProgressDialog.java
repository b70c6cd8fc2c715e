/*
 * Wraps a platform ProgressDialog that shows an indeterminate spinner with an optional title and
 * message, and turns its cancel event into the abstract responseCancel hook. Title and message
 * changes are stored in fields and applied through a Handler. That Handler is bound to the looper
 * of the thread that constructed the object, so the text is set there rather than at the call
 * site. The setters ignore empty strings and keep the previous text.
 */
package com.velnetor.rylib.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

public abstract class CProgressDialog {
	
	private final int CHANGE_TITLE = 1;
	private final int CHANGE_MESSAGE = 2;
	
	private ProgressDialog dialog = null;
	private Context context = null;
	private String title = null;
	private String message = null;
	private boolean cancelable = true;
	private Handler handler = null;
	
	public CProgressDialog(Context context) {
		this(context,"");
	}
	
	public CProgressDialog(Context context,boolean isCancelable) {
		this(context,"",null, isCancelable);
	}
	
	public CProgressDialog(Context context, String msg) {
		this(context,null,msg);
	}
	
	public CProgressDialog(Context context, String title, String msg) {
		this(context,title,msg, true);
	}
	
	public CProgressDialog(Context context, String title, String msg, boolean isCancelable) {
		this.context = context;
		this.title = title;
		this.message = msg;
		this.cancelable = isCancelable;
		initDialog();
	}
	
	private void initDialog() {
		// dispatchMessage reads the field when each message runs, so two quick setMessage calls
		// both end up showing the second text.
		handler = new Handler() {
			public void dispatchMessage(Message msg) {
				switch (msg.what) {
				case CHANGE_TITLE:
					if(dialog != null) {
                        dialog.setTitle(title);
                    }
					break;
				case CHANGE_MESSAGE:
					if(dialog != null) {
                        dialog.setMessage(message);
                    }
					break;
					default:break;
				}
			}
		};

		dialog = new ProgressDialog(context);
		// An empty title or message is left unset. For example, the boolean constructor passes an
		// empty title, so no title is shown.
		if(!TextUtils.isEmpty(title)) {
            dialog.setTitle(title);
        }
		if(!TextUtils.isEmpty(message)) {
            dialog.setMessage(message);
        }
		dialog.setIndeterminate(true);
		dialog.setCancelable(cancelable);
		// Outside touches never cancel, and the back key cancels only when cancelable is true.
		dialog.setCanceledOnTouchOutside(false);
		// Both the back key and cancel() reach responseCancel through this listener, while close()
		// dismisses without calling it.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				responseCancel();
			}
		});
	}
	
	public void setTitle(String title) {
		if(!TextUtils.isEmpty(title)) {
			this.title = title;
			handler.sendEmptyMessage(CHANGE_TITLE);
		}
	}
	
	public void setMessage(String msg) {
		if(!TextUtils.isEmpty(msg)) {
			this.message = msg;
			handler.sendEmptyMessage(CHANGE_MESSAGE);
		}
	}
	
	public void setMessage(int msgID) {
		// Looks up the string resource and then applies the same empty check as the String
		// overload.
		String msg = context.getResources().getString(msgID);
		setMessage(msg);
	}
	
	public void show() {
		dialog.show();
	}
	
	public boolean isShowing(){
		if(dialog != null && dialog.isShowing()){
			return dialog.isShowing();
		}
		return false;
	}
	
	public abstract void responseCancel();
	
	public void close() {
		if(dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	public void cancel() {
		if(dialog != null && dialog.isShowing()) {
			dialog.cancel();
		}
	}
}
