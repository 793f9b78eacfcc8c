/*
 * Handles the first task submission result: code 1 shows the server message as a toast, and any
 * other code goes to the presenter's error reporting.
 */
package com.miritix.headline.mission.audit

import io.reactivex.functions.Consumer
import com.miritix.headline.mission.response.ETaskFirstSubmitResponse
import retrofit2.Response

class FirstSubmitResponseCallback constructor(private val presenter: TaskSubmitPresenter) : Consumer<Any> {
    override fun accept(t: Any) {
        val response = t as Response<*>
        // Non-2xx responses skip both branches, but the loading indicator is still hidden below.
        if (response.isSuccessful) {
            if ((response.body() as ETaskFirstSubmitResponse?)?.code == 1) {
                presenter.view?.showToast((response.body()!! as ETaskFirstSubmitResponse).msg!!)
            } else {
                // The server code and message go through TaskSubmitPresenter.reportResult into the
                // presenter's handleError.
                TaskSubmitPresenter.reportResult(presenter, (response.body() as ETaskFirstSubmitResponse?)?.code!!,
                        (response.body() as ETaskFirstSubmitResponse?)?.msg!!)
            }
        }
        presenter.view?.hideLoading()
    }

}
