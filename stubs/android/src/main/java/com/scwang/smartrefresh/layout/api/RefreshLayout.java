// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout): the refresh layout as its listeners see it.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/** A layout that is idle, refreshing or loading more; the setters return the layout for chaining. */
public interface RefreshLayout {

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener);

    /** Whether pulling down (or autoRefresh) may start a refresh; true by default. */
    RefreshLayout setEnableRefresh(boolean enabled);

    /** Whether loading more may start; true by default (it also needs a load-more listener). */
    RefreshLayout setEnableLoadMore(boolean enabled);

    /** Whether scrolling the list to its end starts loading more; true by default. */
    RefreshLayout setEnableAutoLoadMore(boolean enabled);

    /** Whether pulling up may load more while the list does not fill the layout; true by default. */
    RefreshLayout setEnableLoadMoreWhenContentNotFull(boolean enabled);

    /** true stops loading more until it is set back to false. */
    RefreshLayout setNoMoreData(boolean noMoreData);

    RefreshLayout finishRefresh();

    RefreshLayout finishRefresh(int delayed);

    RefreshLayout finishRefresh(int delayed, boolean success);

    RefreshLayout finishLoadMore();

    RefreshLayout finishLoadMore(int delayed);

    /** Ends loading more and sets no-more-data. */
    RefreshLayout finishLoadMoreWithNoMoreData();

    /** Starts a refresh and calls the refresh listener; false if the layout is busy or refresh is off. */
    boolean autoRefresh();

    boolean autoRefresh(int delayed);

    /** duration and dragRate shape the library's pull animation and have no effect here. */
    boolean autoRefresh(int delayed, int duration, float dragRate, boolean animationOnly);

    /** Enters the refreshing state without calling the refresh listener. */
    boolean autoRefreshAnimationOnly();

    /** Enters the loading state without calling the load-more listener. */
    boolean autoLoadMoreAnimationOnly();

    boolean isRefreshing();

    boolean isLoading();
}
