/*
 * Shows a see-through screen that reports hot-update download progress while it is alive, and
 * reacts to download, restart, network and update broadcasts. onCreate registers one receiver for
 * those actions, starts the update query and turns high-speed download on. onResume then rebuilds
 * the progress dialog from the launching intent and checks the connection. The receiver feeds
 * progress into the dialog, schedules debounced restarts on the main-thread handler, and shows or
 * hides the disconnected, mobile-data and download-failure dialogs. onDestroy cancels pending
 * handler messages, may switch high-speed download off, unregisters the receiver and closes the
 * dialogs it still holds.
 */
package com.galtenor.yunui.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import com.galtenor.lbsdk.LebianSdk;
import com.galtenor.yungame.weiduan.ab.AbTestManager;
import com.galtenor.yungame.weiduan.ab.AbTestUtils;
import com.galtenor.yunui.R;
import com.galtenor.yunui.ui.dialog.YunCustomDialog;
import com.galtenor.yunui.ui.dialog.YunDownloadingDialog;
import com.galtenor.yunui.utils.YunConfigUtils;
import com.galtenor.yunui.utils.YunUtils;

public class TransparentActivity extends Activity {
    private static final String TAG = "lbclda:TranActivity";
    public static final String EXTRA_DOWNLOAD_DIALOG_STATUS = "download_dialog_status";
    /**
     * Progress dialog built in showDownloadDialog; the receiver updates it in place when non-null,
     * and its back-game button finishes this screen.
     */
    private YunDownloadingDialog keWanDownloadingDialog;
    /**
     * Disconnected prompt; a new instance replaces it each time one is requested while none is
     * showing.
     */
    private YunCustomDialog mKeWanNetworkDialog;
    /**
     * Mobile-data warning, created on first need and reused for later shows.
     */
    private YunCustomDialog mMobileDataTipDialog;
    /**
     * Set at the end of onCreate and read by the connectivity branch and by onDestroy.
     */
    private AbTestManager mAbTestManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        YunUtils.hideSystemUi(this);
        IntentFilter intentFilter = new IntentFilter();
        // Most action names are built by prefixing the app's package name, so senders must build
        // the same strings; only the updateInfo action and the system connectivity action are
        // fixed.
        intentFilter.addAction(getPackageName() + ".action.downloadcomponent.downloaded");
        intentFilter.addAction(getPackageName() + "com.galtenor.open.downloadcomponent.error");
        intentFilter.addAction(getPackageName() + "com.galtenor.open.action.restart");
        intentFilter.addAction(getPackageName() + "com.galtenor.open.action.overlay_install");
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction("com.galtenor.open.action.updateInfo");
        // From Android 13 the receiver is registered as not exported; on older versions, senders
        // must instead hold the package's own permission string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mHotUpdateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mHotUpdateReceiver, intentFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }

