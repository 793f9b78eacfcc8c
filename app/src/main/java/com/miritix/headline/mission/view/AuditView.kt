package com.miritix.headline.mission.view

import com.miritix.headline.mission.response.ETaskAuditRecordData

/**
 * The audit record list, as AuditPresenter reports to it.
 */
interface AuditView {

    fun startRefresh()

    fun stopRefresh()

    fun startLoadMore()

    fun stopLoadMore()

    fun showEmpty()

    fun hideEmpty()

    fun showRecords(result: ETaskAuditRecordData)

    /**
     * Load-more results arrive here, separately from the first load in showRecords.
     */
    fun showMoreRecords(result: ETaskAuditRecordData)
}
