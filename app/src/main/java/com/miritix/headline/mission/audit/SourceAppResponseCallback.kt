/*
 * Handles the source-app list response: code 1 hands its data to the view, and other codes go
 * through TaskSubmitPresenter.reportResult with the server code and message.
 */
package com.miritix.headline.mission.audit

import io.reactivex.functions.Consumer
import com.miritix.headline.mission.response.SourceAppResponse
import retrofit2.Response

class SourceAppResponseCallback constructor(private val presenter: TaskSubmitPresenter) : Consumer<Any> {
    override fun accept(t: Any) {
        val response = t as Response<*>
        if (response.isSuccessful) {
            if ((response.body() as SourceAppResponse?)?.code == 1) {
                presenter.view?.onSourceAppsLoaded((response.body()!! as SourceAppResponse).data)
            } else {
                TaskSubmitPresenter.reportResult(presenter, (response.body() as SourceAppResponse?)?.code!!,
                        (response.body() as SourceAppResponse?)?.msg!!)
            }
        }
        // This runs after either branch and after non-2xx responses, which get no other handling.
        presenter.view?.hideLoading()
    }
}
