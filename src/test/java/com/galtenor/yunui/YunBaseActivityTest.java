/*
 * Robolectric tests that drive YunBaseActivity through its lifecycle, its broadcasts, its logo
 * float window and its dialogs. They check the results through LebianSdk's static counters and
 * flags, stored preferences, sent broadcasts, started activities, toasts and the record of process
 * kills. Each test builds a fresh activity, sets the AB-test group or config first when that
 * matters, and then advances the main looper's clock with idleFor so that delayed work runs at
 * known times. showLogo and tap reach the logo view through the shadow window manager, and the
 * helpers inherited from YunTestBase send broadcasts, click buttons and read the latest dialog.
 */
package com.galtenor.yunui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.galtenor.lbsdk.LebianSdk;
import com.galtenor.yunmain.config.YunConfig;
import com.galtenor.yunui.ui.TransparentActivity;
import com.galtenor.yunui.ui.dialog.YunMultifunctionDialog;
import com.galtenor.yunui.ui.floatwindow.ProgressFloatWindow;
import com.galtenor.yunui.utils.SharePreferenceUtil;
import com.galtenor.yunui.utils.YunUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

public class YunBaseActivityTest extends YunTestBase {

    /**
     * Takes the activity to resumed; tests that later pause or stop it keep the controller.
     */
    private ActivityController<YunBaseActivity> launch() {
        return Robolectric.buildActivity(YunBaseActivity.class).create().start().resume();
    }

    private YunBaseActivity start() {
        return launch().get();
    }

    /**
     * Shows the window and returns the view added last to the window manager, which is the logo as
     * long as nothing else was added after it.
     */
    private View showLogo(YunBaseActivity activity) {
        activity.showFloatWindow(activity);
        List<View> views = ((ShadowWindowManagerImpl) shadowOf(activity.getWindowManager())).getViews();
        return views.get(views.size() - 1);
    }

    /**
     * Down time and event time are both 0 on every event, so repeated taps carry no time between
     * them.
     */
    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * Each pass sends one DOWN and UP pair at the same point; the 200 ms at the end lets delayed
     * tap handling on the main looper run before the caller checks the result.
     */
    private void tap(View logo, int times) {
        for (int i = 0; i < times; i++) {
            touch(logo, MotionEvent.ACTION_DOWN, 10, 10);
            touch(logo, MotionEvent.ACTION_UP, 10, 10);
        }
        idleFor(200);
    }

    private int blue() {
        return app.getResources().getColor(R.color.blue);
    }

