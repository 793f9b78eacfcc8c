/*
 * Sends a news collection request for one news id and reports the result to the attached
 * NewsCollectView. The type argument picks which indicator is started and stopped, and whether
 * data goes to setData or appendData. The network check runs first, the call runs on the IO
 * scheduler with results on the main thread, and the subscription joins compositeDisposable.
 */
package com.miritix.headline.user.presenter

import android.content.Context
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.http.ApiRetrofit
import com.miritix.headline.http.RequestParam
import com.miritix.headline.http.exception.ExceptionUtils
import com.miritix.headline.user.view.NewsCollectView
import com.miritix.headline.util.NetworkUtils
import com.miritix.headline.util.RequestParamsUtil
import com.miritix.headline.util.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class NewsCollectPresenter constructor(context: Context) : BasePresenter<NewsCollectView>(context) {

    // type: 0 = refresh, 1 = load more
    fun collectNews(newsId: String, type: Int) {

        // Without a network only a toast is shown; no request is made and no view method is
        // called.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtil.showNetworkIssueToast()
            return
        }
        val disposable = ApiRetrofit.INSTANCE.API.reqeuestNewsCollection(
                RequestParam.requestNewsHistoryParam(newsId),
                RequestParamsUtil.getRequestParams(context)
             )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                if (RequestParam.requestNewsHistoryParam(newsId).isEmpty()) {
                    // Any type other than 0, say 2, counts as load more here, but the when blocks
                    // below match only 0 and 1, so type 2 starts load more yet never passes data
                    // on.
                    if (type == 0) {
                        view?.stopRefresh()
                    } else {
                        view?.stopLoadMore()
                    }
                    it.dispose()
                } else {
                    if (type == 0) {
                        view?.startRefresh()
                    } else {
                        view?.startLoadMore()
                    }
                }
            }

            .subscribe({

                if (it.isSuccessful) {
                    if (it.body()!!.code == 1) {

                        when (type) {
                            0 -> view?.stopRefresh()
                            1 -> view?.stopLoadMore()
                        }

                        // An empty news list shows the empty state instead of data, on load more
                        // too.
                        if (it.body()!!.data.news.isEmpty()) {
                            view?.showEmpty()
                        } else {
                            view?.hideEmpty()
                            when (type) {
                                0 -> view?.setData(it.body()!!.data)
                                1 -> view?.appendData(it.body()!!.data)
                            }
                        }
                    } else {
                        when (type) {
                            0 -> view?.stopRefresh()
                            1 -> view?.stopLoadMore()
                        }
                        // An error code also shows the empty state before handleError runs.
                        view?.showEmpty()
                        handleError(it.body()?.code!!, it.body()?.msg!!)

                    }
                }
                // Both indicators are stopped after every reply, whatever the type.
                view?.stopRefresh()
                view?.stopLoadMore()
            }, {
                view?.stopRefresh()
                view?.stopLoadMore()
                ExceptionUtils.handleException(it)
            })
        compositeDisposable.add(disposable)
    }
}
