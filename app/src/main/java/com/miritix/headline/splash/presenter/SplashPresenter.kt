/*
 * Runs the splash screen's start-up checks. It first asks the server about an app update and,
 * unless the server reports one, moves on to device certification. Both requests run on the io
 * scheduler and deliver results on the main thread, and each subscription is added to the
 * inherited compositeDisposable. Results reach the screen only through the nullable view, so
 * callbacks made while view is null are dropped.
 */
package com.miritix.headline.splash.presenter

import android.content.Context
import com.miritix.headline.R
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.http.ApiRetrofit
import com.miritix.headline.http.RequestParam
import com.miritix.headline.splash.view.SplashView
import com.miritix.headline.util.NetworkUtils
import com.miritix.headline.util.RequestParamsUtil
import com.miritix.headline.util.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class SplashPresenter(context: Context) : BasePresenter<SplashView>(context) {
    fun checkUpdate() {
        compositeDisposable.add(
            ApiRetrofit.INSTANCE.API.requestUpdateVersion(
                RequestParam.requestUpdateVersionParam(context),
                RequestParamsUtil().getRequestParams(context)
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    // An unsuccessful HTTP status goes on to certification, like a failed request.
                    if (it.isSuccessful) {
                        // Only code 1 shows the update; any other code, for example 0, goes
                        // straight to certification instead.
                        if (it.body()!!.code == 1) {
                            view?.showUpdate(it.body()!!.data)
                        } else {
                            checkDeviceCertification()
                        }
                    } else {
                        checkDeviceCertification()
                    }
                }, Consumer {
                    // A network or parsing error also falls through to certification, so the
                    // splash flow continues even when the update check fails.
                    checkDeviceCertification()
                })
        )
    }

    fun checkDeviceCertification() {
        // Without a network it shows a toast and returns without sending a request or notifying
        // the view.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtil.showNetworkIssueToast()
            return
        }
        compositeDisposable.add(
            ApiRetrofit.INSTANCE.API.getDeviceCertification(
                RequestParam.requestParamLoginStatus(context),
                RequestParamsUtil().getRequestParams(context)
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // An unsuccessful HTTP status is ignored here, with no view callback and no
                    // toast.
                    if (it.isSuccessful) {
                        val code = it.body()!!.code
                        val msg = it.body()?.msg
                        // Code 1 means certified and code 2 means certification is required; any
                        // other code, for example 0, reports failure and then passes code and msg
                        // to handleError.
                        when (code) {
                            1 -> {
                                view?.onCertified(it.body()!!.data!!.userInfo)
                            }
                            2 -> {
                                view?.onCertificationRequired(it.body()!!.data!!.userInfo)
                            }
                            else -> {
                                view?.onCertificationFailed()
                                handleError(code, msg!!)
                            }
                        }
                    }
                },
                    {
                        // A request error only shows the server-error toast; the view gets no
                        // callback.
                        val message = context.getString(R.string.common_server_error_tyr_later)
                        NetworkUtils.showToast(context, message)
                    }))
    }
}
