// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout): told when a refresh starts.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/** Called when the layout enters its refreshing state; end it with refreshLayout.finishRefresh(). */
public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
