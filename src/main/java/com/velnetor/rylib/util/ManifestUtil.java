/*
 * Reads one application meta-data entry from the package manager and returns it as a string.
 * Returns null when the entry is absent or the package lookup fails.
 */
package com.velnetor.rylib.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class ManifestUtil {

    /**
     * 读取application的meta-data，没有时返回null
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null || metaData.get(key) == null) {
                return null;
            }
            // String.valueOf turns non-string entries into text, so an integer 5 comes back as the
            // string 5.
            return String.valueOf(metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("ManifestUtil", e);
            return null;
        }
    }
}
