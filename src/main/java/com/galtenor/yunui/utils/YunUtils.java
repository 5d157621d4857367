/*
 * Static helpers for the cloud-game UI: unit conversion, network state queries, process restart
 * and quit, and immersive fullscreen. They also launch TransparentActivity with download progress
 * extras and send broadcasts for restart, screen quality, dialog clicks, battle status, hot-update
 * queries and the stuck tip. Whether an error message reaches the dialog depends on the
 * SHOW_ERROR_MSG flag read through YunConfigUtils.
 */
package com.galtenor.yunui.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.galtenor.lbsdk.LebianSdk;
import com.galtenor.yunui.ui.TransparentActivity;

import java.util.List;

public class YunUtils {

    private static final String TAG = "lbclda:Utils";

    public static int dp2Px(float dp, Context context) {
        // The float result is truncated by the cast: 10dp at density 1.5 gives 15, while 0.7dp
        // gives 1.05, which becomes 1.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
    /**
     * 检查网络连接
     */
    public static boolean isNetWorkConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, hence the null check before
        // isConnected.
        NetworkInfo activeNetworkInfo = connMgr.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    /**
     * 是否是wifi连接
     */
    public static boolean isWifi(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connMgr.getActiveNetworkInfo();
        return activeNetworkInfo!=null && activeNetworkInfo.isConnected() && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }
    public static void restartGame(Context context) {
        Log.d(TAG, "restartGame");
        // Returns null when the package has no launcher activity, which leads to the LebianSdk
        // restart path instead.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            // CLEAR_TASK only takes effect together with NEW_TASK, and it wipes the existing task
            // so the launcher activity starts fresh.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
            // The launch is handed to the system before this process kills itself, so the order of
            // these two calls matters.
            killAllProcesses(context);
        } else {
            LebianSdk.restartGame(context);
        }
    }

    public static void quitGame(Context context) {
        Log.d(TAG, "quitGame");
        killAllProcesses(context);
        // Reached only if killAllProcesses returned, for example after an exception there skipped
        // the self-kill.
        System.exit(0);
    }

