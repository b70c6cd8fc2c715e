/*
 * Lazily created singleton with no state of its own. Each call opens the private SharedPreferences
 * file jrmf_sp from the given context and reads or writes one key.
 */
package com.velnetor.rylib.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地键值存储，所有数据保存在同一个SharedPreferences文件中
 */
public class SPUtils {
    private static final String FILE_NAME = "jrmf_sp";
    private static SPUtils instance;

    public static synchronized SPUtils getInstance() {
        if (instance == null) {
            instance = new SPUtils();
        }
        return instance;
    }

    private SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public void putInt(Context context, String key, int value) {
        // apply updates the in-memory values at once and writes them to disk in the background.
        sp(context).edit().putInt(key, value).apply();
    }

    public void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public int getInt(Context context, String key, int defValue) {
        return sp(context).getInt(key, defValue);
    }

    public String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public void clear(Context context) {
        // Removes every key in jrmf_sp, not only the keys written through this class.
        sp(context).edit().clear().apply();
    }
}
