/*
 * Loads one page of apprentice ranks for a level and feeds the result to a refresh or load-more
 * list view. Connectivity is checked first; the request then runs on an IO thread and its results
 * arrive on the main thread. Every outcome ends with both loading indicators hidden.
 */
package com.miritix.headline.invite.presenter

import android.content.Context
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.http.ApiRetrofit
import com.miritix.headline.http.RequestParam
import com.miritix.headline.http.exception.ExceptionUtils
import com.miritix.headline.invite.view.ApprenticeListView
import com.miritix.headline.util.NetworkUtils
import com.miritix.headline.util.RequestParamsUtil
import com.miritix.headline.util.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ApprenticeListPresenter(context: Context) : BasePresenter<ApprenticeListView>(context) {

    /**
     * A type of 0 refreshes the list and 1 loads more; doOnSubscribe treats any nonzero type as
     * load more.
     */
    fun loadApprentices(level:Int,type: Int,page:Int) {

        // 无网
        if (!NetworkUtils.isNetworkAvailable(context)) {
            // No request is made here, so no loading indicator has been shown yet.
            ToastUtil.showNetworkIssueToast()
            return
        }

        val disposable = ApiRetrofit.INSTANCE.API
                .requestApprentice(
                    RequestParam.requestApprenticeParam(level, page),
                        RequestParamsUtil.getRequestParams(context)
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // Rebuilds the params from the same level and page; if they are empty, the
                    // request is cancelled before it is sent.
                    if (RequestParam.requestApprenticeParam(level,page).isEmpty()) {
                        // empty request params: stop the loading indicator and cancel the request
                        if (type == 0) view?.hideRefreshLoading() else view?.hideLoadMoreLoading()
                        it.dispose()
                    } else {
                        if (type == 0) view?.showRefreshLoading() else view?.showLoadMoreLoading()
                    }
                }
                .subscribe({ response ->
                    if (response.isSuccessful) {

                        // Throws if a successful response has no body, and RxJava then routes that
                        // exception to the error handler below.
                        val baseNet = response.body()!!
                        // Code 1 means success; any other code goes to handleError with its
                        // message, and then the empty view is shown.
                        if (baseNet.code == 1) {

                            when(type) {
                                0->view?.hideRefreshLoading()
                                1->view?.hideLoadMoreLoading()
                            }

                            // An empty first page shows the empty view; an empty load-more page is
                            // appended like any other, so the rows already loaded stay shown.
                            if (type == 0 && response.body()!!.data.ranks.isEmpty()) {
                                view?.showEmptyView()

                            } else {

                                view?.hideEmptyView()
                                when(type){
                                    0->view?.setRefreshData(response.body()!!.data)
                                    1->view?.appendLoadMoreData(response.body()!!.data)
                                }
                            }
                        } else {
                            handleError(baseNet.code,baseNet.msg!!)
                            when(type) {
                                0->view?.hideRefreshLoading()
                                1->view?.hideLoadMoreLoading()
                            }

                            view?.showEmptyView()
                        }
                    }
                    // Runs after every response, including a non-successful HTTP status that skips
                    // the branches above, so both indicators always end hidden.
                    view?.hideRefreshLoading()
                    view?.hideLoadMoreLoading()

                }) {
                    view?.hideRefreshLoading()
                    view?.hideLoadMoreLoading()
                    // Receives request failures once both indicators have been hidden.
                    ExceptionUtils.handleException(it)
                }.apply { compositeDisposable.add(this) }
    }
}
