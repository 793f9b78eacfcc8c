// Stand-in for Google Mobile Ads (play-services-ads 17-19): rewarded.RewardedAdCallback, the show events of a RewardedAd.
package com.google.android.gms.ads.rewarded;

/** Every callback has an empty body so that subclasses may call super. */
public abstract class RewardedAdCallback {

    public void onRewardedAdOpened() {
    }

    public void onRewardedAdClosed() {
    }

    public void onUserEarnedReward(RewardItem reward) {
    }

    public void onRewardedAdFailedToShow(int errorCode) {
    }
}
