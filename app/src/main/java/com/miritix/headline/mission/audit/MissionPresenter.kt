/*
 * Runs the mission screen's network calls for the mission list, daily sign-in, carousel images and
 * daily task rewards. Each public method builds a Retrofit RxJava chain that subscribes on the io
 * scheduler, delivers on the main thread and adds its subscription to the shared
 * compositeDisposable. Most chains attach a doOnSubscribe guard that disposes the subscription
 * when the matching request parameters come back empty. Consumers check the HTTP status first,
 * then the body's code, where 1 means success and any other code goes to handleError with the
 * body's message, while failures go to ExceptionUtils.handleException.
 */
package com.miritix.headline.mission.audit

import android.annotation.SuppressLint
import android.content.Context
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.http.ApiRetrofit
import com.miritix.headline.http.RequestParam
import com.miritix.headline.http.exception.ExceptionUtils
import com.miritix.headline.mission.view.MissionView
import com.miritix.headline.mission.response.CarouselResponse
import com.miritix.headline.mission.response.DailyTaskRewardResponse
import com.miritix.headline.mission.response.SignResponse
import com.miritix.headline.util.NetworkUtils
import com.miritix.headline.util.RequestParamsUtil
import com.miritix.headline.util.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

/**
 * Presenter for the mission list, sign-in and daily reward; results reach the view only while
 * view returns one.
 */
class MissionPresenter(context: Context) : BasePresenter<MissionView>(context) {

    // Cancels the subscription when no request parameters are available.
    private class MissionSubscribeGuard<T> private constructor() : Consumer<T> {

        /**
         * The argument is the Disposable that doOnSubscribe hands over. Unlike MissionGuard, this
         * guard never touches loading, so requestDailySign shows no loading indicator.
         */
        override fun accept(t: T) {
            val disposable = t as Disposable
            if (RequestParam.requestParamByUidAndStatus().isEmpty()) {
                disposable.dispose()
            }
        }

        /**
         * Holds no state, so one instance typed as Any is shared by every call and cast to
         * Consumer<Disposable> where it is used.
         */
        companion object {

            val instance: MissionSubscribeGuard<Any> = MissionSubscribeGuard()
        }
    }

    /**
     * Only a 2xx response with code 1 reaches the view. Non-2xx responses do nothing here, and
     * loading shown by MissionGuard is not hidden by this consumer.
     */
    private class CarouselConsumer<T> constructor(private val presenter: MissionPresenter) : Consumer<T> {
        @Suppress("UNCHECKED_CAST")
        override fun accept(t: T) {
            val response = t as Response<CarouselResponse>
            if (response.isSuccessful) {
                if (response.body()!!.code == 1) {
                    presenter.view?.showCarousels(response.body()!!.data.carousels)
                } else {
                    presenter.handleError(response.body()?.code!!, response.body()?.msg!!)
                }
            }
        }
    }

    /**
     * Stateless, so it is shared through instance. It only forwards the throwable and never calls
     * the view.
     */
    private class CarouselErrorConsumer<T> private constructor() : Consumer<T> {

        override fun accept(t: T) {
            val error = t as Throwable
            ExceptionUtils.handleException(error)
        }

        companion object {

            val instance: CarouselErrorConsumer<out Any> = CarouselErrorConsumer<Any>()
        }
    }

    // Cancels the subscription when the uid parameter is missing, otherwise shows loading.
    private class MissionGuard<T> constructor(private val presenter: MissionPresenter) : Consumer<T> {

        @Suppress("UNCHECKED_CAST")
        override fun accept(t: T) {
            val disposable = t as Disposable
            if (RequestParam.requestParamByUid().isEmpty()) {
                disposable.dispose()
            } else {
                presenter.view?.showLoading()
            }

        }
    }

    // The sign list is shown whatever the result code; the reward only on success.
    private class SignConsumer<T> constructor(private val presenter: MissionPresenter) : Consumer<T> {
        @Suppress("UNCHECKED_CAST")
        override fun accept(t: T) {
            val response = t as Response<SignResponse>
            // A non-2xx response skips the sign list, the reward and handleError alike.
            if (response.isSuccessful) {
                presenter.view?.showDailySign(response.body()!!.data.signlist)
                if (response.body()!!.code == 1) {
                    presenter.view?.showSignReward(response.body()!!.data.reward)
                } else {
                    presenter.handleError(response.body()?.code!!, response.body()?.msg!!)
                }
            }
        }
    }

    private class SignErrorConsumer<T> private constructor() : Consumer<T> {

        override fun accept(t: T) {
            val error = t as Throwable
            ExceptionUtils.handleException(error)
        }

        companion object {

            val instance: SignErrorConsumer<out Any> = SignErrorConsumer<Any>()
        }
    }

