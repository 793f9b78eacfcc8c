/*
 * Sends three actions for one news item (loading its detail, collecting it and claiming a reward)
 * as RxJava requests that run on the IO scheduler and deliver on the Android main thread. A start
 * consumer rebuilds each request's parameters and cancels the request when they are empty. Body
 * code 1 reaches view callbacks; reward also maps codes 2 and 3 to their own view calls, and other
 * codes go to the inherited handleError. Thrown errors go to ExceptionUtils, and collectNews alone
 * checks connectivity first and stores its subscription in compositeDisposable.
 */
package com.miritix.headline.news.presenter

import android.content.Context
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.http.ApiRetrofit
import com.miritix.headline.http.RequestParam
import com.miritix.headline.http.exception.ExceptionUtils
import com.miritix.headline.news.response.NewsDetailResponse
import com.miritix.headline.news.response.RewardResponse
import com.miritix.headline.news.view.NewsDetailView
import com.miritix.headline.util.NetworkUtils
import com.miritix.headline.util.RequestParamsUtil
import com.miritix.headline.util.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

class NewsActionPresenter constructor(context: Context) : BasePresenter<NewsDetailView>(context) {


    fun getNewsDetailByEntityId(entityId: String) {

        // Both the entity-specific parameters and the common parameters from RequestParamsUtil are
        // built on the calling thread, before subscribeOn moves the request itself to the IO
        // scheduler.
        ApiRetrofit.INSTANCE.API.requestNewsInfo(RequestParam.requestNewsDetailParam(entityId), RequestParamsUtil().getRequestParams(context))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(NewsActionPresenter.DetailStartConsumer(this, entityId))
            .subscribe(NewsActionPresenter.DetailResponseConsumer(this), NewsActionPresenter.DetailErrorConsumer(this))
    }

    fun collectNews(isCollected: Int, entityId: String) {

        // Without a network connection it shows a toast and returns before any parameters are
        // built, so no start consumer or view callback runs.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtil.showNetworkIssueToast()
            return
        }
        val disposable = ApiRetrofit.INSTANCE.API
            .collect(RequestParam.requestCollectedParam(isCollected, entityId, 1), RequestParamsUtil().getRequestParams(context))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(NewsActionPresenter.CollectStartConsumer(isCollected, entityId))
            .subscribe({
                // A non-2xx HTTP response falls through with no view call and no error handling.
                if (it.isSuccessful) {
                    // body()!! throws if a successful response has no body, and the subscribe
                    // lambda then delivers that exception to CollectErrorConsumer instead of any
                    // view call.
                    if (it.body()!!.code == 1) {
                        view?.showCollectResult()
                    } else {
                        // A null code or msg fails the !! here and likewise ends in
                        // CollectErrorConsumer rather than handleError.
                        handleError(it.body()?.code!!, it.body()?.msg!!)
                    }
                }
            }, NewsActionPresenter.CollectErrorConsumer)
        // Adding the Disposable to compositeDisposable lets it be disposed together with the other
        // subscriptions held there.
        compositeDisposable.add(disposable)
    }

    fun reward(rewardId: String?) {

        // rewardId!! throws a NullPointerException on the caller's thread for a null id, before
        // any request is built or subscribed.
        ApiRetrofit.INSTANCE.API.requestReward(RequestParam.requestRewardParam(rewardId!!, 1), RequestParamsUtil().getRequestParams(context))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(NewsActionPresenter.RewardStartConsumer(rewardId))
            .subscribe(NewsActionPresenter.RewardResponseConsumer(this), NewsActionPresenter.RewardErrorConsumer)
    }

    /**
     * Rebuilds the detail parameters for the same entityId. An empty result hides loading and
     * disposes the subscription, which cancels the request so neither the response nor the error
     * consumer runs; otherwise loading is shown.
     */
    class DetailStartConsumer(private val presenter: NewsActionPresenter, private val entityId: String) :
        Consumer<Disposable> {
        override fun accept(disposable: Disposable) {
            if (RequestParam.requestNewsDetailParam(entityId).isEmpty()) {
                presenter.view?.hideLoading()
                disposable.dispose()
            } else {
                presenter.view?.showLoading()
            }
        }
    }

    class DetailResponseConsumer(private val presenter: NewsActionPresenter) :
        Consumer<Response<NewsDetailResponse>> {
        override fun accept(response: Response<NewsDetailResponse>) {
            if (response.isSuccessful) {
                if (response.body()!!.code == 1) {
                    presenter.view?.hideLoading()
                    if (response.body()!!.data != null) presenter.view?.showDetail(response.body()!!.data)
                } else {
                    presenter.handleError(response.body()?.code!!, response.body()?.msg!!)
                }
            }

            // Runs after every branch, including non-1 codes, code 1 with null data and
            // unsuccessful HTTP responses, so loading ends for every response that reaches this
            // point.
            presenter.view?.hideLoading()
        }
    }

    /**
     * Hides loading before passing the throwable to ExceptionUtils; this covers network failures
     * and exceptions thrown by the !! checks in DetailResponseConsumer.
     */
    class DetailErrorConsumer(private val presenter: NewsActionPresenter) : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            presenter.view?.hideLoading()
            ExceptionUtils.handleException(throwable)
        }
    }

    /**
     * Touches no view, so collecting shows no loading indicator; an empty parameter build only
     * cancels the request.
     */
    class CollectStartConsumer(private val isCollected: Int, private val entityId: String) : Consumer<Disposable> {
        override fun accept(disposable: Disposable) {
            if (RequestParam.requestCollectedParam(isCollected, entityId, 1).isEmpty()) {
                disposable.dispose()
            }
        }
    }

    private object CollectErrorConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            ExceptionUtils.handleException(throwable)
        }
    }

    class RewardStartConsumer(private val rewardId: String) : Consumer<Disposable> {
        override fun accept(disposable: Disposable) {
            if (RequestParam.requestRewardParam(rewardId, 1).isEmpty()) {
                disposable.dispose()
            }
        }
    }

    /**
     * A null body or msg throws inside accept and is delivered to RewardErrorConsumer instead of
     * any view call.
     */
    class RewardResponseConsumer(private val presenter: NewsActionPresenter) : Consumer<Response<RewardResponse>> {
        override fun accept(response: Response<RewardResponse>) {
            if (response.isSuccessful) {
                // Code 1 passes data.reward to showReward, code 2 passes msg to showError,
                // code 3 passes msg to showMessage, and any other code goes to handleError.
                if (response.body()!!.code == 1) presenter.view?.showReward(response.body()!!.data.reward) else if (response.body()!!.code == 2) presenter.view
                    ?.showError(response.body()!!.msg!!) else if (response.body()!!.code == 3) presenter.view
                    ?.showMessage(response.body()!!.msg!!) else presenter.handleError(
                    response.body()?.code!!, response.body()?.msg!!
                )
            }
        }
    }

    private object RewardErrorConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            ExceptionUtils.handleException(throwable)
        }
    }
}
