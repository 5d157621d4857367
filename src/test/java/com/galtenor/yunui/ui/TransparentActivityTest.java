/*
 * Robolectric tests for TransparentActivity, which shows the download dialog. Each test builds the
 * activity fully from an intent and then checks the dialog's text, progress bar and back-to-game
 * button. They also cover its reaction to progress, storage, error, restart and connectivity
 * broadcasts, the five-tap copy of log details, and whether LebianSdk's high-speed flag follows
 * the activity's life. The YunTestBase helpers send broadcasts, click buttons and read the latest
 * dialog.
 */
package com.galtenor.yunui.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galtenor.lbsdk.LebianSdk;
import com.galtenor.yunmain.config.YunConfig;
import com.galtenor.yunui.R;
import com.galtenor.yunui.YunTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class TransparentActivityTest extends YunTestBase {

    private ActivityController<TransparentActivity> start(Intent intent) {
        // setup runs create, start, resume and visible, so the dialog is showing when this
        // returns.
        return Robolectric.buildActivity(TransparentActivity.class, intent).setup();
    }

    @Test
    public void downloadDialogShowsTheIntentExtras() {
        start(new Intent().putExtra("downloaded", 1048576L).putExtra("size", 4194304L)
                .putExtra("enableReturnGame", 2).putExtra("errorMsg", "E1"));
        // 1048576 bytes is 1.00MB and 4194304 is 4.00MB, and 1048576 * 100 / 4194304 = 25 on the
        // progress bar.
        assertEquals("1.00MB/4.00MB", dialogText(R.id.progress_msg));
        assertEquals(25, ((ProgressBar) dialog().findViewById(R.id.kewan_dl_progress_bar)).getProgress());
        TextView back = dialog().findViewById(R.id.tv_back_game);
        // enableReturnGame 2 disables the back button and gives it the wait-for-download text.
        assertFalse(back.isEnabled());
        assertEquals(app.getString(R.string.yun_wait_download), back.getText().toString());
        assertEquals("E1", dialogText(R.id.error_msg));
    }

    @Test
    public void progressBroadcastUpdatesTheDialog() {
        start(new Intent());
        send(pkg(".action.downloadcomponent.downloaded").putExtra("downloaded", 1048576L).putExtra("size", 2097152L));
        // 1 of 2 MB gives 1.00MB/2.00MB and 50 on the bar.
        assertEquals("1.00MB/2.00MB", dialogText(R.id.progress_msg));
        assertEquals(50, ((ProgressBar) dialog().findViewById(R.id.kewan_dl_progress_bar)).getProgress());
    }

    @Test
    public void storageFullTextOpensStorageSettings() {
        start(new Intent());
        send(new Intent("com.galtenor.open.action.updateInfo").putExtra("result", 5));
        TextView text = dialog().findViewById(R.id.progress_msg);
        // Result 5 turns the progress text into one underlined span, and clicking it closes the
        // dialog and opens the storage settings.
        assertEquals(1, ((Spanned) text.getText()).getSpans(0, text.length(), UnderlineSpan.class).length);
        text.performClick();
        assertFalse(dialog().isShowing());
        assertEquals(Settings.ACTION_INTERNAL_STORAGE_SETTINGS, started().getAction());
    }

    @Test
    public void fiveTapsOnTheTitleCopyTheLogInfo() {
        start(new Intent().putExtra("errorDetailMsg", "D1"));
        View title = dialog().findViewById(R.id.lebian_float_dl_message);
        for (int i = 0; i < 5; i++) {
            // Down time and event time are 0 on every event, so the five taps carry no time
            // between them.
            title.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            title.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        }
        // 300 ms lets delayed tap handling run before the clipboard is read.
        idleFor(300);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The copied text starts with errorDetailMsg D1, followed by the server log fields.
        assertTrue(copied, copied.startsWith("D1;SERVER_LOG_NAME:null;SERVER_DOWNLOAD_URL:https://"));
        assertEquals(app.getString(R.string.yun_error_log_copy_ready), toast());
    }

    @Test
    public void restartBroadcastRestartsOneSecondLaterUnlessTheGameIsResumed() throws Exception {
        belowAndroid13(() -> start(new Intent()));
        sendFromAnotherApp(pkg("com.galtenor.open.action.restart"));
        idleFor(1000);
        // Below Android 13 a restart broadcast from another package causes no restart within 1 s.
        assertFalse(restarted());
        send(pkg("com.galtenor.open.action.restart"));
        click(R.id.tv_back_game);
        idleFor(1000);
        // After the app's own restart broadcast, choosing to go back to the game means no restart
        // 1 s later.
        assertFalse(restarted());
        start(new Intent());
        send(pkg("com.galtenor.open.action.overlay_install"));
        idleFor(1000);
        // A new activity receiving an overlay-install broadcast restarts after 1 s.
        assertTrue(restarted());
    }

    @Test
    public void downloadErrorShowsTheFailedDialogOnlyWhileOnline() {
        start(new Intent());
        network(-1);
        send(pkg("com.galtenor.open.downloadcomponent.error"));
        // Offline, the error shows no failed dialog: the latest dialog is still the download
        // dialog, which has no message view.
        assertNull(dialog().findViewById(R.id.yun_dialog_message));
        network(ConnectivityManager.TYPE_WIFI);
        send(pkg("com.galtenor.open.downloadcomponent.error"));
        assertEquals(app.getString(R.string.yun_download_error), message());
        click(R.id.yun_dialog_positive);
        // Online, the error shows the failed dialog, and its positive button kills the process.
        assertTrue(restarted());
    }

    @Test
    public void connectivityChangeShowsTheNetworkAndMobileDataDialogs() {
        start(new Intent());
        network(-1);
        connectivityChange();
        // Here the dialog shows right after the connectivity broadcast, with no 3 s wait.
        assertEquals(app.getString(R.string.yun_network_disconnected_msg), message());
        YunConfig.MOBILE_DATA_TIP_TYPE = 2;
        network(ConnectivityManager.TYPE_MOBILE);
        connectivityChange();
        assertEquals(app.getString(R.string.yun_tip_use_mobile_data), message());
        // With MOBILE_DATA_TIP_TYPE 2 on mobile data the tip dialog shows, and its negative button
        // quits.
        expectQuit(() -> click(R.id.yun_dialog_negative));
    }

    @Test
    public void highSpeedDownloadLastsWhileTheActivityLivesUnlessBehaviourSix() {
        ActivityController<TransparentActivity> controller = start(new Intent());
        // High speed is on while the activity lives and off once it is destroyed.
        assertTrue(LebianSdk.highSpeedDownload);
        controller.pause().stop().destroy();
        assertFalse(LebianSdk.highSpeedDownload);
        behaviour(6);
        start(new Intent()).pause().stop().destroy();
        // Under group 6, destroying the activity leaves high speed on.
        assertTrue(LebianSdk.highSpeedDownload);
    }
}
