package com.miritix.headline.user.view

import com.miritix.headline.user.response.BalanceData
import com.miritix.headline.user.response.MessageData

/**
 * Package: com.miritix.headline.user.view
 * Description: 用户余额/消息view
 */
interface UserDataView {
    /**
     * onLoadStart comes only for a message refresh with uid parameters, and finishRefresh may
     * arrive more than once per reply.
     */
    fun onLoadStart()
    fun finishRefresh()
    fun showBalance(balanceData: BalanceData)
    fun showMessageData(messageData: MessageData)
}
