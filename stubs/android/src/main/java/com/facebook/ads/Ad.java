// Stand-in for Facebook Audience Network 5.x: Ad, what every ad object (AdView, NativeAd) is.
package com.facebook.ads;

public interface Ad {

    String getPlacementId();

    void loadAd();

    void destroy();
}
