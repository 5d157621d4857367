// Stand-in for the host app's hot-update SDK, whose update server can't be had here. It answers
// queries with the result it holds and keeps what it is told where a test or a run can read it.
package com.galtenor.lbsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LebianSdk {
    /** Answer to every query: 0, no server reached, unless a test or a run sets another. */
    public static int queryResult = 0;
    public static int queryCount = 0;
    public static boolean highSpeedDownload = false;
    public static boolean downloadCancelled = false;

    public static void queryUpdate(Context context, final IQueryUpdateCallback callback, String from) {
        queryCount++;
        final int result = queryResult;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onUpdateResult(result);
            }
        });
    }

    public static void setHighSpeedDownload(Context context, boolean enable) {
        highSpeedDownload = enable;
    }

    public static void cancelHotUpdateDownload(Context context) {
        downloadCancelled = true;
    }

    /** A restart ends this process; the host's launcher starts the game again. */
    public static void restartGame(Context context) {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
