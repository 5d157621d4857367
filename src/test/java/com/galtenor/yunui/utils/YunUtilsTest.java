/*
 * Robolectric tests pin down the behaviour of the yunui helpers: size and density conversions,
 * network checks, restarting through the launcher activity, config lookups with defaults,
 * connectivity forwarding to observers, permission requests and the result bundle. Each test uses
 * the app and helper methods inherited from YunTestBase to set up device state, then checks only
 * outputs visible through Robolectric shadows.
 */
package com.galtenor.yunui.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.galtenor.yunui.YunTestBase;
import com.galtenor.yunui.result.YunResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observer;

public class YunUtilsTest extends YunTestBase {

    @Test
    public void byteToMbTruncatesToTwoDecimals() {
        // 5300000 / 1048576 = 5.054..., so truncating and rounding both give 5.05.
        assertEquals("5.05MB", YunUtils.byteToMb(5300000));
        // 100000 / 1048576 = 0.0953..., which would round to 0.10; "0.09" shows the value is
        // truncated, not rounded.
        assertEquals("0.09MB", YunUtils.byteToMb(100000));
        assertEquals("0.00MB", YunUtils.byteToMb(0));
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void dp2PxTruncates() {
        // The hdpi qualifier sets density 1.5, so 1.5dp becomes 2.25px, which truncates to 2.
        assertEquals(2, YunUtils.dp2Px(1.5f, app));
    }

    @Test
    public void networkStateFollowsTheActiveNetwork() {
        // -1 matches no ConnectivityManager type, and the check must then report no connection.
        network(-1);
        assertFalse(YunUtils.isNetWorkConnected(app));
        network(ConnectivityManager.TYPE_MOBILE);
        assertTrue(YunUtils.isNetWorkConnected(app));
        // A mobile network counts as connected but not as wifi.
        assertFalse(YunUtils.isWifi(app));
        network(ConnectivityManager.TYPE_WIFI);
        assertTrue(YunUtils.isWifi(app));
    }

    @Test
    public void restartGameRelaunchesTheLaunchActivityThenEndsTheProcess() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = app.getPackageName();
        info.activityInfo.name = "Game";
        // The launcher intent must resolve to an activity before restartGame can build its
        // relaunch intent; "Game" marks which activity was picked.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(main, info);
        YunUtils.restartGame(app);
        Intent intent = started();
        assertEquals("Game", intent.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK must be set so the relaunched activity starts a fresh task.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(restarted());
    }

    @Test
    public void configReadsTheHostThenTheOldPackageThenTheDefault() {
        // The expected values differ from the defaults passed in, so they must come from the
        // test's configuration; an absent key returns the given default.
        assertEquals(1, YunConfigUtils.getYunConfigInt(app, "MOBILE_DATA_TIP_TYPE", 9));
        assertEquals(120, YunConfigUtils.getYunConfigInt(app, "RESTART_DELAY_TIME", 300));
        assertEquals(9, YunConfigUtils.getYunConfigInt(app, "MISSING", 9));
        assertTrue(YunConfigUtils.getYunConfigBoolean(app, "SHOW_ERROR_MSG", false));
        assertTrue(YunConfigUtils.getYunConfigBoolean(app, "MISSING", true));
    }

    @Test
    public void connectObservableForwardsConnectivityWhileObserved() {
        ConnectObservable observable = new ConnectObservable(app);
        List<Object> received = new ArrayList<>();
        Observer observer = (o, arg) -> received.add(arg);
        observable.observe(observer);
        // Observing the same observer twice must still deliver a single callback per change.
        observable.observe(observer);
        connectivityChange();
        assertEquals(1, received.size());
        observable.remove(observer);
        // Once removed, the observer receives nothing more.
        connectivityChange();
        assertEquals(1, received.size());
        Intent mobile = new Intent().putExtra("networkType", ConnectivityManager.TYPE_MOBILE);
        assertTrue(ConnectObservable.isMobile(mobile));
        assertFalse(ConnectObservable.isWifi(mobile));
        // An intent with no networkType extra is treated as wifi.
        assertTrue(ConnectObservable.isWifi(new Intent()));
    }

    @Test
    public void permissionsAlreadyGrantedAreNotAskedAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Fine location is granted first, so only coarse location should appear in the request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PermissionUtils.checkRequestMultiPermissions(activity, Arrays.asList(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, request.requestedPermissions);
        assertEquals(PermissionUtils.PERMISSION_CODE, request.requestCode);
    }

    @Test
    public void yunResultKeepsEverythingInOneBundle() {
        YunResult result = new YunResult(0);
        result.setPayOrder("o1");
        result.putInt(YunResult.RESULT_CODE, 5);
        // The value set with setPayOrder and the one set with putInt must both be readable from
        // the same Bundle.
        Bundle data = result.data();
        assertEquals(5, data.getInt(YunResult.RESULT_CODE));
        assertEquals("o1", data.getString(YunResult.PAY_ORDER));
    }
}
