// Stand-in for Facebook Audience Network 5.x: NativeAdListener, the callbacks of a NativeAd.
package com.facebook.ads;

public interface NativeAdListener extends AdListener {

    void onMediaDownloaded(Ad ad);
}
