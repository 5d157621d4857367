/*
 * Tracks a background hot-update download for a cloud-game client, shows its progress in a
 * floating window, and guides the player through network, storage, stall and restart prompts.
 * onCreate registers one broadcast receiver whose action branches update the shared download
 * fields and mHotUpdateStatus, and it posts a delayed, AB-dependent first update query. All timed
 * work (query retries, stall checks, restarts, quitting and network re-checks) runs as messages on
 * a main-looper Handler, which onDestroy clears. The query, restart and battle-status paths share
 * mQueryUpdateCount, mWaitRestart and mGameBattleStatus. Because of this, a restart the player
 * deferred during a battle fires only after a finished battle status arrives.
 */
package com.galtenor.yunui;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.galtenor.lbsdk.IQueryUpdateCallback;
import com.galtenor.lbsdk.LebianSdk;
import com.galtenor.yungame.weiduan.ab.AbTestManager;
import com.galtenor.yungame.weiduan.ab.AbTestUtils;
import com.galtenor.yungame.weiduan.model.ActivityMonitor;
import com.galtenor.yungame.weiduan.model.AppStatusListener;
import com.galtenor.yunui.constant.LBErrorCode;
import com.galtenor.yunui.ui.dialog.YunCustomDialog;
import com.galtenor.yunui.ui.floatwindow.ProgressFloatWindow;
import com.galtenor.yunui.utils.ConnectObservable;
import com.galtenor.yunui.utils.PermissionUtils;
import com.galtenor.yunui.utils.SharePreferenceUtil;
import com.galtenor.yunui.utils.YunConfigUtils;
import com.galtenor.yunui.utils.YunUtils;

import java.util.Observable;
import java.util.Observer;

/**
 * Subclasses inherit the cached download counters as protected fields, and the handler and
 * broadcast receiver as instance members, so all of them share one activity's state.
 */
public class YunBaseActivity extends Activity{

    private static final String TAG = "lbclda:BaseAct";
    /**
     * Actions that begin with a dot are suffixes. onCreate and onReceive prepend getPackageName()
     * to them, and they do the same for ERROR_INTENT, RESTART, SPEED_INTENT and OVERLAY_INSTALL.
     * The stuck-tip, bitrate and update-info actions are registered and matched exactly as
     * written.
     */
    public static final String DOWNLOADED_INTENT = ".action.downloadcomponent.downloaded";
    public static final String ERROR_INTENT = "com.galtenor.open.downloadcomponent.error";
    public static final String RESTART = "com.galtenor.open.action.restart";
    public static final String OVERLAY_INSTALL  = "com.galtenor.open.action.overlay_install";
    public static final String SPEED_INTENT = "com.galtenor.open.action.downloadcomponent.speed";
    public static final String ACTION_UPDATE_INFO = "com.galtenor.open.action.updateInfo";
    public static final String SHOW_DOWNLOAD = ".action.SHOW_DOWNLOAD";
    public static final String ACTION_STUCK_TIP_DOWNLOAD = "com.excellience.yungame.STUCK_TIP_DOWNLOAD";
    public static final String ACTION_BITRATE_CHANGE = "com.excellience.yungame.BITRATE_CHANGE";

    public static final String SPEED_MAX_INTENT = ".action.downloadcomponent.speed.max";
    public static final String QUERY_HOT_UPDATE = ".action.QUERY_HOT_UPDATE";
    public static final String YUN_GAME_BATTLE_STATUS = ".action.YUN_GAME_BATTLE_STATUS";

    /**
     * These are the what codes for mHandler, and each has its own if branch in handleMessage.
     * Calling removeMessages on a code before posting it replaces any pending timer of that kind
     * instead of adding a second one.
     */
    public static final int MSG_QUERY_UPDATE = 1;
    public static final int MSG_CHECK_DOWNLOADING = 2;
    public static final int MSG_RESTART = 3;
    public static final int MSG_CONNECT_STATUS = 4;
    public static final int MSG_QUIT_GAME = 5;
    public static final int MGS_AB_QUERY_UPDATE = 6;
    public static final int MGS_HIGH_SPEED = 7;
    public static final int MGS_NEW_LIMIT_DOWNLOAD = 8;


    /**
     * These are the extra keys read from the downloaded-progress and show-download broadcasts.
     */
    public static final String DOWNLOADED = "downloaded";
    public static final String SIZE = "size";
    public static final String ENABLE_RETURN_GAME = "enableReturnGame";
    public static final String ERROR_MSG = "errorMsg";
    public static final String ERROR_DETAIL_MSG = "errorDetailMsg";

    /**
     * Set when the download is cancelled, either by the stopped-on-mobile-data check or by the
     * exit dialog. checkNetWork clears it and re-queries if a hot update had already been found.
     */
    private boolean cancelDownload = false;
    private Context mContext;

    private ProgressFloatWindow mProgressFloatWindow;
    /**
     * Within this class only the debounced MSG_CONNECT_STATUS check writes this field. It
     * therefore stays false until a connectivity broadcast has been evaluated 3 s later, and
     * progress broadcasts change mHotUpdateStatus only while it is true.
     */
    public boolean mNetWorkConnected = false;
    private YunCustomDialog mYunNetworkDialog;
    private YunCustomDialog mYunRestartDialog;
    private YunCustomDialog mYunSpaceDialog;
    private YunCustomDialog mYunStuckDialog;

    private YunCustomDialog mMobileDataTipDialog;

    /**
     * Lifecycle marker: -1 before onCreate, 0 after onCreate, 1 resumed, 2 paused, 3 stopped.
     * Checks for "< 2" or "0..1" mean the activity is not paused, and "> 2" means it is stopped.
     */
    private int mLifeStatus = -1;
    /**
     * Restart progress: 0 means no restart prompt yet, 1 means the prompt is shown with its
     * auto-restart timer, 2 means a delayed restart was chosen, and 3 means the restart waits for
     * the battle to finish. Any non-zero value blocks showRestartDialog unless ignoreWait is true.
     */
    private int mWaitRestart = 0;
    /**
     * Resolved each time the restart dialog is built, and read again by that dialog's negative
     * button to choose how the restart is deferred.
     */
    int mRestartType;

