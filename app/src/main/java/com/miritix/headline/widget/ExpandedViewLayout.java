/*
 * A FrameLayout that inflates a chosen layout into itself and loads two animations from resources.
 * The animations' end listeners set this layout's own visibility: visible once the expand
 * animation ends, gone once the fold animation ends.
 */
package com.miritix.headline.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.miritix.headline.R;

public class ExpandedViewLayout extends FrameLayout {
    private View expandedView;
    private Animation expandAnimation;
    private Animation foldAnimation;

    public ExpandedViewLayout(Context context) {
        super(context);
        // Each constructor loads both animations, so they exist whichever constructor the inflater
        // uses.
        initAnimations();
    }

    public ExpandedViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimations();
    }

    public ExpandedViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAnimations();
    }

    public void setView(int layoutId) {
        // With a non-null root and attachToRoot true, inflate returns the root, so expandedView
        // holds this layout rather than the inflated child.
        expandedView = LayoutInflater.from(getContext()).inflate(layoutId, this, true);
    }

    private void initAnimations() {
        expandAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_expand);
        expandAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility changes only at the end, so the view keeps its earlier visibility
                // while the animation runs.
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        foldAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_fold);
        foldAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Setting GONE after folding also removes the view from layout, so it takes no
                // space.
                setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public View getExpandedView() {
        return expandedView;
    }
}
