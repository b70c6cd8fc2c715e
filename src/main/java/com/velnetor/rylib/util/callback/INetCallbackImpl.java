/*
 * No-op implementation of every callback method, with null returned from the background step, so a
 * caller can subclass it and override only the stages it needs.
 */
package com.velnetor.rylib.util.callback;

public class INetCallbackImpl implements INetCallback {

    @Override
    public Object doInBackground(int reqCode, Object... params) {
        return null;
    }

    @Override
    public void onPreExecute(int reqCode) {

    }

    @Override
    public void onProgressUpdate(int reqCode, Object... values) {

    }

    @Override
    public void onPostExecute(int reqCode, Object result) {

    }

    @Override
    public void onRespCancel(int reqCode) {

    }
}
