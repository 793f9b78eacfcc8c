/*
 * Loads the activity list for the logged-in user and passes it to an ActivitiesView. getActivities
 * builds the request, runs it on the io scheduler and delivers the reply on the main thread,
 * keeping the subscription in compositeDisposable. UidDisposer cancels the request before it is
 * sent when there is no uid. ActivitiesResponseHandler unpacks a reply, and ErrorHandler passes
 * stream failures to ExceptionUtils.
 */
package com.miritix.headline.main.presenter

import android.content.Context
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.http.ApiRetrofit
import com.miritix.headline.http.RequestParam
import com.miritix.headline.http.exception.ExceptionUtils
import com.miritix.headline.main.view.ActivitiesView
import com.miritix.headline.splash.response.ActivitiesResponse
import com.miritix.headline.util.RequestParamsUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

/**
 * 功能：活动presenter
 */
class ActivitiesPresenter(context: Context) : BasePresenter<ActivitiesView>(context) {

    fun getActivities() {
        // Each call adds another subscription beside any still running.
        compositeDisposable.add(ApiRetrofit.INSTANCE.API.requestActivities(
            RequestParam.requestParamByUid(), RequestParamsUtil().getRequestParams(context))
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(UidDisposer.instance)
            .subscribe(ActivitiesResponseHandler(this), ErrorHandler.instance))
    }

    /**
     * Only a successful HTTP response whose body code is 1 reaches the view; any other body code
     * goes to handleError with the body's message.
     */
    class ActivitiesResponseHandler(private val presenter: ActivitiesPresenter) : Consumer<Any> {
        override fun accept(response: Any?) {
            response as Response<*>
            if (response.isSuccessful) {
                response.body()!!.let { body ->
                    body as ActivitiesResponse
                    when (body.code) {
                        1 -> {
                            // With no view attached, the data is dropped.
                            presenter.view?.let {
                                val activitiesData = body.data
                                it.showActivities(activitiesData.activities)
                            }
                        }
                        else -> {
                            presenter.handleError(body.code, body.msg!!)
                        }
                    }
                }
            }
        }
    }

    /**
     * Stateless, so one shared instance serves every request.
     */
    class ErrorHandler private constructor() : Consumer<Any> {
        override fun accept(error: Any?) {
            ExceptionUtils.handleException(error as Throwable)
        }

        companion object {
            val instance = ErrorHandler()
        }
    }

    class UidDisposer private constructor() : Consumer<Any> {

        override fun accept(disposable: Any?) {
            disposable as Disposable
            // 没有uid时取消请求
            if (RequestParam.requestParamByUid().isEmpty()) {
                disposable.dispose()
            }
        }

        companion object {
            val instance: UidDisposer = UidDisposer()
        }
    }
}
