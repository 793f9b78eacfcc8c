// Stand-in for Google Mobile Ads (play-services-ads 17-19): MobileAds, the SDK entry point.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /** Test hook: when true every load reports onAdFailedToLoad(3), ERROR_CODE_NO_FILL. */
    public static volatile boolean failLoads;

    static final int ERROR_CODE_NO_FILL = 3;

    private MobileAds() {
    }

    /** Nothing to set up: the stand-in serves blank ads without a network. */
    public static void initialize(Context context) {
    }
}