    /**
     * Pushed to the float window. It is set to 0 on disconnect or exit-cancel, 1 on progress while
     * connected, 2 on a download error, 3 on the restart broadcast, 4 on overlay install, 5 on
     * insufficient space, and 6 while the first-launch AB query is postponed. onResume and
     * onAppBack act on 3 and 4.
     */
    private int mHotUpdateStatus = 0;

    protected long mCurrentDownload = 0;
    protected long mTotal = 0;
    protected int mProgress = 0;
    /**
     * Last value from the show-download broadcast (default 1). onResume treats 2 as "show the
     * restart dialog without a negative button".
     */
    private int enableReturnGame = 0;

    private int mCurrentBitrate; // 当前比特率

    private String errorMsg;

    private ActivityMonitor mActivityMonitor;
    private AbTestManager mAbTestManager;
    /**
     * Battle status is persisted in the default shared preferences under this key, so a new
     * activity instance starts from the last reported value.
     */
    public static final String KEY_BATTLE_STATUS = "battle_status";
    public static final int NO_BATTER = 0;
    public static final int BATTLING = 1;
    public static final int FINISH_BATTER = 2;
    private int mGameBattleStatus = NO_BATTER;

    // 是否有热更新
    private boolean mHasHotUpdate = false;
    /**
     * mQueryUpdateCount counts query results below 3 and is incremented before the limit test, so
     * the 20th such result stops rescheduling. In the same way, at most four stall checks are
     * scheduled under the limit of 5. Neither counter is ever reset.
     */
    private int mQueryUpdateCount = 0;
    private int MAX_QUERY_UPDATE_COUNT = 20;
    private int mQueryUpdateDownloadCount = 0;
    private int MAX_QUERY_UPDATE_DOWNLOAD_COUNT = 5;

    /**
     * This key stores a launch count, not a flag; updateLunchCount increments it on every
     * onCreate.
     */
    public static final String FIRST_LAUNCH = "first_launch";
    private ConnectObservable mConnectObservable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext must be set before getGameBattleStatus and the ConnectObservable below, because
        // both read it.
        mContext = getApplicationContext();
        mAbTestManager = AbTestManager.getInstance(getApplicationContext());
        mAbTestManager.queryServerFixAbGroupBackground();
        mLifeStatus = 0;
        // Created before the receiver is registered, because the error branch can call
        // retryUpdate, which observes it.
        mConnectObservable = new ConnectObservable(mContext);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(getPackageName() + DOWNLOADED_INTENT);
        intentFilter.addAction(getPackageName() + ERROR_INTENT);
        intentFilter.addAction(getPackageName() + RESTART);
        intentFilter.addAction(getPackageName() + SPEED_INTENT);
        intentFilter.addAction(getPackageName() + OVERLAY_INSTALL);
        intentFilter.addAction(getPackageName() + SHOW_DOWNLOAD);
        intentFilter.addAction(getPackageName() + SPEED_MAX_INTENT);
        intentFilter.addAction(getPackageName() + QUERY_HOT_UPDATE);
        intentFilter.addAction(getPackageName() + YUN_GAME_BATTLE_STATUS);
        intentFilter.addAction(ACTION_STUCK_TIP_DOWNLOAD);
        intentFilter.addAction(ACTION_BITRATE_CHANGE);
        intentFilter.addAction(ACTION_UPDATE_INFO);

        // From API 33 on, the receiver is registered as not exported. Older versions instead
        // require senders to hold a package-scoped permission, and the null scheduler delivers
        // broadcasts on the main thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mHotUpdateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mHotUpdateReceiver, intentFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }


        // The monitor supplies the top activity for the TransparentActivity checks and
        // isApplicationBack for quit scheduling, and it reports foreground and background changes
        // to mAppStatusListener.
        mActivityMonitor = new ActivityMonitor();
        mActivityMonitor.addAppStatusListener(mAppStatusListener);
        mActivityMonitor.startMonitor(this);

        // The stored status wins over the field. When nothing is stored, the field's initial
        // NO_BATTER is returned.
        mGameBattleStatus = getGameBattleStatus();
        // The AB query is posted before updateLunchCount runs, but it is delayed by 2 s, so it
        // reads the already incremented count. On a fresh install abQueryUpdate therefore sees 1.
        mHandler.sendEmptyMessageDelayed(MGS_AB_QUERY_UPDATE, 2000);

