/*
 * Loads income records for the user and drives the view's refresh and load-more indicators around
 * the request. The request is sent on an IO thread and its reply is handled on the main thread.
 * Type 0 replaces the shown list and type 1 appends to it. The returned Disposable goes into
 * compositeDisposable from BasePresenter.
 */
package com.miritix.headline.user.presenter

import android.content.Context
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.http.ApiRetrofit
import com.miritix.headline.http.RequestParam
import com.miritix.headline.http.exception.ExceptionUtils
import com.miritix.headline.user.view.IncomeView
import com.miritix.headline.util.NetworkUtils
import com.miritix.headline.util.RequestParamsUtil
import com.miritix.headline.util.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class IncomePresenter(context: Context) : BasePresenter<IncomeView>(context) {

    /**
     * page goes into the request parameters, and type chooses both the indicator and whether
     * records replace or extend the list.
     */
    fun loadIncomeRecords(page: Int, type: Int) {
        // With no network nothing is sent and no indicator is started, so the view is left as it
        // was.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtil.showNetworkIssueToast()
            return
        }

        val disposable = ApiRetrofit.INSTANCE.API
                .requestIncomeRecord(RequestParam.requestParamByUidAndPageNum(page), RequestParamsUtil().getRequestParams(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // No request parameters: stop the indicator and cancel the request
                    if (RequestParam.requestParamByUidAndPageNum(page).isEmpty()) {
                        if (type == 0) view?.finishRefresh() else view?.finishLoadMore()
                        // Disposing inside doOnSubscribe cancels before any result arrives, so
                        // neither consumer below is called for this request.
                        it.dispose()
                        return@doOnSubscribe
                    }

                    // Any type other than 0 starts the load-more indicator.
                    if (type == 0) view?.startRefresh() else view?.startLoadMore()
                }
                .subscribe(Consumer { response ->
                    if (response.isSuccessful) {
                        if (response.body()!!.code == 1) {
                            when (type) {
                                0 -> view?.finishRefresh()
                                1 -> view?.finishLoadMore()
                            }

                            // An empty rewardLog shows the empty view for either type, so an empty
                            // later page also replaces the list with the empty state.
                            if (response.body()!!.data.rewardLog.isEmpty()) {
                                view?.showEmptyView()
                            } else {
                                view?.hideEmptyView()
                                when (type) {
                                    0 -> view?.showRecords(response.body()!!.data)

                                    1 -> view?.appendRecords(response.body()!!.data)
                                }
                            }
                        } else {
                            when (type) {
                                0 -> view?.finishRefresh()
                                1 -> view?.finishLoadMore()
                            }

                            view?.showEmptyView()

                            // A null msg reaches handleError as an empty string.
                            handleError(response.body()!!.code, response.body()!!.msg ?: "")
                        }
                    }

                    // Both indicators are stopped after every reply, including a non-successful
                    // HTTP status, which takes neither branch above.
                    view?.finishRefresh()
                    view?.finishLoadMore()
                }, Consumer { e ->
                    view?.finishRefresh()
                    view?.finishLoadMore()
                    // Request errors end here once both indicators have stopped.
                    ExceptionUtils.handleException(e)
                })

        compositeDisposable.add(disposable)
    }
}
