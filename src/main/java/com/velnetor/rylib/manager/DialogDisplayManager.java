/*
 * Shows single-button, non-cancelable alert dialogs from one AlertDialog.Builder per instance;
 * each showDialog call overwrites title, message and button on that shared builder, then creates
 * and shows a fresh dialog.
 */
package com.velnetor.rylib.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogDisplayManager {
    private AlertDialog.Builder alertDialogBuilder;

    public DialogDisplayManager(Context context){
        alertDialogBuilder = new AlertDialog.Builder(context);
    }

    public void showDialog(String title, String content,String positive, DialogInterface.OnClickListener listener){
        alertDialogBuilder.setMessage(content);
        alertDialogBuilder.setPositiveButton(positive, listener);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.create().show();

    }

}
