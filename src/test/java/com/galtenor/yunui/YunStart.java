package com.galtenor.yunui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galtenor.yunui.ui.TransparentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

/**
 * Starts the library as its host app does, under Robolectric: a game activity on YunBaseActivity,
 * one download-progress broadcast as the SDK sends it, then the download dialog activity.
 * Run: mvn -B test -Dtest=YunStart
 */
@RunWith(RobolectricTestRunner.class)
public class YunStart {
    static final long DOWNLOADED = 5_300_000L;
    static final long SIZE = 10_600_000L;

    /** The host app's game activity. */
    public static class GameActivity extends YunBaseActivity {
        @Override
        protected void onResume() {
            super.onResume();
            showFloatWindow(this);
        }

        @Override
        public void onBackPressed() {
            onBackKeyDown();
        }
    }

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        GameActivity game = Robolectric.buildActivity(GameActivity.class).create().start().resume().get();
        // The system's connectivity broadcast, checked 3 s later.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Intent progress = new Intent(app.getPackageName() + YunBaseActivity.DOWNLOADED_INTENT);
        progress.putExtra(YunBaseActivity.DOWNLOADED, DOWNLOADED);
        progress.putExtra(YunBaseActivity.SIZE, SIZE);
        app.sendBroadcast(progress);
        shadowOf(Looper.getMainLooper()).idle();

        List<View> views = ((ShadowWindowManagerImpl) shadowOf(game.getWindowManager())).getViews();
        View logo = views.get(views.size() - 1);
        System.out.println("sent: downloaded=" + DOWNLOADED + " size=" + SIZE);
        System.out.println("float window: " + text(logo, R.id.lebian_float_progress_text) + " " + text(logo, R.id.lebian_download_ic));

        // The SDK asks for the download dialog; the library starts TransparentActivity.
        app.sendBroadcast(new Intent(app.getPackageName() + YunBaseActivity.SHOW_DOWNLOAD));
        shadowOf(Looper.getMainLooper()).idle();
        Intent dialogIntent = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(TransparentActivity.class, dialogIntent).create().start().resume();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        System.out.println("download dialog: " + text(dialog, R.id.progress_msg) + " [" + text(dialog, R.id.tv_back_game) + "]");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
