package com.galtenor.yunui.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ProgressBar;

import com.galtenor.yunui.R;
import com.galtenor.yunui.YunTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TransparentActivityTest extends YunTestBase {

    @Test
    public void progressBroadcastUpdatesTheDialog() {
        Robolectric.buildActivity(TransparentActivity.class, new Intent()).setup();
        send(pkg(".action.downloadcomponent.downloaded").putExtra("downloaded", 1048576L).putExtra("size", 2097152L));
        assertEquals("1.00MB/2.00MB", dialogText(R.id.progress_msg));
        assertEquals(50, ((ProgressBar) dialog().findViewById(R.id.kewan_dl_progress_bar)).getProgress());
    }
}