    /**
     * refresh picks what is redrawn: with refresh true only the daily tasks are shown, flagged
     * true; with refresh false the missions are shown and then the daily tasks, flagged false.
     */
    @SuppressLint("CheckResult")
    fun requestMissions(refresh: Boolean) {
        // Offline, it returns before any request is built, after a toast and clearing loading.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtil.showNetworkIssueToast()
            view?.hideLoading()
            return
        }
        val disposable =
                ApiRetrofit.INSTANCE.API
                        .requestMission(RequestParam.requestParamByUid(), RequestParamsUtil.getRequestParams(context))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            if (it.isSuccessful) {
                                if (it.body()!!.code == 1) {
                                    if (refresh) {
                                        view?.showDailyTasks(it.body()!!.data.dailyTask, true)
                                    } else {
                                        view?.showMissions(it.body()!!.data.missions)
                                        view?.showDailyTasks(it.body()!!.data.dailyTask, false)
                                    }
                                } else {
                                    handleError(it.body()?.code!!, it.body()?.msg!!)
                                }
                            }
                            // Runs after every response, including non-2xx statuses and non-1
                            // codes, so loading is cleared whatever the outcome.
                            view?.hideLoading()
                        }, {
                            // Loading is cleared before the exception handler runs, so the view
                            // does not stay in its loading state on a network failure.
                            view?.hideLoading()
                            ExceptionUtils.handleException(it)

                        })
        compositeDisposable.add(disposable)
    }

    @Suppress("UNCHECKED_CAST")
    fun requestDailySign() {
        // The guard rebuilds requestParamByUidAndStatus to check it, so it matches the parameters
        // sent only while that builder returns the same result on both calls.
        compositeDisposable.add(ApiRetrofit.INSTANCE.API
                .requestDailySign(RequestParam.requestParamByUidAndStatus(), RequestParamsUtil.getRequestParams(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(MissionSubscribeGuard.instance as Consumer<Disposable>)
                .subscribe(SignConsumer(this), SignErrorConsumer.instance as Consumer<Throwable>))
    }

    @Suppress("UNCHECKED_CAST")
    fun requestLoopImages() {
        // MissionGuard checks requestParamByUid, the same builder used for this request's
        // parameters, and shows loading when they are present.
        compositeDisposable.add(ApiRetrofit.INSTANCE.API
                .requestLoopImages(RequestParam.requestParamByUid(), RequestParamsUtil.getRequestParams(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(MissionGuard(this))
                .subscribe(CarouselConsumer(this), CarouselErrorConsumer.instance as Consumer<Throwable>))
    }

    /**
     * The id is used twice: to build the reward parameters for the request and again inside
     * DailyRewardGuard, which rebuilds them to decide whether to cancel. For example, id 3 is
     * checked with requestDailyTaskRewardParam(3).
     */
    fun reportDailyTaskActionClick(id: Int) {
        compositeDisposable.add(ApiRetrofit.INSTANCE.API
                .requestDailyTaskReward(RequestParam.requestDailyTaskRewardParam(id), RequestParamsUtil.getRequestParams(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(DailyRewardGuard(this, id))
                .subscribe(DailyRewardConsumer(this), DailyRewardErrorConsumer(this)))
    }

    /**
     * Clears the loading that DailyRewardGuard showed before passing the throwable on.
     */
    private class DailyRewardErrorConsumer<T> constructor(private val presenter: MissionPresenter) : Consumer<T> {

        override fun accept(t: T) {
            val error = t as Throwable
            presenter.view?.hideLoading()
            ExceptionUtils.handleException(error)
        }
    }

    /**
     * Shows the completion reward only for a 2xx response with code 1; other codes go to
     * handleError with the body's message.
     */
    private class DailyRewardConsumer<T> constructor(
            private val presenter: MissionPresenter) : Consumer<T> {
        @Suppress("UNCHECKED_CAST")
        override fun accept(t: T) {
            val response = t as Response<DailyTaskRewardResponse>
            if (response.isSuccessful) {
                if (response.body()!!.code == 1) {
                    presenter.view?.showCompleteReward(response.body()!!.data.reward)
                } else {
                    presenter.handleError(response.body()?.code!!, response.body()?.msg!!)
                }
            }
            // Runs for every response that reaches this consumer, so loading is cleared after
            // success, a non-1 code or a non-2xx status.
            presenter.view?.hideLoading()
        }
    }

    // Cancels the subscription when the reward parameters for the task are missing.
    @Suppress("UNCHECKED_CAST")
    private class DailyRewardGuard<T> constructor(private val presenter: MissionPresenter,
                                                  private val taskId: Int) : Consumer<T> {

        /**
         * The taskId selects which daily task's reward parameters are checked; empty parameters
         * cancel before any request and clear loading.
         */
        override fun accept(t: T) {
            val disposable = t as Disposable
            if (RequestParam.requestDailyTaskRewardParam(taskId).isEmpty()) {
                presenter.view?.hideLoading()
                disposable.dispose()
            } else {
                presenter.view?.showLoading()
            }
        }
    }
}
