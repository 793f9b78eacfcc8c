/*
 * Callbacks for a screen showing exchange history: the first page, further pages, and the loading,
 * empty and error states.
 */
package com.miritix.headline.wallet.view

import com.miritix.headline.wallet.response.ExchangeRecordResponse

interface ExchangeRecordView {

    fun onRecordLoaded(response: ExchangeRecordResponse)

    fun onMoreRecordsLoaded(response: ExchangeRecordResponse)

    fun showLoading()

    fun hideLoading()

    fun showEmpty()

    fun showError()

}
