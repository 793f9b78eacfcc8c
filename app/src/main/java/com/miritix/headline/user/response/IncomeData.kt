/*
 * One page of reward records, with the page number to request next.
 */
package com.miritix.headline.user.response

class IncomeData(
    val rewardLog: List<RewardLog>,    //奖励记录
    val nextPage: Int,    //下一页加载
)
