/*
 * Handles errors from the first task submission: it hides the loading indicator, then passes the
 * throwable to the shared exception handler.
 */
package com.miritix.headline.mission.audit

import io.reactivex.functions.Consumer
import com.miritix.headline.http.exception.ExceptionUtils

class FirstSubmitErrorCallback constructor(private val presenter: TaskSubmitPresenter) : Consumer<Any> {
    override fun accept(t: Any) {
        t as Throwable
        presenter.view?.hideLoading()
        ExceptionUtils.handleException(t)
    }

}
