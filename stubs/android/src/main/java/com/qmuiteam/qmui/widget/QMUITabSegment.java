// Stand-in for QMUI 1.x (com.qmuiteam.qmui): QMUITabSegment, a row of tabs bound to a ViewPager.
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs share the width equally. The selected tab shows its selected color and icon, with an
 * optional indicator line under it (as wide as the text when the width adjusts to content).
 * setupWithViewPager keeps the tabs added before it (or takes the adapter's page titles when there
 * are none): a tap on a tab switches the pager, and a page change selects the tab.
 */
public class QMUITabSegment extends HorizontalScrollView {

    private static final int DEFAULT_NORMAL_COLOR = 0xFF999999;
    private static final int DEFAULT_SELECTED_COLOR = 0xFF333333;

    private final List<Tab> tabs = new ArrayList<>();
    private final List<TabItemView> itemViews = new ArrayList<>();
    private final TabContainer container;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean hasIndicator = true;
    private boolean indicatorWidthAdjustContent = true;
    private int selectedIndex = -1;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageListener;

    public QMUITabSegment(Context context) {
        this(context, null);
    }

    public QMUITabSegment(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * attrs and defStyleAttr go only to HorizontalScrollView, so the QMUI tab attributes that the
     * library reads, such as those for the indicator and colors, have no effect in this stub,
     * which always starts with the indicator on and the fixed default colors.
     */
    public QMUITabSegment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        container = new TabContainer(context);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** A tab: its text, optional normal/selected icons and its normal/selected text colors. */
    public static class Tab {
        private final CharSequence text;
        private final Drawable normalIcon;
        private final Drawable selectedIcon;
        private int normalColor = DEFAULT_NORMAL_COLOR;
        private int selectedColor = DEFAULT_SELECTED_COLOR;
        private int signCount;

        public Tab(CharSequence text) {
            this(null, null, text);
        }

        public Tab(Drawable normalIcon, Drawable selectedIcon, CharSequence text) {
            this.normalIcon = normalIcon;
            this.selectedIcon = selectedIcon;
            this.text = text;
        }

        public void setTextColor(int normalColor, int selectedColor) {
            this.normalColor = normalColor;
            this.selectedColor = selectedColor;
        }
    }

    public QMUITabSegment addTab(Tab tab) {
        final int index = tabs.size();
        tabs.add(tab);
        TabItemView item = new TabItemView(getContext(), tab);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabClicked(index);
            }
        });
        itemViews.add(item);
        container.addView(item, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        if (selectedIndex < 0) {
            select(0);
        } else {
            item.bind(false);
        }
        return this;
    }

    public void setHasIndicator(boolean hasIndicator) {
        this.hasIndicator = hasIndicator;
        container.invalidate();
    }

    public void setIndicatorWidthAdjustContent(boolean adjustContent) {
        this.indicatorWidthAdjustContent = adjustContent;
        container.invalidate();
    }

    public void setupWithViewPager(ViewPager pager) {
        if (viewPager != null && pageListener != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        if (pager == null) {
            return;
        }
        PagerAdapter adapter = pager.getAdapter();
        if (tabs.isEmpty() && adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                CharSequence title = adapter.getPageTitle(i);
                addTab(new Tab(title == null ? "" : title));
            }
        }
        pageListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        };
        pager.addOnPageChangeListener(pageListener);
        select(pager.getCurrentItem());
    }

    /** Shows a count badge on the tab at index ("99+" above 99). */
    public void showSignCountView(Context context, int index, int count) {
        if (index < 0 || index >= tabs.size()) {
            return;
        }
        tabs.get(index).signCount = count;
        itemViews.get(index).bind(index == selectedIndex);
    }

    /** Hides the count badge of the tab at index. */
    public void hideSignCountView(int index) {
        showSignCountView(getContext(), index, 0);
    }

    private void onTabClicked(int index) {
        if (viewPager != null && viewPager.getAdapter() != null && index < viewPager.getAdapter().getCount()) {
            viewPager.setCurrentItem(index);
        }
        select(index);
    }

    private void select(int index) {
        if (index < 0 || index >= tabs.size()) {
            return;
        }
        selectedIndex = index;
        for (int i = 0; i < itemViews.size(); i++) {
            itemViews.get(i).bind(i == index);
        }
        container.invalidate();
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** Holds the tab views and draws the indicator under the selected one. */
    private class TabContainer extends LinearLayout {
        TabContainer(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setWillNotDraw(false);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            if (!hasIndicator || selectedIndex < 0 || selectedIndex >= itemViews.size()) {
                return;
            }
            TabItemView item = itemViews.get(selectedIndex);
            int left = item.getLeft();
            int right = item.getRight();
            if (indicatorWidthAdjustContent) {
                left = item.getLeft() + item.textView.getLeft();
                right = item.getLeft() + item.textView.getRight();
            }
            indicatorPaint.setColor(tabs.get(selectedIndex).selectedColor);
            canvas.drawRect(left, getHeight() - dp(2), right, getHeight(), indicatorPaint);
        }
    }

    /** One tab: icon, text and badge in a centered row. */
    private class TabItemView extends LinearLayout {
        private final Tab tab;
        private final ImageView iconView;
        private final TextView textView;
        private final TextView badgeView;

        TabItemView(Context context, Tab tab) {
            super(context);
            this.tab = tab;
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER);
            iconView = new ImageView(context);
            addView(iconView, new LayoutParams(dp(20), dp(20)));
            textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setSingleLine(true);
            textView.setText(tab.text);
            LayoutParams textLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            textLp.leftMargin = tab.normalIcon != null ? dp(4) : 0;
            addView(textView, textLp);
            badgeView = new TextView(context);
            badgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            badgeView.setTextColor(Color.WHITE);
            badgeView.setGravity(Gravity.CENTER);
            badgeView.setMinWidth(dp(16));
            badgeView.setPadding(dp(4), 0, dp(4), 0);
            GradientDrawable badgeBg = new GradientDrawable();
            badgeBg.setColor(0xFFF0463C);
            badgeBg.setCornerRadius(dp(8));
            badgeView.setBackground(badgeBg);
            LayoutParams badgeLp = new LayoutParams(LayoutParams.WRAP_CONTENT, dp(16));
            badgeLp.leftMargin = dp(2);
            badgeLp.gravity = Gravity.TOP;
            addView(badgeView, badgeLp);
        }

        void bind(boolean selected) {
            textView.setTextColor(selected ? tab.selectedColor : tab.normalColor);
            Drawable icon = selected && tab.selectedIcon != null ? tab.selectedIcon : tab.normalIcon;
            iconView.setImageDrawable(icon);
            iconView.setVisibility(icon == null ? GONE : VISIBLE);
            if (tab.signCount > 0) {
                badgeView.setText(tab.signCount > 99 ? "99+" : String.valueOf(tab.signCount));
                badgeView.setVisibility(VISIBLE);
            } else {
                badgeView.setVisibility(GONE);
            }
            setSelected(selected);
        }
    }
}
