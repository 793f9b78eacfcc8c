/*
 * Handles errors from the follow-up submission by hiding the loading indicator and passing the
 * throwable to the shared exception handler.
 */
package com.miritix.headline.mission.audit

import io.reactivex.functions.Consumer
import com.miritix.headline.http.exception.ExceptionUtils

class FollowUpErrorCallback constructor(private val presenter: FollowUpPresenter) : Consumer<Any> {
    override fun accept(t: Any) {
        presenter.view?.hideLoading()
        ExceptionUtils.handleException(t as Throwable)
    }

}
