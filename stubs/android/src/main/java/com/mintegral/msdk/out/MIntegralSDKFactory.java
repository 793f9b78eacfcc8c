// Stand-in for the Mintegral SDK (com.mintegral.msdk): out.MIntegralSDKFactory, which hands out the one MIntegralSDK.
package com.mintegral.msdk.out;

import com.mintegral.msdk.MIntegralSDK;

public class MIntegralSDKFactory {

    /** Test hook: when true every load reports its failure callback (onAdLoadError, onVideoLoadFail). */
    public static volatile boolean failLoads;

    private static MIntegralSDK sdk;

    private MIntegralSDKFactory() {
    }

    public static synchronized MIntegralSDK getMIntegralSDK() {
        if (sdk == null) {
            sdk = new MIntegralSDK();
        }
        return sdk;
    }
}
