/*
 * Issues the channel-picker requests: news categories, video categories, and submitting the chosen
 * channels. Each is subscribed on the IO scheduler, delivers its results on the Android main
 * thread, and keeps its Disposable in compositeDisposable. Small Consumer classes receive the
 * responses; each casts the raw Retrofit Response, checks the HTTP status and then the body code,
 * where 1 means success, and calls SplashCategoryView. Before the submit request starts,
 * ChannelSubmitOnSubscribe runs and can cancel it.
 */
package com.miritix.headline.splash.presenter

import android.content.Context
import com.miritix.headline.R
import com.miritix.headline.base.presenter.BasePresenter
import com.miritix.headline.http.ApiRetrofit
import com.miritix.headline.http.RequestParam
import com.miritix.headline.http.exception.ExceptionUtils
import com.miritix.headline.news.response.NewsCategoryResponse
import com.miritix.headline.splash.response.SubmitChannelResponse
import com.miritix.headline.splash.view.SplashCategoryView
import com.miritix.headline.util.RequestParamsUtil
import com.miritix.headline.util.ToastUtil
import com.miritix.headline.video.response.VideoCategoryResponse
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

/**
 * Each callback is its own Consumer holding the presenter, and each reaches the view through
 * the presenter's view, which may be null.
 */
class ChannelSelectorPresenter(context: Context) : BasePresenter<SplashCategoryView>(context) {

    /**
     * Sends no request parameters, unlike the other two calls, which send the common parameters
     * from RequestParamsUtil.
     */
    fun requestNewsCategories() {
        compositeDisposable.add(ApiRetrofit.INSTANCE.API.getNewsCategory()
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(NewsCategoriesOnNext(this), NewsCategoriesOnError(this)))
    }

    fun requestVideoCategories() {
        compositeDisposable.add(ApiRetrofit.INSTANCE.API.getVideoCategory(RequestParamsUtil().getRequestParams(context))
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(VideoCategoriesOnNext(this), VideoCategoriesOnError(this)))
    }

    /**
     * newsIds and videoIds are also passed to ChannelSubmitOnSubscribe, which rebuilds the same
     * channel parameter to decide whether the request goes ahead.
     */
    fun requestSubmitChannel(newsIds: String, videoIds: String) {
        compositeDisposable.add(ApiRetrofit.INSTANCE.API.requestSubmitChannel(
            RequestParam.requestChannelParam(newsIds, videoIds), RequestParamsUtil().getRequestParams(context))
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(ChannelSubmitOnSubscribe(this, newsIds, videoIds))
            .subscribe(ChannelSubmitOnNext(this), ChannelSubmitOnError(this)))
    }


    /**
     * Only the success path with categories calls onNewsCategories, passing it a mutable copy of
     * the list.
     */
    class NewsCategoriesOnNext<T>(private val presenter: ChannelSelectorPresenter) : Consumer<T> {
        override fun accept(t: T) {
            val response = t as Response<*>
            // An unsuccessful HTTP status reaches neither branch, so the view gets no callback. On
            // code 1, the body and its data must be non-null.
            if (response.isSuccessful) {
                if ((response.body()!! as NewsCategoryResponse).code == 1) {
                    val categories = (response.body()!! as NewsCategoryResponse).data!!.categories
                    // A null category list only shows the no-data toast; onLoadComplete is not
                    // called on this path.
                    if (categories == null) {
                        var noDataStr = presenter.context.getString(R.string.common_no_data_toast)
                        ToastUtil.showNormalToast(noDataStr)
                        return
                    }
                    presenter.view?.onNewsCategories(categories.toMutableList())
                } else {
                    // Any code other than 1 ends loading and passes the body's code and msg to
                    // handleError.
                    presenter.view?.onLoadComplete()
                    val body = response.body() as NewsCategoryResponse?
                    presenter.handleError(body?.code!!, body?.msg!!)
                }
            }
        }
    }

    /**
     * A request failure ends loading, then ExceptionUtils receives the error, which must be a
     * Throwable for the cast.
     */
    class NewsCategoriesOnError<T>(private val presenter: ChannelSelectorPresenter) : Consumer<T> {
        override fun accept(t: T) {
            presenter.view?.onLoadComplete()
            ExceptionUtils.handleException(t as Throwable)
        }
    }

    class VideoCategoriesOnNext<T>(private val presenter: ChannelSelectorPresenter) : Consumer<T> {
        override fun accept(t: T) {
            val response = t as Response<*>
            if (response.isSuccessful) {
                if ((response.body()!! as VideoCategoryResponse).code == 1) {
                    val categories = (response.body()!! as VideoCategoryResponse).data!!.categories
                    if (categories == null) {
                        var noDataStr = presenter.context.getString(R.string.common_no_data_toast)
                        ToastUtil.showNormalToast(noDataStr)
                        return
                    }
                    presenter.view?.onVideoCategories(categories.toMutableList())
                } else {
                    // Unlike the news handler, a code other than 1 only ends loading and does not
                    // call handleError.
                    presenter.view?.onLoadComplete()
                }
            }
        }
    }

    class VideoCategoriesOnError<T>(private val presenter: ChannelSelectorPresenter) : Consumer<T> {
        override fun accept(t: T) {
            presenter.view?.onLoadComplete()
            ExceptionUtils.handleException(t as Throwable)
        }
    }


    /**
     * onLoadComplete runs after every result, including an unsuccessful HTTP response. On code 1,
     * onChannelsSubmitted is called first.
     */
    class ChannelSubmitOnNext<T>(private val presenter: ChannelSelectorPresenter) : Consumer<T> {
        override fun accept(t: T) {
            val response = t as Response<*>
            if (response.isSuccessful) {
                if ((response.body()!! as SubmitChannelResponse).code == 1) {
                    presenter.view?.onChannelsSubmitted()
                } else {
                    // A code other than 1 goes to handleError before the shared onLoadComplete
                    // below.
                    val body = response.body() as SubmitChannelResponse?
                    presenter.handleError(body?.code!!, body?.msg!!)
                }
            }
            presenter.view?.onLoadComplete()
        }
    }

    /**
     * Ends the same way as the category errors: loading ends before ExceptionUtils handles the
     * Throwable.
     */
    class ChannelSubmitOnError<T>(private val presenter: ChannelSelectorPresenter) : Consumer<T> {
        override fun accept(t: T) {
            presenter.view?.onLoadComplete()
            ExceptionUtils.handleException(t as Throwable)
        }
    }

    /**
     * Runs when the submit request is subscribed. An empty parameter ends loading and disposes the
     * subscription, so no request goes out. Otherwise the view gets showLoading.
     */
    class ChannelSubmitOnSubscribe<T>(
        private val presenter: ChannelSelectorPresenter,
        private val newsIds: String,
        private val videoIds: String
    ) : Consumer<T> {
        override fun accept(t: T) {
            // Rebuilt from the same ids as the request itself, so the emptiness check matches what
            // would be sent.
            var channelParam = RequestParam.requestChannelParam(newsIds, videoIds)
            if (channelParam.isEmpty()) {
                presenter.view?.onLoadComplete()
                (t as Disposable).dispose()
            } else {
                presenter.view?.showLoading()
            }
        }
    }
}
