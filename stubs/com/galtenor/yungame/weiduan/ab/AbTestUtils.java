// Stand-in for the host app's AB-test service, whose server can't be had here: each list switch
// is a boolean named by its key in the preferences file "yun_ab_test" (off by default).
package com.galtenor.yungame.weiduan.ab;

import android.content.Context;

public class AbTestUtils {

    public static boolean isEnableAndInAbTestList(Context context, String key) {
        return context.getSharedPreferences(AbTestManager.PREFS, Context.MODE_PRIVATE).getBoolean(key, false);
    }
}
