// Stand-in for the Mintegral SDK (com.mintegral.msdk): MIntegralSDK, the object MIntegralSDKFactory hands out.
package com.mintegral.msdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** init and preload do nothing: the stand-in serves blank ads without a network. */
public class MIntegralSDK {

    public MIntegralSDK() {
    }

    /** The init map holds the app id and the app key. */
    public Map<String, String> getMTGConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("appId", appId);
        map.put("appKey", appKey);
        return map;
    }

    public void init(Map<String, String> configuration, Context context) {
    }

    public void preload(Map<String, Object> preloadParams) {
    }
}
