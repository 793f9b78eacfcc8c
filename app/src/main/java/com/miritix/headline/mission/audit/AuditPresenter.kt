/*
 * Loads one page of audit records and hands the result to an AuditView, picking the old-record or
 * current-record endpoint from a flag. The request runs on the io scheduler and reports on the
 * main thread. When it is subscribed, it starts the refresh indicator (type 0) or the load-more
 * indicator. After a response or an error, both indicators are stopped. The subscription is added
 * to the presenter's compositeDisposable.
 */
package com.miritix.headline.mission.audit

import android.content.Context
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.http.ApiRetrofit
import com.miritix.headline.http.RequestParam
import com.miritix.headline.http.exception.ExceptionUtils
import com.miritix.headline.mission.view.AuditView
import com.miritix.headline.util.NetworkUtils
import com.miritix.headline.util.RequestParamsUtil
import com.miritix.headline.util.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AuditPresenter (context: Context):BasePresenter<AuditView>(context){
    /**
     * type 0 drives the refresh indicator and any other value drives load-more, but records are
     * only shown for type 0 (showRecords) or 1 (showMoreRecords).
     */
    fun requestAuditRecords(pageNum: Int, type: Int, isOld: Boolean) {
        // With no network, it returns before any indicator is started, so the view needs no stop
        // call.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtil.showNetworkIssueToast()
            return
        }

        // Both endpoints receive the same uid/page parameters and common request params; only the
        // endpoint differs.
        val observable = if (isOld) {
            ApiRetrofit.INSTANCE.API.requestOldAuditRecord(RequestParam.requestParamByUidAndPageNum(pageNum),
                    RequestParamsUtil()
                            .getRequestParams(context))
        } else {
            ApiRetrofit.INSTANCE.API.requestAuditRecord(RequestParam.requestParamByUidAndPageNum(pageNum),
                    RequestParamsUtil()
                            .getRequestParams(context))
        }

        // If the API returns null, nothing is subscribed and nothing is added to
        // compositeDisposable.
        val subscription = observable?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.doOnSubscribe { disposable ->
                    // Without request params there is nothing to load, so stop the indicator and cancel
                    if (RequestParam.requestParamByUidAndPageNum(pageNum).isEmpty()) {
                        if (type == 0) {
                            view?.stopRefresh()
                        } else {
                            view?.stopLoadMore()
                        }
                        // Disposing here cancels the request before it runs, so neither subscribe
                        // callback fires.
                        disposable.dispose()
                    } else {
                        if (type == 0) {
                            view?.startRefresh()
                        } else {
                            view?.startLoadMore()
                        }
                    }
                }
                ?.subscribe({ response ->
                    if (response.isSuccessful) {
                        // Only code 1 counts as success; a successful HTTP response with any other
                        // code goes to handleError.
                        if (response.body()!!.code == 1) {
                            // An empty eTaskLog shows the empty state for refresh and load-more
                            // alike, and neither show method is called.
                            if (response.body()!!.data.eTaskLog.isEmpty()) {
                                view?.showEmpty()
                            } else {
                                view?.hideEmpty()
                                if (type == 0) {
                                    view?.showRecords(response.body()!!.data)
                                } else if (type == 1) {
                                    view?.showMoreRecords(response.body()!!.data)
                                }
                            }
                        } else {
                            // The server message is forced non-null, and the empty state is shown
                            // after the error is handled.
                            handleError(response.body()!!.code, response.body()!!.msg!!)
                            view?.showEmpty()
                        }
                    }
                    // Both indicators are stopped whatever the type, including for a non-2xx
                    // response, which otherwise updates nothing.
                    view?.stopRefresh()
                    view?.stopLoadMore()
                }) { throwable ->
                    view?.stopRefresh()
                    view?.stopLoadMore()
                    // Indicators are stopped before the exception is handed off, so the view never
                    // stays in a loading state.
                    ExceptionUtils.handleException(throwable)
                }
        if (subscription != null) {
            compositeDisposable.add(subscription)
        }
    }
}
