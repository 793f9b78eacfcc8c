package com.miritix.headline.community.moments

import com.miritix.headline.community.bean.CommunityPageDataBean

/**
 * Description: 圈子-瞬间列表
 */
interface MomentListView {

    fun showLoading()

    fun hideLoading()

    fun onRefreshComplete()

    fun onRefreshStart()

    fun showEmpty()

    fun showError()

    /**
     * Adds a first page, while replaceMoments replaces the list and appendMoments adds a further page.
     */
    fun showMoments(list: List<CommunityPageDataBean.Moment>)

    fun replaceMoments(list: List<CommunityPageDataBean.Moment>)

    fun appendMoments(list: List<CommunityPageDataBean.Moment>)

    /**
     * Both arguments are nullable, so implementations must tolerate a missing id or position.
     */
    fun removeMoment(mid: String?, position: Int?)
}
