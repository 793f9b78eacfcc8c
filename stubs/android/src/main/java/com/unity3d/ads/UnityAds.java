// Stand-in for Unity Ads 3.x: UnityAds, the static entry point, with a rewarded placement that plays blank.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * initialize registers the listener and makes the default placement ready: the listener gets
 * onUnityAdsReady on the main thread (onUnityAdsError(INVALID_ARGUMENT) for an empty game id).
 * show on a ready placement reports onUnityAdsStart, onUnityAdsFinish(COMPLETED), then
 * onUnityAdsReady again once the next ad is in; show when not ready reports
 * onUnityAdsError(SHOW_ERROR). Callbacks go to the listener registered when they run. With
 * failLoads no ad comes in: initialize reports onUnityAdsError(INITIALIZE_FAILED) and a shown ad
 * is not followed by another.
 */
public final class UnityAds {

    private static final String PLACEMENT_ID = "rewardedVideo";

    /** Test hook: when true no ad loads. */
    public static volatile boolean failLoads;

    private static volatile IUnityAdsListener listener;
    private static volatile boolean initialized;
    private static volatile boolean ready;

    private UnityAds() {
    }

    public enum FinishState {
        ERROR,
        SKIPPED,
        COMPLETED
    }

    /** The stand-in's errors; their ordinals are not the SDK's. */
    public enum UnityAdsError {
        NOT_INITIALIZED,
        INITIALIZE_FAILED,
        INVALID_ARGUMENT,
        SHOW_ERROR
    }

    public static void initialize(Activity activity, final String gameId, IUnityAdsListener adsListener) {
        listener = adsListener;
        if (gameId == null || gameId.isEmpty()) {
            post(new Runnable() {
                @Override
                public void run() {
                    IUnityAdsListener l = listener;
                    if (l != null) {
                        l.onUnityAdsError(UnityAdsError.INVALID_ARGUMENT, "Game ID is empty");
                    }
                }
            });
            return;
        }
        if (failLoads) {
            post(new Runnable() {
                @Override
                public void run() {
                    IUnityAdsListener l = listener;
                    if (l != null) {
                        l.onUnityAdsError(UnityAdsError.INITIALIZE_FAILED, "No ad loaded");
                    }
                }
            });
            return;
        }
        if (initialized) {
            // Already initialized: the listener now registered is told the placement is ready.
            post(new Runnable() {
                @Override
                public void run() {
                    IUnityAdsListener l = listener;
                    if (ready && l != null) {
                        l.onUnityAdsReady(PLACEMENT_ID);
                    }
                }
            });
            return;
        }
        initialized = true;
        post(new Runnable() {
            @Override
            public void run() {
                setReady();
            }
        });
    }

    public static boolean isReady() {
        return ready;
    }

    /**
     * The activity is ignored here, whereas the SDK opens its full-screen ad activity from it.
     */
    public static void show(Activity activity) {
        if (!ready) {
            post(new Runnable() {
                @Override
                public void run() {
                    IUnityAdsListener l = listener;
                    if (l != null) {
                        l.onUnityAdsError(initialized ? UnityAdsError.SHOW_ERROR : UnityAdsError.NOT_INITIALIZED,
                                "Placement " + PLACEMENT_ID + " is not ready");
                    }
                }
            });
            return;
        }
        ready = false;
        post(new Runnable() {
            @Override
            public void run() {
                IUnityAdsListener l = listener;
                if (l != null) {
                    l.onUnityAdsStart(PLACEMENT_ID);
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                IUnityAdsListener l = listener;
                if (l != null) {
                    l.onUnityAdsFinish(PLACEMENT_ID, FinishState.COMPLETED);
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                setReady();
            }
        });
    }

    private static void setReady() {
        if (failLoads) {
            return;
        }
        ready = true;
        IUnityAdsListener l = listener;
        if (l != null) {
            l.onUnityAdsReady(PLACEMENT_ID);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
