// Stand-in for Google Mobile Ads (play-services-ads 17-19): rewarded.RewardedAdLoadCallback, the load result of a RewardedAd.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback {

    public void onRewardedAdLoaded() {
    }

    public void onRewardedAdFailedToLoad(int errorCode) {
    }
}
