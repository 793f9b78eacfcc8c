/*
 * Detects the soft keyboard showing or hiding in an Activity by checking the window's visible
 * display height on every global layout pass. attach creates an instance bound to the Activity's
 * decor view and sets the callback; the registered layout listener is never removed here. The
 * first pass records a baseline height. Later drops or rises of more than 200 pixels report show
 * or hide and move the baseline.
 */
package com.miritix.headline.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public final class SoftKeyBoardListener {
    View decorView;
    /**
     * Visible frame height at the last reported change; 0 means no baseline has been recorded yet.
     */
    int lastVisibleHeight;
    /**
     * Set by attach right after construction; the callbacks check it for null.
     */
    OnSoftKeyBoardChangeListener listener;

    private SoftKeyBoardListener(Activity activity) {
        decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public final void onGlobalLayout() {
                Rect localRect = new Rect();
                SoftKeyBoardListener.this.decorView.getWindowVisibleDisplayFrame(localRect);
                int visibleHeight = (localRect.height());
                // The first layout pass only records the baseline.
                if (SoftKeyBoardListener.this.lastVisibleHeight == 0) {
                    SoftKeyBoardListener.this.lastVisibleHeight = visibleHeight;
                    return;
                }
                if (SoftKeyBoardListener.this.lastVisibleHeight == visibleHeight) {
                    return;
                }
                // a change of more than 200px in visible height is taken as the keyboard showing or hiding
                if (SoftKeyBoardListener.this.lastVisibleHeight - visibleHeight > 200) {
                    // For example, a baseline of 1800 and a new height of 1000 is a drop of 800,
                    // which is more than 200, so show is reported and the baseline becomes 1000.
                    if (SoftKeyBoardListener.this.listener != null) {
                        SoftKeyBoardListener.this.listener.onSoftKeyBoardShow();
                    }
                    // Moving the baseline lets the next rise be measured against the height with
                    // the keyboard open.
                    SoftKeyBoardListener.this.lastVisibleHeight = visibleHeight;
                    return;
                }
                // Changes of 200 pixels or less keep the baseline, so several small shifts that
                // add up to more than 200 still trigger a callback.
                if (visibleHeight - SoftKeyBoardListener.this.lastVisibleHeight > 200) {
                    if (SoftKeyBoardListener.this.listener != null) {
                        SoftKeyBoardListener.this.listener.onSoftKeyBoardHide();
                    }
                    SoftKeyBoardListener.this.lastVisibleHeight = visibleHeight;
                    return;
                }

            }
        });
    }


    private void setOnSoftKeyBoardChangeListener(OnSoftKeyBoardChangeListener listener) {
        this.listener = listener;
    }


    public static void attach(Activity activity, OnSoftKeyBoardChangeListener listener) {
        new SoftKeyBoardListener(activity).setOnSoftKeyBoardChangeListener(listener);
    }



    public interface OnSoftKeyBoardChangeListener {
        void onSoftKeyBoardShow();
        void onSoftKeyBoardHide();
    }
}
