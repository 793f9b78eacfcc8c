/*
 * Callbacks for the reward screen. They cover box state and countdown, the consume-box and
 * double-reward results, opening news or video details, showing a list of notice texts, and the
 * loading state, with each method carrying only the data its view needs.
 */
package com.miritix.headline.invite.view

import com.miritix.headline.invite.response.ConsumeBoxInfo
import com.miritix.headline.invite.response.DoubleRewardData
import com.miritix.headline.invite.response.RewardBoxData
import com.miritix.headline.news.response.NewsBean
import com.miritix.headline.video.response.VideoEntity

/**
 * Callbacks for the reward screen; showRewardBoxUnavailable shows the box locked.
 */
interface RewardView {

    fun showRewardBox(data: RewardBoxData)

    fun showCountdown(countdown: Long)

    fun showConsumeBoxDialog(data: ConsumeBoxInfo)

    fun showDoubleRewardResult(data: DoubleRewardData)

    fun openNewsDetail(data: NewsBean.NewsBeanEntity)

    fun openVideoDetail(data: VideoEntity)

    fun showNotices(data:List<String>)

    fun showRewardBoxUnavailable()

    fun showLoading()

    fun hideLoading()

}
