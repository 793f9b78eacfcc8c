// Stand-in for Google Mobile Ads (play-services-ads 17-19): formats.NativeAd, home of the NativeAd.Image asset type.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    /** An image asset of a native ad, such as its icon. */
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
