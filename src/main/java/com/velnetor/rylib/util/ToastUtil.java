package com.velnetor.rylib.util;

import android.content.Context;
import android.widget.Toast;

import com.velnetor.rylib.manager.ThreadManager;

/**
 *
 * @Description toast util
 */
public class ToastUtil {

    /**
     * A single Toast shared by showNoWaitToast. It is created with the application context of the
     * first caller and reused for all later messages.
     */
    private static Toast toast;

    /**
     * Send the Toast in the Main thread
     * @param context
     * @param msg
     */
    public static void showToast(final Context context, final String msg){
        // Posting to the main thread lets callers from background threads show toasts.
        ThreadManager.runMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * If multiple calls show (), display immediately the last time the content of the call
     * @param context
     * @param msg
     */
    public static void showNoWaitToast(Context context,String msg){
        if(toast == null){
            // Made by makeText so setText works on every platform version.
            toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
            toast.setDuration(Toast.LENGTH_SHORT);
        }

        toast.setText(msg);
        toast.show();
    }
}
