package com.galtenor.yunui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class YunBaseActivityTest {

    @Test
    public void startShowsFloatWindow() {
        YunBaseActivity activity = Robolectric.buildActivity(YunBaseActivity.class).create().start().resume().get();
        activity.showFloatWindow(activity);
        List<View> views = ((ShadowWindowManagerImpl) shadowOf(activity.getWindowManager())).getViews();
        View logo = views.get(views.size() - 1);
        assertEquals("0%", ((TextView) logo.findViewById(R.id.lebian_float_progress_text)).getText().toString());
    }
}
