package com.miritix.headline.invite.view

import com.miritix.headline.invite.response.ConsumeBoxInfo
import com.miritix.headline.invite.response.DoubleRewardData
import com.miritix.headline.invite.response.RewardBoxData
import com.miritix.headline.news.response.NewsBean
import com.miritix.headline.video.response.VideoEntity

/**
 * Callbacks for the reward screen; showEmpty covers the case where there are no items to list.
 */
interface RewardView {

    fun showRewardBox(data: RewardBoxData)

    fun showCountdown(countdown: Long)

    fun showConsumeBox(data: ConsumeBoxInfo)

    fun showDoubleReward(data: DoubleRewardData)

    fun showNews(data: NewsBean.NewsBeanEntity)

    fun showVideo(data: VideoEntity)

    fun showItems(data:List<String>)

    fun showEmpty()

    fun showLoading()

    fun hideLoading()

}
