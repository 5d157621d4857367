package com.galtenor.yunui;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.galtenor.yunui.ui.TransparentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/**
 * Starts the library as its host app does, under Robolectric: a game activity on YunBaseActivity,
 * one download-progress broadcast as the SDK sends it, then the download dialog activity.
 * Run: mvn -B test -Dtest=YunStart
 */
public class YunStart extends YunTestBase {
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
        GameActivity game = Robolectric.buildActivity(GameActivity.class).create().start().resume().get();
        // The system's connectivity broadcast, checked 3 s later.
        connectivityChange();
        idleFor(3000);
        send(pkg(YunBaseActivity.DOWNLOADED_INTENT).putExtra(YunBaseActivity.DOWNLOADED, DOWNLOADED)
                .putExtra(YunBaseActivity.SIZE, SIZE));

        List<View> views = ((ShadowWindowManagerImpl) shadowOf(game.getWindowManager())).getViews();
        View logo = views.get(views.size() - 1);
        System.out.println("sent: downloaded=" + DOWNLOADED + " size=" + SIZE);
        System.out.println("float window: " + text(logo, R.id.lebian_float_progress_text) + " " + text(logo, R.id.lebian_download_ic));

        // The SDK asks for the download dialog; the library starts TransparentActivity.
        send(pkg(YunBaseActivity.SHOW_DOWNLOAD));
        Robolectric.buildActivity(TransparentActivity.class, started()).create().start().resume();
        System.out.println("download dialog: " + dialogText(R.id.progress_msg) + " [" + dialogText(R.id.tv_back_game) + "]");
    }
}
