/*
 * Callbacks for the redeem screen: item list loaded, loading state and a successful reward
 * exchange.
 */
package com.miritix.headline.wallet.view

import com.miritix.headline.wallet.response.RedeemItemResponse

interface RedeemView {

    fun onRedeemItemLoaded(response: RedeemItemResponse)

    fun showLoading()

    fun hideLoading()

    fun onExchangeRewardSuccess()

}
