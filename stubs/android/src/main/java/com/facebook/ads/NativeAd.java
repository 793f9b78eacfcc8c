// Stand-in for Facebook Audience Network 5.x: NativeAd, a native ad with placeholder assets.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * loadAd reports, on the main thread, onMediaDownloaded(this) then onAdLoaded(this), or onError
 * with AdError 1001 ("No fill") when there is no placement id or AudienceNetworkAds.failLoads is
 * set. The text assets are fixed placeholders. registerViewForInteraction reports
 * onLoggingImpression once per load and makes each clickable view report onAdClicked;
 * unregisterView takes those clicks back.
 */
public class NativeAd implements Ad {

    private static final int NO_FILL_ERROR_CODE = 1001;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private NativeAdListener adListener;
    private boolean loaded;
    private boolean impressionLogged;
    private boolean destroyed;
    private final List<View> registeredViews = new ArrayList<View>();

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public void loadAd() {
        destroyed = false;
        // No ad is fetched: the answer comes after one main-thread hop, unlike the real SDK, which
        // requests an ad from the Audience Network servers.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                NativeAdListener listener = adListener;
                if (placementId == null || placementId.isEmpty() || AudienceNetworkAds.failLoads) {
                    if (listener != null) {
                        listener.onError(NativeAd.this, new AdError(NO_FILL_ERROR_CODE, "No fill"));
                    }
                    return;
                }
                loaded = true;
                impressionLogged = false;
                if (listener != null) {
                    listener.onMediaDownloaded(NativeAd.this);
                    listener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    public String getAdBodyText() {
        return "Ad";
    }

    public String getAdvertiserName() {
        return "Advertiser";
    }

    public boolean hasCallToAction() {
        return true;
    }

    public String getAdCallToAction() {
        return "Learn More";
    }

    public String getSponsoredTranslation() {
        return "Sponsored";
    }

    /**
     * The view, mediaView and adIconView arguments are ignored, so nothing is drawn into them,
     * unlike the real Audience Network SDK, which renders the ad's media and icon into those
     * views.
     */
    public void registerViewForInteraction(View view, MediaView mediaView, MediaView adIconView,
                                           List<View> clickableViews) {
        unregisterView();
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NativeAdListener listener = adListener;
                if (!destroyed && listener != null) {
                    listener.onAdClicked(NativeAd.this);
                }
            }
        };
        if (clickableViews != null) {
            for (View clickable : clickableViews) {
                if (clickable != null) {
                    clickable.setOnClickListener(click);
                    registeredViews.add(clickable);
                }
            }
        }
        if (loaded && !impressionLogged) {
            impressionLogged = true;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    NativeAdListener listener = adListener;
                    if (!destroyed && listener != null) {
                        listener.onLoggingImpression(NativeAd.this);
                    }
                }
            });
        }
    }

    public void unregisterView() {
        for (View view : registeredViews) {
            view.setOnClickListener(null);
            view.setClickable(false);
        }
        registeredViews.clear();
    }

    @Override
    public void destroy() {
        destroyed = true;
        loaded = false;
        unregisterView();
        mainHandler.removeCallbacksAndMessages(null);
    }
}
