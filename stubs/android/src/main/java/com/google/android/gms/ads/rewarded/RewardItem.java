// Stand-in for Google Mobile Ads (play-services-ads 17-19): rewarded.RewardItem, the reward a rewarded ad grants.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {

    String getType();

    int getAmount();
}
