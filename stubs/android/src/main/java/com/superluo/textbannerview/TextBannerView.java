// Stand-in for TextBannerView (com.superluo.textbannerview): lines of text that take turns in one row.
package com.superluo.textbannerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.List;

public class TextBannerView extends ViewFlipper {

    public TextBannerView(Context context) {
        super(context);
    }

    public TextBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** One line per string; the first shows at once. */
    public void setDatas(List<String> datas) {
        removeAllViews();
        for (String text : datas) {
            TextView line = new TextView(getContext());
            line.setSingleLine(true);
            line.setText(text);
            addView(line);
        }
        startViewAnimator();
    }

    /** Turns to the next line every few seconds while there is more than one. */
    public void startViewAnimator() {
        setFlipInterval(3000);
        if (getChildCount() > 1) {
            startFlipping();
        }
    }
}
