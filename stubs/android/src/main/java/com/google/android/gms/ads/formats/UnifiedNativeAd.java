// Stand-in for Google Mobile Ads (play-services-ads 17-19): formats.UnifiedNativeAd, a blank native ad with placeholder assets.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/** Every text asset is a fixed placeholder; the icon is a plain grey ColorDrawable. */
public class UnifiedNativeAd {

    private static final int ICON_COLOR = 0xFFCCCCCC;

    private final NativeAd.Image icon = new NativeAd.Image() {
        private Drawable drawable;

        @Override
        public Drawable getDrawable() {
            if (drawable == null) {
                drawable = new ColorDrawable(ICON_COLOR);
            }
            return drawable;
        }
    };

    /**
     * Public here; the SDK's UnifiedNativeAd is abstract.
     */
    public UnifiedNativeAd() {
    }

    public String getHeadline() {
        return "Ad";
    }

    public String getCallToAction() {
        return "Learn more";
    }

    public NativeAd.Image getIcon() {
        return icon;
    }

    public String getAdvertiser() {
        return "Advertiser";
    }

    public String getPrice() {
        return "Free";
    }

    public String getStore() {
        return "Store";
    }

    /** Receives each ad an AdLoader built with forUnifiedNativeAd loads. */
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
