// Stand-in for the Mintegral SDK (com.mintegral.msdk): out.NativeListener, home of the native-ad callbacks.
package com.mintegral.msdk.out;

import java.util.List;

public class NativeListener {

    private NativeListener() {
    }

    public interface NativeAdListener {

        void onAdLoaded(List<Campaign> campaigns, int template);

        void onAdLoadError(String message);

        void onAdClick(Campaign campaign);

        void onAdFramesLoaded(List<Frame> frames);

        void onLoggingImpression(int adSourceType);
    }
}
