/*
 * Handles the follow-up submission result: code 1 shows the server message as a normal message,
 * and any other code shows it as an error message.
 */
package com.miritix.headline.mission.audit

import io.reactivex.functions.Consumer
import com.miritix.headline.mission.response.FollowUpSubmitResponse
import retrofit2.Response

class FollowUpResponseCallback constructor(private val presenter: FollowUpPresenter) : Consumer<Any> {
    override fun accept(t: Any) {
        val response = t as Response<*>
        if (response.isSuccessful) {
            if ((response.body()!! as FollowUpSubmitResponse).code == 1) {
                presenter.view?.showMessage((response.body()!! as FollowUpSubmitResponse).msg!!)
            } else presenter.view?.showErrorMessage((response.body()!!
                    as FollowUpSubmitResponse).msg!!)
        }
        // This runs whether or not the response was successful.
        presenter.view?.hideLoading()
    }
}
