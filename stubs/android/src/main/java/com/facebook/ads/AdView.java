// Stand-in for Facebook Audience Network 5.x: AdView, a banner that loads a blank ad.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A plain FrameLayout. loadAd reports onAdLoaded(this) on the main thread, or onError with AdError
 * 1001 ("No fill") when there is no placement id or AudienceNetworkAds.failLoads is set; once
 * loaded the view asks for its size's height, so the blank ad takes a real banner's space. The
 * first time a loaded banner is attached to a window it reports onLoggingImpression. After destroy
 * no callback is delivered.
 */
public class AdView extends FrameLayout implements Ad {

    private static final int NO_FILL_ERROR_CODE = 1001;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private final AdSize adSize;
    private AdListener adListener;
    private boolean loaded;
    private boolean impressionLogged;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public AdView(Context context) {
        this(context, (AttributeSet) null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.placementId = null;
        this.adSize = AdSize.BANNER_HEIGHT_50;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public void loadAd() {
        destroyed = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                AdListener listener = adListener;
                if (placementId == null || placementId.isEmpty() || AudienceNetworkAds.failLoads) {
                    if (listener != null) {
                        listener.onError(AdView.this, new AdError(NO_FILL_ERROR_CODE, "No fill"));
                    }
                    return;
                }
                loaded = true;
                impressionLogged = false;
                if (adSize != null) {
                    float density = getResources().getDisplayMetrics().density;
                    setMinimumHeight(Math.round(adSize.getHeight() * density));
                }
                if (listener != null) {
                    listener.onAdLoaded(AdView.this);
                }
                logImpressionIfShown();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                logImpressionIfShown();
            }
        });
    }

    private void logImpressionIfShown() {
        if (destroyed || !loaded || impressionLogged || getWindowToken() == null) {
            return;
        }
        impressionLogged = true;
        AdListener listener = adListener;
        if (listener != null) {
            listener.onLoggingImpression(this);
        }
    }

    @Override
    public void destroy() {
        destroyed = true;
        loaded = false;
        mainHandler.removeCallbacksAndMessages(null);
        removeAllViews();
    }
}
