/*
 * Floating logo that shows hot-update download progress and status, and opens actions when tapped.
 * A single tap routes on the activity's current update status to a restart dialog, a low-space
 * dialog, or a multifunction dialog with full download, restart and three quality presets. Five or
 * more quick taps copy the value from YunGameUtils.getAndroidId to the clipboard. Progress,
 * downloaded size and total size are cached in preferences when they change and reloaded by show,
 * which then refreshes the status display.
 */
package com.galtenor.yunui.ui.floatwindow;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galtenor.lbsdk.preferences.PreferencesHelper;
import com.galtenor.yungame.weiduan.ab.AbTestManager;
import com.galtenor.yungame.weiduan.utils.YunGameUtils;
import com.galtenor.yunui.R;
import com.galtenor.yunui.YunBaseActivity;
import com.galtenor.yunui.ui.dialog.YunMultifunctionDialog;
import com.galtenor.yunui.utils.YunConfigUtils;
import com.galtenor.yunui.utils.YunUtils;

public class ProgressFloatWindow extends BaseFloatWindow {

    public static final String TAG = "lbclda:PFW" ;

    /**
     * Static, so every construction overwrites the presets for all instances.
     */
    private static  int BITRATE_NORMAL;
    private static  int BITRATE_SUPER;
    private static  int BITRATE_ORIGIN;

    /**
     * Static, so the last progress is shared by all instances and survives between them.
     */
    private static int mProgress = 0;
    private TextView mFloatDownloadIc;
    private LinearLayout mYunProgress;
    private LinearLayout mYunLoading;
    private long mTotal;
    private long mDownload;
    private int mDownloadStatus;
    private int mCurrentBitrate;
    private TextView mProgressTv;
    private YunMultifunctionDialog mYunMultifunctionDialog;
    private YunBaseActivity mYunBaseActivity;
    /**
     * Set when the low-space dialog is shown and cleared when the multifunction dialog opens;
     * exposed through isBlocked.
     */
    private boolean mBlocked;
    private AbTestManager mAbTestManager;

    public ProgressFloatWindow(Context context, YunBaseActivity yunBaseActivity) {
        // The base constructor has already inflated the view and found the child views by the time
        // the lines below run.
        super(context, yunBaseActivity);
        mContext = context;
        mYunBaseActivity = yunBaseActivity;
        mBlocked = false;
        mAbTestManager = AbTestManager.getInstance(context);
        // Behaviour 1 selects the A/B-test config keys. With no config present the presets are
        // 5,000,000/3,000,000/1,000,000, otherwise 3,000,000/2,000,000/1,000,000.
        if (mAbTestManager.isCurrentBehavior(1)) {
            BITRATE_ORIGIN = YunConfigUtils.getYunConfigInt(context,"AB_TEST_BITRATE_ORIGIN", 5000000);
            BITRATE_SUPER = YunConfigUtils.getYunConfigInt(context,"AB_TEST_BITRATE_SUPER", 3000000);
            BITRATE_NORMAL = YunConfigUtils.getYunConfigInt(context,"AB_TEST_BITRATE_NORMAL", 1000000);
        } else {
            BITRATE_ORIGIN = YunConfigUtils.getYunConfigInt(context,"BITRATE_ORIGIN", 3000000);
            BITRATE_SUPER = YunConfigUtils.getYunConfigInt(context,"BITRATE_SUPER", 2000000);
            BITRATE_NORMAL = YunConfigUtils.getYunConfigInt(context,"BITRATE_NORMAL", 1000000);
        }
    }

    @Override
    protected View getLogoView(LayoutInflater inflater) {
        Resources res = mContext.getResources();
        XmlResourceParser parser = res.getLayout(R.layout.yun_float_window);
        // Inflated without a parent; the window size comes from the WindowManager params.
        View view = inflater.inflate(parser, null);
        mProgressTv = view.findViewById(R.id.lebian_float_progress_text);
        mFloatDownloadIc = view.findViewById(R.id.lebian_download_ic);
        mYunProgress = view.findViewById(R.id.yun_progress_fw);
        mYunLoading = view.findViewById(R.id.yun_loading_fw);
        return view;
    }

    @Override
    protected void doOpen() {
        // Status is re-read at tap time. 3 and 4 are the states setDownloadStatus shows as
        // finished, and 5 is shown as paused.
        mDownloadStatus = mYunBaseActivity.getHotUpdateStatus();
        YunUtils.reportDialogClick(mContext, 3, 0);
        if (mDownloadStatus == 3 || mDownloadStatus == 4) {
            mYunBaseActivity.showRestartDialog(false,true,true);
        } else if( mDownloadStatus == 5 ) {
            mBlocked = true;
            mYunBaseActivity.showSpaceNoEnoughDialog();
        } else {
            showMultifunctionDialog();
        }
    }

    @Override
    protected void doMultipleOpen(int count) {
        // Counts below five do nothing.
        if (count >= 5) {
            String androidId = YunGameUtils.getAndroidId(mContext);
            Toast.makeText(mContext,
                    String.format(mContext.getString(R.string.yun_copy_ready), androidId), Toast.LENGTH_SHORT).show();
            ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("Label", androidId);
            cm.setPrimaryClip(clipData);
        }
    }

