/*
 * Reads public static boolean or int fields of a YunConfig class by field name through reflection,
 * using the context's class loader. Each getter tries the com.galtenor class first. On any
 * exception it falls back to the com.excean class, and if that also fails it returns the caller's
 * default. Example: getYunConfigBoolean(ctx, "SHOW_ERROR_MSG", false) with neither class present
 * returns false.
 */
package com.galtenor.yunui.utils;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Field;

public class YunConfigUtils {
    private static final String TAG = "YunConfigUtils";

    public static boolean getYunConfigBoolean(Context context, String key, boolean value) {
        boolean valueFinal = value;
        try {
            // The false argument skips class initialization here, but reading a static field
            // through Field initializes the class anyway.
            Class<?> clazz = Class.forName("com.galtenor.yunmain.config.YunConfig", false, context.getClassLoader());
            Field f = clazz.getField(key);
            // null works only for static fields. A missing field, an instance field or a type
            // mismatch throws, and the catch below handles it.
            valueFinal = f.getBoolean(null);
            Log.d(TAG, "getYunConfigBoolean key : " + key + " value:" + valueFinal);
        } catch (Exception e) {
            Log.d(TAG, "getYunConfigBoolean Exception");
            // valueFinal is still the caller's default here, because the throwing assignment never
            // completed.
            valueFinal = getOldConfigBoolean(context, key, valueFinal);
        }

        return valueFinal;
    }

    // compatible with old com.excean.yunmain.config
    public static boolean getOldConfigBoolean(Context context, String key, boolean value) {
        boolean valueFinal = value;
        try {
            Class<?> clazz = Class.forName("com.excean.yunmain.config.YunConfig", false, context.getClassLoader());
            Field f = clazz.getField(key);
            valueFinal = f.getBoolean(null);
            Log.d(TAG, "getOldConfigBoolean key : " + key + " value:" + valueFinal);
        } catch (Exception e) {
            Log.d(TAG, "getOldConfigBoolean Exception");
            // Failure in the fallback is only logged; the default from the caller is returned.
            e.printStackTrace();
        }

        return valueFinal;
    }

    public static int getYunConfigInt(Context context, String key, int value) {
        int valueFinal = value;
        try {
            Class<?> clazz = Class.forName("com.galtenor.yunmain.config.YunConfig", false, context.getClassLoader());
            Field f = clazz.getField(key);
            // getInt also accepts narrower integral fields such as short or byte by widening, but
            // a boolean or long field throws and falls back.
            valueFinal = f.getInt(null);
            Log.d(TAG, "getYunConfigInt key : " + key + " value:" + valueFinal);
        } catch (Exception e) {
            Log.d(TAG, "getYunConfigInt Exception");
            // As in the boolean getter, the default passes through unchanged to the older class
            // lookup.
            valueFinal = getOldConfigInt(context, key, valueFinal);
        }
        return valueFinal;
    }

    public static int getOldConfigInt(Context context, String key, int value) {
        int valueFinal = value;
        try {
            Class<?> clazz = Class.forName("com.excean.yunmain.config.YunConfig", false, context.getClassLoader());
            Field f = clazz.getField(key);
            valueFinal = f.getInt(null);
            Log.d(TAG, "getOldConfigInt key : " + key + " value:" + valueFinal);
        } catch (Exception e) {
            Log.d(TAG, "getOldConfigInt Exception");
            e.printStackTrace();
        }
        return valueFinal;
    }
}
