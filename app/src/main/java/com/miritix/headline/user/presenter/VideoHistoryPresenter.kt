/*
 * Loads video history for one video id and reports the result to the attached RecordView, with
 * type choosing the refresh or load-more indicator and setData or appendData. The network check
 * runs first, the call runs on the IO scheduler with results on the main thread, and the
 * subscription joins compositeDisposable. A non-2xx reply stops the indicator and shows the empty
 * state, while a code other than 1 only goes to handleError.
 */
package com.miritix.headline.user.presenter

import android.content.Context
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.http.ApiRetrofit
import com.miritix.headline.http.RequestParam
import com.miritix.headline.http.exception.ExceptionUtils
import com.miritix.headline.user.view.RecordView
import com.miritix.headline.util.NetworkUtils
import com.miritix.headline.util.RequestParamsUtil
import com.miritix.headline.util.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class VideoHistoryPresenter constructor(context: Context) : BasePresenter<RecordView>(context) {
    // type: 0 = refresh, 1 = load more
    fun loadVideoHistory(videoId: String, type: Int) {
        // Without a network only a toast is shown and no view method is called.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtil.showNetworkIssueToast()
            return
        }
            val disposable = ApiRetrofit.INSTANCE.API.requestVideoHistory(
                RequestParam.requestVideoHistoryParam(videoId),
                RequestParamsUtil.getRequestParams(context))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe {
                        // An empty parameter stops the indicator chosen by type and disposes the
                        // subscription instead of starting the indicator.
                        if (RequestParam.requestVideoHistoryParam(videoId).isEmpty()) {
                            if (type == 0) {
                                view?.stopRefresh()
                            } else {
                                view?.stopLoadMore()
                            }
                            it.dispose()
                        } else {
                            // As with stopping above, any type but 0 counts as load more, while
                            // the when blocks below act only on 0 and 1.
                            if (type == 0) {
                                view?.startRefresh()
                            } else {
                                view?.startLoadMore()
                            }
                        }
                    }
                .subscribe ({
                    if (it.isSuccessful) {
                        if (it.body()!!.code == 1) {
                            when (type) {
                                0 -> view?.stopRefresh()
                                1 -> view?.stopLoadMore()
                            }
                            // An empty videos list shows the empty state and passes no data, even
                            // on load more.
                            if (it.body()!!.data.videos.isEmpty()) {
                                view?.showEmpty()
                            } else {
                                view?.hideEmpty()
                                when (type) {
                                    0 -> view?.setData(it.body()!!.data)
                                    1 -> view?.appendData(it.body()!!.data)
                                }
                            }
                        } else {
                            handleError(it.body()?.code!!, it.body()?.msg!!)
                        }
                    } else {
                        when (type) {
                            0 -> view?.stopRefresh()
                            1 -> view?.stopLoadMore()
                        }
                        view?.showEmpty()
                    }
                    // Both indicators stop after every reply regardless of type.
                    view?.stopLoadMore()
                    view?.stopRefresh()
                },{
                    view?.stopRefresh()
                    view?.stopLoadMore()
                    ExceptionUtils.handleException(it)
                })

        compositeDisposable.add(disposable)
    }
}
