package com.miritix.headline.user.view

import com.miritix.headline.user.response.IncomeData

/**
 * Income record list view, as IncomePresenter drives it.
 */
interface IncomeView {
    /**
     * Refresh and load more have separate start and finish calls, so each indicator is driven on
     * its own.
     */
    fun finishRefresh()
    fun finishLoadMore()
    fun startRefresh()
    fun startLoadMore()
    fun showEmptyView()
    fun hideEmptyView()
    fun showRecords(result: IncomeData)
    fun appendRecords(result: IncomeData)
}
