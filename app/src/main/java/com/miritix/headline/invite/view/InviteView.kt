/*
 * Callbacks an invite presenter uses to show invite info, rewards and loading state.
 */
package com.miritix.headline.invite.view

import com.miritix.headline.invite.response.InviteInfo

/**
 * InviteView
 */

interface InviteView {

    fun showInviteInfo(data: InviteInfo)

    fun showReward(reward: Int)

    fun showLoading()

    fun hideLoading()
}
