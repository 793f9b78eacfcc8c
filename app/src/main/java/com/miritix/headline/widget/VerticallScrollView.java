package com.miritix.headline.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports each vertical scroll position to one listener.
 */
public class VerticallScrollView extends ScrollView {
    private OnVerticalScrollListener scrollListener;

    /**
     * Only one listener is kept; a new one replaces the old, and null turns reporting off.
     */
    public void setOnVertivalScrollListener(OnVerticalScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // Only the new top offset t goes out; horizontal and old values are dropped.
            scrollListener.onScrolled(t);
        }
    }

    public VerticallScrollView(Context context) {
        super(context);
    }

    public VerticallScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticallScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Interface implemented by controllers that is notified when the view is scrolled.
     */
    public interface OnVerticalScrollListener {
        /**
         * Call back method.
         *
         * @param scrollY Distance it scrolled in the y dimension.
         */
        void onScrolled(int scrollY);
    }
}
