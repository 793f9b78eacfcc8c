/*
 * Fetches the news history for one newsId and keeps the view's refresh and load-more indicators in
 * step with that request. The request runs on an IO thread and its reply is handled on the main
 * thread. Type 0 shows the fetched news in place of the current list and type 1 appends it. The
 * subscription is kept in compositeDisposable from BasePresenter.
 */
package com.miritix.headline.user.presenter

import android.content.Context
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.http.ApiRetrofit
import com.miritix.headline.http.RequestParam
import com.miritix.headline.http.exception.ExceptionUtils
import com.miritix.headline.user.view.NewsRecordView
import com.miritix.headline.util.NetworkUtils
import com.miritix.headline.util.RequestParamsUtil
import com.miritix.headline.util.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class NewsHistoryPresenter(context: Context) : BasePresenter<NewsRecordView>(context) {

    /**
     * newsId is the only request-specific parameter. type selects the indicator and decides
     * whether results replace or extend the list.
     */
    fun loadNewsHistory(newsId: String, type: Int) {
        // Offline calls only show a toast and return before any indicator starts.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtil.showNetworkIssueToast()
            return
        }

        val disposable = ApiRetrofit.INSTANCE.API
                .requestNewsHistory(RequestParam.requestNewsHistoryParam(newsId), RequestParamsUtil().getRequestParams(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // No request parameters: stop the indicator and cancel the request
                    if (RequestParam.requestNewsHistoryParam(newsId).isEmpty()) {
                        if (type == 0) view?.finishRefresh() else view?.finishLoadMore()
                        // The request is disposed during subscription, so no success or error
                        // callback follows and the indicator is stopped here instead.
                        it.dispose()
                        return@doOnSubscribe
                    }

                    // Every type except 0 starts load-more here, while the handlers below only
                    // match 0 and 1.
                    if (type == 0) view?.startRefresh() else view?.startLoadMore()
                }
                .subscribe(Consumer { newsBeanResponse ->
                    if (newsBeanResponse.isSuccessful) {
                        if (newsBeanResponse.body()!!.code == 1) {
                            when (type) {
                                0 -> view?.finishRefresh()
                                1 -> view?.finishLoadMore()
                            }

                            // An empty news list switches the view to its empty state whether this
                            // was a refresh or a load-more.
                            if (newsBeanResponse.body()!!.data.news.isEmpty()) {
                                view?.showEmptyView()
                            } else {
                                view?.hideEmptyView()
                                when (type) {
                                    0 -> view?.showNews(newsBeanResponse.body()!!.data)

                                    1 -> view?.appendNews(newsBeanResponse.body()!!.data)
                                }
                            }
                        } else {
                            when (type) {
                                0 -> view?.finishRefresh()
                                1 -> view?.finishLoadMore()
                            }

                            view?.showEmptyView()

                            // The server's code and message go to handleError, with a null message
                            // turned into an empty string.
                            handleError(newsBeanResponse.body()!!.code, newsBeanResponse.body()!!.msg ?: "")
                        }
                    }

                    // These run after any reply, so a non-successful HTTP status still clears both
                    // indicators.
                    view?.finishRefresh()
                    view?.finishLoadMore()
                }, Consumer { e ->
                    view?.finishRefresh()
                    view?.finishLoadMore()
                    // Any error from the chain stops both indicators before ExceptionUtils handles
                    // it.
                    ExceptionUtils.handleException(e)
                })

        compositeDisposable.add(disposable)
    }
}
