// Stand-in for the Mintegral SDK (com.mintegral.msdk): out.MtgNativeHandler, which loads blank native campaigns.
package com.mintegral.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * load reports onAdLoaded on the main thread with as many placeholder campaigns as the properties'
 * "ad_num" asks for (1 when absent), or onAdLoadError without a "unit_id" or with
 * MIntegralSDKFactory.failLoads. registerView reports onLoggingImpression and makes the view report
 * onAdClick.
 */
public class MtgNativeHandler {

    private static final String KEY_UNIT_ID = "unit_id";
    private static final String KEY_AD_NUM = "ad_num";
    private static final int TEMPLATE = 2;
    private static final int AD_SOURCE_TYPE = 1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Object> properties;
    private NativeListener.NativeAdListener adListener;

    public MtgNativeHandler(Map<String, Object> properties, Context context) {
        this.properties = properties == null ? new HashMap<String, Object>() : properties;
    }

    /** A mutable map with the unit id, to which the caller adds settings such as "ad_num". */
    public static Map<String, Object> getNativeProperties(String unitId) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(KEY_UNIT_ID, unitId);
        return map;
    }

    public void setAdListener(NativeListener.NativeAdListener listener) {
        this.adListener = listener;
    }

    /**
     * load makes no request: it posts to the main looper either onAdLoadError or onAdLoaded with
     * newly built placeholder Campaign objects, whereas the real SDK fetches the ads over the
     * network and fills each campaign from the response.
     */
    public void load() {
        final Object unitId = properties.get(KEY_UNIT_ID);
        final int count = adNum();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                NativeListener.NativeAdListener listener = adListener;
                if (listener == null) {
                    return;
                }
                if (unitId == null || unitId.toString().isEmpty() || MIntegralSDKFactory.failLoads) {
                    listener.onAdLoadError("unitId is null");
                    return;
                }
                List<Campaign> campaigns = new ArrayList<Campaign>();
                for (int i = 0; i < count; i++) {
                    campaigns.add(new Campaign());
                }
                listener.onAdLoaded(campaigns, TEMPLATE);
            }
        });
    }

    private int adNum() {
        Object value = properties.get(KEY_AD_NUM);
        int num = 1;
        if (value instanceof Number) {
            num = ((Number) value).intValue();
        } else if (value != null) {
            try {
                num = Integer.parseInt(value.toString());
            } catch (NumberFormatException ignored) {
                num = 1;
            }
        }
        return Math.max(1, num);
    }

    public void registerView(View view, final Campaign campaign) {
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NativeListener.NativeAdListener listener = adListener;
                    if (listener != null) {
                        listener.onAdClick(campaign);
                    }
                }
            });
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                NativeListener.NativeAdListener listener = adListener;
                if (listener != null) {
                    listener.onLoggingImpression(AD_SOURCE_TYPE);
                }
            }
        });
    }
}
