// Stand-in for the Mintegral SDK (com.mintegral.msdk): out.Campaign, one native ad with placeholder assets.
package com.mintegral.msdk.out;

/** The icon URL is empty, so nothing is fetched for it. */
public class Campaign {

    public Campaign() {
    }

    public String getIconUrl() {
        return "";
    }

    /**
     * These are fixed placeholder texts, not the loaded ad's own.
     */
    public String getAppName() {
        return "Ad";
    }

    public String getAppDesc() {
        return "Advertisement";
    }

    public String getAdCall() {
        return "Install";
    }
}
