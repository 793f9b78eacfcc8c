// Stand-in for Google Mobile Ads (play-services-ads 17-19): AdView, a banner that loads a blank ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A plain FrameLayout. loadAd reports onAdLoaded on the main thread (or onAdFailedToLoad(1),
 * ERROR_CODE_INVALID_REQUEST, when the ad unit id or size is missing, as the SDK does; (3) with
 * MobileAds.failLoads). Once loaded the view asks for the banner's height so the blank ad takes the
 * space a real one would. After destroy no callback is delivered.
 */
public class AdView extends FrameLayout {

    private static final int ERROR_CODE_INVALID_REQUEST = 1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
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

    public void loadAd(AdRequest request) {
        destroyed = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                AdListener listener = adListener;
                // A missing ad unit id or size reports error 1 here; the SDK's loadAd throws
                // IllegalStateException instead.
                if (adUnitId == null || adUnitId.isEmpty() || adSize == null || MobileAds.failLoads) {
                    if (listener != null) {
                        listener.onAdFailedToLoad(MobileAds.failLoads ? MobileAds.ERROR_CODE_NO_FILL : ERROR_CODE_INVALID_REQUEST);
                    }
                    return;
                }
                float density = getResources().getDisplayMetrics().density;
                setMinimumHeight(Math.round(adSize.getHeight() * density));
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
        removeAllViews();
    }
}
