/*
 * Shows a centered dialog with a full-download button, a restart button and three quality buttons,
 * one of them highlighted. The constructor reads three bitrate thresholds from YunConfigUtils. It
 * uses the AB_TEST_ keys when AbTestManager reports behavior 1 and the plain keys otherwise, and
 * it starts with the origin value selected. updateQualityUI turns one button blue by comparing a
 * quality against the thresholds. Each click highlights its choice where relevant, calls the
 * matching MultifunctionClickListener method and dismisses. Because onClick does not check the
 * listener for null, setDialogListener must be called before the user can tap.
 */
package com.galtenor.yunui.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.galtenor.yungame.weiduan.ab.AbTestManager;
import com.galtenor.yunui.R;
import com.galtenor.yunui.utils.YunConfigUtils;

public class YunMultifunctionDialog extends Dialog implements View.OnClickListener {
    private static int BITRATE_NORMAL;
    private static int BITRATE_SUPER;
    private static int BITRATE_ORIGIN;

    private AbTestManager mAbTestManager;
    private Button btnFullDownload, btnRestartGame, btnQualityNormal, btnQualitySuper, btnQualityOrigin;
    private int mCurrentQuality;

    private MultifunctionClickListener mMultifunctionClickListener;

    public YunMultifunctionDialog(Context context) {
        super(context, R.style.YunCustomDialog);
        mAbTestManager = AbTestManager.getInstance(context);
        // Defaults are origin 5,000,000, super 3,000,000 and normal 1,000,000 under behavior 1,
        // and 3,000,000, 2,000,000 and 1,000,000 otherwise. The configured values replace them
        // when present.
        if (mAbTestManager.isCurrentBehavior(1)) {
            BITRATE_ORIGIN = YunConfigUtils.getYunConfigInt(context, "AB_TEST_BITRATE_ORIGIN", 5000000);
            BITRATE_SUPER = YunConfigUtils.getYunConfigInt(context, "AB_TEST_BITRATE_SUPER", 3000000);
            BITRATE_NORMAL = YunConfigUtils.getYunConfigInt(context, "AB_TEST_BITRATE_NORMAL", 1000000);
        } else {
            BITRATE_ORIGIN = YunConfigUtils.getYunConfigInt(context, "BITRATE_ORIGIN", 3000000);
            BITRATE_SUPER = YunConfigUtils.getYunConfigInt(context, "BITRATE_SUPER", 2000000);
            BITRATE_NORMAL = YunConfigUtils.getYunConfigInt(context, "BITRATE_NORMAL", 1000000);
        }
        // With the non-AB defaults, 3,000,000 is above the super threshold of 2,000,000, so the
        // origin button starts highlighted.
        mCurrentQuality = BITRATE_ORIGIN;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = getWindow();
        if (dialogWindow != null)
            dialogWindow.setGravity(Gravity.CENTER);
        setContentView(R.layout.yun_multifunction_dialog);
        btnFullDownload = findViewById(R.id.btn_full_download);
        btnRestartGame = findViewById(R.id.btn_restart_game);
        btnQualityNormal = findViewById(R.id.btn_quality_normal);
        btnQualitySuper = findViewById(R.id.btn_quality_super);
        btnQualityOrigin = findViewById(R.id.btn_quality_origin);
        btnFullDownload.setOnClickListener(this);
        btnRestartGame.setOnClickListener(this);
        btnQualityNormal.setOnClickListener(this);
        btnQualitySuper.setOnClickListener(this);
        btnQualityOrigin.setOnClickListener(this);
        // Runs after the lookups because updateQualityUI does nothing while any quality button is
        // null.
        initView();
    }

    private void initView() {
        updateQualityUI(mCurrentQuality);
    }

    /**
     * Can be called before onCreate; the value is kept and applied by initView.
     */
    public void updateQuality(int currentQuality) {
        this.mCurrentQuality = currentQuality;
        updateQualityUI(currentQuality);
    }

    /**
     * Thresholds are tested from lowest to highest, so a value between two of them selects the
     * higher button. With the non-AB defaults, 1,500,000 fails the normal check (at most
     * 1,000,000) and passes the super check (at most 2,000,000), so the super button turns blue.
     */
    private void updateQualityUI(int currentQuality) {
        if (btnQualityNormal != null && btnQualitySuper != null && btnQualityOrigin != null) {
            if (currentQuality <= BITRATE_NORMAL) {
                btnQualityOrigin.setTextColor(getContext().getResources().getColor(R.color.white));
                btnQualitySuper.setTextColor(getContext().getResources().getColor(R.color.white));
                btnQualityNormal.setTextColor(getContext().getResources().getColor(R.color.blue));
            } else if (currentQuality <= BITRATE_SUPER) {
                btnQualityOrigin.setTextColor(getContext().getResources().getColor(R.color.white));
                btnQualitySuper.setTextColor(getContext().getResources().getColor(R.color.blue));
                btnQualityNormal.setTextColor(getContext().getResources().getColor(R.color.white));
            } else {
                btnQualityOrigin.setTextColor(getContext().getResources().getColor(R.color.blue));
                btnQualitySuper.setTextColor(getContext().getResources().getColor(R.color.white));
                btnQualityNormal.setTextColor(getContext().getResources().getColor(R.color.white));
            }
        }
    }

    public void setDialogListener(MultifunctionClickListener multifunctionClickListener) {
        mMultifunctionClickListener = multifunctionClickListener;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_full_download) {
            mMultifunctionClickListener.onFullDownloadClick();
            dismiss();
        } else if (id == R.id.btn_restart_game) {
            mMultifunctionClickListener.onRestartYunGameClick();
            dismiss();
        } else if (id == R.id.btn_quality_normal) {
            // Only the highlight changes here; mCurrentQuality keeps its old value until
            // updateQuality is called.
            updateQualityUI(BITRATE_NORMAL);
            mMultifunctionClickListener.onQualityNormalClick();
            dismiss();
        } else if (id == R.id.btn_quality_super) {
            updateQualityUI(BITRATE_SUPER);
            mMultifunctionClickListener.onQualitySuperClick();
            dismiss();
        } else if (id == R.id.btn_quality_origin) {
            updateQualityUI(BITRATE_ORIGIN);
            mMultifunctionClickListener.onQualityOriginClick();
            dismiss();
        }
    }

    /**
     * Has one callback per button; onClick calls each one just before dismissing.
     */
    public interface MultifunctionClickListener {

        void onFullDownloadClick();

        void onRestartYunGameClick();

        void onQualityNormalClick();

        void onQualitySuperClick();

        void onQualityOriginClick();

    }
}
