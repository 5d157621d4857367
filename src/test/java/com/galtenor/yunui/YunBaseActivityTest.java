package com.galtenor.yunui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.galtenor.lbsdk.LebianSdk;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

public class YunBaseActivityTest extends YunTestBase {

    private YunBaseActivity start() {
        return Robolectric.buildActivity(YunBaseActivity.class).create().start().resume().get();
    }

    private View showLogo(YunBaseActivity activity) {
        activity.showFloatWindow(activity);
        List<View> views = ((ShadowWindowManagerImpl) shadowOf(activity.getWindowManager())).getViews();
        return views.get(views.size() - 1);
    }

    @Test
    public void startShowsFloatWindow() {
        View logo = showLogo(start());
        assertEquals("0%", text(logo, R.id.lebian_float_progress_text));
    }

    @Test
    public void downloadErrorQueriesAgainOnceTheNetworkIsBack() {
        start();
        send(pkg(YunBaseActivity.ERROR_INTENT).putExtra("errorCode", 20003));
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        assertEquals(0, LebianSdk.queryCount);
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(1, LebianSdk.queryCount);
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(1, LebianSdk.queryCount);
    }
}
