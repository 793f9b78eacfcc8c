package com.miritix.headline.mission.view

import com.miritix.headline.mission.response.CarouselList
import com.miritix.headline.mission.response.DailyTaskInfo
import com.miritix.headline.mission.response.LuckyWheelData
import com.miritix.headline.mission.response.LuckyWheelRewardData
import com.miritix.headline.mission.response.MissionInfo
import com.miritix.headline.mission.response.SignInfo

/**
 * The view of the mission centre (MissionPresenter) and of the lucky wheel (LuckyWheelPresenter);
 * each screen overrides the calls of its own presenter.
 */
interface MissionView {

    /**
     * These defaults do nothing, so a call a screen does not override is silently dropped;
     * showLoading and hideLoading have no default and every implementer must supply them.
     */
    fun showCarousels(result: List<CarouselList>) {}

    fun showDailySign(signInfo: List<SignInfo>) {}

    fun showSignReward(reward: Int) {}

    fun showMissions(missions: List<MissionInfo>) {}

    fun showDailyTasks(tasks: List<DailyTaskInfo>, isCss: Boolean) {}

    fun showCompleteReward(reward: Int) {}

    fun onLuckyWheelLoaded(result: LuckyWheelData) {}

    fun showError(msg: String) {}

    fun spinToReward(result: LuckyWheelRewardData) {}

    /** The retry prompt after a failed draw. */
    fun showWatchVideoDialog() {}

    fun showLoading()

    fun hideLoading()
}
