// Stand-in for the Mintegral SDK (com.mintegral.msdk): interstitialvideo.out.MTGInterstitialVideoHandler, an interstitial video that loads and plays blank.
package com.mintegral.msdk.interstitialvideo.out;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mintegral.msdk.out.MIntegralSDKFactory;

/**
 * load reports onLoadSuccess then onVideoLoadSuccess on the main thread (onVideoLoadFail without a
 * unit id or with MIntegralSDKFactory.failLoads). show on a ready ad reports, in the SDK's order,
 * onAdShow, onVideoComplete, onEndcardShow and onAdClose(true); the ad is then used up, so isReady
 * is false until the next load. show when not ready reports onShowFail.
 */
public class MTGInterstitialVideoHandler {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String unitId;
    private InterstitialVideoListener listener;
    private boolean ready;

    /**
     * The activity is ignored here. Nothing is drawn on screen; only the callbacks are posted,
     * whereas the SDK plays the video in that activity.
     */
    public MTGInterstitialVideoHandler(Activity activity, String unitId) {
        this.unitId = unitId;
    }

    public void setInterstitialVideoListener(InterstitialVideoListener listener) {
        this.listener = listener;
    }

    /** Whether the video plays muted; without sound in the stand-in either way. */
    public void playVideoMute(int muteMode) {
    }

    public void load() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                InterstitialVideoListener l = listener;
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

    public void show() {
        if (!ready) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    InterstitialVideoListener l = listener;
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
                InterstitialVideoListener l = listener;
                if (l != null) {
                    l.onAdShow();
                }
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                InterstitialVideoListener l = listener;
                if (l != null) {
                    l.onVideoComplete(unitId);
                    l.onEndcardShow(unitId);
                }
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                InterstitialVideoListener l = listener;
                if (l != null) {
                    l.onAdClose(true);
                }
            }
        });
    }
}
