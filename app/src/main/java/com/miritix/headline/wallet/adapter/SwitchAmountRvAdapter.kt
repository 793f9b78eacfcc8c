/*
 * Lists the amounts that can be exchanged, one row per item, each showing its coin count and the
 * matching currency value.
 */
package com.miritix.headline.wallet.adapter

import com.miritix.headline.R
import com.miritix.headline.wallet.response.ExchangeItemsInfo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class SwitchAmountRvAdapter: BaseQuickAdapter<Any, BaseViewHolder> {

    constructor(data: MutableList<ExchangeItemsInfo>):super(R.layout.layout_currency_amount_item, data)

    override fun convert(helper: BaseViewHolder?, item: Any?) {
        val info: ExchangeItemsInfo? = item as ExchangeItemsInfo?
        helper?.setText(R.id.mSwitchCoinTv,"${info!!.gold}${mContext.resources.getString(R.string.wallet_coin)}")
        helper?.setText(R.id.mSwitchCurrencyTv, info!!.goldValue)
    }
}
