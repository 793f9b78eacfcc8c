package com.miritix.headline.mission.audit

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import com.miritix.headline.http.RequestParam

/**
 * Runs on subscription with the Disposable, so it can cancel before any request is sent.
 */
class UidCheckCallback constructor(private val presenter: FollowUpPresenter) : Consumer<Any> {
    override fun accept(t: Any) {
        t as Disposable
        // Without a user id the request is cancelled before it starts
        if (RequestParam.requestParamByUid().isEmpty()) {
            // The spinner is hidden because the request will never complete to hide it.
            presenter.view?.hideLoading()
            t.dispose()
        } else presenter.view?.showLoading()
    }
}