        YunUtils.queryUpdate(getApplicationContext());
        // High-speed download is enabled now and again two seconds later through
        // MSG_HIGH_SPEED_DOWNLOAD; onDestroy cancels that second call if it has not yet run.
        LebianSdk.setHighSpeedDownload(getApplicationContext(), true);
        mHandler.sendEmptyMessageDelayed(MSG_HIGH_SPEED_DOWNLOAD, 2000L);
        mAbTestManager = AbTestManager.getInstance(getApplicationContext());
    }

    /**
     * Builds and shows the progress dialog from intent extras, but only when no dialog exists or
     * the current one is hidden, so repeated onResume calls do not stack dialogs over a visible
     * one.
     */
    public void showDownloadDialog(Intent intent) {
        Log.d(TAG, "showDownloadDialog");
        if (keWanDownloadingDialog == null
                || (keWanDownloadingDialog != null && !keWanDownloadingDialog.isShowing())) {
            keWanDownloadingDialog = new YunDownloadingDialog(this);
            long total = intent.getLongExtra("size", 0);
            long download = intent.getLongExtra("downloaded", 0);
            // A missing extra defaults to 1 and is passed unchanged to the back-game button
            // status.
            int enableReturnGame = intent.getIntExtra("enableReturnGame", 1);
            String errorMsg = intent.getStringExtra("errorMsg");
            String errorDetailMsg = intent.getStringExtra("errorDetailMsg");
            if (errorMsg != null) {
                keWanDownloadingDialog.setErrorMsg(errorMsg);
            }
            if (errorDetailMsg != null) {
                keWanDownloadingDialog.setErrorDetailMsg(errorDetailMsg);
            }
            keWanDownloadingDialog.setTotal(total);
            keWanDownloadingDialog.setDownload(download);
            // Progress is a whole percentage: 512 of 2048 bytes gives 512 / 2048.0 * 100 = 25;
            // with nothing downloaded it stays 0.
            int progress = 0;
            if (download > 0) {
                progress = (int) (download / (total * 1.0f) * 100);
            }
            keWanDownloadingDialog.setProgress(progress);
            keWanDownloadingDialog.setBackGameBtnStatus(enableReturnGame);
            keWanDownloadingDialog.setClickListener(new YunDownloadingDialog.onBackGameClickListener() {
                @Override
                public void onBackGameClick() {
                    // Cancelling a queued restart first keeps the game from relaunching after the
                    // user chose to go back.
                    mHandler.removeMessages(MSG_RESTART);
                    finish();
                }
            });
            keWanDownloadingDialog.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any exception while reading the intent or showing the dialog is logged, so the network
        // check below still runs.
        try {
            Intent intent = getIntent();
            showDownloadDialog(intent);
        } catch (Exception e) {
            Log.e(TAG, "showDownloadDialog fail");
        }
        // Runs on every resume, so a connection lost while the screen was away is reported when it
        // returns.
        checkNetWork();
    }

    private BroadcastReceiver mHotUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action is tested in its own if rather than an else chain; an intent carries one
            // action, so at most one branch runs per broadcast.
            String action = intent.getAction();

            if (action != null && action.equals(getPackageName() + ".action.downloadcomponent.downloaded")) {
                long download = intent.getLongExtra("downloaded", 0);
                long total = intent.getLongExtra("size", 0);
                int progress = 0;
                if (download > 0) {
                    progress = (int) (download / (total * 1.0f) * 100);
                }
                // Progress broadcasts that arrive before the dialog exists are dropped, not
                // stored.
                if (keWanDownloadingDialog != null) {
                    keWanDownloadingDialog.setTotal(total);
                    keWanDownloadingDialog.setDownload(download);
                    keWanDownloadingDialog.setProgress(progress);
                }
            }

            if (action != null && action.equals(getPackageName() + "com.galtenor.open.action.restart")) {
                Log.d(TAG, "receive : " + action);
                // Removing before re-posting debounces restarts: several restart or
                // overlay-install broadcasts within a second collapse into one restart, one second
                // after the last.
                mHandler.removeMessages(MSG_RESTART);
                mHandler.sendEmptyMessageDelayed(MSG_RESTART, 1000);
            }

            if (action != null && action.equals(getPackageName() + "com.galtenor.open.action.overlay_install")) {
                Log.d(TAG, "receive : " + action);
                mHandler.removeMessages(MSG_RESTART);
                mHandler.sendEmptyMessageDelayed(MSG_RESTART, 1000);
            }

            if (action != null && action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                Log.d(TAG, "receive : " + action);
                boolean connected = YunUtils.isNetWorkConnected(getApplicationContext());
                if (!connected) {
                    showNetWorkDisconnectedDialog();
                } else {
                    dismissNetWorkDisconnectedDialog();
                    // On a connected non-Wi-Fi network, the warning is decided by the A/B test
                    // when it applies, and otherwise by the MOBILE_DATA_TIP_TYPE config.
                    if (!YunUtils.isWifi(getApplicationContext())) {
                        if (AbTestUtils.isEnableAndInAbTestList(getApplicationContext(), "ENABLE_MOBILE_DATA_POPUP_AB_TEST")) {
                            // Within the A/B test, only behavior 3 shows the warning.
                            if (mAbTestManager.isCurrentBehavior(3)) {
                                showMobileDataTipDialog();
                            }
                        } else {
                            // The config defaults to 1, which shows nothing; only the value 2
                            // shows the warning.
                            int dataTipType = YunConfigUtils.getYunConfigInt(context, "MOBILE_DATA_TIP_TYPE", 1);
                            if (dataTipType == 2) {
                                showMobileDataTipDialog();
                            }
                        }
                    } else {
                        // Switching to Wi-Fi closes a warning left open from an earlier mobile
                        // connection.
                        dismissMobileDataTipDialogIfNeed();
                    }
                }
            }

            if (action != null && action.equals("com.galtenor.open.action.updateInfo")) {
                // A missing result extra reads as -1 and matches nothing; only 5 reports the click
                // and puts the reason into the progress dialog.
                int result = intent.getIntExtra("result", -1);
                if (result == 5) {
                    // 存储空间不足
                    YunUtils.reportDialogClick(getApplicationContext(), 2, 0);
                    String reason = getString(R.string.yun_dialog_space_not_enough);
                    keWanDownloadingDialog.setDownloadPrepare(reason);
                }
            }

            if (action != null && action.equals(getPackageName() + "com.galtenor.open.downloadcomponent.error")) {
                Log.d(TAG, "receive : " + action);
                Log.d(TAG, "isNetWorkConnected : " + YunUtils.isNetWorkConnected(getApplicationContext()));
                // The failure dialog appears only when online; while offline, the connectivity
                // branch shows the disconnected dialog instead.
                if (YunUtils.isNetWorkConnected(getApplicationContext())) {
                    showHotDownloadFailDialog();
                }
            }
        }
    };

    public void showMobileDataTipDialog() {
        Log.d(TAG, "showMobileDataTipDialog");
        // Built once, so the texts and listener set here stay for every later show.
        if (mMobileDataTipDialog == null) {
            mMobileDataTipDialog = new YunCustomDialog(this);
            mMobileDataTipDialog.setCancelable(false);
            mMobileDataTipDialog.setMessage(getString(R.string.yun_tip_use_mobile_data));
            mMobileDataTipDialog.setPositionMsg(getString(R.string.yun_use_mobile_data_continue_game));
            mMobileDataTipDialog.setNegativeMsg(getString(R.string.yun_use_mobile_data_exit_game));
            mMobileDataTipDialog.setDialogListener(new YunCustomDialog.DialogClickListener() {
                @Override
                public void onPositiveClick() {
                }

                @Override
                public void onNegativeClick() {
                    // The negative choice closes this screen and then quits the game.
                    TransparentActivity.this.finish();
                    YunUtils.quitGame(getApplicationContext());
                }
            });
        }
        // Shows only when hidden, so repeated mobile-network broadcasts do not call show on a
        // visible dialog.
        if (mMobileDataTipDialog != null && !mMobileDataTipDialog.isShowing()) {
            mMobileDataTipDialog.show();
        }
    }

    public void dismissMobileDataTipDialogIfNeed() {
        // Does nothing when the dialog was never built or is already hidden.
        if (mMobileDataTipDialog != null && mMobileDataTipDialog.isShowing()) {
            mMobileDataTipDialog.dismiss();
        }
    }

    /**
     * Same connected/disconnected handling as the connectivity broadcast, without the mobile-data
     * checks, so onResume reflects the current state.
     */
    private void checkNetWork() {
        boolean connected = YunUtils.isNetWorkConnected(getApplicationContext());
        if (!connected) {
            showNetWorkDisconnectedDialog();
        } else {
            dismissNetWorkDisconnectedDialog();
        }
    }

    public static final int MSG_RESTART = 1;
    public static final int MSG_HIGH_SPEED_DOWNLOAD = 2;
    /**
     * Bound to the main looper, so restart and high-speed calls run on the UI thread, and pending
     * ones can be cancelled with removeMessages.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_RESTART) {
                YunUtils.restartGame(getApplicationContext());
            }

            if (msg.what == MSG_HIGH_SPEED_DOWNLOAD) {
                LebianSdk.setHighSpeedDownload(getApplicationContext(), true);
            }
        }
    };

    public void showHotDownloadFailDialog() {
        // A new dialog is built on each call, so the isShowing check before show always passes.
        YunCustomDialog yunCustomDialog = new YunCustomDialog(this);
        yunCustomDialog.setCancelable(false);
        yunCustomDialog.setMessage(getResources().getString(R.string.yun_download_error));
        yunCustomDialog.setPositionMsg(getResources().getString(R.string.yun_restart_yun_game));
        yunCustomDialog.setNegativeMsg(getResources().getString(R.string.yun_no));
        yunCustomDialog.setDialogListener(new YunCustomDialog.DialogClickListener() {
            @Override
            public void onPositiveClick() {
                // The positive choice closes this screen and restarts the game at once, without
                // the one-second delay used for restart broadcasts.
                TransparentActivity.this.finish();
                YunUtils.restartGame(getApplicationContext());
            }

            @Override
            public void onNegativeClick() {
            }
        });

        if (!yunCustomDialog.isShowing()) {
            yunCustomDialog.show();
        }
    }

    private void dismissNetWorkDisconnectedDialog() {
        if (mKeWanNetworkDialog!= null && mKeWanNetworkDialog.isShowing()) {
            mKeWanNetworkDialog.dismiss();
        }
    }

    private void showNetWorkDisconnectedDialog() {
        // A fresh dialog replaces any hidden one, rebuilding its texts and listener; nothing
        // happens while one is already showing.
        if (mKeWanNetworkDialog == null || !mKeWanNetworkDialog.isShowing()) {
            Log.d(TAG, "showNetWorkDisconnectedDialog");
            mKeWanNetworkDialog = new YunCustomDialog(this);
            mKeWanNetworkDialog.setMessage(getResources().getString(R.string.yun_network_disconnected_msg));
            mKeWanNetworkDialog.setPositionMsg(getResources().getString(R.string.yun_network_disconnected_check_msg));
            mKeWanNetworkDialog.setCancelable(false);
            mKeWanNetworkDialog.setDialogListener(new YunCustomDialog.DialogClickListener() {
                @Override
                public void onPositiveClick() {
                    Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                    // NEW_TASK starts the Wi-Fi settings screen in its own task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

                @Override
                public void onNegativeClick() {
                }
            });
            mKeWanNetworkDialog.show();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the delayed high-speed call so it cannot turn the setting back on after the
        // switch-off below.
        mHandler.removeMessages(MSG_HIGH_SPEED_DOWNLOAD);
        // A pending restart would relaunch the game after the user has left this screen.
        mHandler.removeMessages(MSG_RESTART);
        // High-speed download stays on only when the A/B test's current behavior is 6; otherwise
        // it is switched off here.
        if (!mAbTestManager.isCurrentBehavior(6)) {
            LebianSdk.setHighSpeedDownload(getApplicationContext(), false);
        }
        // Pairs with the registration in onCreate; afterwards no broadcast can reach the dialogs
        // dismissed below.
        unregisterReceiver(mHotUpdateReceiver);
        if (keWanDownloadingDialog != null && keWanDownloadingDialog.isShowing()) {
            keWanDownloadingDialog.dismiss();
        }
        if (mKeWanNetworkDialog != null && mKeWanNetworkDialog.isShowing()) {
            mKeWanNetworkDialog.dismiss();
        }
        dismissMobileDataTipDialogIfNeed();
    }

}
