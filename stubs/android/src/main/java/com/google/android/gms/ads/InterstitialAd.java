// Stand-in for Google Mobile Ads (play-services-ads 17-19): InterstitialAd, a full-screen ad that loads and shows blank.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * loadAd reports onAdLoaded on the main thread (onAdFailedToLoad(1) without an ad unit id, (3) with
 * MobileAds.failLoads). show on a loaded ad reports onAdOpened then onAdClosed; the ad is then used
 * up, so isLoaded is false until the next load. show on an unloaded ad does nothing, as in the SDK.
 */
public final class InterstitialAd {

    private static final int ERROR_CODE_INVALID_REQUEST = 1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest request) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = adListener;
                // Without an ad unit id this reports error 1; the SDK's loadAd throws
                // IllegalStateException instead.
                if (adUnitId == null || adUnitId.isEmpty() || MobileAds.failLoads) {
                    loaded = false;
                    if (listener != null) {
                        listener.onAdFailedToLoad(MobileAds.failLoads ? MobileAds.ERROR_CODE_NO_FILL : ERROR_CODE_INVALID_REQUEST);
                    }
                    return;
                }
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = adListener;
                if (listener != null) {
                    listener.onAdOpened();
                }
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = adListener;
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        });
    }
}
