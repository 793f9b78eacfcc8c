/*
 * Supplies the RxJava consumers for the two requests of the email-binding flow: asking for a
 * verification code, and binding the email with that code. Each request gets three consumers. One
 * runs at subscription and either shows a loading dialog or drops the request. One checks HTTP
 * success and then the body's code field. One handles thrown errors. Every outcome closes the
 * dialogs through hideDialogs before reporting, and only a body code of 1 is passed on to
 * onCodeSent or onEmailBound.
 */
package com.miritix.headline.userDetail.presenter

import android.content.Context
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.http.RequestParam
import com.miritix.headline.http.exception.ExceptionUtils
import com.miritix.headline.userDetail.response.VerifyEmailCodeResponse
import com.miritix.headline.userDetail.response.VerifyEmailResponse
import com.miritix.headline.userDetail.verify.VerifyListener
import com.miritix.headline.util.ToastUtil
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import retrofit2.Response

/**
 * Holds only the RxJava callbacks for the email-binding flow; the activity builds the requests and
 * passes these consumers in, and every UI change goes through view?., so nothing happens
 * once the listener is gone.
 */
class BindEmailPresenter(context: Context) : BasePresenter<VerifyListener>(context) {

    /**
     * Rebuilds the request parameters from the email to check them. An empty result closes any
     * dialog and disposes the subscription, so the request is dropped; otherwise the sending
     * dialog is shown.
     */
    class RequestCodeConsumer(
        private val presenter: BindEmailPresenter,
        private val email: String
    ) : Consumer<Disposable> {

        @Throws(Exception::class)
        override fun accept(disposable: Disposable) {
            val params = RequestParam.requestVerifyCodeParam(email)
            if (params.isEmpty()) {
                presenter.view?.hideDialogs()
                disposable.dispose()
            } else {
                presenter.view?.showSendingDialog()
            }
        }
    }

    class VerifyCodeResponseConsumer(private val presenter: BindEmailPresenter) :
        Consumer<Response<*>> {

        @Throws(Exception::class)
        override fun accept(response: Response<*>) {
            // Success needs both a 2xx status and a body code of 1. A 2xx response with any other
            // body code goes to handleError with that code and message.
            if (response.isSuccessful) {
                // A null body throws at the !! below.
                val entity = response.body() as VerifyEmailCodeResponse?
                if (entity!!.code == 1) {
                    presenter.view?.hideDialogs()
                    presenter.view?.onCodeSent(entity.data)
                } else {
                    presenter.view?.hideDialogs()
                    presenter.handleError(
                        (response.body() as VerifyEmailCodeResponse?)?.code ?: response.code(),
                        (response.body() as VerifyEmailCodeResponse?)?.msg!!
                    )
                }
            } else {
                // A non-2xx status closes the sending dialog and shows the status message.
                presenter.view?.hideDialogs()
                ToastUtil.showNormalToast(response.message())
            }
        }
    }

    /**
     * Called for failures that produce no response, such as network errors. The dialogs are closed
     * before ExceptionUtils handles the throwable.
     */
    class VerifyCodeErrorConsumer(private val presenter: BindEmailPresenter) :
        Consumer<Throwable> {

        @Throws(Exception::class)
        override fun accept(e: Throwable) {
            presenter.view?.hideDialogs()
            ExceptionUtils.handleException(e)
        }
    }

    /**
     * Holds the same email, session id and code that the activity sends, so the check matches the
     * actual request.
     */
    class VerifyEmailConsumer(
        private val presenter: BindEmailPresenter,
        private val email: String,
        private val sessionId: String,
        private val code: Int
    ) : Consumer<Disposable> {

        @Throws(Exception::class)
        override fun accept(disposable: Disposable) {
            // Same guard as for the code request, but a non-empty result shows the binding dialog
            // through showBindingDialog instead of showSendingDialog.
            val params = RequestParam.requestVerifyEmailParam(email, sessionId, code)
            if (params.isEmpty()) {
                presenter.view?.hideDialogs()
                disposable.dispose()
            } else {
                presenter.view?.showBindingDialog()
            }
        }
    }

    class VerifyEmailResponseConsumer(private val presenter: BindEmailPresenter) :
        Consumer<Response<*>> {

        @Throws(Exception::class)
        override fun accept(response: Response<*>) {
            if (response.isSuccessful) {
                // The email shown and stored after binding is the one the server returns in data,
                // not the text typed into the field.
                val entity = response.body() as VerifyEmailResponse?
                if (entity!!.code == 1) {
                    presenter.view?.hideDialogs()
                    presenter.view?.onEmailBound(entity.data.email)
                } else {
                    presenter.view?.hideDialogs()
                    presenter.handleError(
                        (response.body() as VerifyEmailResponse?)?.code!!,
                        (response.body() as VerifyEmailResponse?)?.msg!!
                    )
                }
            } else {
                presenter.view?.hideDialogs()
                ToastUtil.showNormalToast(response.message())
            }
        }
    }

    /**
     * Same handling as VerifyCodeErrorConsumer, applied to the bind request.
     */
    class VerifyEmailErrorConsumer(private val presenter: BindEmailPresenter) :
        Consumer<Throwable> {

        @Throws(Exception::class)
        override fun accept(e: Throwable) {
            presenter.view?.hideDialogs()
            ExceptionUtils.handleException(e)
        }
    }
}
