// Stand-in for the host app's game library (no registry serves it): device helpers.
package com.galtenor.yungame.weiduan.utils;

import android.content.Context;
import android.provider.Settings;

public class YunGameUtils {

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
