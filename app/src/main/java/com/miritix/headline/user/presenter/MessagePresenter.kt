/*
 * Requests messages with the uid-based parameter through the Retrofit API, running the call on the
 * IO scheduler and delivering the reply on the main thread to the attached UserDataView. A
 * subscribe-time check either starts the view's loading state or ends it early, every reply or
 * error ends in finishRefresh, and the subscription joins compositeDisposable. The nested Consumer
 * classes repeat the subscribe check, the error path and a balance reply handler as standalone
 * callbacks.
 */
package com.miritix.headline.user.presenter

import android.content.Context
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.http.ApiRetrofit
import com.miritix.headline.http.RequestParam
import com.miritix.headline.http.exception.ExceptionUtils
import com.miritix.headline.user.response.AccountGoldResponse
import com.miritix.headline.user.view.UserDataView
import com.miritix.headline.util.LogUtil
import com.miritix.headline.util.RequestParamsUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

class MessagePresenter constructor(context: Context) : BasePresenter<UserDataView>(context) {
    fun loadMessages(loadMore: Boolean) {
        val disposable = ApiRetrofit.INSTANCE.API.requestMessage(
                RequestParam.requestParamByUid(),
                RequestParamsUtil.getRequestParams(context))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // The parameter is rebuilt here rather than reused from the request. If it is
                // empty on a refresh, the indicator closes and the subscription is disposed; on
                // load more, nothing happens.
                if (RequestParam.requestParamByUid().isEmpty()) {
                    if (!loadMore) {
                        view?.finishRefresh()
                        it.dispose()
                    }
                } else if (!loadMore) {
                    view?.onLoadStart()
                }
            }
            .subscribe({
                // A non-2xx reply skips both branches and only reaches finishRefresh below.
                if (it.isSuccessful) {
                    val code = it.body()!!.code
                    val msg = it.body()!!.msg
                    if (code == 1) {
                        // finishRefresh is called on every path, including before data is shown,
                        // errors and non-2xx replies, so the view must treat it as idempotent.
                        view?.finishRefresh()
                        view?.showMessageData(it.body()!!.data)
                    } else {
                        // Any code other than 1 goes to the base presenter's handleError, and a
                        // null msg throws at the !!.
                        handleError(code, msg!!)
                    }
                }
                view?.finishRefresh()
            }, {
                // Errors close the indicator and go to ExceptionUtils, then are logged.
                view?.finishRefresh()
                ExceptionUtils.handleException(it)
                LogUtil.logError("error ----------> " + it)
            })
        compositeDisposable.add(disposable)
    }

    /**
     * Unlike loadMessages there is no loadMore flag, so an empty parameter always closes the
     * indicator and disposes the subscription.
     */
    class MessageLoadHandler(private val presenter: MessagePresenter) : Consumer<Disposable> {
        override fun accept(disposable: Disposable) {
            if (RequestParam.requestParamByUid().isEmpty()) {
                presenter.view?.finishRefresh()
                disposable.dispose()
            } else {
                presenter.view?.onLoadStart()
            }
        }

        }

    /**
     * Matches the onError path of loadMessages without the log line.
     */
    class MessageErrorHandler(private val presenter: MessagePresenter) : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            presenter.view?.finishRefresh()
            ExceptionUtils.handleException(throwable)
        }

    }

    class AccountGoldHandler(private val presenter: MessagePresenter) : Consumer<Response<AccountGoldResponse>>{
        override fun accept(response: Response<AccountGoldResponse>) {
            if (response.isSuccessful) {
                // Any reply whose code is not 1, including a missing body, goes to handleError,
                // where the !! on code and msg throws if the body is absent.
                if (response.body()?.code != 1) {
                    presenter.handleError(response.body()?.code!!, response.body()?.msg!!)
                } else {
                    presenter.view?.showBalance(response.body()!!.data)
                }
            }
            presenter.view?.finishRefresh()
        }

        }
}
