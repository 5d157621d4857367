/*
 * Shows a download progress dialog that cannot be cancelled, with a "downloaded/total" size label,
 * a progress bar, an error message and a back button whose state follows a status code. Each
 * setter stores its value in a field and also writes it to the view once the view exists. onCreate
 * looks up the views, then initView replays the stored values, so setters may be called before the
 * dialog is shown. Five or more quick taps on the title copy diagnostic text to the clipboard. The
 * back button dismisses the dialog and then notifies the registered listener.
 */
package com.galtenor.yunui.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galtenor.yunui.R;
import com.galtenor.yunui.utils.YunUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 正在下载资源，弹出提示进度窗
 */
public class YunDownloadingDialog extends Dialog implements View.OnClickListener {
    public static final int MAX_PROGRESS = 100;
    private TextView numTotalView;
    private ProgressBar progressBar;
    private TextView backView;
    private TextView errorMsg;
    /**
     * These fields cache what the setters received so initView can apply it after inflation,
     * because before onCreate every view field is still null.
     */
    private long mTotal;
    private long mDownload;
    private int mProgress;
    private int mBackBtnStatus;
    private String mErrorMsg;
    private String mErrorDetailMsg;
    private TextView mTitleView;
    /**
     * Counts ACTION_DOWN events in the current burst of taps on the title; the delayed runnable
     * resets it.
     */
    private int mClickCount = 0;
    /**
     * Bound to the main looper, so the delayed check runs on the UI thread, the same thread that
     * updates mClickCount from touch events.
     */
    private Handler mClickHandler = new Handler(Looper.getMainLooper());
    private onBackGameClickListener mOnClickListener;
    private Context mContext;

    public YunDownloadingDialog(Context context) {
        super(context, R.style.YunCustomDialog);
        mContext = context;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yun_download_dialog);
        // Back key and outside touches cannot close the dialog; it closes through the back button
        // or the storage-settings click in setDownloadPrepare.
        setCancelable(false);
        numTotalView = findViewById(R.id.progress_msg);
        progressBar = findViewById(R.id.kewan_dl_progress_bar);
        backView = findViewById(R.id.tv_back_game);
        backView.setOnClickListener(this);
        errorMsg = findViewById(R.id.error_msg);
        mTitleView = findViewById(R.id.lebian_float_dl_message);
        mTitleView.setOnTouchListener(mTouchListener);
        // Runs after the view lookups because each setter skips the view update while its view is
        // null.
        initView();
        YunUtils.hideSystemUi(getWindow().getDecorView());
    }

    private void initView() {
        // Total is applied before the downloaded count because setDownload builds its label from
        // mTotal.
        setTotal(mTotal);
        setDownload(mDownload);
        setProgress(mProgress);
        switchBackGameBtnStatus(mBackBtnStatus);
        setErrorMsg(mErrorMsg);
    }

    /**
     * Only stores the value; the label shows the new total at the next setDownload call.
     */
    public void setTotal(long total) {
        mTotal = total;
    }

    public void setErrorMsg(String msg) {
        mErrorMsg = msg;
        if (errorMsg != null) {
            errorMsg.setText(msg);
        }
    }

    public void setErrorDetailMsg(String msg) {
        this.mErrorDetailMsg = msg;
    }

    /**
     * The label is YunUtils.byteToMb of the downloaded count, then "/", then YunUtils.byteToMb of
     * the total.
     */
    public void setDownload(long num) {
        mDownload = num;
        if (numTotalView != null) {
            numTotalView.setText(YunUtils.byteToMb(mDownload) + "/" + YunUtils.byteToMb(mTotal));
        }
    }

    /**
     * Replaces the size label with the HTML-parsed msg and makes it tappable. Nothing is cached,
     * so a call before onCreate has no effect, and a later setDownload overwrites the text.
     */
    public void setDownloadPrepare(String msg) {
        if (numTotalView != null) {
            numTotalView.setText(Html.fromHtml(msg));
            numTotalView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    YunDownloadingDialog.this.dismiss();
                    Intent intent = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
                    mContext.startActivity(intent);
                    YunUtils.reportDialogClick(mContext, 2, 1);
                }
            });
        }
    }

    /**
     * Stores the status so initView can reapply it if the call comes before onCreate.
     */
    public void setBackGameBtnStatus(int status) {
        mBackBtnStatus = status;
        switchBackGameBtnStatus(status);
    }

    public String getServerLogName() {
        // Returns null when the default preferences hold no "logServerName" entry.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        return preferences.getString("logServerName", null);
    }

    /**
     * Appends the current date, formatted as eight-digit yyyyMMdd in the default time zone, and
     * ".zip" to the fixed base path.
     */
    public String getLogDownloadUrl() {
        final String downloadUrlBase = "https://ks3-cn-shanghai.ksyun.com/playads/cloudgame/logcat/";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        String format = simpleDateFormat.format(new Date());
        return downloadUrlBase + format + ".zip";
    }

    private void switchBackGameBtnStatus(int status) {
        if (backView != null) {
            // status 2: still downloading, the back button is disabled
            if (status == 2) {
                backView.setEnabled(false);
                backView.setText(R.string.yun_wait_download);
                backView.setTextColor(Color.parseColor("#CCCCCC"));
            } else {
                // Every status other than 2, including the default 0, enables the button and shows
                // the return-to-game text.
                backView.setEnabled(true);
                backView.setText(R.string.yun_return_game);
                backView.setTextColor(Color.parseColor("#4B76FB"));
            }
        }
    }

    public void setProgress(int progress) {
        mProgress = progress;
        if (progressBar != null)
            progressBar.setProgress(progress);
    }

    public void setClickListener(onBackGameClickListener clickListener) {
        mOnClickListener = clickListener;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_back_game) {
            this.dismiss();
            if (mOnClickListener != null) {
                mOnClickListener.onBackGameClick();
            }
        }
    }

    /**
     * Returns true for every event, so the title receives each DOWN/UP pair for counting.
     */
    private final View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mClickCount += 1;
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Each release cancels the pending check and schedules a new one 300 ms later,
                    // so the check runs only after a 300 ms pause. Five taps with gaps under 300
                    // ms give a count of 5 and copy the log. A pause after three taps runs the
                    // check at 3 and resets the count.
                    mClickHandler.removeCallbacksAndMessages(null);
                    mClickHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mClickCount >= 5) {
                                copyLogMsg();
                            }
                            mClickCount = 0;
                        }
                    }, 300);
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    private void copyLogMsg() {
        Toast.makeText(mContext, mContext.getString(R.string.yun_error_log_copy_ready), Toast.LENGTH_SHORT).show();
        ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);

        // The result has the form detail + ";SERVER_LOG_NAME:" + name + ";SERVER_DOWNLOAD_URL:" +
        // url.
        String message = mErrorDetailMsg + ";SERVER_LOG_NAME:" + getServerLogName() + ";SERVER_DOWNLOAD_URL:" + getLogDownloadUrl();
        ClipData clipData = ClipData.newPlainText("Label", message);
        cm.setPrimaryClip(clipData);
    }

    /**
     * Invoked only from onClick, after the dialog has been dismissed.
     */
    public interface onBackGameClickListener {
        void onBackGameClick();
    }
}
