/*
 * Fetches the news channel list for the channel screen and submits the user's chosen channels back
 * to the server. Both requests run on the IO scheduler and deliver on the main thread through the
 * named consumer classes, which reach the view and handleError through the presenter passed to
 * them. Fetching shows loading at subscribe time, and every fetch or submit result, success or
 * error, ends with hideLoading. Neither method checks connectivity first, so a failed connection
 * reaches the error consumers.
 */
package com.miritix.headline.news.presenter

import android.content.Context
import com.miritix.headline.R
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.http.ApiRetrofit
import com.miritix.headline.http.RequestParam
import com.miritix.headline.http.exception.ExceptionUtils
import com.miritix.headline.news.response.NewsCategoryResponse
import com.miritix.headline.news.view.NewsChannelView
import com.miritix.headline.splash.response.SubmitChannelResponse
import com.miritix.headline.util.RequestParamsUtil
import com.miritix.headline.util.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

class NewsChannelPresenter constructor(context: Context) : BasePresenter<NewsChannelView>(context) {
    /**
     * uid and status are passed as strings only to SubscribeStartConsumer for its empty check; the
     * request itself uses requestParamByUidAndStatus(), which takes no arguments.
     */
    fun loadCategories(uid: Int, status: Int) {


        ApiRetrofit.INSTANCE.API
            .requestSubscribeNewsChannel(
                RequestParam.requestParamByUidAndStatus(), RequestParamsUtil().getRequestParams(context))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(NewsChannelPresenter.SubscribeStartConsumer(this, uid.toString(), status.toString()))
            .subscribe(NewsChannelPresenter.CategoriesConsumer(this), NewsChannelPresenter.CategoriesErrorConsumer(this))
    }

    /**
     * channel!! throws on the caller's thread for null before any request is built. Submitting
     * shows no loading indicator, though both of its result consumers call hideLoading.
     */
    fun submitChannels(channel: String?) {

        ApiRetrofit.INSTANCE.API
            .requestSubmitChannel(RequestParam.requestSubmitChannelParam(channel!!), RequestParamsUtil().getRequestParams(context))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(NewsChannelPresenter.SubmitResponseConsumer(this), NewsChannelPresenter.SubmitErrorConsumer(this))
    }

    /**
     * An empty requestChannelParam result for the given strings hides loading and disposes the
     * subscription, so the fetch is cancelled and no result consumer runs; otherwise loading is
     * shown.
     */
    class SubscribeStartConsumer(
        private val presenter: NewsChannelPresenter,
        private val channelId: String,
        private val status: String,
    ) : Consumer<Disposable> {
        override fun accept(disposable: Disposable) {
            if (RequestParam.requestChannelParam(channelId, status).isEmpty()) {
                presenter.view?.hideLoading()
                disposable.dispose()
            } else {
                presenter.view?.showLoading()
            }
        }
    }

    class CategoriesConsumer(private val presenter: NewsChannelPresenter) : Consumer<Response<NewsCategoryResponse>> {
        override fun accept(response: Response<NewsCategoryResponse>) {
            if (response.isSuccessful) {
                if (response.body()!!.code == 1) {
                    val categoriesBean = response.body()!!.data!!.categories
                    // Code 1 with null categories only toasts the no-data message, so showChannels
                    // only ever receives a non-null list.
                    if (categoriesBean == null)
                        ToastUtil.showNormalToast(presenter.context.getString(R.string.common_no_data_toast))
                    else
                        presenter.view?.showChannels(categoriesBean)
                } else {

                    // A null code or msg fails the !! and the exception is delivered to
                    // CategoriesErrorConsumer, which still hides loading.
                    presenter.handleError(response.body()?.code!!, response.body()?.msg!!)
                }
            } else {
                presenter.view?.hideLoading()
            }

            // Runs after every branch, so hideLoading is always the last view call for a response.
            presenter.view?.hideLoading()
        }
    }

    class CategoriesErrorConsumer(private val presenter: NewsChannelPresenter) : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            presenter.view?.hideLoading()
            ExceptionUtils.handleException(throwable)
        }
    }

    class SubmitResponseConsumer(private val presenter: NewsChannelPresenter) :
        Consumer<Response<SubmitChannelResponse>> {
        /**
         * A non-successful HTTP response skips the code check and only reaches the final
         * hideLoading.
         */
        override fun accept(response: Response<SubmitChannelResponse>) {
            if (response.isSuccessful) {
                // Any code other than 1 is shown to the user as msg through showMessage rather
                // than sent to handleError; a null body or msg throws and goes to
                // SubmitErrorConsumer.
                if (response.body()!!.code == 1) presenter.view?.onChannelsSaved() else presenter.view
                    ?.showMessage(response.body()!!.msg!!)
            }
            presenter.view?.hideLoading()
        }
    }

    class SubmitErrorConsumer(private val presenter: NewsChannelPresenter) : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            presenter.view?.hideLoading()
            ExceptionUtils.handleException(throwable)
        }
    }
}
