/*
 * Reads and writes int values in a private preferences file named yun_ui, and opens the file again
 * on each call.
 */
package com.galtenor.yunui.utils;

import android.content.Context;

/**
 * Int values kept in the library's own preferences file.
 */
public class SharePreferenceUtil {
    private static final String FILE_NAME = "yun_ui";

    public static int getInt(Context context, String key, int defaultValue) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public static void setValue(Context context, String key, int value) {
        // apply updates the in-memory values at once and writes them to disk later.
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
