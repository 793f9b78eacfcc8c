/*
 * Sends the video screen's recommend, reward and collect requests and routes each result to the
 * RecommendView. Every request takes kind 2 plus the params from RequestParamsUtil. It runs on the
 * io scheduler, is delivered on the main thread, and is checked by a param guard at subscribe
 * time. Non-1 codes reach handleError, and each subscription is kept in compositeDisposable.
 */
package com.miritix.headline.video.presenter

import android.content.Context
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.base.response.BaseResponse
import com.miritix.headline.http.ApiRetrofit
import com.miritix.headline.http.RequestParam
import com.miritix.headline.util.NetworkUtils
import com.miritix.headline.util.RequestParamsUtil
import com.miritix.headline.util.ToastUtil
import com.miritix.headline.video.callback.RecommendView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

class VideoActionPresenter(context: Context) : BasePresenter<RecommendView>(context) {



    /** Recommended videos for the video screen, with its reward, countdown and collect state. */
    fun requestRecommendVideos(videoId: String) {
        // RecommendParamGuard rebuilds these same params from videoId and 2, so an empty param set
        // cancels the call before RecommendConsumer or RecommendErrorHandler runs.
        val disposable = ApiRetrofit.INSTANCE.API
                .getRecommendVideoList(RequestParam.requestRecommendVideoParam(videoId, 2), RequestParamsUtil().getRequestParams(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(RecommendParamGuard(videoId))
                .subscribe(RecommendConsumer(this), RecommendErrorHandler)
        // Adding it here means disposing compositeDisposable also cancels this request.
        compositeDisposable.add(disposable)
    }

    /** The reward for watching this video (entity type 2). */
    fun requestReward(videoId: String) {
        val disposable = ApiRetrofit.INSTANCE.API
                .requestReward(RequestParam.requestRewardParam(videoId, 2), RequestParamsUtil().getRequestParams(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(RewardParamGuard(videoId))
                .subscribe(RewardConsumer(this), RewardErrorHandler)
        compositeDisposable.add(disposable)
    }

    fun requestCollect(type: Int, entityId: String) {

        // Only the collect request checks connectivity; with no network it shows a toast and
        // subscribes nothing.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtil.showNetworkIssueToast()
            return
        }

        val apiService = ApiRetrofit.INSTANCE.API
        // Built once for the call; CollectParamGuard recomputes it from the same type and
        // entityId, so both must keep kind 2.
        val requestCollectedParam = RequestParam.requestCollectedParam(type, entityId, 2)
        val observable = apiService.collect(requestCollectedParam, RequestParamsUtil().getRequestParams(context))
        val disposable = observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(CollectParamGuard(type, entityId))
                .subscribe(Consumer<Response<BaseResponse>> {
                    if (it.isSuccessful) {
                        if (it.body()!!.code == 1) {

                            view?.showCollectResult()
                        } else {
                            // A null body or msg makes !! throw, and RxJava passes that to
                            // CollectErrorHandler.
                            handleError(it.body()?.code!!, it.body()?.msg!!)
                        }
                    }
                }, CollectErrorHandler)

        compositeDisposable.add(disposable)
    }


    companion object {


        /**
         * Lets the separate consumer classes send a failed code and msg to this presenter's
         * handleError; the String returned is handleError's own result.
         */
        internal fun reportError(presenter: VideoActionPresenter, code: Int, msg: String): String {

            return presenter.handleError(code, msg)
        }
    }
}
