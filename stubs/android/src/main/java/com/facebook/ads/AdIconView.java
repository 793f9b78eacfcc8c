// Stand-in for Facebook Audience Network 5.x: AdIconView, the (blank) icon area of a native ad, a kind of MediaView.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;

public class AdIconView extends MediaView {

    public AdIconView(Context context) {
        super(context);
    }

    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
