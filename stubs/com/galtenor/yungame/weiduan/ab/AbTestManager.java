// Stand-in for the host app's AB-test service, whose server can't be had here. The device's
// behaviour number is kept in the preferences file "yun_ab_test" under the int key "behavior"
// (none set by default).
package com.galtenor.yungame.weiduan.ab;

import android.content.Context;
import android.content.SharedPreferences;

public class AbTestManager {
    static final String PREFS = "yun_ab_test";
    private final SharedPreferences mPreferences;

    private AbTestManager(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static AbTestManager getInstance(Context context) {
        return new AbTestManager(context);
    }

    /** No server is reached: the group stored in the preferences file is kept. */
    public void queryServerFixAbGroupBackground() {
    }

    public boolean isCurrentBehavior(int behavior) {
        return mPreferences.getInt("behavior", -1) == behavior;
    }
}
