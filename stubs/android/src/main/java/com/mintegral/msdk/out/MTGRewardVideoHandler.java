// Stand-in for the Mintegral SDK (com.mintegral.msdk): out.MTGRewardVideoHandler, a rewarded video that loads and plays blank.
package com.mintegral.msdk.out;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * load reports onLoadSuccess then onVideoLoadSuccess on the main thread (onVideoLoadFail without a
 * unit id or with MIntegralSDKFactory.failLoads). show on a ready ad reports, in the SDK's order,
 * onAdShow, onVideoComplete, onEndcardShow and onAdClose(true, "reward", 1); the ad is then used
 * up, so isReady is false until the next load. show when not ready reports onShowFail.
 */
public class MTGRewardVideoHandler {

    private static final String REWARD_NAME = "reward";
    private static final float REWARD_AMOUNT = 1f;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String unitId;
    private RewardVideoListener listener;
    private boolean ready;

    /**
     * The activity is ignored here. Nothing is drawn on screen; only the callbacks are posted,
     * whereas the SDK plays the video in that activity.
     */
    public MTGRewardVideoHandler(Activity activity, String unitId) {
        this.unitId = unitId;
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    /** Whether the video plays muted; without sound in the stand-in either way. */
    public void playVideoMute(int muteMode) {
    }

    public void load() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RewardVideoListener l = listener;
                if (unitId == null || unitId.isEmpty() || MIntegralSDKFactory.failLoads) {
                    ready = false;
                    if (l != null) {
                        l.onVideoLoadFail("unitId is null");
                    }
                    return;
                }
                ready = true;
                if (l != null) {
                    l.onLoadSuccess(unitId);
                    l.onVideoLoadSuccess(unitId);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * rewardId is ignored. Every close reports the same fixed reward, whatever id is passed.
     */
    public void show(String rewardId) {
        if (!ready) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    RewardVideoListener l = listener;
                    if (l != null) {
                        l.onShowFail("video is not ready");
                    }
                }
            });
            return;
        }
        ready = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RewardVideoListener l = listener;
                if (l != null) {
                    l.onAdShow();
                }
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RewardVideoListener l = listener;
                if (l != null) {
                    l.onVideoComplete(unitId);
                    l.onEndcardShow(unitId);
                }
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RewardVideoListener l = listener;
                if (l != null) {
                    l.onAdClose(true, REWARD_NAME, REWARD_AMOUNT);
                }
            }
        });
    }
}
