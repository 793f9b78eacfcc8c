package com.miritix.headline.mission.audit

import android.annotation.SuppressLint
import android.content.Context
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.http.ApiRetrofit
import com.miritix.headline.http.RequestParam
import com.miritix.headline.http.exception.ExceptionUtils
import com.miritix.headline.mission.view.MissionView
import com.miritix.headline.mission.response.LuckyWheelResponse
import com.miritix.headline.util.NetworkUtils
import com.miritix.headline.util.RequestParamsUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

/**
 * Presenter for the lucky wheel; every view call goes through view with a safe call, so a
 * detached view turns each step into a no-op.
 */
class LuckyWheelPresenter(context: Context) : BasePresenter<MissionView>(context) {

    // Hides the loading state and hands the failure to the shared exception handler.
    private class WheelErrorConsumer<T> constructor(
            private val presenter: LuckyWheelPresenter) : Consumer<T> {

        override fun accept(t: T) {
            // The unchecked cast means this consumer only fits an error callback; any other T
            // throws ClassCastException here.
            val error = t as Throwable
            presenter.view?.hideLoading()
            ExceptionUtils.handleException(error)
        }
    }

    // Shows the lucky wheel data, or the server message when the request was rejected.
    private class WheelResultConsumer<T> constructor(
            private val presenter: LuckyWheelPresenter) : Consumer<T> {

        override fun accept(t: T) {
            val response = t as Response<LuckyWheelResponse>
            if (response.isSuccessful) {
                // A successful HTTP status with a null body fails on the !! and throws inside the
                // consumer.
                if (response.body()!!.code == 1) {
                    presenter.view?.onLuckyWheelLoaded(response.body()!!.data)
                } else {
                    presenter.view?.hideLoading()
                    presenter.view?.showError(response.body()?.msg!!)
                }
            }
            // Runs for every response, including non-2xx statuses that show nothing else, so
            // loading is always cleared here even after the else branch already did so.
            presenter.view?.hideLoading()
        }
    }

    // Cancels the subscription when no request parameters are available.
    @Suppress("UNCHECKED_CAST")
    private class ParamCheckAction<T> constructor(private val presenter: LuckyWheelPresenter) : Consumer<T> {

        override fun accept(t: T) {
            val disposable = t as Disposable
            // Disposing inside the subscribe hook stops the request before it is sent, so the
            // result consumer never runs for that call.
            if (RequestParam.requestParamByUidAndStatus().isEmpty()) {
                presenter.view?.hideLoading()
                disposable.dispose()
            } else {
                presenter.view?.showLoading()
            }
        }
    }


    fun requestLuckyWheelData() {
        val disposable = ApiRetrofit.INSTANCE.API
                .requestLuckyWheelData(RequestParam.requestParamByUidAndStatus(), RequestParamsUtil.getRequestParams(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(ParamCheckAction(this))
                .subscribe(WheelResultConsumer(this), WheelErrorConsumer(this))
        compositeDisposable.add(disposable)
    }

    @SuppressLint("CheckResult")
    fun requestReward(itemsId: Int) {
        // Without a network the request is never built; the view gets the network error instead of
        // a loading state.
        if (!NetworkUtils.isNetworkAvailable(context)){
            view?.hideLoading()
            view?.showWatchVideoDialog()

            return
        }
        val disposable = ApiRetrofit.INSTANCE.API
                .requestLuckyWheelReward(RequestParam.requestLuckyWheelRewardParam(itemsId) ,RequestParamsUtil.getRequestParams(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // The reward parameters are built twice, once for the request and once for
                    // this check, so both must come out the same for a given itemsId.
                    if (RequestParam.requestLuckyWheelRewardParam(itemsId).isEmpty()) {
                        view?.hideLoading()
                        it.dispose()
                    } else {
                        view?.showLoading()
                    }
                }
                .subscribe({
                    if (it.isSuccessful) {
                        if (it.body()!!.code == 1) {
                            view?.hideLoading()
                            view?.spinToReward(it.body()!!.data)
                        } else {
                            view?.hideLoading()
                            // Non-1 codes go to the shared handler with the server code and
                            // message; a missing message makes the !! throw.
                            handleError(it.body()?.code!!, it.body()?.msg!!)
                        }
                    }
                    view?.hideLoading()
                }
                        , {
                    view?.hideLoading()
                    // Any thrown error, including parse failures, is shown as a network error
                    // rather than passed to ExceptionUtils.
                    view?.showWatchVideoDialog()
                })
        // Registering the disposable lets the base presenter cancel the request with the others it
        // holds.
        compositeDisposable.add(disposable)

    }
}
