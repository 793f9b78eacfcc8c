/*
 * Declares the list screen's callbacks: refresh and load-more spinners, the empty view, and first
 * or appended pages of ApprenticeData.
 */
package com.miritix.headline.invite.view

import com.miritix.headline.invite.response.ApprenticeData

/**
 * ApprenticeListView: the indicators and pages ApprenticeListPresenter drives.
 */
interface ApprenticeListView {

    fun showRefreshLoading()

    fun hideRefreshLoading()

    fun showLoadMoreLoading()

    fun hideLoadMoreLoading()

    fun showEmptyView()

    fun hideEmptyView()

    fun setRefreshData(data: ApprenticeData)

    fun appendLoadMoreData(data: ApprenticeData)
}
