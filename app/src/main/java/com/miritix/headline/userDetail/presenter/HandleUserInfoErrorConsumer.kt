package com.miritix.headline.userDetail.presenter

import com.miritix.headline.http.exception.ExceptionUtils
import io.reactivex.functions.Consumer

/**
 * Error step of the Facebook bind: hides the binding dialog, then reports the failure.
 */
class HandleUserInfoErrorConsumer(private val presenter: UserDetailPresenter) : Consumer<Throwable> {
    /**
     * Hides only the binding dialog. A loading or update dialog stays up.
     */
    override fun accept(throwable: Throwable) {
        presenter.view?.hideBindingDialog()
        ExceptionUtils.handleException(throwable)
    }
}