    public static void killAllProcesses(Context context) {
        try {
            int thisUid = android.os.Process.myUid();
            int thisPid = android.os.Process.myPid();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
            // Any exception in this loop skips the remaining kills, including the self-kill, and
            // is only printed.
            for (ActivityManager.RunningAppProcessInfo runningProcessInfo : processes) {
                // 同一应用的其他进程
                if (runningProcessInfo.uid == thisUid && runningProcessInfo.pid != thisPid) {
                    Log.d(TAG, "all alive " + runningProcessInfo.processName + ", pid=" + runningProcessInfo.pid);
                    android.os.Process.killProcess(runningProcessInfo.pid);
                }
            }
            // The own process is killed last, so every sibling process is handled first.
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hideSystemUi(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("Invalid activity");
        }

        final View decorView = activity.getWindow().getDecorView();
        hideSystemUi(decorView);

        // Replaces any earlier listener on the decor view and re-applies the flags whenever the
        // system bars reappear.
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Only the FULLSCREEN bit is checked; the bars count as shown when it is cleared.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    hideSystemUi(decorView);
                }
            }
        });
    }

    public static void hideSystemUi(View view) {
        // IMMERSIVE_STICKY keeps the bars hidden after a transient swipe. The LAYOUT flags lay
        // content out as if the bars were absent, so it does not resize when they appear.
        int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        view.setSystemUiVisibility(flags);
    }

    public static void startDownloadDialogActivity(Context context, long downloadedSize, long downloadTotalSize, int enableReturnBtn) {
        // A null errorMsg means the errorMsg extra is never added.
        startDownloadDialogActivity(context, downloadedSize, downloadTotalSize, enableReturnBtn, null);
    }

    public static void startDownloadDialogActivity(Context context, long downloadedSize, long downloadTotalSize, int enableReturnBtn, String errorMsg) {
        Intent intent = new Intent();
        intent.putExtra("downloaded", downloadedSize);
        intent.putExtra("size", downloadTotalSize);
        intent.putExtra("enableReturnGame", enableReturnBtn);
        // The error text is attached only when it is non-null and the config flag is true; the
        // flag defaults to false.
        if (errorMsg != null && YunConfigUtils.getYunConfigBoolean(context, "SHOW_ERROR_MSG", false)) {
            intent.putExtra("errorMsg", errorMsg);
        }
        // NEW_TASK allows starting from a non-activity context. SINGLE_TOP delivers to an existing
        // top instance through onNewIntent instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setComponent(new ComponentName(context, TransparentActivity.class));
        context.startActivity(intent);
    }
    // display the error detail msg
    public static void startDownloadDialogActivity(Context context, long downloadedSize, long downloadTotalSize, int enableReturnBtn, String errorMsg, String errorDetailMsg) {
        Intent intent = new Intent();
        intent.putExtra("downloaded", downloadedSize);
        intent.putExtra("size", downloadTotalSize);
        intent.putExtra("enableReturnGame", enableReturnBtn);
        // Unlike errorMsg, the detail text is always attached, even when null, and ignores the
        // config flag.
        intent.putExtra("errorDetailMsg", errorDetailMsg);
        if (errorMsg != null && YunConfigUtils.getYunConfigBoolean(context, "SHOW_ERROR_MSG", false)) {
            intent.putExtra("errorMsg", errorMsg);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setComponent(new ComponentName(context, TransparentActivity.class));
        context.startActivity(intent);
    }

    /**
     * Fixed action strings, unlike the later broadcasts whose actions are prefixed with the
     * package name.
     */
    private static String ACTION_RESTART_YUN_GAME = "com.galtenor.ACTION_RESTART_YUN_GAME";
    private static String ACTION_UPDATE_SCREEN_QUALITY = "com.galtenor.ACTION_UPDATE_SCREEN_QUALITY";

    public static void restartYunGame(Context context) {
        Intent intent = new Intent();
        intent.setAction(ACTION_RESTART_YUN_GAME);
        context.sendBroadcast(intent);
    }
    public static void updateScreenQuality(Context context, int quality) {
        Intent intent = new Intent();
        intent.setAction(ACTION_UPDATE_SCREEN_QUALITY);
        intent.putExtra("quality", quality);
        context.sendBroadcast(intent);
    }


    public static String byteToMb(long fileSize) {
        // Scaling by 100 first keeps two truncated decimals: 1572864 bytes becomes 157286400, then
        // 153600, then 150, which gives "1.50MB".
        fileSize = fileSize * 100 / 1024 / 1024;
        // The pad keeps hundredths at two digits, so 105 formats as "1.05MB" rather than "1.5MB".
        return (fileSize / 100) + "." + (fileSize % 100 < 10 ? "0" : "") + (fileSize % 100) + "MB";
    }
    // report click behaviors
    public static void reportDialogClick(Context context,int dialogType, int clickType) {
        // The package-name prefix gives each host app its own action string.
        Intent intent = new Intent(context.getPackageName() + ".action.dialog.behavior");
        intent.putExtra("dialogType", dialogType);
        intent.putExtra("clickType", clickType);
        context.sendBroadcast(intent);
    }
    public static void updateGameBattleStatus(Context context, int battleStatus) {
        Intent intent = new Intent(context.getPackageName() + ".action.YUN_GAME_BATTLE_STATUS");
        intent.putExtra("battleStatus", battleStatus);
        context.sendBroadcast(intent);
    }

    public static void queryUpdate(Context context) {
        Intent intent = new Intent(context.getPackageName() + ".action.QUERY_HOT_UPDATE");
        context.sendBroadcast(intent);
    }

    public static final String ACTION_STUCK_TIP = "com.excellience.yungame.ACTION_STUCK_TIP";

    // send speed limit broadcast
    public static void newDownloadSpeedLimit(Context context) {
        // A failed broadcast is logged as a warning and not propagated to the caller.
        try {
            Intent intent = new Intent(ACTION_STUCK_TIP);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            Log.w(TAG, "sendBroadcast e=" + e);
        }
    }
}
