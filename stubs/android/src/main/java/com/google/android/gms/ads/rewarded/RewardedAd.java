// Stand-in for Google Mobile Ads (play-services-ads 17-19): rewarded.RewardedAd, a rewarded ad that loads and plays blank.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

/**
 * loadAd reports onRewardedAdLoaded on the main thread (onRewardedAdFailedToLoad(1) without an ad
 * unit id, (3) with MobileAds.failLoads). show on a loaded ad reports, in the SDK's order,
 * onRewardedAdOpened, onUserEarnedReward (1 "reward") and onRewardedAdClosed. An ad shows once: a
 * second show reports onRewardedAdFailedToShow(1, ad reused); a show before loading reports
 * onRewardedAdFailedToShow(2, not ready).
 */
public class RewardedAd {

    private static final int ERROR_CODE_INVALID_REQUEST = 1;
    private static final int ERROR_CODE_NO_FILL = 3;
    private static final int ERROR_CODE_AD_REUSED = 1;
    private static final int ERROR_CODE_NOT_READY = 2;

    private static final RewardItem REWARD = new RewardItem() {
        @Override
        public String getType() {
            return "reward";
        }

        @Override
        public int getAmount() {
            return 1;
        }
    };

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private boolean loaded;
    private boolean shown;

    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest request, final RewardedAdLoadCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adUnitId == null || adUnitId.isEmpty() || MobileAds.failLoads) {
                    if (callback != null) {
                        callback.onRewardedAdFailedToLoad(MobileAds.failLoads ? ERROR_CODE_NO_FILL : ERROR_CODE_INVALID_REQUEST);
                    }
                    return;
                }
                if (!shown) {
                    loaded = true;
                }
                if (callback != null) {
                    callback.onRewardedAdLoaded();
                }
            }
        });
    }

    public void show(Activity activity, final RewardedAdCallback callback) {
        if (!loaded) {
            final int code = shown ? ERROR_CODE_AD_REUSED : ERROR_CODE_NOT_READY;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onRewardedAdFailedToShow(code);
                    }
                }
            });
            return;
        }
        loaded = false;
        shown = true;
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onRewardedAdOpened();
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onUserEarnedReward(REWARD);
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onRewardedAdClosed();
            }
        });
    }
}
