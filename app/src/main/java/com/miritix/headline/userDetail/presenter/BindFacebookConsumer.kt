package com.miritix.headline.userDetail.presenter

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/**
 * Subscribe step of the Facebook bind: shows the binding dialog.
 */
class BindFacebookConsumer(private val presenter: UserDetailPresenter) : Consumer<Disposable> {
    /**
     * Never disposes, so the bind request is always sent.
     */
    override fun accept(disposable: Disposable) {
        presenter.view?.showBindingDialog()
    }
}
