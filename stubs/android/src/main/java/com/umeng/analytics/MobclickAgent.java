// Stand-in for Umeng analytics (com.umeng.analytics): page tracking, a no-op here.
package com.umeng.analytics;

import android.content.Context;

/** Analytics is not rebuilt: the calls are accepted and nothing is sent. */
public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
