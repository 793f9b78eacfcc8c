// Stand-in for the Umeng common SDK (com.umeng.commonsdk): its init, a no-op here.
package com.umeng.commonsdk;

import android.content.Context;

/** Analytics is not rebuilt: init only records that it was called. */
public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static volatile boolean initialized;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        initialized = true;
    }
}
