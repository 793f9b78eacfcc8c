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
     * Replaces the shown moments, while appendMoments adds a further page after them.
     */
    fun showMoments(list: List<CommunityPageDataBean.Moment>)

    fun appendMoments(list: List<CommunityPageDataBean.Moment>)

    fun showFavoriteMoments(list: List<CommunityPageDataBean.Moment>)

    /**
     * Both arguments are nullable, so implementations must tolerate a missing id or count.
     */
    fun updateCommentCount(id: String?, comments: Int?)
}
