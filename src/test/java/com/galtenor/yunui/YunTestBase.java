/*
 * Base for the library's Robolectric tests. It resets shared static state before each test and
 * gives helpers that send broadcasts and then run the main looper, move the looper's clock
 * forward, set the active network, and run code under an older SDK level or from another package.
 * Other helpers read back sent broadcasts, started activities, toasts, dialogs and process kills.
 * Looper time moves only through idle and idleFor, so tests decide when posted and delayed work
 * runs, and every dialog helper acts on the most recently shown dialog.
 */
package com.galtenor.yunui;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import com.galtenor.lbsdk.LebianSdk;
import com.galtenor.yunmain.config.YunConfig;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.time.Duration;

/** Broadcasts, main-looper time, network state and dialogs for the library's tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class YunTestBase {
    protected Application app;

    /**
     * LebianSdk's counters and flags and the YunConfig fields are static and may keep a previous
     * test's values, so each test starts from these.
     */
    @Before
    public void resetStandIns() {
        app = RuntimeEnvironment.getApplication();
        LebianSdk.queryResult = 0;
        LebianSdk.queryCount = 0;
        LebianSdk.highSpeedDownload = false;
        LebianSdk.downloadCancelled = false;
        YunConfig.RESTART_TYPE = 1;
        YunConfig.MOBILE_DATA_TIP_TYPE = 1;
    }

    /** The AB-test group, as the stand-in keeps it. */
    protected void behaviour(int behaviour) {
        // apply updates the in-memory preferences at once, so the next read in the process already
        // sees the group.
        app.getSharedPreferences("yun_ab_test", Context.MODE_PRIVATE).edit().putInt("behavior", behaviour).apply();
    }

    protected void abSwitch(String key) {
        app.getSharedPreferences("yun_ab_test", Context.MODE_PRIVATE).edit().putBoolean(key, true).apply();
    }

    protected Intent pkg(String suffix) {
        return new Intent(app.getPackageName() + suffix);
    }

    protected void send(Intent intent) {
        app.sendBroadcast(intent);
        // Receivers run from the main looper, so idle is needed before any assertion on their
        // effects.
        idle();
    }

    /** Runs action as on Android 12L. */
    protected static void belowAndroid13(Runnable action) {
        int sdk = Build.VERSION.SDK_INT;
        // Sets SDK_INT to S_V2, API 32, and the finally block restores the old value even if the
        // action throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
        try {
            action.run();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /** Sends as another installed app, which lacks this app's own permission. */
    protected void sendFromAnotherApp(Intent intent) throws PackageManager.NameNotFoundException {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        // The package is registered first because createPackageContext throws
        // NameNotFoundException for an unknown package.
        shadowOf(app.getPackageManager()).installPackage(other);
        app.createPackageContext(other.packageName, 0).sendBroadcast(intent);
        idle();
    }

    protected void connectivityChange() {
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** The last broadcast sent with this action, or null. */
    protected Intent sent(String action) {
        Intent last = null;
        // Scans every broadcast sent so far and keeps the last match, so a later send with the
        // same action is the one returned.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                last = intent;
            }
        }
        return last;
    }

    protected Intent started() {
        // Takes the next recorded start off the queue, so each call returns a different intent,
        // and null once none are left.
        return shadowOf(app).getNextStartedActivity();
    }

    protected static boolean restarted() {
        // True once the process has been killed with its own pid.
        return ShadowProcess.wasKilled(Process.myPid());
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void idleFor(long millis) {
        // Moves the looper clock forward by millis and runs everything due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The active network: a ConnectivityManager type, or -1 for none. */
    protected void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection; any other type gives a connected network of
        // that type.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    protected Dialog dialog() {
        // May return a dialog that has already been dismissed, or null if none was shown.
        return ShadowDialog.getLatestDialog();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected String dialogText(int id) {
        return text(dialog().getWindow().getDecorView(), id);
    }

    protected String message() {
        return dialogText(R.id.yun_dialog_message);
    }

    protected void click(int id) {
        dialog().findViewById(id).performClick();
        // Lets work posted by the click run.
        idle();
    }

    /** Runs action, which must end in System.exit (YunUtils.quitGame). */
    protected static void expectQuit(Runnable action) {
        // checkPermission allows everything, so installing and later removing this manager both
        // work; only checkExit is blocked, which turns System.exit into a SecurityException.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            // fail throws an AssertionError rather than a SecurityException, so it passes through
            // the catch.
            fail("the game did not quit");
        } catch (SecurityException e) {
            // Makes sure the exception came from checkExit and not from some other security check.
            assertTrue(e.getMessage().startsWith("exit"));
        } finally {
            System.setSecurityManager(null);
        }
    }
}