    public void showMultifunctionDialog() {
        Log.d(TAG, "showMultifunctionDialog");
        // A dialog that is already showing is left as is; otherwise a new one is built with the
        // current bitrate.
        if (mYunMultifunctionDialog == null || !mYunMultifunctionDialog.isShowing()) {
            mYunMultifunctionDialog = new YunMultifunctionDialog(mActivity);
            mYunMultifunctionDialog.updateQuality(mCurrentBitrate);
            mYunMultifunctionDialog.setDialogListener(new YunMultifunctionDialog.MultifunctionClickListener() {
                @Override
                public void onFullDownloadClick() {
                    YunUtils.reportDialogClick(mContext, 3, 1);
                    YunUtils.startDownloadDialogActivity(mContext, mDownload, mTotal, 0);
                    mYunBaseActivity.checkNetWork();
                }

                @Override
                public void onRestartYunGameClick() {
                    YunUtils.reportDialogClick(mContext, 3, 2);
                    YunUtils.restartYunGame(mContext);
                }

                @Override
                public void onQualityNormalClick() {
                    YunUtils.reportDialogClick(mContext, 3, 3);
                    // The chosen bitrate is stored under "user_bitrate" in the default preferences
                    // before it is applied.
                    saveUserChoseQuality(mContext, BITRATE_NORMAL);
                    YunUtils.updateScreenQuality(mContext, BITRATE_NORMAL);
                }

                @Override
                public void onQualitySuperClick() {
                    YunUtils.reportDialogClick(mContext, 3, 4);
                    saveUserChoseQuality(mContext, BITRATE_SUPER);
                    YunUtils.updateScreenQuality(mContext, BITRATE_SUPER);
                }

                @Override
                public void onQualityOriginClick() {
                    YunUtils.reportDialogClick(mContext, 3, 5);
                    saveUserChoseQuality(mContext, BITRATE_ORIGIN);
                    YunUtils.updateScreenQuality(mContext, BITRATE_ORIGIN);
                }
            });
            mBlocked = false;
            mYunMultifunctionDialog.show();
        }
    }

    private void saveUserChoseQuality(Context context, int bitrate) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        defaultSharedPreferences.edit()
                .putInt("user_bitrate", bitrate)
                .apply();
    }

    public void setTotal(long total) {
        // Written to preferences only on change; show reads it back.
        if (total != this.mTotal) {
            this.mTotal = total;
            PreferencesHelper.putLong(mContext, "lebian_module_dloadinfo",
                    "downloaded_size_total", total);
        }
    }

    public void setDownload(long download) {
        if (download != this.mDownload) {
            this.mDownload = download;
            PreferencesHelper.putLong(mContext, "lebian_module_dloadinfo",
                    "downloaded_size_downloaded", download);
        }
    }

    public void setProgress(int progress) {
        if (progress != mProgress) {
            mProgress = progress;
            PreferencesHelper.putInt(mContext, "lebian_module_dloadinfo",
                    "downloaded_size_float_progress", progress);
        }
        // The text is set even when the value is unchanged, so show can reapply the cached value.
        mProgressTv.setText(mProgress + "%");
    }

    public void dismissDialogIfNeed() {
        //判断当前是否有额外的弹窗
        if (mYunMultifunctionDialog != null && mYunMultifunctionDialog.isShowing()) {
            mYunMultifunctionDialog.dismiss();
        }
    }

    /**
     * Codes: 1 downloading, 0 and 5 paused, 3 and 4 finished, 2 failed, 6 swaps to the loading
     * panel. Any other code leaves the views untouched.
     */
    public void setDownloadStatus(int downloadStatus) {
        this.mDownloadStatus = downloadStatus;
        if (mFloatDownloadIc != null) {
            if (mDownloadStatus == 1) {
                mYunProgress.setVisibility(View.VISIBLE);
                mYunLoading.setVisibility(View.GONE);
                mFloatDownloadIc.setText(R.string.yun_download_status_downloading_msg);
            } else if (mDownloadStatus == 0
                    || mDownloadStatus == 5) {
                mYunProgress.setVisibility(View.VISIBLE);
                mYunLoading.setVisibility(View.GONE);
                mFloatDownloadIc.setText(R.string.yun_download_status_pause_msg);
            } else if (mDownloadStatus == 3
                    || mDownloadStatus == 4) {
                mYunProgress.setVisibility(View.VISIBLE);
                mYunLoading.setVisibility(View.GONE);
                // A finished status forces the display to 100%.
                setProgress(100);
                mFloatDownloadIc.setText(R.string.yun_download_status_finish_msg);
            } else if (mDownloadStatus == 2) {
                mYunProgress.setVisibility(View.VISIBLE);
                mYunLoading.setVisibility(View.GONE);
                mFloatDownloadIc.setText(R.string.yun_download_status_fail_msg);
            } else if (mDownloadStatus == 6) {
                mYunProgress.setVisibility(View.GONE);
                mYunLoading.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setCurrentBitrate(int bitrate) {
        // Used only the next time the multifunction dialog is created.
        mCurrentBitrate = bitrate;
    }

    public int getDownloadStatus() {
        return mDownloadStatus;
    }

    public long getDownload() {
        return mDownload;
    }

    public int getProgress() {
        return mProgress;
    }

    @Override
    public void show() {
        // The base call returns early when already visible, yet the refresh below still runs, so
        // calling show again reloads progress and status.
        super.show();
        mProgress = PreferencesHelper.getInt(mContext,
                "lebian_module_dloadinfo", "downloaded_size_float_progress", 0);
        mDownload = PreferencesHelper.getLong(mContext,
                "lebian_module_dloadinfo", "downloaded_size_downloaded", 0L);
        mTotal = PreferencesHelper.getLong(mContext,
                "lebian_module_dloadinfo", "downloaded_size_total", 0L);
        setProgress(mProgress);
        mDownloadStatus = mYunBaseActivity.getHotUpdateStatus();
        setDownloadStatus(mDownloadStatus);
    }

    public boolean isBlocked() {
        return mBlocked;
    }
}
