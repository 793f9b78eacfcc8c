/*
 * Loads the user's subscribed news categories and delivers them to NewsCategoryView, either as a
 * first list or as a refresh. The request goes out only when the network is available. It runs on
 * the IO scheduler, its results arrive on the main thread, and its subscription is added to the
 * shared compositeDisposable. Loading is shown at subscribe time and hidden after every response
 * or error.
 */
package com.miritix.headline.news.presenter

import android.content.Context
import com.miritix.headline.R
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.http.ApiRetrofit
import com.miritix.headline.http.RequestParam
import com.miritix.headline.http.exception.ExceptionUtils
import com.miritix.headline.news.view.NewsCategoryView
import com.miritix.headline.util.NetworkUtils
import com.miritix.headline.util.RequestParamsUtil
import com.miritix.headline.util.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 新闻分类presenter
 */
class NewsCategoryPresenter constructor(context: Context) : BasePresenter<NewsCategoryView>(context) {

    /**
     * refresh only chooses refreshCategories over showCategories for code 1 with non-null
     * categories; every other path behaves the same for both values.
     */
    fun loadCategories(refresh: Boolean) {

        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtil.showNetworkIssueToast()
            return
        }
        val disposable = ApiRetrofit.INSTANCE.API
            .requestSubscribeNewsChannel(
                RequestParam.requestParamByUidAndStatus(),
                RequestParamsUtil().getRequestParams(context))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // Empty parameters hide loading and dispose at once, cancelling the request before
                // either result lambda can run.
                if (RequestParam.requestParamByUidAndStatus().isEmpty()) {
                    view?.hideLoading()
                    it.dispose()
                } else {
                    view?.showLoading()
                }
            }
            .subscribe({
                if (it.isSuccessful()) {
                    if (it.body()!!.code == 1) {
                        val categoriesBean = it.body()!!.data!!.categories
                        // A code-1 response with null categories only shows the no-data toast, and
                        // the view gets no category call.
                        if (categoriesBean == null)
                            ToastUtil.showNormalToast(context.getString(R.string.common_no_data_toast))
                        else if (refresh)
                            view?.refreshCategories(categoriesBean)
                        else
                            view?.showCategories(categoriesBean)
                    } else {
                        if (refresh)
                            handleError(it.body()?.code!!, it.body()?.msg!!)
                        else
                            handleError(it.body()?.code!!, it.body()?.msg!!)
                    }
                }else {
                    view?.hideLoading()
                }
                view?.hideLoading()
            }, {
                view?.hideLoading()
                ExceptionUtils.handleException(it)
            })

        compositeDisposable.add(disposable)
    }

}
