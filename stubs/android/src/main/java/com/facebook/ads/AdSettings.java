// Stand-in for Facebook Audience Network 5.x: AdSettings, the SDK-wide settings.
package com.facebook.ads;

public class AdSettings {

    private static volatile IntegrationErrorMode integrationErrorMode;

    private AdSettings() {
    }

    /** Recorded only: the stand-in has no integration checks to report. */
    public static void setIntegrationErrorMode(IntegrationErrorMode mode) {
        integrationErrorMode = mode;
    }

    public enum IntegrationErrorMode {
        /** Integration errors go to the ad's onError instead of crashing the app. */
        INTEGRATION_ERROR_CALLBACK_MODE
    }
}
