/*
 * Loads one page of exchange records from the shared API client and passes them to an
 * ExchangeRecordView. loadExchangeRecords checks connectivity first, then builds the request from
 * the page number. It runs the request on the io scheduler, delivers results on the main thread
 * and adds the subscription to compositeDisposable. The nested Consumer classes each keep a
 * presenter reference and apply the same start, response and error pattern, but make different
 * view calls.
 */
package com.miritix.headline.wallet.exchange

import android.content.Context
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.http.ApiRetrofit
import com.miritix.headline.http.RequestParam
import com.miritix.headline.http.exception.ExceptionUtils
import com.miritix.headline.util.NetworkUtils
import com.miritix.headline.util.RequestParamsUtil
import com.miritix.headline.util.ToastUtil
import com.miritix.headline.wallet.response.ExchangeRecordResponse
import com.miritix.headline.wallet.view.ExchangeRecordView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

class ExchangeRecordPresenter(context: Context) : BasePresenter<ExchangeRecordView?>(context) {
    /**
     * 加载兑换记录
     * @param page
     */
    fun loadExchangeRecords(page: Int) {
        // Without a network the method returns after the toast, so no request is built and nothing
        // is added to compositeDisposable.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtil.showNetworkIssueToast()
            return
        }
        val disposable = ApiRetrofit.INSTANCE.API.requestExchangeRecord(
            RequestParam.requestParamByUidAndPageNum(page),
            RequestParamsUtil.getRequestParams(context)).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // The parameter map is built again at subscribe time. If it is empty, loading is
                // hidden and the subscription is disposed. Otherwise the loading indicator is
                // shown.
                if (RequestParam.requestParamByUidAndPageNum(page).isEmpty()) {
                    view?.hideLoading()
                    it.dispose()
                } else {
                    view?.showLoading()
                }
            }.subscribe({
                if (it.isSuccessful) {
                    // Only code 1 counts as success, and body() is asserted non-null with !! in
                    // both branches.
                    if (it.body()!!.code == 1) {
                        view?.onRecordLoaded(it.body()!!)
                        view?.hideLoading()
                    } else {
                        // Any other code goes to handleError, with both the body's code and its
                        // msg asserted non-null.
                        handleError(it.body()?.code!!, it.body()?.msg!!)
                    }
                }
                // This runs after every delivered response, including non-2xx ones that skip the
                // inner branch.
                view?.hideLoading()
            }, {
                // Transport or parsing failures end here, so loading is hidden and the throwable
                // is passed to ExceptionUtils.
                view?.hideLoading()
                ExceptionUtils.handleException(it)
            })
        compositeDisposable.add(disposable)
    }

    /**
     * Keeps a presenter and a page. On subscribe it rebuilds the page parameters, calling
     * showError and disposing when they are empty, and showEmpty otherwise.
     */
    class RecordLoadStartConsumer(presenter: ExchangeRecordPresenter, page: Int) :
        Consumer<Disposable> {

        private var presenter = presenter
        private var page = page

        override fun accept(t: Disposable) {
            if (RequestParam.requestParamByUidAndPageNum(page).isEmpty()) {
                presenter.view?.showError()
                t.dispose()
            } else {
                presenter.view?.showEmpty()
            }
        }
    }

    class RecordResponseConsumer(presenter: ExchangeRecordPresenter) :
        Consumer<Response<ExchangeRecordResponse>> {

        private var presenter = presenter

        /**
         * On HTTP success with code 1, the body is passed to onMoreRecordsLoaded. Other codes go
         * to handleError, and showError is called after every response.
         */
        override fun accept(t: Response<ExchangeRecordResponse>) {
            if (t.isSuccessful) {
                if (t.body()!!.code == 1) {
                    presenter.view?.showError()
                    presenter.view?.onMoreRecordsLoaded(t.body()!!)
                } else {
                    presenter.handleError(t.body()?.code!!, t.body()?.msg!!)
                }
            }
            presenter.view?.showError()
        }
    }

    class RecordErrorConsumer(presenter: ExchangeRecordPresenter) :
        Consumer<Throwable> {

        private var presenter = presenter

        /**
         * Calls showError, then passes the throwable to ExceptionUtils.
         */
        override fun accept(t: Throwable) {
            presenter.view?.showError()
            ExceptionUtils.handleException(t)
        }
    }
}