        updateLunchCount();
    }

    /**
     * Read, increment, write: with the default of 0, the first launch stores 1 and the third
     * launch stores 3.
     */
    public void updateLunchCount() {
        int lunchCounts = SharePreferenceUtil.getInt(getApplicationContext(), FIRST_LAUNCH, 0);
        lunchCounts++;
        SharePreferenceUtil.setValue(getApplicationContext(), FIRST_LAUNCH, lunchCounts);
    }

    private AppStatusListener mAppStatusListener = new AppStatusListener() {
        @Override
        public void onAppFront() {
            Log.d(TAG, "onAppFront");
        }

        @Override
        public void onAppBack() {
            Log.d(TAG, "onAppBack");
            // Statuses 3 and 4 mean the update is ready. The quit is delayed 500 ms and onResume
            // removes it, so returning to the foreground within that window keeps the game
            // running.
            if (mHotUpdateStatus == 3 || mHotUpdateStatus == 4) {
                //沙盒下载完成在后台关闭游戏
                mHandler.removeMessages(MSG_QUIT_GAME);
                mHandler.sendEmptyMessageDelayed(MSG_QUIT_GAME, 500);
            }
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        YunUtils.hideSystemUi(YunBaseActivity.this);

        // Any quit scheduled while in the background is cancelled first. Because showRestartDialog
        // does nothing once mWaitRestart is non-zero, status 3 brings up the prompt here only if
        // it was not shown before, for example when the restart broadcast arrived while paused.
        mLifeStatus = 1;
        mHandler.removeMessages(MSG_QUIT_GAME);
        if (mHotUpdateStatus == 3) {
            // A show-download broadcast with enableReturnGame 2 hides the negative button, so the
            // player can only restart.
            if (enableReturnGame == 2) {
               showRestartDialog(false, false, false);
            } else {
                //显示取消按钮，且不可取消自身
                showRestartDialog(true, false, false);
            }
        } else {
            // When no restart is pending, this re-checks connectivity, which also resumes a
            // cancelled download.
            checkNetWork();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mLifeStatus = 2;
    }

    @Override
    protected void onStop() {
        super.onStop();
        mLifeStatus = 3;
    }

    @Override
    protected void onDestroy() {
        // Undoes onCreate: the receiver registered there is removed, and
        // removeCallbacksAndMessages(null) drops every pending retry, restart and quit so none of
        // them fires after destruction.
        super.onDestroy();
        destroyFloatWindow();
        unregisterReceiver(mHotUpdateReceiver);
        mHandler.removeCallbacksAndMessages(null);
    }

    private BroadcastReceiver mHotUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action has its own independent if block, and a null action matches none of
            // them.
            String action = intent.getAction();
            if (action != null && action.equals(getPackageName() + DOWNLOADED_INTENT)) {
                // Progress is computed from the two extras. For example, 512 of 2048 bytes gives
                // 1.0f*512/2048*100 = 25. With 0 downloaded, the previous percentage is kept.
                mCurrentDownload = intent.getLongExtra(DOWNLOADED, 0);
                mTotal = intent.getLongExtra(SIZE, 0);
                if (mCurrentDownload > 0) {
                    mProgress = (int) (1.0f * mCurrentDownload / mTotal * 100);
                }
                if (mNetWorkConnected) {//网络断开重连后可能会出现这种情况
                    mHotUpdateStatus = 1;
                }
                // Without a window the values are still cached, and pfwResume seeds a new window
                // from them.
                if (mProgressFloatWindow != null) {
                    if (mNetWorkConnected) {//网络断开重连后可能会出现这种情况
                        mProgressFloatWindow.setDownloadStatus(mHotUpdateStatus);
                    }
                    mProgressFloatWindow.setProgress(mProgress);
                    mProgressFloatWindow.setTotal(mTotal);
                    mProgressFloatWindow.setDownload(mCurrentDownload);
                }
            }

            if (action != null && action.equals(getPackageName() + ERROR_INTENT)) {
                // A missing errorCode extra counts as UNKNOWN_ERROR and so takes the dialog path.
                int errorCode = intent.getIntExtra("errorCode", LBErrorCode.UNKNOWN_ERROR);
                Log.d(TAG, "receive : " + action + " for " + errorCode);
                Log.d(TAG, "isNetWorkConnected : " + YunUtils.isNetWorkConnected(mContext));
                // Network-type errors wait for reconnection and then query again. Unknown and disk
                // errors show a restart prompt. Any other code only changes the status.
                if (errorCode == LBErrorCode.NET_DISCONNECT || errorCode == LBErrorCode.NET_ERROR ||
                        errorCode == LBErrorCode.NET_TIMEOUT) {
                    retryUpdate();
                } else if (errorCode == LBErrorCode.UNKNOWN_ERROR || errorCode == LBErrorCode.DISK_ERROR) {
                    // 顶部页面不是TransparentActivity时才弹窗
                    if (!mActivityMonitor.getTopActivity().getLocalClassName().contains("TransparentActivity")) {
                        showHotDownloadFailDialog();
                    }
                }
                // Status 2 is set for every error code, including those that retry.
                mHotUpdateStatus = 2;
                if (mProgressFloatWindow != null) {
                    mProgressFloatWindow.setDownloadStatus(mHotUpdateStatus);
                }
            }

            if (action != null && action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                Log.d(TAG, "receive : " + action);
                //延时检查网络状态
                mHandler.removeMessages(MSG_CONNECT_STATUS);
                mHandler.sendEmptyMessageDelayed(MSG_CONNECT_STATUS, 3000);
            }

            if (action != null && action.equals(getPackageName() + RESTART)) {
                Log.d(TAG, "receive : " + action);
                // The prompt is shown only while the activity is created or resumed. Otherwise
                // status 3 makes onResume show it later.
                if (mLifeStatus >= 0 && mLifeStatus <= 1) {
                    showRestartDialog(true, false, false);
                }
                mHotUpdateStatus = 3;
                if (mProgressFloatWindow != null) {
                    mProgressFloatWindow.setProgress(100);
                    mProgressFloatWindow.setDownloadStatus(mHotUpdateStatus);
                }
                //应用在后台时延时退出游戏
                if (mActivityMonitor.isApplicationBack()) {
                    mHandler.sendEmptyMessageDelayed(MSG_QUIT_GAME, 1000);
                }
            }

            if (action != null && action.equals(getPackageName() + OVERLAY_INSTALL)) {
                Log.d(TAG, "receive : " + action);
                // An overlay install sets status 4 and closes the window's own dialog without a
                // restart prompt. Quitting happens here or later through onAppBack.
                mHotUpdateStatus = 4;
                if (mProgressFloatWindow != null) {
                    mProgressFloatWindow.dismissDialogIfNeed();
                    mProgressFloatWindow.setProgress(100);
                    mProgressFloatWindow.setDownloadStatus(mHotUpdateStatus);
                }

                //应用在后台时延时退出游戏
                if (mActivityMonitor.isApplicationBack()) {
                    mHandler.sendEmptyMessageDelayed(MSG_QUIT_GAME, 1000);
                }
            }

            if (action != null && action.equals(getPackageName() + SPEED_INTENT)) {
                long speed = intent.getLongExtra("speed", -1);
                Log.d(TAG, "hot update download speed:" + speed);
            }
            if (action != null && action.equals(getPackageName() + SHOW_DOWNLOAD)) {
                // enableReturnGame and errorMsg are stored for onResume and
                // showGameTimeOverDialog. The mobile-data tip is hidden before the download dialog
                // activity opens with the cached byte counts.
                enableReturnGame = intent.getIntExtra(ENABLE_RETURN_GAME, 1);
                errorMsg = intent.getStringExtra(ERROR_MSG);
                String errorDetailMsg = intent.getStringExtra(ERROR_DETAIL_MSG);
                dismissMobileDataTipDialogIfNeed();
                YunUtils.startDownloadDialogActivity(getApplicationContext(), mCurrentDownload, mTotal, enableReturnGame, errorMsg, errorDetailMsg);
            }

            if (action != null && action.equals(ACTION_UPDATE_INFO)) {
                // A missing result defaults to -1, and only 5 triggers the storage handling.
                int result = intent.getIntExtra("result", -1);
                if (result == 5) {//空间不足
                    if (mLifeStatus < 2) {
                        showSpaceNoEnoughDialog();
                    }
                    mHotUpdateStatus = 5;
                } else if (result == 6 && YunUtils.isNetWorkConnected(mContext) && !YunUtils.isWifi(mContext)) {
                }
            }
            //出现短暂的卡顿弹窗
            if (action != null && action.equals(ACTION_STUCK_TIP_DOWNLOAD)) {
                showStuckTipDialog();
            }

            //接收到比特率变化后更新显示
            if (action != null && action.equals(ACTION_BITRATE_CHANGE)) {
                // The bitrate is cached so a window created later by pfwResume starts with it.
                mCurrentBitrate = intent.getIntExtra("bitrate", 0);
                if (mProgressFloatWindow != null) {
                    mProgressFloatWindow.setCurrentBitrate(mCurrentBitrate);
                }
            }

            if (action != null && action.equals(getPackageName() + SPEED_MAX_INTENT)) {
                long speedMax = intent.getLongExtra("max", 0);
                // Integer division by 1024. For example, 1,536,000 gives 1500, and 819,200 gives
                // 800.
                long speed = speedMax / 1024;//b转换为kb
                Log.e(TAG, "onReceive: " + action + "  " + speedMax);
                // The config switch defaults to on. At 1000 or below the dialog is always offered.
                // Between 1001 and 2000 it is offered only to AB behavior 9. In both cases nothing
                // is shown while a TransparentActivity is on top.
                if (speed <= 2000 && YunConfigUtils.getYunConfigInt(mContext, "LOW_NETWORK_SPEED_DIALOG_SWITCH", 1) == 1) {
                    if (speed <= 1000) {
                        if (!mActivityMonitor.getTopActivity().getLocalClassName().contains("TransparentActivity")) {
                            showLowNetSpeedDialog();
                        }
                    } else { //速度慢的那部分为ab实验
                        if (mAbTestManager.isCurrentBehavior(9)) {
                            if (!mActivityMonitor.getTopActivity().getLocalClassName().contains("TransparentActivity")) {
                                showLowNetSpeedDialog();
                            }
                        }
                    }
                }
            }

            if (action != null && action.equals(getPackageName() + QUERY_HOT_UPDATE)) {
                queryUpdate();
            }

            if (action != null && action.equals(getPackageName() + YUN_GAME_BATTLE_STATUS)) {
                // A missing extra is stored as NO_BATTER, and setGameBattleStatus may then trigger
                // a deferred restart.
                int battleStatus = intent.getIntExtra("battleStatus", NO_BATTER);
                setGameBattleStatus(battleStatus);
            }
        }
    };

    /**
     * 服务器出错，网络连接后重新查询更新
     */
    private void retryUpdate() {
        // Waits for a connectivity change that reports connected, queries once, then removes this
        // observer so later changes do not query again.
        mConnectObservable.observe(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                Intent intent = (Intent) arg;
                if (ConnectObservable.isConnected(intent)) {
                    queryUpdate();
                    mConnectObservable.remove(this);
                }
            }
        });
    }

    private void dismissNetWorkDisconnectedDialog() {
        if (mYunNetworkDialog != null && mYunNetworkDialog.isShowing()) {
            mYunNetworkDialog.dismiss();
        }
    }

    private void showNetWorkDisconnectedDialog() {
        // A new dialog is built only when none is showing, so repeated disconnects do not stack
        // dialogs. It cannot be dismissed by back or an outside touch.
        if (mYunNetworkDialog == null || !mYunNetworkDialog.isShowing()) {
            Log.d(TAG, "showNetWorkDisconnectedDialog");
            mYunNetworkDialog = new YunCustomDialog(this);
            mYunNetworkDialog.setMessage(getResources().getString(R.string.yun_network_disconnected_msg));
            mYunNetworkDialog.setPositionMsg(getResources().getString(R.string.yun_network_disconnected_check_msg));
            mYunNetworkDialog.setCancelable(false);
            mYunNetworkDialog.setDialogListener(new YunCustomDialog.DialogClickListener() {
                @Override
                public void onPositiveClick() {
                    // Opens Wi-Fi settings in a new task; the dialog stays up until the debounced
                    // network check dismisses it.
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

                @Override
                public void onNegativeClick() {

                }
            });
            mYunNetworkDialog.show();
        }
    }

    /**
     * @param showNegative 是否显示negative按钮
     * @param cancelable   是否可手动消失
     * @param ignoreWait   无确认重启游戏点击，继续执行弹窗逻辑
     */
    public void showRestartDialog(final boolean showNegative, boolean cancelable, boolean ignoreWait) {
        Log.d(TAG, "showRestartDialog ：" + ignoreWait);
        // The prompt is built only when no restart dialog is showing and no restart has been
        // prompted yet, unless ignoreWait overrides the second condition.
        if ((mYunRestartDialog == null || !mYunRestartDialog.isShowing()) && (mWaitRestart == 0 || ignoreWait)) {
            if (mProgressFloatWindow != null) {
                mProgressFloatWindow.dismissDialogIfNeed();
            }
            mYunRestartDialog = new YunCustomDialog(this);
            mYunRestartDialog.setCancelable(cancelable);

            //决定弹窗上negtive按钮的文字以及何重启游戏方式
            mRestartType = YunConfigUtils.getYunConfigInt(mContext, "RESTART_TYPE", 1);
            final int restartDelayTime = YunConfigUtils.getYunConfigInt(mContext, "RESTART_DELAY_TIME", 300);
            if (showNegative) {
                //判断战斗中
                if (mGameBattleStatus == BATTLING) {
                    mRestartType = 2;
                }

                if (mRestartType == 1) {
                    // Integer minutes for the label: 300 s shows 5, and 90 s would show 1.
                    final int min = restartDelayTime / 60;
                    String time = getResources().getString(R.string.yun_restart_after_time);
                    String afterTime = String.format(time, min);
                    mYunRestartDialog.setNegativeMsg(afterTime);
                }

                if (mRestartType == 2) {
                    mYunRestartDialog.setNegativeMsg(getResources().getString(R.string.yun_restart_after_game));
                }

                // Type 3 returns without showing a dialog, changing mWaitRestart or scheduling any
                // restart. When showNegative is false the type is never checked, so the dialog
                // always appears.
                if (mRestartType == 3) {
                    Log.d(TAG, "do not show restartDialog");
                    return;
                }
            }

            mYunRestartDialog.setPositionMsg(getResources().getString(R.string.yun_restart_now));
            mYunRestartDialog.setMessage(getResources().getString(R.string.yun_restart_msg));
            mYunRestartDialog.setDialogListener(new YunCustomDialog.DialogClickListener() {
                @Override
                public void onPositiveClick() {
                    // Reports dialog group 1 with a button code; the show event below uses 0.
                    YunUtils.reportDialogClick(mContext, 1, 2);
                    // This replaces the pending auto-restart timer with one that fires after 1 s.
                    mHandler.removeMessages(MSG_RESTART);
                    mHandler.sendEmptyMessageDelayed(MSG_RESTART, 1000);
                }

                @Override
                public void onNegativeClick() {
                    Log.d(TAG, "RestartDialog : " + mGameBattleStatus);
                    YunUtils.reportDialogClick(mContext, 1, 1);
                    // Choosing "later" while offline also raises the disconnected dialog.
                    if (!YunUtils.isNetWorkConnected(mContext)) {
                        showNetWorkDisconnectedDialog();
                    }

                    //这里需要设置针对restart的延迟再去执行restart.
                    mHandler.removeMessages(MSG_RESTART);

                    // The auto-restart timer has just been removed, so only type 1 posts a new
                    // one, after restartDelayTime seconds (300 becomes 300000 ms). Type 2 waits
                    // for the battle, and any other type leaves no restart pending.
                    if (mRestartType == 1) {
                        mWaitRestart = 2;
                        //秒转换为ms
                        mHandler.sendEmptyMessageDelayed(MSG_RESTART, restartDelayTime * 1000);
                    }

                    //战斗中设置为战斗完成执行重启
                    if (mRestartType == 2) {
                        // setGameBattleStatus and restartGameIfNeed both restart once they see
                        // this value and a finished battle.
                        mWaitRestart = 3;
                        // 战斗结束了直接重启
                        if (mGameBattleStatus == FINISH_BATTER) {
                            // If the battle has already finished, the restart fires after 200 ms
                            // without waiting for another status change.
                            mHandler.removeMessages(MSG_RESTART);
                            mHandler.sendEmptyMessageDelayed(MSG_RESTART, 200);
                        }
                    }
                }
            });
            // Once shown, the prompt auto-restarts if untouched. The keep-time defaults to 180 s,
            // so the restart fires after 180000 ms unless a button replaces the timer.
            mYunRestartDialog.show();
            mWaitRestart = 1;
            mHandler.removeMessages(MSG_RESTART);
            mHandler.sendEmptyMessageDelayed(MSG_RESTART, YunConfigUtils.getYunConfigInt(mContext, "RESTART_POPUP_KEEP_TIME", 180) * 1000);

            //统计
            YunUtils.reportDialogClick(mContext, 1, 0);
        }
    }

    public void queryUpdate() {
        Log.d(TAG, "queryUpdate");
        // The result code decides the follow-up: below 3 it retries, 5 is ignored, and any other
        // value marks a hot update as present and schedules a stall check.
        LebianSdk.queryUpdate(mContext, new IQueryUpdateCallback() {
            @Override
            public void onUpdateResult(int result) {
                Log.d(TAG, "queryUpdate : " + result);
                // Retries every 5 s. The counter is incremented before the test, so results
                // numbered 1 to 19 reschedule and the 20th does not.
                if (result < 3) {
                    mQueryUpdateCount++;
                    if (mQueryUpdateCount < MAX_QUERY_UPDATE_COUNT) {
                        mHandler.removeMessages(MSG_QUERY_UPDATE);
                        mHandler.sendEmptyMessageDelayed(MSG_QUERY_UPDATE, 5000);
                    }
                } else if (result != 5) {
                    // The stall check carries the current byte count, boxed as a Long that the
                    // handler casts back. It is taken as 0 when no window exists, and at most four
                    // such checks are posted.
                    mHasHotUpdate = true;
                    mQueryUpdateDownloadCount++;
                    if (mQueryUpdateDownloadCount < MAX_QUERY_UPDATE_DOWNLOAD_COUNT) {
                        mHandler.removeMessages(MSG_CHECK_DOWNLOADING);
                        Message message = Message.obtain();
                        message.what = MSG_CHECK_DOWNLOADING;
                        message.obj = (mProgressFloatWindow == null ? 0L : mProgressFloatWindow.getDownload());
                        mHandler.sendMessageDelayed(message, 5000);
                    }
                }
            }
        }, "yun");
    }

    public void showFloatWindow(Activity activity) {
        // Delegates to pfwResume, which creates the window only when none is showing.
        pfwResume();
    }

    /**
     * 检查网络状态.
     */
    public void checkNetWork() {
        // When online, this dismisses the disconnected dialog and resumes the update only if a hot
        // update was found earlier. When offline, it shows the dialog instead.
        if (YunUtils.isNetWorkConnected(YunBaseActivity.this)) {
            dismissNetWorkDisconnectedDialog();
            if (mProgressFloatWindow != null) {
                Log.d(TAG, "checkNetWork status:" + mProgressFloatWindow.getDownloadStatus());
            }
            //悬浮窗下载状态为0或5时重新查询更新
            if (mProgressFloatWindow != null && (mProgressFloatWindow.getDownloadStatus() == 0 ||
                    mProgressFloatWindow.getDownloadStatus() == 5)) {
                // Window status 0 (reset on disconnect) or 5 (no space) means the download
                // stopped, so the query is repeated.
                if (mHasHotUpdate) {
                    queryUpdate();
                }
            } else {
                //下载被取消过则恢复
                if (cancelDownload) {
                    // For any other window status, a query is made only after a cancellation, and
                    // the flag is cleared first so it happens once.
                    cancelDownload = false;
                    if (mHasHotUpdate) {
                        queryUpdate();
                    }
                }
            }
        } else {
            showNetWorkDisconnectedDialog();
        }
    }

    public void pfwResume() {
        Log.d(TAG, "pfwResume");
        // A fresh window is created and seeded from the cached fields whenever none exists or the
        // old one is not showing.
        if (mProgressFloatWindow == null || !mProgressFloatWindow.isShowing()) {
            mProgressFloatWindow = new ProgressFloatWindow(mContext, YunBaseActivity.this);
            // The status is seeded only while online, so an offline window keeps its own initial
            // status.
            if (YunUtils.isNetWorkConnected(mContext)) {
                mProgressFloatWindow.setDownloadStatus(mHotUpdateStatus);
            }
            mProgressFloatWindow.setDownload(mCurrentDownload);
            mProgressFloatWindow.setTotal(mTotal);
            mProgressFloatWindow.setProgress(mProgress);
            mProgressFloatWindow.setCurrentBitrate(mCurrentBitrate);

            mProgressFloatWindow.show();
            Log.d(TAG, "mProgressFloatWindow show");
        }
    }

    /**
     * Runs on the main looper, so every timed step runs on the UI thread and can touch dialogs and
     * the window directly.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_QUERY_UPDATE) {
                queryUpdate();
            }
            if (msg.what == MSG_CHECK_DOWNLOADING) {
                long download = (Long) msg.obj;
                Log.d(TAG, "check downloading : " + download);
                // Stall detection: if the window's byte count is unchanged since the snapshot, the
                // update is queried again. Without a window, nothing happens.
                if (mProgressFloatWindow != null && download == mProgressFloatWindow.getDownload()) {
                    Log.d(TAG, "check getDownload : " + mProgressFloatWindow.getDownload());
                    queryUpdate();
                }
            }

            if (msg.what == MSG_RESTART) {
                // MSG_RESTART comes from the restart dialog timers, deferred battle restarts and
                // setGameBattleStatus.
                YunUtils.restartGame(mContext);
            }

            if (msg.what == MSG_CONNECT_STATUS) {
                if (YunUtils.isNetWorkConnected(mContext)) {
                    // On mobile data, whether to show a dialog or a toast depends on the AB list
                    // and behavior 3, or otherwise on the MOBILE_DATA_TIP_TYPE config (1 shows a
                    // toast, 2 shows the dialog). Dialogs appear only while the activity is not
                    // paused.
                    if (!YunUtils.isWifi(mContext)) {
                        if (AbTestUtils.isEnableAndInAbTestList(getApplicationContext(), "ENABLE_MOBILE_DATA_POPUP_AB_TEST")) {
                            if (mAbTestManager.isCurrentBehavior(3)) {
                                if (mLifeStatus < 2) { // 判断activity是否未暂停
                                    showMobileDataTipDialog();
                                }
                            } else {
                                Toast.makeText(mContext, getString(R.string.yun_wifi_to_mobile), Toast.LENGTH_SHORT).show();
                            }
                        } else { // 机型不在AB实验的配置中
                            if (YunConfigUtils.getYunConfigInt(mContext, "MOBILE_DATA_TIP_TYPE", 1) == 1) {
                                Toast.makeText(mContext, getString(R.string.yun_wifi_to_mobile), Toast.LENGTH_SHORT).show();
                            } else if (YunConfigUtils.getYunConfigInt(mContext, "MOBILE_DATA_TIP_TYPE", 1) == 2) {
                                if (mLifeStatus < 2) { // 判断activity是否未暂停
                                    showMobileDataTipDialog();
                                }
                            }
                        }

                    } else {
                        dismissMobileDataTipDialogIfNeed();
                    }

                    mNetWorkConnected = true;
                    // If the activity is stopped and on mobile data, the download is cancelled and
                    // flagged so checkNetWork resumes it on the next resume.
                    if (mLifeStatus > 2 && !YunUtils.isWifi(mContext)) {
                        Log.w(TAG, "background and not wifi so don't download");
                        LebianSdk.cancelHotUpdateDownload(mContext);
                        cancelDownload = true;
                    }
                    dismissNetWorkDisconnectedDialog();
                } else {
                    mNetWorkConnected = false;
                    // When disconnected, status 0 is pushed to the window, which also lets
                    // checkNetWork later re-query.
                    mHotUpdateStatus = 0;
                    if (mProgressFloatWindow != null) {
                        mProgressFloatWindow.setDownloadStatus(mHotUpdateStatus);
                    }

                    // The disconnected dialog is shown only while the activity is created or
                    // resumed.
                    if (mLifeStatus >= 0 && mLifeStatus <= 1) {
                        showNetWorkDisconnectedDialog();
                    }
                }
            }

            if (msg.what == MSG_QUIT_GAME) {
                exitGame();
            }

            if (msg.what == MGS_AB_QUERY_UPDATE) {
                abQueryUpdate();
            }

            if (msg.what == MGS_HIGH_SPEED) {
                // Fired by abQueryUpdate for AB behavior 6.
                LebianSdk.setHighSpeedDownload(getApplicationContext(), true);
            }

            if (msg.what == MGS_NEW_LIMIT_DOWNLOAD) {
                YunUtils.newDownloadSpeedLimit(getApplicationContext());
            }
        }
    };

    /**
     * ab实验的queryupdate
     */
    public void abQueryUpdate() {
        // Reads the launch count already incremented by onCreate.
        int lunchCounts = SharePreferenceUtil.getInt(getApplicationContext(), FIRST_LAUNCH, 0);
        Log.d(TAG, "lunchCounts : " + lunchCounts);
        // On the first launch, behaviors 6 and 7 postpone the query by 60 s with status 6;
        // behavior 6 also enables high speed at 65 s. Other behaviors query at once.
        if (lunchCounts == 1) {
            if (mAbTestManager.isCurrentBehavior(6)) {
                mHandler.sendEmptyMessageDelayed(MSG_QUERY_UPDATE, 60000);
                mHandler.sendEmptyMessageDelayed(MGS_HIGH_SPEED, 65000);
                mHotUpdateStatus = 6;
                if (mProgressFloatWindow != null) {
                    mProgressFloatWindow.setDownloadStatus(mHotUpdateStatus);
                }
            } else if (mAbTestManager.isCurrentBehavior(7)) {
                mHandler.sendEmptyMessageDelayed(MSG_QUERY_UPDATE, 60000);
                mHotUpdateStatus = 6;
                if (mProgressFloatWindow != null) {
                    mProgressFloatWindow.setDownloadStatus(mHotUpdateStatus);
                }
            } else {
                queryUpdate();
            }
        } else {
            // On later launches the query is immediate, and behavior 6 enables high speed after 5
            // s.
            queryUpdate();
            if (mAbTestManager.isCurrentBehavior(6)) {
                mHandler.sendEmptyMessageDelayed(MGS_HIGH_SPEED, 5000);
            }
        }
        // Behavior 8 applies the new speed limit after 5 s, whatever the launch count.
        if (mAbTestManager.isCurrentBehavior(8)) {
            mHandler.sendEmptyMessageDelayed(MGS_NEW_LIMIT_DOWNLOAD, 5000);
        }
    }

    public void destroyFloatWindow() {
        // The reference is cleared only when the window is showing; a hidden window stays
        // referenced and is replaced by pfwResume.
        if (mProgressFloatWindow != null && mProgressFloatWindow.isShowing()) {
            mProgressFloatWindow.dismiss();
            mProgressFloatWindow = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged:" + newConfig);
        // A showing window is dismissed, re-initialised and shown again so it lays out for the new
        // configuration.
        if (mProgressFloatWindow != null && mProgressFloatWindow.isShowing()) {
            mProgressFloatWindow.dismiss();
            mProgressFloatWindow.initFloatWindow();
            mProgressFloatWindow.show();
        }
    }

    public void onBackKeyDown() {
        Log.d(TAG, "onBackKeyDown");
        // Only on mobile data does back ask for confirmation. On Wi-Fi or offline the game moves
        // to the back and quits at once, and the window is destroyed only in the Wi-Fi case.
        if (YunUtils.isNetWorkConnected(mContext)) {
            if (!YunUtils.isWifi(mContext)) {
                showExitDialog();
            } else {
                destroyFloatWindow();
                moveTaskToBack(true);
                exitGame();
            }
        } else {
            moveTaskToBack(true);
            exitGame();
        }
    }

    public void showHotDownloadFailDialog() {
        // A new dialog is built on every call; its positive button restarts the game and its
        // negative button does nothing.
        YunCustomDialog yunCustomDialog = new YunCustomDialog(YunBaseActivity.this);
        yunCustomDialog.setCancelable(false);
        yunCustomDialog.setMessage(getResources().getString(R.string.yun_download_error));
        yunCustomDialog.setPositionMsg(getResources().getString(R.string.yun_restart_yun_game));
        yunCustomDialog.setNegativeMsg(getResources().getString(R.string.yun_no));
        yunCustomDialog.setDialogListener(new YunCustomDialog.DialogClickListener() {
            @Override
            public void onPositiveClick() {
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

    private void showLowNetSpeedDialog() {
        // The positive button opens the download dialog activity with the cached byte counts and
        // flag 0.
        YunCustomDialog yunCustomDialog = new YunCustomDialog(YunBaseActivity.this);
        yunCustomDialog.setCancelable(false);
        yunCustomDialog.setMessage(getResources().getString(R.string.yun_net_speed_low));
        yunCustomDialog.setPositionMsg(getResources().getString(R.string.yun_high_speed_download));
        yunCustomDialog.setNegativeMsg(getResources().getString(R.string.yun_no));
        yunCustomDialog.setDialogListener(new YunCustomDialog.DialogClickListener() {
            @Override
            public void onPositiveClick() {
                YunUtils.startDownloadDialogActivity(mContext, mCurrentDownload, mTotal, 0);
            }

            @Override
            public void onNegativeClick() {
            }
        });
        if (!yunCustomDialog.isShowing()) {
            yunCustomDialog.show();
        }
    }

    private void showExitDialog() {
        // The labels are swapped relative to the buttons: the positive button carries yun_no and
        // does nothing, and the negative one carries yun_yes and exits.
        YunCustomDialog yunCustomDialog = new YunCustomDialog(this);
        yunCustomDialog.setMessage(getResources().getString(R.string.yun_exit_msg));
        yunCustomDialog.setPositionMsg(getResources().getString(R.string.yun_no));
        yunCustomDialog.setNegativeMsg(getResources().getString(R.string.yun_yes));
        yunCustomDialog.setDialogListener(new YunCustomDialog.DialogClickListener() {
            @Override
            public void onPositiveClick() {

            }

            @Override
            public void onNegativeClick() {
                // Exiting drops pending retries, resets the window status when a window exists,
                // cancels the download, flags it, then quits.
                mHandler.removeMessages(MSG_QUERY_UPDATE);
                if (mProgressFloatWindow != null) {
                    mHotUpdateStatus = 0;
                    mProgressFloatWindow.setDownloadStatus(mHotUpdateStatus);
                }
                LebianSdk.cancelHotUpdateDownload(mContext);
                cancelDownload = true;
                exitGame();
            }
        });
        if (!yunCustomDialog.isShowing()) {
            yunCustomDialog.show();
        }
    }


    /**
     * 显示空间不足的对话框.
     */
    public void showSpaceNoEnoughDialog() {
        Log.d(TAG, "showSpaceNoEnoughDialog");
        // Built once and reused. The positive button dismisses it and the negative button opens
        // storage settings, and each reports group 2 with its own code.
        if (mYunSpaceDialog == null) {
            mYunSpaceDialog = new YunCustomDialog(this);
            mYunSpaceDialog.setMessage(getString(R.string.yun_error_space_not_enough));
            mYunSpaceDialog.setPositionMsg(getString(R.string.yun_clean_later));
            mYunSpaceDialog.setNegativeMsg(getString(R.string.yun_clean_space));
            mYunSpaceDialog.setDialogListener(new YunCustomDialog.DialogClickListener() {
                @Override
                public void onPositiveClick() {
                    mYunSpaceDialog.dismiss();
                    YunUtils.reportDialogClick(mContext, 2, 1);
                }

                @Override
                public void onNegativeClick() {
                    Intent intent = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
                    startActivity(intent);
                    YunUtils.reportDialogClick(mContext, 2, 2);
                }
            });

            //关闭后若悬浮窗被阻塞则显示多功能弹窗
            mYunSpaceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (mProgressFloatWindow != null && mProgressFloatWindow.isBlocked()) {
                        mProgressFloatWindow.showMultifunctionDialog();
                    }
                }
            });
        }

        //如果窗口没有在显示.
        if (mYunSpaceDialog != null && !mYunSpaceDialog.isShowing()) {
            // Shown only when not already visible; code 0 is reported on each show.
            mYunSpaceDialog.show();
            YunUtils.reportDialogClick(mContext, 2, 0);
        }
    }

    public void showStuckTipDialog() {
        Log.d(TAG, "showStuckTipDialog");
        // Built once and reused; the positive button reports group 4 and opens the download dialog
        // activity with flag 0.
        if (mYunStuckDialog == null) {
            mYunStuckDialog = new YunCustomDialog(this);
            mYunStuckDialog.setMessage(getString(R.string.yun_tip_game_stuck));
            mYunStuckDialog.setPositionMsg(getString(R.string.yun_tip_full_speed_download));
            mYunStuckDialog.setDialogListener(new YunCustomDialog.DialogClickListener() {
                @Override
                public void onPositiveClick() {
                    YunUtils.reportDialogClick(mContext, 4, 1);
                    YunUtils.startDownloadDialogActivity(mContext, mCurrentDownload, mTotal,0);
                }

                @Override
                public void onNegativeClick() {
                }
            });
        }

        //如果窗口没有在显示.
        if (mYunStuckDialog != null && !mYunStuckDialog.isShowing()) {
            mYunStuckDialog.show();

            YunUtils.reportDialogClick(mContext, 4, 0);
        }
    }

    public void showMobileDataTipDialog() {
        Log.d(TAG, "showMobileDataTipDialog");
        // Built once, reused and not cancelable; the negative button quits the game and the
        // positive button only closes the dialog.
        if (mMobileDataTipDialog == null) {
            mMobileDataTipDialog = new YunCustomDialog(this);
            mMobileDataTipDialog.setCancelable(false);
            mMobileDataTipDialog.setMessage(getString(R.string.yun_tip_use_mobile_data));
            mMobileDataTipDialog.setPositionMsg(getString(R.string.yun_use_mobile_data_continue_game));
            mMobileDataTipDialog.setNegativeMsg(getString(R.string.yun_use_mobile_data_exit_game));
            mMobileDataTipDialog.setDialogListener(new YunCustomDialog.DialogClickListener() {
                @Override
                public void onPositiveClick() {
                    //继续游戏.
                }

                @Override
                public void onNegativeClick() {
                    exitGame();
                }
            });
        }

        //如果窗口没有在显示.
        if (mMobileDataTipDialog != null && !mMobileDataTipDialog.isShowing()) {
            mMobileDataTipDialog.show();
        }
    }

    public void dismissMobileDataTipDialogIfNeed() {
        // Called when Wi-Fi returns and before the download dialog activity opens.
        if (mMobileDataTipDialog != null && mMobileDataTipDialog.isShowing()) {
            mMobileDataTipDialog.dismiss();
        }
    }


    public void showGameTimeOverDialog() {
        //补丁已下载完成时弹出重启弹窗
        if (mHotUpdateStatus == 3) {
            showRestartDialog(false, false,false);
        } else {
            // For any other status, the download dialog activity opens with flag 2 and the last
            // error message from the show-download broadcast.
            YunUtils.startDownloadDialogActivity(getApplicationContext(), mCurrentDownload, mTotal,
                2, errorMsg);
        }
    }

    /**
     * 如果战斗中有弹窗且需要进入到重启流程,则执行重启.
     */
    public void restartGameIfNeed() {
        Log.d(TAG, "restartGameIfNeed :" + mWaitRestart);
        // This restarts only when the negative button chose to wait for the battle end, and then
        // after 200 ms.
        if (mWaitRestart == 3) {
            mHandler.removeMessages(MSG_RESTART);
            mHandler.sendEmptyMessageDelayed(MSG_RESTART, 200);
        }
    }

    /**
     * 退出游戏.
     */
    private void exitGame() {
        // The activity finishes before quitGame runs.
        finish();
        YunUtils.quitGame(YunBaseActivity.this);
    }

    public int getHotUpdateStatus() {
        return mHotUpdateStatus;
    }

    /**
     * 保存游戏的战斗状态到SharedPreferences.
     */
    public void setGameBattleStatus(int battleStatus) {
        Log.d(TAG, "setGameBattleStatus:" + battleStatus);
        // The apply call writes asynchronously, but the field is updated at once, so the restart
        // check below sees the new value.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        sharedPreferences.edit().putInt(KEY_BATTLE_STATUS, battleStatus).apply();
        mGameBattleStatus = battleStatus;
        //战斗结束了并且弹窗了再重启，在setGameBattleStatus中重启
        if (mGameBattleStatus == FINISH_BATTER && mWaitRestart == 3) {
            // A finished battle with a deferred restart pending restarts after 200 ms.
            mHandler.removeMessages(MSG_RESTART);
            mHandler.sendEmptyMessageDelayed(MSG_RESTART, 200);
        }
    }

    /**
     * 获取游戏的战斗状态.
     */
    public int getGameBattleStatus() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Falls back to the current field when nothing is stored.
        return sharedPreferences.getInt(KEY_BATTLE_STATUS, mGameBattleStatus);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult : " + requestCode);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionUtils.PERMISSION_CODE) {
            // Any single granted entry is enough. An empty result array, as from a cancelled
            // request, leaves this false.
            boolean granted = false;
            for (int grantResult : grantResults) {
                granted |= grantResult == PackageManager.PERMISSION_GRANTED;
            }
            // The broadcast is sent only for a request that listed both location permissions, with
            // at least one of them granted.
            if (haveLocationPermission(permissions) && granted) {
                final String PERMISSION_REQUEST_RESULT = ".request.permission.result";
                Intent intent = new Intent(getPackageName() + PERMISSION_REQUEST_RESULT);
                mContext.sendBroadcast(intent);
            }
        }
    }
    public boolean haveLocationPermission(String[] permissions) {
        boolean coarseLocationPermission = false;
        boolean fineLocationPermission = false;
        // A null array gives false; both permission names must appear in it, in any order.
        if (permissions != null) {
            for (String permission : permissions) {
                if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    coarseLocationPermission = true;
                }
                if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    fineLocationPermission = true;
                }
            }
        }

        Log.d(TAG, "haveLocationPermission coarseLocationPermission:" + coarseLocationPermission + " fineLocationPermission:" + fineLocationPermission);

        return coarseLocationPermission && fineLocationPermission;
    }
}
