/*
 * Loads a page of the video list for typeId, either as a refresh (loadType 0) or as a load-more,
 * and drives the VideoListView's loading, empty and success states from the response. The request
 * runs on the io scheduler, its result is handled on the main thread, and the subscription is kept
 * in compositeDisposable.
 */
package com.miritix.headline.video.presenter

import android.content.Context
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.http.ApiRetrofit
import com.miritix.headline.http.RequestParam
import com.miritix.headline.http.exception.ExceptionUtils
import com.miritix.headline.util.RequestParamsUtil
import com.miritix.headline.video.callback.VideoListView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class VideoListPresenter(context: Context) : BasePresenter<VideoListView>(context) {
    fun loadVideos(typeId: Int, videoId: String, loadType: Int) {
        // Any loadType other than 0 shows the load-more indicator, but the when blocks below react
        // only to 0 and 1, so a value such as 2 gets no finish or success callback.
        if (loadType == 0) {
            view?.showRefreshLoading()
        } else {
            view?.showLoadMoreLoading()
        }

        val observable = ApiRetrofit.INSTANCE.API.getVideoList(
                RequestParam.requestVideoListParam(typeId, videoId, loadType),
                RequestParamsUtil().getRequestParams(context))
        val disposable = observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { response ->
                            if (response.isSuccessful) {
                                if (response.body()!!.code == 1) {
                                    // Loading is finished before the empty check, so the indicator
                                    // stops whether or not the page has videos.
                                    when (loadType) {
                                        0 -> view?.finishRefresh()
                                        1 -> view?.finishLoadingMore()
                                    }
                                    if (response.body()!!.data.videos.isEmpty()) {  //没有数据
                                        view?.showEmptyView()
                                        // Returns from the lambda only, skipping hideEmptyView and
                                        // the success callbacks.
                                        return@subscribe
                                    }
                                    view?.hideEmptyView()
                                    when (loadType) {
                                        0 -> view?.onRefreshSuccess(response.body()!!.data)
                                        1 -> view?.onLoadMoreSuccess(response.body()!!.data)
                                    }
                                } else {
                                    handleError(response.body()?.code!!, response.body()?.msg!!)
                                }
                            } else {
                                // A non-2xx HTTP status ends loading and shows the empty view
                                // without calling handleError.
                                when (loadType) {
                                    0 -> view?.finishRefresh()
                                    1 -> view?.finishLoadingMore()
                                }
                                view?.showEmptyView()
                            }
                        }) { throwable ->
                    view?.finishRefresh()
                    // Both indicators are stopped here regardless of loadType, before the
                    // throwable goes to ExceptionUtils.
                    view?.finishLoadingMore()
                    ExceptionUtils.handleException(throwable)
                }

        compositeDisposable.add(disposable)
    }
}
