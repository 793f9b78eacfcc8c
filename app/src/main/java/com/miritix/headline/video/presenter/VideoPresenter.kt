/*
 * Loads the user's subscribed video channels for the video tab. The refresh flag picks which view
 * call receives them. The request runs on the io scheduler and its results arrive on the main
 * thread. The presenter's disposables hold the request until the presenter ends them.
 */
package com.miritix.headline.video.presenter

import android.content.Context
import com.miritix.headline.R
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.http.ApiRetrofit
import com.miritix.headline.http.RequestParam
import com.miritix.headline.http.exception.ExceptionUtils
import com.miritix.headline.util.NetworkUtils
import com.miritix.headline.util.RequestParamsUtil
import com.miritix.headline.util.ToastUtil
import com.miritix.headline.video.callback.CategoryListView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The user's video channels for the video tab; refresh picks showNextCategories over
 * showCategories.
 */
class VideoPresenter(context: Context) : BasePresenter<CategoryListView>(context) {

    fun loadCategories(refresh: Boolean) {
        // When offline, a toast is shown and no request is sent, so the loading dialog never
        // appears.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtil.showNetworkIssueToast()
            return
        }
        val disposable = ApiRetrofit.INSTANCE.API
            .requestSubscribeVideoChannel(
                RequestParam.requestParamByUidAndStatus(),
                RequestParamsUtil.getRequestParams(context))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { view?.showLoading() }
            .subscribe({
                if (it.isSuccessful) {
                    if (it.body()!!.code == 1) {
                        val categories = it.body()!!.data?.categories
                        if (categories == null)
                            ToastUtil.showNormalToast(context.getString(R.string.common_no_data_toast))
                        else if (refresh)
                            view?.showNextCategories(categories)
                        else
                            view?.showCategories(categories)
                    } else {
                        handleError(it.body()?.code!!, it.body()?.msg!!)
                    }
                }
                view?.hideLoading()
            }, {
                view?.hideLoading()
                ExceptionUtils.handleException(it)
            })
        // The request is added to the presenter's disposables, so it ends when they are cleared.
        compositeDisposable.add(disposable)
    }
}
