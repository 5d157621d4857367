/*
 * Runtime permission helpers that act only on API 23 (M) and above, where checkSelfPermission and
 * requestPermissions exist. Below that level nothing is requested, and each permission counts as
 * granted.
 */
package com.galtenor.yunui.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    private static final String TAG = "PermissionUtils";
    /**
     * 0x58 is 88 in decimal; the activity's onRequestPermissionsResult receives it as the
     * requestCode.
     */
    public static final int PERMISSION_CODE = 0x58;

    /**
     * 请求尚未授予的权限
     */
    public static void checkRequestMultiPermissions(Activity activity, List<String> permissions) {
        Log.i(TAG, "requestPermission : " + permissions);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> denyList = new ArrayList<>();
            // Only permissions not yet granted are collected, so granted ones never trigger a
            // prompt.
            for (String permission : permissions) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "no permission:" + permission);
                    denyList.add(permission);
                } else {
                    Log.d(TAG, "have permission:" + permission);
                }
            }
            // When everything is already granted, no request is made and no result callback
            // follows.
            if (!denyList.isEmpty()) {
                String[] requestList = new String[denyList.size()];
                for (int i = 0; i < denyList.size(); i++) {
                    requestList[i] = denyList.get(i);
                }
                // Asynchronous: the outcome arrives later in the activity callback, not as a
                // return value here.
                activity.requestPermissions(requestList, PERMISSION_CODE);
            }
        }
    }

    /**
     * API 23 以下始终返回 true
     */
    public static boolean checkRequestPermission(Activity activity, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }
    }
}
