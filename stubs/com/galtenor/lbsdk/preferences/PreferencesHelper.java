// Stand-in for the host app's hot-update SDK (no registry serves it): values kept in the
// SharedPreferences file of the given name.
package com.galtenor.lbsdk.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesHelper {

    private static SharedPreferences get(Context context, String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static void putInt(Context context, String fileName, String key, int value) {
        get(context, fileName).edit().putInt(key, value).apply();
    }

    public static void putLong(Context context, String fileName, String key, long value) {
        get(context, fileName).edit().putLong(key, value).apply();
    }

    public static int getInt(Context context, String fileName, String key, int defaultValue) {
        return get(context, fileName).getInt(key, defaultValue);
    }

    public static long getLong(Context context, String fileName, String key, long defaultValue) {
        return get(context, fileName).getLong(key, defaultValue);
    }
}
