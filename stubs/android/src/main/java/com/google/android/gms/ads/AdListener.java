// Stand-in for Google Mobile Ads (play-services-ads 17-19): AdListener, the banner/interstitial/native callbacks.
package com.google.android.gms.ads;

/**
 * Every callback has an empty body so that subclasses may call super. Error codes are the int
 * codes of the 17-19 API.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }
}
