// Stand-in for the host app's game library (no registry serves it): follows the application's
// activities to know the top one and whether the app is in the background.
package com.galtenor.yungame.weiduan.model;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class ActivityMonitor implements Application.ActivityLifecycleCallbacks {
    private final List<AppStatusListener> mListeners = new ArrayList<>();
    private Activity mTopActivity;
    private int mStartedCount = 0;

    public void addAppStatusListener(AppStatusListener listener) {
        mListeners.add(listener);
    }

    public void startMonitor(Activity activity) {
        mTopActivity = activity;
        activity.getApplication().registerActivityLifecycleCallbacks(this);
    }

    public Activity getTopActivity() {
        return mTopActivity;
    }

    public boolean isApplicationBack() {
        return mStartedCount == 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (mStartedCount++ == 0) {
            for (AppStatusListener listener : mListeners) {
                listener.onAppFront();
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mTopActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--mStartedCount == 0) {
            for (AppStatusListener listener : mListeners) {
                listener.onAppBack();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
