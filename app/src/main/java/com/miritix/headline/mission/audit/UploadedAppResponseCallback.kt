/*
 * Handles the uploaded-app list response: code 1 passes data.tasks to the view, and any other code
 * gives the server message to onRequestFailed.
 */
package com.miritix.headline.mission.audit

import io.reactivex.functions.Consumer
import com.miritix.headline.mission.response.UploadedAppResponse
import retrofit2.Response

class UploadedAppResponseCallback constructor(private val presenter: FollowUpPresenter) : Consumer<Any> {
    override fun accept(t: Any) {
        val response = t as Response<*>
        if (response.isSuccessful) {
            if ((response.body()!! as UploadedAppResponse).code == 1) {
                presenter.view?.onAppListLoaded((response.body()!! as UploadedAppResponse).data.tasks)
            } else {
                presenter.view?.onRequestFailed((response.body()!! as UploadedAppResponse).msg!!)
            }
        }
        // This runs for every response, including non-2xx ones that skip both branches.
        presenter.view?.hideLoading()
    }

}
