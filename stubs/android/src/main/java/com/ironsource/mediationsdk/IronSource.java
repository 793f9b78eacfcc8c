// Stand-in for the IronSource mediation SDK: IronSource, the static entry point, with a rewarded video that plays blank.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

/**
 * init with AD_UNIT.REWARDED_VIDEO makes a video available: the listener set at the time gets
 * onRewardedVideoAvailabilityChanged(true) on the main thread. showRewardedVideo on an available
 * video reports, in order, onRewardedVideoAdOpened, onRewardedVideoAvailabilityChanged(false),
 * onRewardedVideoAdRewarded, onRewardedVideoAdClosed, then availability true again for the next
 * video. With no video available it reports onRewardedVideoAdShowFailed (509, "No ads to show").
 * A repeated init re-announces an available video to the listener set then. Callbacks go to
 * whichever listener is set when they run. With failLoads no video comes in: init reports
 * onRewardedVideoAvailabilityChanged(false) and a shown video is not followed by another.
 */
public class IronSource {

    private static final int ERROR_CODE_NO_ADS_TO_SHOW = 509;

    private static final Placement DEFAULT_PLACEMENT = new Placement();

    /** Test hook: when true no rewarded video loads. */
    public static volatile boolean failLoads;

    private static volatile RewardedVideoListener rewardedVideoListener;
    private static volatile boolean rewardedVideoInitialized;
    private static volatile boolean rewardedVideoAvailable;

    private IronSource() {
    }

    public enum AD_UNIT {
        REWARDED_VIDEO
    }

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        boolean rewarded = adUnits == null || adUnits.length == 0;
        if (adUnits != null) {
            for (AD_UNIT unit : adUnits) {
                if (unit == AD_UNIT.REWARDED_VIDEO) {
                    rewarded = true;
                }
            }
        }
        if (!rewarded) {
            return;
        }
        if (failLoads) {
            post(new Runnable() {
                @Override
                public void run() {
                    RewardedVideoListener l = rewardedVideoListener;
                    if (!rewardedVideoAvailable && l != null) {
                        l.onRewardedVideoAvailabilityChanged(false);
                    }
                }
            });
            return;
        }
        if (rewardedVideoInitialized) {
            // A repeated init tells the listener now set that a video is still available.
            post(new Runnable() {
                @Override
                public void run() {
                    RewardedVideoListener l = rewardedVideoListener;
                    if (rewardedVideoAvailable && l != null) {
                        l.onRewardedVideoAvailabilityChanged(true);
                    }
                }
            });
            return;
        }
        rewardedVideoInitialized = true;
        post(new Runnable() {
            @Override
            public void run() {
                setAvailable(true);
            }
        });
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideoAvailable;
    }

    public static void showRewardedVideo() {
        if (!rewardedVideoAvailable) {
            post(new Runnable() {
                @Override
                public void run() {
                    RewardedVideoListener l = rewardedVideoListener;
                    if (l != null) {
                        l.onRewardedVideoAdShowFailed(
                                new IronSourceError(ERROR_CODE_NO_ADS_TO_SHOW, "No ads to show"));
                    }
                }
            });
            return;
        }
        rewardedVideoAvailable = false;
        post(new Runnable() {
            @Override
            public void run() {
                RewardedVideoListener l = rewardedVideoListener;
                if (l != null) {
                    l.onRewardedVideoAdOpened();
                    l.onRewardedVideoAvailabilityChanged(false);
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                RewardedVideoListener l = rewardedVideoListener;
                if (l != null) {
                    l.onRewardedVideoAdRewarded(DEFAULT_PLACEMENT);
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                RewardedVideoListener l = rewardedVideoListener;
                if (l != null) {
                    l.onRewardedVideoAdClosed();
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                if (!failLoads) {
                    setAvailable(true);
                }
            }
        });
    }

    private static void setAvailable(boolean available) {
        if (rewardedVideoAvailable == available) {
            return;
        }
        rewardedVideoAvailable = available;
        RewardedVideoListener l = rewardedVideoListener;
        if (l != null) {
            l.onRewardedVideoAvailabilityChanged(available);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Does nothing in this stub. With the SDK itself, onResume and onPause have to be called from
     * the activity's own onResume and onPause.
     */
    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
