// Stand-in for Facebook Audience Network 5.x: AudienceNetworkAds, the SDK entry point.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    /** Test hook: when true every load reports onError with AdError 1001 ("No fill"). */
    public static volatile boolean failLoads;

    private AudienceNetworkAds() {
    }

    /** Nothing to set up: the stand-in serves blank ads without a network. */
    public static void initialize(Context context) {
    }
}
