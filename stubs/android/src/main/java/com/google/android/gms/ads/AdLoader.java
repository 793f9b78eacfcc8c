// Stand-in for Google Mobile Ads (play-services-ads 17-19): AdLoader, which loads blank unified native ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * loadAds(request, n) delivers n placeholder UnifiedNativeAd objects (at least one), one
 * onUnifiedNativeAdLoaded call each, on the main thread. isLoading is true from the call until just
 * before the last ad is delivered, so a listener that checks it on each ad sees the batch end on
 * the last one, as with the SDK. Without an ad unit id the AdListener gets onAdFailedToLoad(1)
 * instead, and with MobileAds.failLoads onAdFailedToLoad(3).
 */
public class AdLoader {

    private static final int ERROR_CODE_INVALID_REQUEST = 1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeAdListener;
    private final AdListener adListener;
    private boolean loading;

    private AdLoader(Builder builder) {
        this.adUnitId = builder.adUnitId;
        this.nativeAdListener = builder.nativeAdListener;
        this.adListener = builder.adListener;
    }

    public boolean isLoading() {
        return loading;
    }

    public void loadAds(AdRequest request, int maxNumberOfAds) {
        // Always delivers exactly this many ads with no upper cap; the SDK loads at most five and
        // may deliver fewer.
        final int count = Math.max(1, maxNumberOfAds);
        loading = true;
        if (adUnitId == null || adUnitId.isEmpty() || MobileAds.failLoads) {
            final int code = MobileAds.failLoads ? MobileAds.ERROR_CODE_NO_FILL : ERROR_CODE_INVALID_REQUEST;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    loading = false;
                    if (adListener != null) {
                        adListener.onAdFailedToLoad(code);
                    }
                }
            });
            return;
        }
        for (int i = 0; i < count; i++) {
            final boolean last = i == count - 1;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (last) {
                        loading = false;
                    }
                    if (nativeAdListener != null) {
                        nativeAdListener.onUnifiedNativeAdLoaded(new UnifiedNativeAd());
                    }
                }
            });
        }
    }

    public static class Builder {
        private final String adUnitId;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeAdListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            this.nativeAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