    /**
     * Reads the text colour of a button in the most recently shown dialog, so a dialog must
     * already be showing.
     */
    private int textColor(int id) {
        return ((Button) dialog().findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void startShowsFloatWindow() {
        View logo = showLogo(start());
        // A new float window shows 0% before any progress broadcast arrives.
        assertEquals("0%", text(logo, R.id.lebian_float_progress_text));
        // Without an activity the window inflates its logo from the context.
        new ProgressFloatWindow(app, null);
    }

    @Test
    public void launchCountsAndQueriesTheUpdateTwoSecondsLater() {
        start();
        // Starting registers a receiver for the package-prefixed progress action and stores the
        // launch count 1 under FIRST_LAUNCH.
        assertTrue(shadowOf(app).hasReceiverForIntent(pkg(YunBaseActivity.DOWNLOADED_INTENT)));
        assertEquals(1, SharePreferenceUtil.getInt(app, YunBaseActivity.FIRST_LAUNCH, 0));
        // 1900 ms pass with no query and 100 ms more bring the first one, so the query runs at the
        // 2000 ms mark.
        idleFor(1900);
        assertEquals(0, LebianSdk.queryCount);
        idleFor(100);
        assertEquals(1, LebianSdk.queryCount);
        start();
        // A second launch raises the stored count to 2.
        assertEquals(2, SharePreferenceUtil.getInt(app, YunBaseActivity.FIRST_LAUNCH, 0));
    }

    @Test
    public void abBehaviourSixDelaysTheFirstQueryThenTurnsOnHighSpeed() {
        // Set before start so that the launch already runs under group 6.
        behaviour(6);
        View logo = showLogo(start());
        idleFor(2000);
        assertEquals(0, LebianSdk.queryCount);
        // Under group 6 no query has run at 2 s, and the loading view on the logo is visible.
        assertEquals(View.VISIBLE, logo.findViewById(R.id.yun_loading_fw).getVisibility());
        idleFor(60000);
        assertEquals(1, LebianSdk.queryCount);
        // By 62 s the single query has run while high speed is still off; high speed turns on
        // within the next 5 s.
        assertFalse(LebianSdk.highSpeedDownload);
        idleFor(5000);
        assertTrue(LebianSdk.highSpeedDownload);
    }

    @Test
    public void laterLaunchQueriesAtOnceAndBehaviourEightLimitsTheSpeed() {
        // A stored count of 1 makes this launch a later one.
        SharePreferenceUtil.setValue(app, YunBaseActivity.FIRST_LAUNCH, 1);
        behaviour(8);
        start();
        idleFor(2000);
        assertEquals(1, LebianSdk.queryCount);
        // The stuck-tip broadcast is absent at 2 s and has been sent by 7 s.
        assertNull(sent(YunUtils.ACTION_STUCK_TIP));
        idleFor(5000);
        assertNotNull(sent(YunUtils.ACTION_STUCK_TIP));
    }

    @Test
    public void floatWindowSnapsToTheNearerEdgeFadesAndSurvivesRotation() {
        YunBaseActivity activity = start();
        View logo = showLogo(activity);
        // A 40 px drag, from x 100 to x 140.
        touch(logo, MotionEvent.ACTION_DOWN, 100, 300);
        touch(logo, MotionEvent.ACTION_MOVE, 140, 300);
        touch(logo, MotionEvent.ACTION_UP, 140, 300);
        idleFor(300);
        // 300 ms later the window sits at x 0, the left edge, and that x is saved as XLocation in
        // the floatLogo preferences.
        assertEquals(0, ((WindowManager.LayoutParams) logo.getLayoutParams()).x);
        assertEquals(0, app.getSharedPreferences("floatLogo", Context.MODE_PRIVATE).getInt("XLocation", -1));
        idleFor(5000);
        // After 5 s more of idle time the logo fades to half alpha.
        assertEquals(0.5f, logo.getAlpha(), 0f);
        activity.onConfigurationChanged(new Configuration());
        // After a configuration change the last window view is still this same logo object, and
        // its x stays 0.
        assertEquals(logo, showLogo(activity));
        assertEquals(0, ((WindowManager.LayoutParams) logo.getLayoutParams()).x);
    }

    @Test
    public void progressBroadcastShowsPercentAndDownloading() {
        View logo = showLogo(start());
        connectivityChange();
        // The connectivity broadcast and 3 s of idle time come before the progress broadcast, as
        // in the other network tests.
        idleFor(3000);
        send(pkg(YunBaseActivity.DOWNLOADED_INTENT).putExtra(YunBaseActivity.DOWNLOADED, 300L).putExtra(YunBaseActivity.SIZE, 1200L));
        // 300 of 1200 bytes: 300 * 100 / 1200 = 25, shown as 25%.
        assertEquals("25%", text(logo, R.id.lebian_float_progress_text));
        assertEquals(app.getString(R.string.yun_download_status_downloading_msg), text(logo, R.id.lebian_download_ic));
    }

    @Test
    public void logoTapOpensTheDialogForTheStatus() {
        View logo = showLogo(start());
        // Lets work posted while the window was shown run before the touches start.
        idle();
        // Released after 12 px on the 56 px logo: a drag that does not move the window.
        touch(logo, MotionEvent.ACTION_DOWN, 10, 10);
        touch(logo, MotionEvent.ACTION_MOVE, 22, 10);
        touch(logo, MotionEvent.ACTION_UP, 22, 10);
        tap(logo, 1);
        // A single tap in the normal state opens the multifunction dialog.
        assertTrue(dialog() instanceof YunMultifunctionDialog);
        dialog().dismiss();
        send(pkg(YunBaseActivity.OVERLAY_INSTALL));
        // After an overlay-install broadcast the same tap shows the restart message instead.
        tap(logo, 1);
        assertEquals(app.getString(R.string.yun_restart_msg), message());
    }

    @Test
    public void storageFullTapShowsTheSpaceDialogThenTheMultifunctionDialog() {
        View logo = showLogo(start());
        // Result 5 on the update-info action brings up the storage-full dialog at once, and its
        // positive button only closes it.
        send(new Intent(YunBaseActivity.ACTION_UPDATE_INFO).putExtra("result", 5));
        click(R.id.yun_dialog_positive);
        assertFalse(dialog().isShowing());
        tap(logo, 1);
        // Afterwards a logo tap shows the space message first, and that dialog's positive button
        // opens the multifunction dialog.
        assertEquals(app.getString(R.string.yun_error_space_not_enough), message());
        click(R.id.yun_dialog_positive);
        assertTrue(dialog() instanceof YunMultifunctionDialog);
    }

    @Test
    public void fiveQuickTapsCopyTheAndroidId() {
        // Sets the secure Android ID that the five taps are expected to copy.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // Five DOWN and UP pairs with no time between them, then 200 ms.
        tap(showLogo(start()), 5);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("a1b2c3", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.yun_copy_ready, "a1b2c3"), toast());
    }

    @Test
    public void multifunctionDialogSavesQualityRestartsAndStartsFullSpeedDownload() {
        View logo = showLogo(start());
        // A bitrate of 1500000 is reported before the dialog opens, so the super button is the one
        // drawn in blue.
        send(new Intent(YunBaseActivity.ACTION_BITRATE_CHANGE).putExtra("bitrate", 1500000));
        tap(logo, 1);
        assertEquals(blue(), textColor(R.id.btn_quality_super));
        click(R.id.btn_quality_normal);
        // Choosing normal saves 1000000 as user_bitrate in the default preferences and broadcasts
        // the same value as the quality extra.
        assertEquals(1000000, PreferenceManager.getDefaultSharedPreferences(app).getInt("user_bitrate", 0));
        assertEquals(1000000, sent("com.galtenor.ACTION_UPDATE_SCREEN_QUALITY").getIntExtra("quality", 0));
        // The logo is tapped again to open a dialog for each following button.
        tap(logo, 1);
        click(R.id.btn_restart_game);
        assertNotNull(sent("com.galtenor.ACTION_RESTART_YUN_GAME"));
        tap(logo, 1);
        click(R.id.btn_full_download);
        assertEquals(TransparentActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void abBehaviourOneRaisesTheQualityBounds() {
        behaviour(1);
        View logo = showLogo(start());
        send(new Intent(YunBaseActivity.ACTION_BITRATE_CHANGE).putExtra("bitrate", 2500000));
        tap(logo, 1);
        // Under group 1 a bitrate of 2500000 still marks super, and origin saves 5000000.
        assertEquals(blue(), textColor(R.id.btn_quality_super));
        click(R.id.btn_quality_origin);
        assertEquals(5000000, PreferenceManager.getDefaultSharedPreferences(app).getInt("user_bitrate", 0));
    }

    @Test
    public void downloadErrorQueriesAgainOnceTheNetworkIsBack() {
        start();
        send(pkg(YunBaseActivity.ERROR_INTENT).putExtra("errorCode", 20003));
        // Error 20003 followed by a connectivity broadcast that flags no connection makes no query
        // yet.
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        assertEquals(0, LebianSdk.queryCount);
        connectivityChange();
        // The next connectivity broadcast without that flag queries once, and a further one does
        // not query again.
        assertEquals(1, LebianSdk.queryCount);
        connectivityChange();
        assertEquals(1, LebianSdk.queryCount);
    }

    @Test
    public void downloadFailureShowsTheRestartDialogAndFailedStatus() {
        View logo = showLogo(start());
        send(pkg(YunBaseActivity.ERROR_INTENT).putExtra("errorCode", 20001));
        // Error 20001 sets the logo status to failed and shows the download-error dialog.
        assertEquals(app.getString(R.string.yun_download_status_fail_msg), text(logo, R.id.lebian_download_ic));
        assertEquals(app.getString(R.string.yun_download_error), message());
        click(R.id.yun_dialog_positive);
        // The positive button kills the process, which is what restarted checks.
        assertTrue(restarted());
    }

    @Test
    public void downloadFailureShowsNoDialogWhileTheDownloadActivityIsOnTop() {
        start();
        // setup takes TransparentActivity through create, start, resume and visible, so it is on
        // top.
        Robolectric.buildActivity(TransparentActivity.class, new Intent()).setup();
        send(pkg(YunBaseActivity.ERROR_INTENT));
        // The download activity's own progress and failure dialogs only.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void restartLaterRestartsAfterTheConfiguredDelay() {
        start();
        send(pkg(YunBaseActivity.RESTART));
        // The negative button's text is formatted with the argument 2.
        assertEquals(app.getString(R.string.yun_restart_after_time, 2), dialogText(R.id.yun_dialog_negative));
        click(R.id.yun_dialog_negative);
        idleFor(119000);
        // 119 s pass without a restart, and the process is killed at 120 s.
        assertFalse(restarted());
        idleFor(1000);
        assertTrue(restarted());
    }

    @Test
    public void restartNowRestartsOneSecondLater() throws Exception {
        // Below Android 13 the receiver takes only senders with the app's own permission.
        belowAndroid13(this::start);
        sendFromAnotherApp(pkg(YunBaseActivity.RESTART));
        // The broadcast from another package shows no dialog.
        assertNull(dialog());
        send(pkg(YunBaseActivity.RESTART));
        click(R.id.yun_dialog_positive);
        // After the positive button the restart comes 1000 ms later.
        idleFor(1000);
        assertTrue(restarted());
    }

    @Test
    public void restartWaitsForTheBattleToFinish() {
        start();
        YunUtils.updateGameBattleStatus(app, YunBaseActivity.BATTLING);
        // The battle status is set, and idle lets it be handled, before the restart broadcast
        // arrives.
        idle();
        send(pkg(YunBaseActivity.RESTART));
        // While battling, the negative text becomes restart-after-game, and after choosing it 200
        // s pass without a restart.
        assertEquals(app.getString(R.string.yun_restart_after_game), dialogText(R.id.yun_dialog_negative));
        click(R.id.yun_dialog_negative);
        idleFor(200000);
        assertFalse(restarted());
        YunUtils.updateGameBattleStatus(app, YunBaseActivity.FINISH_BATTER);
        // Within 200 ms of the finish status the process is killed.
        idleFor(200);
        assertTrue(restarted());
    }

    @Test
    public void restartTypeThreeShowsNoDialogAndAnUnansweredDialogTimesOut() {
        // Set before start; @Before puts it back to 1 for the other tests.
        YunConfig.RESTART_TYPE = 3;
        start();
        send(pkg(YunBaseActivity.RESTART));
        assertNull(dialog());
        // Back at type 1 the restart dialog shows, and with no button pressed 179 s pass without a
        // restart before the process is killed at 180 s.
        YunConfig.RESTART_TYPE = 1;
        send(pkg(YunBaseActivity.RESTART));
        idleFor(179000);
        assertFalse(restarted());
        idleFor(1000);
        assertTrue(restarted());
    }

    @Test
    public void overlayInstallInTheBackgroundQuits() {
        // Paused and stopped, so the activity is in the background when the broadcast arrives.
        launch().pause().stop();
        send(pkg(YunBaseActivity.OVERLAY_INSTALL));
        // The quit comes within 1 s.
        expectQuit(() -> idleFor(1000));
    }

    @Test
    public void lostNetworkShowsTheNetworkDialogThatOpensWifiSettings() {
        start();
        network(-1);
        connectivityChange();
        idleFor(3000);
        // With no active network, 3 s after the connectivity broadcast the disconnected dialog
        // shows, and its positive button opens the Wi-Fi settings.
        assertEquals(app.getString(R.string.yun_network_disconnected_msg), message());
        click(R.id.yun_dialog_positive);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, started().getAction());
    }

    @Test
    public void mobileDataTipFollowsConfigAndAbTestAndCancelsInTheBackground() {
        ActivityController<YunBaseActivity> controller = launch();
        network(ConnectivityManager.TYPE_MOBILE);
        connectivityChange();
        idleFor(3000);
        // On mobile data with MOBILE_DATA_TIP_TYPE 1 there is only a toast and no dialog.
        assertEquals(app.getString(R.string.yun_wifi_to_mobile), toast());
        assertNull(dialog());
        YunConfig.MOBILE_DATA_TIP_TYPE = 2;
        connectivityChange();
        idleFor(3000);
        // Type 2 shows the mobile-data dialog instead.
        assertEquals(app.getString(R.string.yun_tip_use_mobile_data), message());
        click(R.id.yun_dialog_positive);
        abSwitch("ENABLE_MOBILE_DATA_POPUP_AB_TEST");
        // Clears the earlier toast so that the toast checked below is a new one.
        ShadowToast.reset();
        connectivityChange();
        idleFor(3000);
        // With the AB switch on and no group set, type 2 gives the toast again, and the latest
        // dialog is the one already closed above.
        assertFalse(dialog().isShowing());
        assertEquals(app.getString(R.string.yun_wifi_to_mobile), toast());
        behaviour(3);
        connectivityChange();
        idleFor(3000);
        // Group 3 brings the dialog back.
        assertTrue(dialog().isShowing());
        click(R.id.yun_dialog_positive);
        controller.pause().stop();
        connectivityChange();
        idleFor(3000);
        // In the background the next mobile-data change cancels the download.
        assertTrue(LebianSdk.downloadCancelled);
    }

    @Test
    public void showDownloadBroadcastAndGameTimeOverStartTheDownloadActivity() {
        YunBaseActivity activity = start();
        // The progress broadcast comes first, so the download activity's intent can carry its
        // figures.
        send(pkg(YunBaseActivity.DOWNLOADED_INTENT).putExtra(YunBaseActivity.DOWNLOADED, 300L).putExtra(YunBaseActivity.SIZE, 1200L));
        send(pkg(YunBaseActivity.SHOW_DOWNLOAD).putExtra(YunBaseActivity.ENABLE_RETURN_GAME, 0)
                .putExtra(YunBaseActivity.ERROR_MSG, "E1").putExtra(YunBaseActivity.ERROR_DETAIL_MSG, "D1"));
        // The start intent copies downloaded and size from the progress broadcast and
        // enableReturnGame and the two messages from this broadcast.
        Intent intent = started();
        assertEquals(300L, intent.getLongExtra("downloaded", 0));
        assertEquals(1200L, intent.getLongExtra("size", 0));
        assertEquals(0, intent.getIntExtra("enableReturnGame", 1));
        assertEquals("E1", intent.getStringExtra("errorMsg"));
        assertEquals("D1", intent.getStringExtra("errorDetailMsg"));
        activity.showGameTimeOverDialog();
        // started reads a queue, so this is the second start: game time over sets enableReturnGame
        // to 2 and keeps E1 from the earlier broadcast.
        intent = started();
        assertEquals(2, intent.getIntExtra("enableReturnGame", 0));
        assertEquals("E1", intent.getStringExtra("errorMsg"));
        send(pkg(YunBaseActivity.RESTART));
        activity.showGameTimeOverDialog();
        // After a restart broadcast, game time over starts no activity.
        assertNull(started());
    }

    @Test
    public void storageFullDialogOpensStorageSettings() {
        start();
        send(new Intent(YunBaseActivity.ACTION_UPDATE_INFO).putExtra("result", 5));
        assertEquals(app.getString(R.string.yun_error_space_not_enough), message());
        // The dialog-behavior broadcast with clickType 0 has already been sent when the dialog
        // shows, before any click.
        assertEquals(0, sent(app.getPackageName() + ".action.dialog.behavior").getIntExtra("clickType", -1));
        click(R.id.yun_dialog_negative);
        assertEquals(Settings.ACTION_INTERNAL_STORAGE_SETTINGS, started().getAction());
    }

    @Test
    public void stuckTipDialogStartsFullSpeedDownload() {
        start();
        send(new Intent(YunBaseActivity.ACTION_STUCK_TIP_DOWNLOAD));
        assertEquals(app.getString(R.string.yun_tip_game_stuck), message());
        // The positive button of the stuck-tip dialog starts TransparentActivity.
        click(R.id.yun_dialog_positive);
        assertEquals(TransparentActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void slowNetworkDialogFollowsTheSpeedAndAbBehaviourNine() {
        start();
        // The max extras are kilobyte figures times 1024; 1000 KB brings up the low-speed dialog.
        send(pkg(YunBaseActivity.SPEED_MAX_INTENT).putExtra("max", 1000L * 1024));
        assertEquals(app.getString(R.string.yun_net_speed_low), message());
        dialog().dismiss();
        send(pkg(YunBaseActivity.SPEED_MAX_INTENT).putExtra("max", 1500L * 1024));
        // The shown-dialog list keeps dismissed dialogs, so a size still at 1 means that 1500 KB
        // brings no dialog by default.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        behaviour(9);
        send(pkg(YunBaseActivity.SPEED_MAX_INTENT).putExtra("max", 1500L * 1024));
        // Under group 9 the same 1500 KB does bring one.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        dialog().dismiss();
        send(pkg(YunBaseActivity.SPEED_MAX_INTENT).putExtra("max", 2500L * 1024));
        // 2500 KB brings none under group 9.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void queryHotUpdateRetriesEveryFiveSecondsTwentyTimesAtMost() {
        start();
        YunUtils.queryUpdate(app);
        idle();
        // Called directly, the query runs as soon as the looper idles.
        assertEquals(1, LebianSdk.queryCount);
        idleFor(300000);
        // After 300 s the count stops at 20.
        assertEquals(20, LebianSdk.queryCount);
    }

    @Test
    public void downloadingResultChecksAStalledDownloadAgain() {
        // Set before launch, so every query in this test runs with queryResult 3.
        LebianSdk.queryResult = 3;
        YunBaseActivity activity = start();
        showLogo(activity);
        idleFor(2000);
        send(pkg(YunBaseActivity.DOWNLOADED_INTENT).putExtra(YunBaseActivity.DOWNLOADED, 100L).putExtra(YunBaseActivity.SIZE, 1000L));
        idleFor(10000);
        // The launch query runs at 2 s, and a progress broadcast of 100 of 1000 followed by 10 s
        // more brings no further query.
        assertEquals(1, LebianSdk.queryCount);
        activity.queryUpdate();
        idleFor(60000);
        // A direct queryUpdate and 60 s of idle time raise the count to 5, four queries beyond the
        // launch one.
        assertEquals(5, LebianSdk.queryCount);
    }

    @Test
    public void backKeyOnMobileDataAsksBeforeQuittingAndOnWifiQuits() {
        YunBaseActivity activity = start();
        network(ConnectivityManager.TYPE_MOBILE);
        activity.onBackKeyDown();
        assertEquals(app.getString(R.string.yun_exit_msg), message());
        // On mobile data the back key asks first; its negative button quits and cancels the
        // download.
        expectQuit(() -> click(R.id.yun_dialog_negative));
        assertTrue(LebianSdk.downloadCancelled);
        network(ConnectivityManager.TYPE_WIFI);
        // On Wi-Fi the back key quits at once.
        expectQuit(activity::onBackKeyDown);
    }

    @Test
    public void goingToTheBackgroundWithTheUpdateReadyQuits() {
        ActivityController<YunBaseActivity> controller = launch();
        send(pkg(YunBaseActivity.RESTART));
        controller.pause().stop();
        // A restart broadcast while in front, then going to the background, quits within 500 ms.
        expectQuit(() -> idleFor(500));
    }

    @Test
    public void locationPermissionResultIsBroadcastWhenBothWereAsked() {
        YunBaseActivity activity = start();
        String action = app.getPackageName() + ".request.permission.result";
        // Request code 88 with only fine location granted (0 is PERMISSION_GRANTED) broadcasts
        // nothing.
        activity.onRequestPermissionsResult(88, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0});
        assertNull(sent(action));
        activity.onRequestPermissionsResult(88, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0, 0});
        // With coarse and fine both granted, the result broadcast is sent.
        assertNotNull(sent(action));
    }
}
