// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout): a pull-to-refresh and load-more layout around a list.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ScrollingView;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Children, in order: an optional header, the content, an optional footer. The content is the first
 * child that is or holds a scrolling view (RecyclerView, list, scroll view, web view), else the middle
 * one of three or the first; it takes all the height left. The header shows only while refreshing and
 * the footer only while loading more; there is no pull animation.
 * A refresh starts by pulling down while the content is at its top, or by autoRefresh(); loading more
 * starts when the RecyclerView is scrolled to its end, or by pulling up at the end. Each calls its
 * listener once and holds its state until the matching finish call.
 */
public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {

    private static final int STATE_NONE = 0;
    private static final int STATE_REFRESHING = 1;
    private static final int STATE_LOADING = 2;
    /** A refresh with no listener to end it ends by itself after this many ms. */
    private static final int NO_LISTENER_FINISH_DELAY = 1000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final int mTouchSlop;
    private final float mPullThreshold;

    private int mState = STATE_NONE;
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore = true;
    private boolean mEnableAutoLoadMore = true;
    private boolean mEnableLoadMoreWhenContentNotFull = true;
    private boolean mNoMoreData;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;

    private View mHeader;
    private View mContent;
    private View mFooter;
    private View mScrollTarget;

    private float mDownY;
    private int mPull; // 1 pulling down to refresh, -1 pulling up to load more

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // A fixed 60dp of finger travel decides whether a pull counts, whatever the header's
        // height. The library instead checks at release whether the dragged header has passed its
        // own height.
        mPullThreshold = 60 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setUpChildren();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mContent == null || mContent.getParent() != this) {
            setUpChildren();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void setUpChildren() {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        int contentIndex = -1;
        for (int i = 0; i < count && contentIndex < 0; i++) {
            if (findScrollTarget(getChildAt(i)) != null) {
                contentIndex = i;
            }
        }
        if (contentIndex < 0) {
            contentIndex = count >= 3 ? 1 : 0;
        }
        mContent = getChildAt(contentIndex);
        // A missing header or footer stays null, and nothing is shown in its place. The library
        // adds a default header and footer of its own when none is given.
        mHeader = contentIndex > 0 ? getChildAt(contentIndex - 1) : null;
        mFooter = contentIndex + 1 < count ? getChildAt(contentIndex + 1) : null;
        LayoutParams lp = (LayoutParams) mContent.getLayoutParams();
        lp.height = 0;
        lp.weight = 1;
        mContent.setLayoutParams(lp);
        showIf(mHeader, mState == STATE_REFRESHING);
        showIf(mFooter, mState == STATE_LOADING);
        mScrollTarget = findScrollTarget(mContent);
        if (mScrollTarget instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) mScrollTarget;
            recyclerView.removeOnScrollListener(mScrollListener);
            recyclerView.addOnScrollListener(mScrollListener);
        }
    }

    private static View findScrollTarget(View view) {
        if (view instanceof RecyclerView || view instanceof AbsListView || view instanceof ScrollView
                || view instanceof ScrollingView || view instanceof WebView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View target = findScrollTarget(group.getChildAt(i));
                if (target != null) {
                    return target;
                }
            }
        }
        return null;
    }

    private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0 && mEnableAutoLoadMore && !recyclerView.canScrollVertically(1)) {
                startLoadMore(false);
            }
        }
    };

    private boolean canContentScroll(int direction) {
        View target = mScrollTarget != null ? mScrollTarget : mContent;
        return target != null && target.canScrollVertically(direction);
    }

    private static void showIf(View view, boolean show) {
        if (view != null) {
            view.setVisibility(show ? VISIBLE : GONE);
        }
    }

    // Pull gestures: only the distance at release counts.

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mPull = 0;
        } else if (action == MotionEvent.ACTION_MOVE && mPull == 0) {
            mPull = pullDirection(ev.getY() - mDownY);
            if (mPull != 0) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPull = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPull == 0) {
                    mPull = pullDirection(ev.getY() - mDownY);
                }
                break;
            case MotionEvent.ACTION_UP:
                float dy = ev.getY() - mDownY;
                if (mPull > 0 && dy >= mPullThreshold) {
                    startRefresh(false);
                } else if (mPull < 0 && -dy >= mPullThreshold) {
                    startLoadMore(false);
                }
                mPull = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
                mPull = 0;
                break;
            default:
                break;
        }
        return true;
    }

    private int pullDirection(float dy) {
        if (mState != STATE_NONE) {
            return 0;
        }
        if (dy > mTouchSlop && mEnableRefresh && !canContentScroll(-1)) {
            return 1;
        }
        if (dy < -mTouchSlop && mEnableLoadMore && !mNoMoreData && mLoadMoreListener != null
                && !canContentScroll(1) && (mEnableLoadMoreWhenContentNotFull || canContentScroll(-1))) {
            return -1;
        }
        return 0;
    }

    // States

    private boolean startRefresh(boolean animationOnly) {
        if (mState != STATE_NONE || !mEnableRefresh) {
            return false;
        }
        mState = STATE_REFRESHING;
        showIf(mHeader, true);
        if (!animationOnly) {
            if (mRefreshListener != null) {
                mRefreshListener.onRefresh(this);
            } else {
                finishRefresh(NO_LISTENER_FINISH_DELAY);
            }
        }
        return true;
    }

    private boolean startLoadMore(boolean animationOnly) {
        if (mState != STATE_NONE || !mEnableLoadMore || mNoMoreData) {
            return false;
        }
        if (!animationOnly && mLoadMoreListener == null) {
            return false;
        }
        mState = STATE_LOADING;
        showIf(mFooter, true);
        if (!animationOnly) {
            mLoadMoreListener.onLoadMore(this);
        }
        return true;
    }

    private void runDelayed(Runnable action, int delayed) {
        if (delayed > 0) {
            mHandler.postDelayed(action, delayed);
        } else {
            action.run();
        }
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableAutoLoadMore(boolean enabled) {
        mEnableAutoLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMoreWhenContentNotFull(boolean enabled) {
        mEnableLoadMoreWhenContentNotFull = enabled;
        return this;
    }

    @Override
    public RefreshLayout setNoMoreData(boolean noMoreData) {
        mNoMoreData = noMoreData;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        return finishRefresh(0, true);
    }

    @Override
    public RefreshLayout finishRefresh(int delayed) {
        return finishRefresh(delayed, true);
    }

    /** success only changes the library's header wording; both end the refresh. */
    @Override
    public RefreshLayout finishRefresh(int delayed, boolean success) {
        runDelayed(new Runnable() {
            @Override
            public void run() {
                if (mState == STATE_REFRESHING) {
                    mState = STATE_NONE;
                    showIf(mHeader, false);
                }
            }
        }, delayed);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        return finishLoadMore(0);
    }

    @Override
    public RefreshLayout finishLoadMore(int delayed) {
        runDelayed(new Runnable() {
            @Override
            public void run() {
                if (mState == STATE_LOADING) {
                    mState = STATE_NONE;
                    showIf(mFooter, false);
                }
            }
        }, delayed);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        finishLoadMore(0);
        mNoMoreData = true;
        return this;
    }

    @Override
    public boolean autoRefresh() {
        return autoRefresh(0, 0, 1f, false);
    }

    @Override
    public boolean autoRefresh(int delayed) {
        return autoRefresh(delayed, 0, 1f, false);
    }

    @Override
    public boolean autoRefresh(int delayed, int duration, float dragRate, final boolean animationOnly) {
        // As in the library, a refresh is asked for only while the layout is idle, e.g. not while loading more.
        if (mState != STATE_NONE || !mEnableRefresh) {
            return false;
        }
        if (delayed > 0) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startRefresh(animationOnly);
                }
            }, delayed);
            return true;
        }
        return startRefresh(animationOnly);
    }

    @Override
    public boolean autoRefreshAnimationOnly() {
        return startRefresh(true);
    }

    @Override
    public boolean autoLoadMoreAnimationOnly() {
        return startLoadMore(true);
    }

    @Override
    public boolean isRefreshing() {
        return mState == STATE_REFRESHING;
    }

    @Override
    public boolean isLoading() {
        return mState == STATE_LOADING;
    }
}
