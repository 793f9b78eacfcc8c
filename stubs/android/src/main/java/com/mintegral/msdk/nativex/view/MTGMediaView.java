// Stand-in for the Mintegral SDK (com.mintegral.msdk): nativex.view.MTGMediaView, the (blank) media area of a campaign.
package com.mintegral.msdk.nativex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.mintegral.msdk.out.Campaign;

public class MTGMediaView extends FrameLayout {

    private Campaign campaign;

    public MTGMediaView(Context context) {
        super(context);
    }

    public MTGMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This only stores the campaign. Nothing is drawn or played in this view.
     */
    public void setNativeAd(Campaign campaign) {
        this.campaign = campaign;
    }
}
